/*
 * Carries one epoch of position, velocity, satellite counts and optional orientation as public
 * fields, and derives a movement course from them.
 */
package com.eldenia.utils.communication;

import androidx.annotation.Keep;

@Keep
public class UtilsEpoch {
    public LevelQ levelq = null;
    public int solutionType = 0;
    public double latitude, longitude, altitude;
    public boolean hasCoordinate = false;
    public double velocity_lat = 0, velocity_lon = 0, velocity_h = 0;
    public int numGPS, numGLONASS;
    public boolean hasNEH = false;
    public double n = 0, e = 0, h = 0;
    public int numberOfRTKEngines = 0;
    /**
     *
     * @return direction of walking/movement in degrees 0..360
     */
    @Keep
    public double getCourseDeg() {
        // Prefers the heading from levelq when it has components; otherwise it uses velocity, and
        // stays NaN when the horizontal speed is 0.01 or less.
        double course = Double.NaN;
        if(levelq != null && levelq.hasQ) {
            // get from Level-Q instrument
            course = Rad2Deg(levelq.getCompassTrue());
        } else {
            // compute from receiver velocity
            double vnorm = Math.sqrt(velocity_lat*velocity_lat+velocity_lon*velocity_lon);
            // atan2(lon, lat) is measured from the latitude axis toward longitude; e.g.
            // velocity_lat=0 and velocity_lon=1 give 90.
            if(vnorm > 0.01){
                course = Rad2Deg(Math.atan2(velocity_lon, velocity_lat));
            }
        }

        // modulate to range 0..360
        if(!Double.isNaN(course)){
            // atan2 yields -180..180, so wrapping mostly changes velocity results; e.g. -90
            // becomes 270.
            if(course <0){
                course += 360;
            }
            if(course > 360){
                 course -= 360;
            }
        }

        return course;
    }

    /**
     * Radian to degrees conversion
     */
    public static double Rad2Deg(double x) {
        return x * 180 / Math.PI;
    }

}
