package com.galvanor.geoservices.checkin;

import java.util.TimerTask;

/**
 * Interface for handling the timing aspect for deferred checkin.
 */
public interface IDeferredCheckinTimeHandler {

    /**
     * Tasks are keyed by targeted time, so cancel and update need the exact value given to
     * register.
     */
    public void register(final long targetedTime, TimerTask taskHandler);

    public void cancel(final long targetedTime);
    
    public void update(final long targetedTime, TimerTask newTaskHandler);

    /**
     * Cleanup resources
     */
    public void close();

}
