package com.galvanor.ui.intent;

import android.content.Intent;

/**
 * Intent for the GenericSearch screen, which forwards to the people or business results.
 */
public class GenericSearchIntent extends Intent {

	/**
	 * Which results screen GenericSearch opens. Carried by name in the
	 * "com.galvanor.ui.intent.PRIORITY_KEY" extra.
	 */
	public enum ResultPriority {
		People, Business
	}

}
