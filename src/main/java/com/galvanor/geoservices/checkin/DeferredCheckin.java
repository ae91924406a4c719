/*
 * Represents one requested check-in at a listing and a coordinate, with creation, target and
 * actual times and a state. All constructors funnel into the seven-argument one, which sets state
 * PENDING, stamps the creation time and defaults the target to two years ahead when none is given.
 * toContentValues flattens the object into the column keys declared here. isCheckinByTime reports
 * whether the target lies within 90 days of now.
 */
package com.galvanor.geoservices.checkin;

import android.content.ContentValues;
import android.location.Location;

import java.util.Date;

/**
 * A request item with matching between a check in request and a location.
 *  
 */

public class DeferredCheckin {
	
	/**
	 * This enum is separate from CheckinStateControl.CheckinState. toContentValues stores its
	 * constant name, for example "PENDING".
	 */
	public enum CheckinState {
		PENDING,      // CHECKIN was requested
		IN_PROGRESS,  // CHECKIN is in progress - attempting CHECKIN as per request with response from server but not yet finished
		COMPLETED     // CHECKIN has succeeded or failed	
	}

	/**
	 * The 24L forces long arithmetic: 730 days is 63,072,000,000 ms, which would overflow int.
	 */
	public static final long FUTURE_AWAY = 24L * 3600 * 1000 * 730;  // 2 years
	/**
	 * 90 days is 7,776,000,000 ms.
	 */
	public static final long NEAR_FUTURE = 24L * 3600 * 1000 * 90;  // 3 months

	protected String authenticationToken;
	protected String eventPackage;
	protected String ListingID;
	protected String ListingName;
	protected Location location;
	protected CheckinState state;

	protected Date createTime;
	/**
	 * This defaults to the epoch rather than null, so toContentValues can call getTime and stores
	 * 0 until setActualTime is called.
	 */
	protected Date actualTime = new Date (0);
	protected Date targetTime;


	public static final String AUTH_TOKEN = "auth_token";
	public static final String CHECKIN_STATE = "state";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ACTUAL_TIME = "actual_time";
	public static final String LISTING_ID  = "listing_id";
	public static final String LISTING_NAME = "listing_name";
	public static final String TARGET_TIME = "target_time";
	public static final String CREATE_TIME = "create_time";
	public static final String EVENT_PACKAGE = "event_package";

	/**
	 * The provider name given to each new Location. Only its latitude and longitude are set
	 * afterwards.
	 */
	protected static String TempLocationName  = "anywhere";

	public DeferredCheckin ( String authToken, double lat, double lng, String listingID , String listingName, 
			Date targetTime, String eventPackageString) {

		setAuthenticationToken (authToken);
		setLocation (new Location(TempLocationName));
		getLocation().setLatitude (lat);
		getLocation().setLongitude (lng);
		setListingId (listingID);
		setListingName (listingName);
		setState (CheckinState.PENDING);
		// The same instant serves as both the creation time and the base for the default target,
		// so a default target is exactly createTime + FUTURE_AWAY.
		Date currentTime = new Date ();
		setCreateteTime (currentTime);

		eventPackage = eventPackageString;
		
		// With no target, the target is two years out, so isCheckinByTime returns false because
		// 730 days is more than 90.
		if (targetTime == null) {
			Date futureTarget = new Date (currentTime.getTime() + FUTURE_AWAY);
			setTargetTime (futureTarget);
		} else {
			setTargetTime (targetTime);
		}
	}
	/**
	 * This passes a null event package, so EVENT_PACKAGE is left out of toContentValues.
	 */
	public DeferredCheckin ( String authToken, double lat, double lng, String listingID , String listingName, 
			Date targetTime) {
		this (authToken,lat,lng,listingID, listingName, targetTime, null);
	}
	
	/**
	 * This passes a null target, which triggers the two-year default.
	 */
	public DeferredCheckin ( String authToken, double lat, double lng, String listingID , String listingName, 
			 String eventPackage) {
		this (authToken,lat,lng,listingID, listingName, null, eventPackage);
	}
	
	public DeferredCheckin ( String authToken, double lat, double lng, String listingID , String listingName) {
		this (authToken,lat,lng,listingID, listingName, null, null);
	}


	/**
	 * Times are written as epoch-millisecond longs. createTime, targetTime, location and state
	 * must be non-null, or getTime, getLatitude or toString throws. The EVENT_PACKAGE key is
	 * present only when an event package was given.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(AUTH_TOKEN, authenticationToken);
		cv.put(LATITUDE, location.getLatitude());
		cv.put(LONGITUDE,location.getLongitude());
		cv.put(LISTING_ID,ListingID);
		cv.put(LISTING_NAME,ListingName);
		cv.put(ACTUAL_TIME,actualTime.getTime());
		cv.put(TARGET_TIME,targetTime.getTime());
		cv.put(CREATE_TIME,createTime.getTime());
		cv.put(CHECKIN_STATE, state.toString());
		if( eventPackage != null ) {
		    cv.put(EVENT_PACKAGE, eventPackage);
		}
		return cv;
	}

	/**
	 * The check is inclusive and also true for past targets. A target 30 days ahead gives true,
	 * and a target 91 days ahead gives false. The local targetTime shadows the field.
	 */
	public boolean isCheckinByTime() {
		long targetTime = getTargetTime().getTime();
		long nowTime = System.currentTimeMillis();
		return  targetTime <= (nowTime + NEAR_FUTURE);
	}

	public void setAuthenticationToken (String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}

	public String getAuthenticationToken () {
		return authenticationToken;
	}
	public void setLocation (Location location) {
		this.location = location;
	}
	public Location getLocation ( ) {
		return location;
	}

	public void setListingId (String listingId) {
		ListingID = listingId;
	}
	public String getListingId ( ) {
		return ListingID;
	}

	public void setTargetTime (Date targetTime) {
		this.targetTime = targetTime;
	}
	public Date getTargetTime ( ) {
		return targetTime;
	}

	public void setCreateteTime (Date createteTime) {
		this.createTime = createteTime;
	}
	public Date getCreateteTime ( ) {
		return createTime;
	}

	protected void setActualTime (Date actualTime) {
		this.actualTime = actualTime;
	}
	protected Date getActualTime ( ) {
		return actualTime;
	}
	protected void setState (CheckinState state) {
		this.state = state;
	}
	protected CheckinState getState ( ) {
		return state;
	}

	public void setListingName (String listingName) {
		ListingName = listingName;
	}
	public String getListingName ( ) {
		return ListingName;
	}
}
