// Stand-in for the platform's hidden interface com.android.internal.telephony.ITelephony, for
// compiling only: the member the app calls through reflection (DeviceCallStateManager.endCall).
// At run time the platform's own class is the one loaded.
package com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {

    boolean endCall() throws RemoteException;
}
