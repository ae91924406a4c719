package com.galvanor.geoservices.checkin;

import android.location.Location;

/**
 * BoxOfLocation is the 4 corners of the rectangle given 
 * the center point and the radius from the center of square. 
 *
 * Based on how check-in work, we are approximating the radial checkin 
 * with square checkin. 
 *  
 */

public class BoxOfLocation {

	private double MinLatitude = 0.0;
	private double MaxLatitude = 0.0;
	private double MinLongitude = 0.0;
	private double MaxLongitude =0.0;

	public BoxOfLocation (double curLat, double curLong, double RadiusMeters) {

		// Degrees of longitude shrink with cos(latitude). At 0° one degree is about 110.57 km, at
		// 60° about 55.3 km. Near the poles the cosine approaches zero, so deltaLong becomes very
		// large.
		double degLongKm = 110.572833*Math.cos(Math.toRadians(curLat));			
		// Kilometres divided by km per degree of latitude. For example, 250 m gives 0.25 /
		// 110.574235 ≈ 0.00226°.
		double deltaLat = ((RadiusMeters/1000)/110.574235);
		double deltaLong = ((RadiusMeters/1000)/degLongKm);
		MinLatitude = curLat - deltaLat;
		MaxLatitude = curLat + deltaLat; 
		MinLongitude = curLong - deltaLong; 
		MaxLongitude = curLong + deltaLong;

	}

	public BoxOfLocation (Location loc, double RadiusMeters) {
		this (loc.getLatitude(), loc.getLongitude(), RadiusMeters);
	}

	public double getMinLatitude ( ){
		return MinLatitude;
	}

	public double getMaxLatitude ( ){
		return MaxLatitude;
	}	
	public double getMinLongitude ( ){
		return MinLongitude;
	}

	public double getMaxLongitude ( ){
		return MaxLongitude;
	}
}
