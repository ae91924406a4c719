/*
 * Root layout of the account screen that catches the back key before the input method sees it and
 * hands it to AccountActivity.backPressed.
 */
package com.galvanor.search.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class AccountActivityLayout extends RelativeLayout {

	/**
	 * Taken from the inflating context, so this layout must be inflated by an AccountActivity or
	 * the constructor cast throws ClassCastException.
	 */
	private AccountActivity parentActivity;

	public AccountActivityLayout(Context context) {
	    super(context);
	    parentActivity = (AccountActivity) context;
	}

	public AccountActivityLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    parentActivity = (AccountActivity) context;
	}

	public AccountActivityLayout(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    parentActivity = (AccountActivity) context;
	}

	@Override
	/**
	 * Need to override to direct back button presses 
	 * and inform the parent activity that a back 
	 * button is pressed
	 */
	public boolean dispatchKeyEventPreIme(KeyEvent e) {
	
	    if (parentActivity != null && e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        KeyEvent.DispatcherState state = getKeyDispatcherState();
	        if (state != null) {
	            // The first down press starts tracking and is consumed; backPressed runs only on
	            // the matching uncanceled up, and repeated downs fall through to super.
	            if (e.getAction() == KeyEvent.ACTION_DOWN && e.getRepeatCount() == 0) {
	                state.startTracking(e, this);
	                return true;
	            } else if (e.getAction() == KeyEvent.ACTION_UP && !e.isCanceled()
	                    && state.isTracking(e)) {
	            	parentActivity.backPressed();
	                return true;
	            }
	        }
	    }
	
	    return super.dispatchKeyEventPreIme(e);
	}

}
