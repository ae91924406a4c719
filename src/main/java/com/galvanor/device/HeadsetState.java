/*
 * Headset plug states; declaration order sets the ordinal broadcast as state.
 */
package com.galvanor.device;

public enum HeadsetState {
    UNPLUGGED, HEADSET_WITH_MICROPHONE, HEADSET_WITHOUT_MICROPHONE
}
