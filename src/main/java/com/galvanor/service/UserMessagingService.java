package com.galvanor.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.galvanor.connection.WPRequest;
import com.galvanor.provider.UserMessagesContract;
import com.galvanor.service.data.UserMessage;
import com.galvanor.util.PreferenceUtil;
import com.galvanor.util.WPLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMessagingService extends ServiceBase
{
	private static final int USER_MESSAGING_CACHE_BASE = 175;

	private static final String API_ENDPOINT_FORMAT = "clients/%1$s/request_messages";

	private static final String LAUNCH_ACTION_PREFIX = "um_";

	private List<SearchListener<UserMessage>> mSearchListeners;
	private List<UserMessage> mUserMessages;
	private PreferenceUtil mPreferenceUtil;
	private String mAppVersion;
	private UserMessagingListener mUserMessagingListener;
	private long mListenerAddedTime;
	private String mCurrentScreenName; // so we know to show a message or not based on the currently viewed screen
	private HashMap<String, String> mMessageContent; // message URLs are keys, message content are values
	private UserMessage mMessageToShow;
	private Timer mMessageTimer;
	private String mAuthority;

	public UserMessagingService(SearchConfig config, String authority)
	{
		super(config);
		// The security keys are registered here, before any request URL is built by createUrl.
		addSecurityKeys();
		mUserMessages = new ArrayList<UserMessage>();
		mAuthority = authority;
		mPreferenceUtil = PreferenceUtil.forContext(config.context);
		mAppVersion = config.appVersion;
		mMessageContent = new HashMap<String, String>(1);
	}

	public synchronized void addSearchListener(SearchListener<UserMessage> searchListener)
	{
		if (mSearchListeners == null)
			mSearchListeners = new ArrayList<SearchListener<UserMessage>>();
		mSearchListeners.add(searchListener);
	}

	public synchronized void removeSearchListener(SearchListener<UserMessage> searchListener)
	{
		if (mSearchListeners != null)
		{
			mSearchListeners.remove(searchListener);
			if (mSearchListeners.isEmpty())
				mSearchListeners = null;
		}
	}

	public void setUserMessagingListener(UserMessagingListener listener, String screenName)
	{
		mUserMessagingListener = listener;
		mCurrentScreenName = screenName;
		mListenerAddedTime = System.currentTimeMillis();
		checkAndShowMessages();
	}

	public synchronized void clearUserMessagingListener()
	{
		mUserMessagingListener = null;
		mCurrentScreenName = null;
		mListenerAddedTime = 0;
		mMessageToShow = null;
		cancelMessageTimer();
	}

	/**
	 * Increments the count for a given launch action, both over the app's lifetime and for the current app
	 * version, so that messages can be shown only once a launch action has reached a threshold on the version
	 * of the app the user is currently on.
	 *
	 * @return the lifetime count for the launch action
	 */
	public int incrementLaunchActionCount(String launchAction)
	{
		// The lifetime key is "um_" plus the action, and the per-version key appends the app
		// version with no separator. For action "search" that is "um_search", followed by
		// "um_search" plus the version string.
		int actionCount = mPreferenceUtil.getIntForKey(LAUNCH_ACTION_PREFIX + launchAction, 0);
		int versionActionCount = mPreferenceUtil.getIntForKey(LAUNCH_ACTION_PREFIX + launchAction + mAppVersion, 0);

		actionCount++;
		versionActionCount++;

		mPreferenceUtil.setIntForKey(LAUNCH_ACTION_PREFIX + launchAction, actionCount);
		mPreferenceUtil.setIntForKey(LAUNCH_ACTION_PREFIX + launchAction + mAppVersion, versionActionCount);
		// Both counts are written in one commit.
		mPreferenceUtil.commitChanges();

		return actionCount;
	}

	public int getLifetimeLaunchActionCount(String launchAction)
	{
		return mPreferenceUtil.getIntForKey(LAUNCH_ACTION_PREFIX + launchAction, 0);
	}

	public int getLaunchActionCount(String launchAction)
	{
		return mPreferenceUtil.getIntForKey(LAUNCH_ACTION_PREFIX + launchAction + mAppVersion, 0);
	}

	/**
	 * Fetches the user messages from the server.
	 */
	public void fetchMessages()
	{
		HashMap<String, String> params = new HashMap<String, String>(5);
		String apiUrl = String.format(API_ENDPOINT_FORMAT, getSearchConfig().clientID);
		String requestUrl = createUrl(apiUrl, addCommonParams(params));
		makeRequest(requestUrl, USER_MESSAGING_CACHE_BASE);
	}

	// The list of mandatory parameters that must be passed into
	// createUrl().
	private void addSecurityKeys()
	{
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("client_id");
		keys.add("device_id");
		keys.add("nonce");
		keys.add("version");
		setSecurityKeys(keys);
	}

	@Override
	protected boolean processResults(String jsonResults, int requestType, boolean cacheHit)
	{
		boolean success;
		try
		{
			JSONObject object = new JSONObject(jsonResults);
			// A well-formed reply whose type is not "success" adds no messages but still notifies
			// listeners through onSuccess, and then returns false.
			success = object.getJSONObject("result").getString("type").equals("success");
			if (success)
			{
				JSONArray response = object.getJSONArray("response");

				for (int i = 0; i < response.length(); i++)
				{
					JSONObject userMessageJson = response.getJSONObject(i);
					UserMessage um = new UserMessage();
					um.fromJSON(userMessageJson);
					// Parsed messages are appended to whatever earlier fetches left in the list.
					mUserMessages.add(um);
				}
			}
		}
		catch (JSONException e)
		{
			// Parse errors are reported with code 3 and skip onSuccess.
			onFailure(3, e);
			return false;
		}
		onSuccess();
		return success;
	}

	@Override
	protected void notifyFailure(int requestType, int errorCode, Exception exception)
	{
		onFailure(errorCode, exception);
	}

	private void onSuccess()
	{
		if (mSearchListeners != null)
		{
			for (SearchListener<UserMessage> sl : mSearchListeners)
				sl.searchSucceeded((ArrayList<UserMessage>)mUserMessages);
		}

		// let's show it!
		checkAndShowMessages();
	}

	private void onFailure(int errorCode, Exception exception)
	{
		if (mSearchListeners != null)
		{
			for (SearchListener<UserMessage> sl : mSearchListeners)
				sl.searchFailed(errorCode, exception);
		}
	}

	private void checkAndShowMessages()
	{
		if (mUserMessagingListener != null)
		{
			// if messages have already arrived and a user messaging listener has been set, see if any of them
			// need to be shown
			if (mUserMessages != null && mUserMessages.size() > 0)
			{
				// ok, let's pick a message to show
				final UserMessage um = getViewableMessage();
				if (um != null && mUserMessagingListener != null)
				{
					// ok, so we have a viewable message, but is it loaded?
					String messageData = mMessageContent.get(um.messageUrl);
					// Downloaded content is cached by message URL. When the download fails,
					// nothing is cached or shown, so the next check requests it again.
					if (messageData == null)
					{
						// since we don't have it cached, let's load it
						WPRequest req = new WPRequest(new WPRequest.WPRequestListener()
						{
							@Override
							public void requestFailed(WPRequest request, Exception exception)
							{
							}
		
							@Override
							public void requestDone(WPRequest request)
							{
								um.preloadedData = request.getResultsAsString();
								mMessageContent.put(um.messageUrl, um.preloadedData);
								showMessage(um);
							}
						}, um.messageUrl);
						req.process();
					}
					else
					{
						// we have it already, so we can show the message in X seconds
						um.preloadedData = messageData;
						showMessage(um);
					}
				}
			}
		}
	}

	private synchronized void showMessage(UserMessage um)
	{
		mMessageToShow = um;
		// see if we should show this message now or in the future
		long now = System.currentTimeMillis();
		
		// The delay counts from when the listener was set, not from when the content arrived. For
		// example, with messageDelay 5 and a listener set 2000 ms ago, the timer fires in 3000 ms;
		// once 5000 ms have passed, the message is shown at once.
		if (now - mListenerAddedTime < (um.messageDelay * 1000))
		{
			WPLog.d(this, "Scheduling delayed message for " + (mListenerAddedTime + (um.messageDelay * 1000) - now) + " ms");
			// java.util.Timer runs the task on its own thread, so messageReady is then called off
			// the caller's thread.
			cancelMessageTimer();
			mMessageTimer = new Timer();
			mMessageTimer.schedule(new MessageTimerTask(), mListenerAddedTime + (um.messageDelay * 1000) - now);
		}
		else
		{
			WPLog.d(this, "Showing message NOW");
			showMessageNow();
		}
	}

	private void cancelMessageTimer()
	{
		if (mMessageTimer != null)
		{
			mMessageTimer.cancel();
			mMessageTimer = null;
		}
	}

	private synchronized void showMessageNow()
	{
		// Both checks let a timer that fires after clearUserMessagingListener do nothing.
		if (mUserMessagingListener != null && mMessageToShow != null)
			mUserMessagingListener.messageReady(mMessageToShow);
	}

	/**
	 * A message is viewable only if it has no viewed record, its launchScreen matches the current
	 * screen ignoring case, and the per-version launch count has reached its threshold. Among
	 * those, the highest messagePriority wins; on a tie the earlier message in the list is kept,
	 * because the comparison is strict.
	 */
	private UserMessage getViewableMessage()
	{
		UserMessage viewableMessage = null;
		
		for (UserMessage um : mUserMessages)
		{
			// #1 - has the message not been viewed yet?
			boolean hasBeenViewed = userMessageHasBeenViewed(um);
			if (!hasBeenViewed)
			{
				// While no screen is set, mCurrentScreenName is null and equalsIgnoreCase returns
				// false, so no message qualifies.
				if (um.launchScreen.equalsIgnoreCase(mCurrentScreenName))
				{
					// #2 - is it showable given the launch action count we've met so far?
					int actionCount = getLaunchActionCount(um.launchAction);
					// a delayed message may have a new show-after-launch count
					if (actionCount >= getShowAfterLaunchCount(um))
					{
						// #3 - is the message priority greater than the current showable message so far?
						if (viewableMessage == null || um.messagePriority > viewableMessage.messagePriority)
							viewableMessage = um;
					}
				}
			}
		}
		// either the highest priority showable message or null
		return viewableMessage;
	}
	
	/**
	 * A delayed record overrides the message's own showAfterLaunch; only the first matching row is
	 * read.
	 */
	private int getShowAfterLaunchCount(UserMessage um)
	{
		String where = "message_id = ?";
		String[] whereArgs = { um.id.toString() };
		Cursor c = getContentResolver().query(UserMessagesContract.DelayedMessages.getContentUri(mAuthority), new String[] { "new_launch_count" }, where, whereArgs, null);
		int launchCount = um.showAfterLaunch;
		if (c != null)
		{
			try
			{
				if (c.moveToFirst())
					launchCount = c.getInt(0);
			}
			finally
			{
				c.close();
			}
		}
		return launchCount;
	}

	public boolean userMessageHasBeenViewed(UserMessage um)
	{
		String where = "message_id = ?";
		String[] whereArgs = { um.id.toString() };
		Cursor c = getContentResolver().query(UserMessagesContract.ViewedMessages.getContentUri(mAuthority), null, where, whereArgs, null);
		boolean hasBeenViewed = false;
		if (c != null)
		{
			try
			{
				// Any row for the id counts as viewed, whatever app version it was recorded under.
				hasBeenViewed = c.getCount() >= 1;
			}
			finally
			{
				c.close();
			}
		}
		return hasBeenViewed;
	}

	public void markUserMessageAsViewed(UserMessage um)
	{
		// Messages that are not dismissable are never recorded as viewed, so they stay eligible on
		// later checks.
		if (um.isDismissable)
		{
			String appVersion = getSearchConfig().appVersion;
			ContentValues values = new ContentValues();
			values.put("message_id", um.id.toString());
			values.put("app_version", appVersion);
			getContentResolver().insert(UserMessagesContract.ViewedMessages.getContentUri(mAuthority), values);
			// and now we need to delete the delayed messages!
			String where = "message_id = ?";
			String[] whereArgs = { um.id.toString() };
			// The viewed and delayed records for a message exclude each other, so each mark
			// removes the other kind of record for the same id.
			getContentResolver().delete(UserMessagesContract.DelayedMessages.getContentUri(mAuthority), where, whereArgs);
		}
	}

	public void markUserMessageAsDelayed(UserMessage um, int newLaunchCount)
	{
		ContentValues values = new ContentValues();
		values.put("message_id", um.id.toString());
		values.put("new_launch_count", newLaunchCount);
		getContentResolver().insert(UserMessagesContract.DelayedMessages.getContentUri(mAuthority), values);
		// and now we need to delete the viewed messages!
		String where = "message_id = ?";
		String[] whereArgs = { um.id.toString() };
		// Removing the viewed record makes the message eligible again once the launch count
		// reaches newLaunchCount.
		getContentResolver().delete(UserMessagesContract.ViewedMessages.getContentUri(mAuthority), where, whereArgs);
	}

	private ContentResolver getContentResolver()
	{
		return getSearchConfig().context.getContentResolver();
	}

	public void clearViewedAndDelayedMessages()
	{
		getContentResolver().delete(UserMessagesContract.DelayedMessages.getContentUri(mAuthority), null, null);
		getContentResolver().delete(UserMessagesContract.ViewedMessages.getContentUri(mAuthority), null, null);
	}

	public static interface UserMessagingListener
	{
		public void messageReady(UserMessage um);
	}
	
	private class MessageTimerTask extends TimerTask
	{
		private final Timer mTimer = mMessageTimer;

		@Override
		public void run()
		{
			showMessageNow();
			mTimer.cancel();
		}
	}
}
