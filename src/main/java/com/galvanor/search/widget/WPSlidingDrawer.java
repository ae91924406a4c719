package com.galvanor.search.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sliding drawer the results and details layouts use: the list or details content slides
 * over the map, which shows whole when the drawer is closed.
 */
public class WPSlidingDrawer extends WPSlidingDrawerBase {

    public WPSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WPSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
