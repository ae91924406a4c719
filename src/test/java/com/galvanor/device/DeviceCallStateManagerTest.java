package com.galvanor.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.galvanor.search.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

/** Blocking a call: the public call nothing in the app makes yet. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallStateManagerTest {
    private static List<Integer> headsetHookActions() {
        List<Integer> actions = new ArrayList<>();
        for (Intent i : shadowOf(AppHost.app()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())) {
                KeyEvent key = i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key.getKeyCode());
                actions.add(key.getAction());
            }
        }
        return actions;
    }

    @Test
    public void pickupHangupPressesTheHeadsetButton() {
        DeviceCallStateManager manager = new DeviceCallStateManager(AppHost.app());
        manager.blockCall(BlockAction.fromString("pickup_hangup"));
        assertEquals(List.of(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), headsetHookActions());
        assertTrue(manager.didSendPickupForCallBlock());
    }

    /**
     * Voicemail ends the call through the platform's hidden ITelephony. The platform here is
     * Android 15, whose ITelephony has no endCall(): the reflective lookup and the cast succeed,
     * and the call fails with NoSuchMethodError, an Error that endCall's catch (Exception) does
     * not catch, so it leaves blockCall.
     */
    @Test
    public void voicemailReachesITelephonyWhichAndroid15Lacks() {
        DeviceCallStateManager manager = new DeviceCallStateManager(AppHost.app());
        manager.updateBlockedCallPickupSent(true);
        NoSuchMethodError e = assertThrows(NoSuchMethodError.class, () -> manager.blockCall(BlockAction.fromInt(0)));
        assertTrue(e.getMessage(), e.getMessage().contains("ITelephony.endCall()"));
        assertTrue(manager.didSendPickupForCallBlock());
        assertTrue(headsetHookActions().isEmpty());
    }

    @Test
    public void htcFallsBackToVoicemailAndUnknownActionsMeanVoicemail() {
        assertEquals(BlockAction.VOICEMAIL, BlockAction.fromInt(7));
        assertEquals(BlockAction.VOICEMAIL, BlockAction.fromString("hang up"));
        ShadowBuild.setManufacturer("HTC");
        DeviceCallStateManager manager = new DeviceCallStateManager(AppHost.app());
        assertFalse(manager.customizations().canPickupAndHangupCalls());
        assertThrows(NoSuchMethodError.class, () -> manager.blockCall(BlockAction.PICKUP_HANGUP));
        assertTrue(headsetHookActions().isEmpty());
    }
}
