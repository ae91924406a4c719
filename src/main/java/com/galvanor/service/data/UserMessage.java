/*
 * Maps one user message between JSON and public fields. fromJSON fills the fields from a server
 * object, toJSON writes them back under the same key constants, and toString renders that JSON as
 * text. Parcel support goes through the inherited Result constructor, and CREATOR rebuilds
 * instances from a Parcel.
 */
package com.galvanor.service.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvanor.util.WPLog;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessage extends Result
{
	public static final String ID = "id";
	public static final String MESSAGE_PRIORITY = "message_priority";
	public static final String SHOW_AFTER_LAUNCH = "show_after_launch";
	public static final String IS_DISMISSABLE = "is_dismissable";
	public static final String MESSAGE_URL = "message_url";
	public static final String LAUNCH_SCREEN = "launch_screen";
	public static final String LAUNCH_ACTION = "launch_action";
	public static final String MESSAGE_DELAY = "message_delay";
	public static final String ANALYTICS_TAG = "analytics_tag";

	public UUID id;
	public int messagePriority;
	public int showAfterLaunch;
	public boolean isDismissable;
	public String messageUrl;
	public String preloadedData;
	public String launchScreen;
	public String launchAction;
	public int messageDelay;
	public String analyticsTag;
	
	public UserMessage()
		{ }
	
	@Override
	public void fromJSON(JSONObject jsonObj) throws JSONException
	{		
		// The five keys read with get* are required: a missing key or a wrong type throws
		// JSONException, and a failure part way leaves the fields read before it already assigned.
		// An id that is not UUID text makes UUID.fromString throw IllegalArgumentException.
		id = UUID.fromString(jsonObj.getString(ID));
		messagePriority = jsonObj.getInt(MESSAGE_PRIORITY);
		showAfterLaunch = jsonObj.getInt(SHOW_AFTER_LAUNCH);
		isDismissable = jsonObj.getBoolean(IS_DISMISSABLE);
		messageUrl = jsonObj.getString(MESSAGE_URL);
		// Optional keys fall back instead of throwing: optString gives an empty string and optInt
		// gives 0 when the key is absent.
		launchScreen = jsonObj.optString(LAUNCH_SCREEN);
		launchAction = jsonObj.optString(LAUNCH_ACTION);
		messageDelay = jsonObj.optInt(MESSAGE_DELAY);
		analyticsTag = jsonObj.optString(ANALYTICS_TAG);
	}

	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put(ID, id);
		obj.put(MESSAGE_PRIORITY, messagePriority);
		obj.put(SHOW_AFTER_LAUNCH, showAfterLaunch);
		obj.put(IS_DISMISSABLE, isDismissable);
		obj.put(MESSAGE_URL, messageUrl);
		obj.put(LAUNCH_SCREEN, launchScreen);
		obj.put(LAUNCH_ACTION, launchAction);
		obj.put(MESSAGE_DELAY, messageDelay);
		obj.put(ANALYTICS_TAG, analyticsTag);
		return obj;
	}
	
	@Override
	public String toString()
	{
		// Returns an empty string when toJSON throws, so callers get text without handling the
		// checked exception.
		String s = "";
		try
		{
			s = toJSON().toString();
		}
		catch (JSONException ex)
		{
		}
		return s;
	}
	
	/**
	 * Reading from the Parcel is left wholly to Result's constructor, and no field of this class
	 * is assigned here.
	 */
	public UserMessage(Parcel in) throws JSONException
	 {
		 super(in);
	 }
	 
	 public static final Parcelable.Creator<UserMessage> CREATOR = new Parcelable.Creator<UserMessage>()
	 {
		 public UserMessage createFromParcel(Parcel in)
		 {
			 // Construction errors are logged and null is returned, so whoever unparcels a
			 // UserMessage must allow for null.
			 UserMessage req = null;
			 try
			 {
				 req = new UserMessage(in);
			 }
			 catch (JSONException ex)
			 {
				 WPLog.e("PARCELABLE", "error constructing from Parcel", ex);
			 }
			 return req;
		 }

		 public UserMessage[] newArray(int size)
		 {
			 return new UserMessage[size];
		 }
	 };

}
