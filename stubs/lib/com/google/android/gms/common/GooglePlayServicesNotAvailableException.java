// Stand-in for the Google Play services class
// com.google.android.gms.common.GooglePlayServicesNotAvailableException. The stand-in Play
// services are always available, so nothing throws it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
