package com.galvanor.geoservices.checkin;

/**
 * The check in preference data object (CHE) is passed to GMoA during 
 * request to start the CHE. It contains the combination of following three 
 * elements: 
 * 1. token - token to identify the user
 * 2. stale duration - time of which CHE will stop after it started.
 * 3. time window - The processing of time of search location processing in the GMoA service.
 */

public class CheckInPreference {

	/**
	 * Token stays null until one is passed in, and the constructor accepts null.
	 */
	private String Token = null;
	/**
	 * Milliseconds; 10072000000 ms is about 116.6 days. The L suffix is needed because the value
	 * exceeds int range.
	 */
	private long StaleDuration = 10072000000L;
	/**
	 * 2 minutes, i.e. 120000 ms.
	 */
	private long TimeWindow =  2*1000*60;
	
	public CheckInPreference (String token) {
		setToken (token);
		
	}

	public void setStaleDuration (long staleDuration) {
		StaleDuration = staleDuration;
	}
	public long getStaleDuration ()
	{
		return StaleDuration;
	}
	public void setTimeWindow (long timeWindow) {
		TimeWindow = timeWindow;
	}
	public long getTimeWindow ()
	{
		return TimeWindow;
	}
	
	public void setToken (String tk) {
		Token = tk;
	}
	public String getToken ()
	{
		return Token;
	}
}
