/*
 * Picks a random point near a location. It takes BoxOfLocation bounds around the given coordinates
 * and radius, then draws latitude and longitude independently and uniformly between those bounds.
 */
package com.galvanor.geoservices.checkin;

import android.location.Location;

public class NearByLocationPoint {
    private double mNearByLatitude = 0.0;
    private double mNearByLongitude = 0.0;

    public NearByLocationPoint(Location loc, double RadiusMeters) {
        this.setNearByLocation(loc.getLatitude(), loc.getLongitude(), RadiusMeters);
    }

    protected void setNearByLocation(double curLat, double curLong, double RadiusMeters) {
        BoxOfLocation box = new BoxOfLocation(curLat, curLong, RadiusMeters);

        double latDelta = box.getMaxLatitude() - box.getMinLatitude();
        // Math.random lies in [0,1), so the value is at least the minimum and below the maximum.
        // Example: bounds of 10.0 to 10.2 with a random value of 0.5 give 10.1.
        mNearByLatitude = box.getMinLatitude() + Math.random() * latDelta;
        double longDelta = box.getMaxLongitude() - box.getMinLongitude();
        mNearByLongitude = box.getMinLongitude() + Math.random() * longDelta;

    }

    public double getNearByLatitude() {
        return mNearByLatitude;
    }

    public double getNearByLongitude() {
        return mNearByLongitude;
    }

}
