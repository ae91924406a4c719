/*
 * Names the two ways to handle a blocked call, each with an integer code, and maps codes or names
 * back, defaulting to VOICEMAIL.
 */
package com.galvanor.device;

public enum BlockAction {
	VOICEMAIL(0), PICKUP_HANGUP(1);
	
    public static BlockAction fromInt (int act) {
    	// default to voicemail
    	BlockAction action = VOICEMAIL;
    	
    	switch(act) {
		case 0:
			action = VOICEMAIL;
			break;
		case 1:			
			action = PICKUP_HANGUP;
			break;
		default:
			action = VOICEMAIL;	
    	}
		return action;
    }
    
    public static BlockAction fromString (String act) {
		// Ignores case; a null argument throws NullPointerException.
		if (act.equalsIgnoreCase("PICKUP_HANGUP")) {
			return PICKUP_HANGUP;
		} else {
			return VOICEMAIL;
		}
    }

	private int _action;
	
	BlockAction(int act) {
		_action = act;
	}
	
	public int getValue() {
		return _action;
	}
	
};
