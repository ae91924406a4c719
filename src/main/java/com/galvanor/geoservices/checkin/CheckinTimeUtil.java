/*
 * Keeps the process-wide check-in tuning values in static fields, with static getters and setters,
 * so every caller reads the same values and a setter changes them for all later readers. Nothing
 * here combines the values except TimeMarginOfError, which is derived from MinTimeInterval once,
 * when the class is loaded.
 */
package com.galvanor.geoservices.checkin;

public class CheckinTimeUtil   {
    
    // Velocity calculation
    public static final float SPEED_NOT_MOVING = 0.1f; // meters/sec  
    
    // Timing consts -  internal. 
    // Timing and thresholds for matching location updates with checkin requests
    private static long TimeInterval = 180000;         // 3 min
    private static int CheckinRadius = 250;            // 250 meters
    /**
     * 432000000 ms is 120 hours, or 5 days. The field and its setter are int, so no value above
     * about 24.8 days (Integer.MAX_VALUE ms) can be held.
     */
    private static int CheckinRequestExpirationTime = 432000000; //ms once a checkin request is made, it expires after this time
    private static int LookupThresholdMinutes = 0; // could be negative or 0 - only match location updates to checkin request within this time distance, or checkin record if no request
    private static long MaxTimeInterval = 600000; // 10 mins         
    private static long MinTimeInterval = 30000;                // 0.5 min
    private static int MinDistance = 150;              // 150 meters         
    private static int AverageSpeedMeters = 100;
    private static float DistanceMarginOfError = 5; // meters
    /**
     * This is computed once at class load: 30000 / 3 = 10000 ms. A later setMinTimeInterval call
     * does not change it; only setTimeMarginOfError does.
     */
    private static long TimeMarginOfError = MinTimeInterval/3;  // 10 sec
    /**
     * The string matches the name of the TimeInterval field, which lets callers refer to that
     * setting by name.
     */
    public static final String TimeIntervalName = "TimeInterval";
    
    public static int getCheckinRequestExpirationTime()
    {
        return CheckinRequestExpirationTime;
    }
    
    /**
     * This overwrites the shared expiration for every later reader. The value is in milliseconds,
     * like the default.
     */
    public static void setCheckinRequestExpirationTime(
            int checkinRequestExpirationTime) {
        CheckinRequestExpirationTime = checkinRequestExpirationTime;
    }
    
    public static int getLocationLookupThresholdMinutes() {
        return LookupThresholdMinutes;
    }
    
    /**
     * The value is in minutes, unlike the millisecond intervals, and may be zero or negative, as
     * the field's comment allows.
     */
    public synchronized static void setLookupThresholdMinutes(int lookupThreshholdMinutes) {
        LookupThresholdMinutes = lookupThreshholdMinutes;
    }

    //Milliseconds 
    public static long getTimeInterval() {        
        return TimeInterval;
    }
    
    /**
     * The value is in milliseconds, like the 180000 default.
     */
    public synchronized static void setTimeInterval(long timeInterval) {
        TimeInterval = timeInterval;
    }
        
    public static int getCheckinRadius() {
        return CheckinRadius;
    }
    
    public static void setCheckinRadius (int radius) {
        CheckinRadius = radius;
    }    
    //Meters
    public static int getMinDistance() {
        return MinDistance;
    }
    
    public synchronized static void setMinDistance(int minDistance) {
        MinDistance = minDistance;
    }
    
    /**
     * This getter is synchronized on the class, so it cannot overlap with the synchronized
     * setters.
     */
    public synchronized static int getAverageSpeedMeters() {
        return AverageSpeedMeters;
    }
    
    public synchronized static void setAverageSpeedMeters(int averageSpeedMeters) {
        AverageSpeedMeters = averageSpeedMeters;
    }

    public static void setMaxTimeInterval (long maxTimeInterval){
        MaxTimeInterval = maxTimeInterval;
    }
    public static long getMaxTimeInterval (){
        return MaxTimeInterval;
    }
    
    /**
     * Changing the minimum does not rescale TimeMarginOfError, which keeps the value derived from
     * the original 30000 ms.
     */
    public static void setMinTimeInterval (long minTimeInterval){
        MinTimeInterval = minTimeInterval;
    }
    public static long getMinTimeInterval (){
        return MinTimeInterval;
    }


    public static float getDistanceMarginOfError () {
        return DistanceMarginOfError;
    }

    public static void setDistanceMarginOfError (float distanceMarginOfError) {
        DistanceMarginOfError = distanceMarginOfError;
    }

    public static long getTimeMarginOfError () {
        return TimeMarginOfError;
    }

    public static void setTimeMarginOfError (long timeMarginOfError) {
        TimeMarginOfError = timeMarginOfError;
    }
}
