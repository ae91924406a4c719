// Stand-in for the Google Play services class
// com.google.android.gms.common.GooglePlayServicesRepairableException. The stand-in Play services
// are never out of repair, so nothing throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
