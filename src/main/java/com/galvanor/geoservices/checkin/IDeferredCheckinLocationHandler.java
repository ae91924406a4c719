/*
 * Declares how deferred check-in location is handled: setting up, updating and closing an
 * approach, reacting to location changes, and checking location.
 */
package com.galvanor.geoservices.checkin;

import android.location.Location;

/**
 * Provides the approach to handle check-in location.
 */
public interface IDeferredCheckinLocationHandler {

    public void setUpApproach();

    public void updateApproach(boolean isSetup, Location checkinLocation);

    public void close();

    public boolean handleLocationChange(Location checkinLocation);

    public void checkLocation();

}
