package com.galvanor.geoservices.checkin;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the transition diagram for the states of CheckinItem
 *  
 *  BEGIN -> REQUESTED -> DEFERRED -> PROCESSING -> COMPLETED -- |--SUCCEEDED --> BEGIN
 *                            |            |                     |--FAILED --> BEGIN      
 *                            V            V
 *                         CANCELED --> BEGIN
 *
 *  There are eight states:
 *  - BEGIN : initial state
 *  - REQUESTED: state that check in data is posted to GMoA
 *  - DEFERRED: the check in data is deferred for processing
 *  - PROCESSING: the check in data is sent to server for processing
 *  - COMPLETED: server returned with a results to indicate whether 
 *    check in is either succeeded or failed.
 *  - CANCELED: The check-in requested is canceled.
 *  - SUCCEEDED: server returned sucessfully          
 *  - FAILED: server returned with errors.
 *
 *  The state transitions from top to bottom following the allowable transitions.
 */

public class CheckinStateControl {


	public static final String CHECKIN_NOT_REQUESTED = "CHECKIN_NOT_REQUESTED";
	public static final String CHECKIN_REQUESTED = "CHECKIN_REQUESTED";
	public static final String CHECKIN_FAILED = "CHECKIN_FAILED";
	public static final String CHECKIN_CANCELED = "CHECKIN_CANCELED";
	public static final String CHECKIN_SUCCEEDED = "CHECKIN_SUCCEEDED";
	public static final String CHECKIN_COMPLETED = "CHECKIN_COMPLETED";
	public static final String CHECKIN_PROCESSING = "CHECKIN_PROCESSING";
	public static final String CHECKIN_TO_BE_PROCESSED = "CHECKIN_TO_BE_PROCESSED";
	public static final String CHECKIN_END = "CHECKIN_END";

    protected static final String TAG = "SearchDetailsCheckinControl";

	/**
	 * Enumerates the states of a check-in.
	 */
	public enum CheckinState {
		BEGIN,
		REQUESTED,
        DEFERRED,
        PROCESSING,
        COMPLETED,
        CANCELED,
        SUCCEEDED,
        FAILED

	};

	/**
	 * Each array lists the only states reachable from its key state. A state never transitions to
	 * itself because no list contains its own key.
	 */
	protected static CheckinState[] BeginList = {CheckinState.REQUESTED};
	/**
	 * REQUESTED may also go straight to PROCESSING, skipping DEFERRED.
	 */
	protected static CheckinState[] RequestedList = {CheckinState.DEFERRED, CheckinState.PROCESSING};
	protected static CheckinState[] DeferredList = {CheckinState.CANCELED, CheckinState.PROCESSING};
	protected static CheckinState[] ProcessingList = {CheckinState.CANCELED, CheckinState.COMPLETED};
	protected static CheckinState[] CompletedList = {CheckinState.SUCCEEDED, CheckinState.FAILED};
	protected static CheckinState[] CanceldList = {CheckinState.BEGIN};  //cancel goes back to beginning
	protected static CheckinState[] SucceededList = {CheckinState.BEGIN}; //succeded goes to beginning
	protected static CheckinState[] FailedList = {CheckinState.BEGIN};     // failed goes back to beginning

	/**
	 * Every CheckinState value has an entry, so lookups by mCurrentState never return null.
	 */
	protected static Map<CheckinState, CheckinState[]> TransitionMap = new HashMap<CheckinState, CheckinState[]>();
	static {
		TransitionMap.put (CheckinState.BEGIN, BeginList);
		TransitionMap.put ( CheckinState.REQUESTED, RequestedList);
		TransitionMap.put ( CheckinState.DEFERRED, DeferredList);
		TransitionMap.put (CheckinState.PROCESSING, ProcessingList);
		TransitionMap.put ( CheckinState.COMPLETED, CompletedList);
		TransitionMap.put ( CheckinState.CANCELED, CanceldList);
		TransitionMap.put ( CheckinState.SUCCEEDED, SucceededList);
		TransitionMap.put ( CheckinState.FAILED, FailedList);
	}

	
	/**
	 * Static, so one check-in state is shared by the whole process rather than held per check-in.
	 */
	protected static CheckinState mCurrentState = CheckinState.BEGIN;

	public static CheckinState getCurrentState ( ) {
		return mCurrentState;
	}

	/**
	 * Forces BEGIN without consulting the transition table.
	 */
	public static void init ( ) {
		mCurrentState = CheckinState.BEGIN;
	}
	/**
	 * Returns the table's own array, so modifying it changes the allowed transitions for every
	 * caller.
	 */
	public static CheckinState[] getNextState ( ) {
		return TransitionMap.get(mCurrentState);
	}

	/**
	 * Leaves the current state unchanged and returns false when the move is not listed.
	 */
	public static boolean transitionToState (CheckinState state) {
		boolean result;
		if (isNextStateAllowed (state)) {
			mCurrentState = state;
			result = true;

		} else {
			result = false;
		}

		return result;
	}

	protected static boolean isNextStateAllowed (CheckinState nextState) {

		boolean result = false;

		CheckinState[] nextStateList = TransitionMap.get(mCurrentState);
		for (CheckinState st : nextStateList) {
			// Passing null throws NullPointerException here, because enum compareTo does not
			// accept null.
			if (st.compareTo(nextState) == 0) {
				result = true; 
				break;
			}
		}

		return result;
	}
}
