package com.eldenia.cogomath;

import android.text.format.Time;

/**
 * FNsun stores its results in the static fields, and getSolarAzimuthAndElevation reads them, so
 * concurrent calls overwrite each other's values.
 */
public class SolarMath {
    public static double pi = 3.141592653589793238462643383279502884197;
    public static double tpi = 2 * pi;
    public static double degs = 180 / pi;
    public static double rads = pi / 180;
    public static double L, g, RA, delta;
    public static double x, y, z;

    public static double FNday(int y, int m, int d, float h) {
        // Integer division is part of the day-number formula; the hour is added as a fraction of a
        // day, so h = 12 adds 0.5.
        int luku = (int) (-7 * (y + (m + 9) / 12) / 4 + 275 * m / 9 + d + 367 * (long) y);
        return (double) luku - 730530. + (double) h / 24.;
    }

    public static double FNrange(double x) {
        long r = (long) (x / tpi);
        // For negative x the fraction is negative and 2π is added: x = -π/2 gives -0.25, so the
        // result is 3π/2.
        double ret = x / tpi - (double) r;

        return ret < 0 ? ret * tpi + tpi : ret * tpi; /* ret = [0, 2pi) */
    }

    public static double FNsun(double d) {
        double
                /* Compute mean longitude of the sun , L*/
                meanLon = 282.9404 + 4.70935E-5 * d,

                /* Compute mean anomaly of the sun,  g */
                meanAng = 356.0470 + 0.9856002585 * d;

        // L and g are stored in radians in [0, 2π).
        L = FNrange(rads * (meanLon + meanAng));
        g = FNrange(rads * meanAng);
        double
                /* Orbit eccentricity and obliquity of the ecliptic */
                R = 0.016709 - 1.151E-9 * d,
                ecl = 23.4393 * rads - 3.563E-7 * d * rads;

        /* Eccentric Anomaly = E */
        double E = meanAng + degs * R * (Math.sin(g) * (1 + R * Math.cos(g)));
        // E is normalised in radians and then turned back into degrees in [0, 360).
        E = degs * FNrange(rads * E);

        x = (Math.cos(rads * E) - R);
        y = (Math.sin(rads * E) * Math.sqrt(1 - R * R));

        R = Math.sqrt(x * x + y * y); /* Solar distance */

        /* true anomaly*/
        double v = degs * Math.atan2(y, x);

        /* longitude of the sun */
        double lonSun = v + meanLon;
        if (lonSun > 360.0)
            lonSun -= 360.0;

        x = R * Math.cos(rads * lonSun); /* compute position vector and ecliptic */
        y = R * Math.sin(rads * lonSun); /* coordinates of the Sun*/

        double yEq = y * Math.cos(ecl);
        double zEq = y * Math.sin(ecl);
        RA = Math.atan2(yEq, x); /* Convert ecliptic coordinates to equatorial */
        delta = Math.atan2(zEq, Math.sqrt(x * x + yEq * yEq)); /* rectangular coordinates */

        // RA is in degrees here, because the hour-angle formula subtracts it from a value in
        // degrees.
        RA = degs * (RA);
        /* true longitude of the sun */
        return FNrange(L + 1.915 * rads * Math.sin(g) + 0.020 * rads * Math.sin(2 * g));
    }

    /**
     * @param lat latitude in degrees
     * @param lon longitude in degrees
     * @return [0]-azimuth and [1]-elevation, in radians
     */
    public static double[] getCurrentAzimuthAndElevation(double lat, double lon) {
        Time localTime = new Time("UTC");
        localTime.setToNow();
        // Decimal hours: 13:30:00 gives 13.5.
        double UT = (double) localTime.hour + (double) localTime.minute / 60.0 + (double) localTime.second / 3600.0;

        // Time.month counts from 0, hence the + 1.
        return SolarMath.getSolarAzimuthAndElevation(
                (double) localTime.year,
                (double) (localTime.month + 1),
                (double) localTime.monthDay,
                UT,
                lat, lon);
    }

    /**
     * @param year   year
     * @param month  month
     * @param day    day
     * @param UT     universal time
     * @param latit  latitude in degrees
     * @param longit longitude in degrees
     * @return [0]-azimuth and [1]-elevation, in radians
     */
    public static double[] getSolarAzimuthAndElevation(
            double year,
            double month,
            double day,
            double UT,
            double latit,
            double longit) {
        double d1 = FNday((int) year, (int) month, (int) day, (float) UT); /* days */
        FNsun(d1); /* Sun's position */

        /* Compute local hour angle *t* */
        double hourAngle = FNrange(rads * ((12. + degs * (L) / 15
                + UT + longit / 15) * 15 - RA));

        /* Compute local coordinates (azimuth and zenith-distance) */
        x = Math.cos(hourAngle) * Math.cos(delta);
        y = Math.sin(hourAngle) * Math.cos(delta);
        z = Math.sin(delta);

        double xhor = x * Math.sin(rads * latit) - z * Math.cos(rads * latit);
        double yhor = y;
        double zhor = x * Math.cos(rads * latit) + z * Math.sin(latit * rads);

        // The azimuth is normalised to [0, 2π).
        double azimuth = FNrange(Math.atan2(yhor, xhor) + pi);
        // The elevation lies in [-π/2, π/2] and is negative when the sun is below the horizon.
        double elevation = Math.asin(zhor);

        return new double[]{azimuth, elevation};
    }
}
