/*
 * Root layout of the home screen. It catches the Back key before the input method sees it while
 * the activity shows an overlay or is editing the nearby location, and routes it to the activity's
 * own back handling. In every other case the key follows normal dispatch.
 */
package com.galvanor.search.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Every constructor casts the context, so this layout can only live inside
 * GalvanorSearchActivity. Any other context throws ClassCastException.
 */
public class HomeScreenLayout extends RelativeLayout {

    private GalvanorSearchActivity parentActivity;

    public HomeScreenLayout(Context context) {
        super(context);
        parentActivity = (GalvanorSearchActivity) context;
    }

    public HomeScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parentActivity = (GalvanorSearchActivity) context;
    }

    public HomeScreenLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parentActivity = (GalvanorSearchActivity) context;
    }

    @Override
    public boolean dispatchKeyEventPreIme (KeyEvent event) {
        if (parentActivity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                (parentActivity.isOverlayShowing() || parentActivity.isNearbyLocationEditEnabled())) {
            // Tracking the down press and acting on the matching up gives one backPressed per
            // press; key repeats and cancelled presses are not handled here and fall through to
            // the default dispatch.
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled() && state.isTracking(event)) {
                    parentActivity.backPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
