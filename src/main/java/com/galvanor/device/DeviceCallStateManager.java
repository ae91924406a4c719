/*
 * Carries out call blocking: it ends the call through the telephony service reached by reflection,
 * or answers it with broadcast simulated headset button presses, choosing by the BlockAction and
 * the DeviceCustomization built in the constructor. It also keeps per-instance call state for
 * callers: a pickup flag set after a simulated answer and cleared after endCall succeeds, an
 * active call counter, and the ringer mode saved by silenceRingerMode for restoreRingerMode.
 */
package com.galvanor.device;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.galvanor.util.WPLog;

import java.lang.reflect.Method;

public class DeviceCallStateManager {

	private static final String TAG = "DeviceCallStateManager";

	private Context _ctx;
	private DeviceCustomization _customization;

	private boolean _blockedCallPickupSent = false;
	private int _mActiveCallCount = 0;
	
	/**
	 * Holds 0 until silenceRingerMode saves a non-silent mode, and restoreRingerMode does nothing
	 * while it is 0.
	 */
	private int _mUserRingerMode;

	public DeviceCallStateManager (Context ctx) {
		_ctx = ctx;
		_customization = new DeviceCustomization(ctx);
	}

	public DeviceCustomization customizations() {
		return _customization;
	}

	// reaches the hidden ITelephony service through reflection to hang up
	public void endCall() {
		try {
			TelephonyManager tm = (TelephonyManager) _ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeclaredMethod searches only the TelephonyManager instance's runtime class, not
			// its superclasses, so the lookup depends on that exact class declaring getITelephony.
			Class<?> c = Class.forName(tm.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			com.android.internal.telephony.ITelephony telephonyService = (ITelephony) m.invoke(tm); // Get the internal ITelephony object
			boolean result = telephonyService.endCall();
			WPLog.d(this, "called telephonyService.endCall = "+result);
			updateBlockedCallPickupSent(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// handles all the different ways to deal with a blocked call
	public void blockCall(BlockAction action) {
		// fall back to voicemail where pick up and hang up isn't supported
		if (!_customization.canPickupAndHangupCalls()) {
			action = BlockAction.VOICEMAIL;
		}

		switch (action) {
		case VOICEMAIL:
			WPLog.d(this, "send to VM");

			// On this one Samsung model the keyguard is dismissed if showing, then the thread
			// waits before the call is ended.
			if (_customization.isMaker(DeviceCustomization.MANUFACTURER_SAMSUNG) && _customization.isModel("sch-i500")) {
				try {
                    KeyguardManager mKeyguardManager = (KeyguardManager) _ctx.getSystemService(Context.KEYGUARD_SERVICE);
					final boolean keyguardShowing = mKeyguardManager.inKeyguardRestrictedInputMode();
					if (keyguardShowing) {
						WPLog.d(this, "Trying to disable keyguard");

						// disable keyguard
						KeyguardManager.KeyguardLock keyguardLock = mKeyguardManager.newKeyguardLock("SCID");
						keyguardLock.disableKeyguard();
					}
				} catch (Exception ex) {
                    WPLog.e(TAG, "Error trying to disable keyguard", ex);
                }
				
				// wait before hanging up
				final int SLEEP_TIME_MS = 400;
				// Blocks the calling thread for 400 ms; SystemClock.sleep ignores interrupts.
				SystemClock.sleep(SLEEP_TIME_MS);
			}
			endCall();
			break;
		case PICKUP_HANGUP:
			WPLog.d(this, "pick up and hang up");

			// HTC devices get a headset-with-microphone plug broadcast before the simulated press
			// and an unplug broadcast after, so the press arrives while a headset appears
			// attached.
			if (_customization.isMaker(DeviceCustomization.MANUFACTURER_HTC)) {
				headsetAdjustment(HeadsetState.HEADSET_WITH_MICROPHONE);
				answerPhoneHeadsetHook();
				headsetAdjustment(HeadsetState.UNPLUGGED);
			} else {
				answerPhoneHeadsetHook();
				WPLog.d(TAG, "on main thread end of p&h");
			}
			break;
		default:
			endCall();
			break;
		}
	}
	
	public boolean didSendPickupForCallBlock() {
		return _blockedCallPickupSent;
	}
	
	public void updateBlockedCallPickupSent(boolean state) {
		_blockedCallPickupSent = state;
	}

	public int incrementActiveCallCount() {
		// Post-increment: returns the count before adding one, so the first call after a reset
		// returns 0 yet isCallActive then gives true.
		return _mActiveCallCount++;
	}

	public int resetActiveCallCount() {
		_mActiveCallCount = 0;
		return _mActiveCallCount;
	}
	
	public boolean isCallActive() {
		return _mActiveCallCount != 0;
	}
	
	public void silenceRingerMode() {
		AudioManager audioManager = (AudioManager) _ctx.getSystemService(Context.AUDIO_SERVICE);
		int activeRingerMode = audioManager.getRingerMode();
		// Saves only vibrate (1) or normal (2); when already silent (0) nothing changes and an
		// earlier saved mode stays.
		if (activeRingerMode > 0) {
			_mUserRingerMode = activeRingerMode;
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}
	
	public void restoreRingerMode() {
		if (_mUserRingerMode > 0) {
			AudioManager audioManager = (AudioManager) _ctx.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setRingerMode(_mUserRingerMode);
		}
	}
	
	/** send "broadcast headset adjust" event
	 * 
	 * @param state
	 */
	public void headsetAdjustment(HeadsetState state) {
		// FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime; the
		// state extra is the enum ordinal, so UNPLUGGED sends 0 and HEADSET_WITH_MICROPHONE sends
		// 1.
		Intent headSetAdjustIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
		// broadcast the HEADSET_PLUG adjustment
		headSetAdjustIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);

		// the ordinal of the state is sent as the headset plug state
		headSetAdjustIntent.putExtra("state", state.ordinal());
		headSetAdjustIntent.putExtra("name", "Headset");
		_ctx.sendOrderedBroadcast(headSetAdjustIntent,null);		
	}
	
	/**
	 * Returns the lock it disabled, or null when the customization does not call for it, no
	 * keyguard is showing, or an exception was caught.
	 */
	public KeyguardManager.KeyguardLock disableKeyguardIfNecessary() {
		KeyguardManager.KeyguardLock kl = null;
		if (_customization.shouldDisableKeyguard()) {
			try {
				KeyguardManager km = (KeyguardManager) _ctx.getSystemService(Context.KEYGUARD_SERVICE);
				if (km.inKeyguardRestrictedInputMode()) {
					WPLog.d(TAG, "Trying to disable keyguard");

					// disable keyguard
					kl = km.newKeyguardLock("SCID");
					kl.disableKeyguard();
				}
			} catch (Exception ex) {
				WPLog.e(TAG, ex.getLocalizedMessage(), ex);
			}
		}

		return kl;
	}

	/** simulate "answer phone button down" and "button up"
	 * by broadcasting headset hook key events
	 */
	private void answerPhoneHeadsetHook() {
		WPLog.d(this, "answerPhoneHeadsethook - sending action down");
		final String PRIVACY_PERMISSION = "android.permission.CALL_PRIVILEGED";

		// Simulate a press of the headset button to pick up the call
		Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		// Only receivers holding this permission get the broadcast; the down event goes first and
		// the up event second to form one press.
		_ctx.sendOrderedBroadcast(buttonDown, PRIVACY_PERMISSION);
		WPLog.d(this, "answerPhoneHeadsethook - sent action down");

		// release the headset button
		WPLog.d(this, "answerPhoneHeadsethook - sending action up for above froyo");
		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
		_ctx.sendOrderedBroadcast(buttonUp, PRIVACY_PERMISSION);
		WPLog.d(this, "answerPhoneHeadsethook - sent action up for above froyo");
		
		// Set once both broadcasts are queued; sendOrderedBroadcast returns without waiting for
		// receivers, so the call may not be answered yet.
		updateBlockedCallPickupSent(true);
	}
}
