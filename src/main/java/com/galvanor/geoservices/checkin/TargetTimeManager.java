/*
 * Schedules one-shot TimerTasks at absolute times on a single background Timer. Each task is kept
 * in a map keyed by the decimal string of its target time, so it can later be cancelled or
 * replaced by that time. update is cancel followed by register, and close stops the Timer for
 * good.
 */
package com.galvanor.geoservices.checkin;

import com.galvanor.util.WPLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TargetTimeManager implements IDeferredCheckinTimeHandler {
    public static final String TAG = "TargetTimeManager";

    protected Timer mTimer = null;
    protected Map<String, TimerTask> TimerTaskList = new HashMap<String, TimerTask>();

    public TargetTimeManager() {
        WPLog.d(TAG, "Executing TargetTimeManager");
        mTimer = new Timer("TargetTimeManager");
    }

    @Override
    public void register(long targetTime, TimerTask task) {
        WPLog.d(TAG, "Executing register");
        // Example: a time of 1500 is keyed as "1500". Registering a second task for the same time
        // replaces the map entry, so cancel reaches only the latest task. Timer runs a task with a
        // past time at once.
        Long target = new Long(targetTime);
        String name = target.toString();
        mTimer.schedule(task, new Date(targetTime));
        TimerTaskList.put(name, task);
    }

    @Override
    public void cancel(long targetTime) {
        WPLog.d(TAG, "Executing cancel");
        Long target = new Long(targetTime);
        String name = target.toString();
        TimerTask task = TimerTaskList.get(name);
        if (task != null) {
            task.cancel();
            TimerTaskList.remove(name);
        }
    }

    @Override
    public void update(long targetTime, TimerTask task) {
        WPLog.d(TAG, "Executing update");
        cancel(targetTime);
        // java.util.Timer rejects a task that was already scheduled or cancelled, so the task
        // passed in must be a fresh instance.
        register(targetTime, task);
    }

    @Override
    public void close() {
        // After this the Timer accepts no new tasks, and register throws IllegalStateException.
        mTimer.cancel();
    }

}
