package com.eldenia.cws.localization;

import com.eldenia.cstranslib.DatumInfo;

import java.util.Locale;

/**
 * Static helpers that each build one XML element as a string. Every composer returns an empty
 * string instead of an element when any value it checks is NaN, so callers must treat "" as "no
 * element".
 */
public class CSTransformTemplate {
    /**
     * Create obliqueStereographic xml string
     * @param par_latitude_of_natural_origin Central parallel/Latitude of natural origin
     * @param par_longitude_of_natural_origin Central meridian/Longitude of natural origin
     * @param par_height_of_natural_origin Elevation: Height above ellipsoid
     * @param datum Datum parameters
     * @return valid xml element of MPR_OBLIQUE_STEREOGRAPHIC
     */
    public static String ComposeObliqueStereographic(double par_latitude_of_natural_origin, double par_longitude_of_natural_origin, double par_height_of_natural_origin, DatumInfo datum) {
        // A NaN among the checked values gives "" before the datum is touched. Otherwise a null
        // datum throws NullPointerException at the next line.
        if (Double.isNaN(par_latitude_of_natural_origin) || Double.isNaN(par_longitude_of_natural_origin) || Double.isNaN(par_longitude_of_natural_origin) || Double.isNaN(par_height_of_natural_origin))
            return "";
        // The scale factor comes from the height, not from the caller. For example, with a =
        // 6378137, f = 1/298.257223563, latitude 0 and h = 1000, R = a(1 − f) ≈ 6356752.3, so k ≈
        // 1.0001573.
        double scaleFactor0 = CalculateElevationFactor(datum, par_latitude_of_natural_origin, par_height_of_natural_origin);
        // Locale.US keeps the decimal separator a dot whatever the default locale is. This
        // overload always writes false easting and false northing as 0 and forward as "true".
        return String.format(Locale.US, "<MPR_OBLIQUE_STEREOGRAPHIC PAR_LATITUDE_OF_NATURAL_ORIGIN=\"%1$.15g\" PAR_LONGITUDE_OF_NATURAL_ORIGIN=\"%2$.15g\" PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN=\"%3$.15g\" PAR_SEMI_MAJOR_AXIS=\"%4$.15g\" " +
                        "PAR_FLATTENING=\"%5$.15g\" PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE=\"%6$.15g\" " +
                        "PAR_FALSE_EASTING=\"0\" PAR_FALSE_NORTHING=\"0\" forward=\"%7$s\" />\n",
                par_latitude_of_natural_origin, par_longitude_of_natural_origin, scaleFactor0, datum.getSemiMajorAxis(),
                datum.getFlattening(), datum.getGreenwichLongitude(), "true"
        );

    }

    /**
     * k = 1 + h / R, so a height of 0 gives exactly 1. The height and R must share the same linear
     * unit.
     */
    public static double CalculateElevationFactor(DatumInfo datum, double par_latitude_of_natural_origin, double par_height_of_natural_origin) {
        return par_height_of_natural_origin / MeanRadiusOfCurvature(datum, par_latitude_of_natural_origin) + 1;

    }

    /**
     * e² = f(2 − f) = 2f − f². For example, f = 1/298.257223563 gives e² ≈ 0.00669438.
     */
    public static double SquaredEccentricity(DatumInfo datum) {
        return (2 - datum.getFlattening()) * datum.getFlattening();
    }

    /**
     * The latitude goes to Math.sin, so it must be in radians. At latitude 0 the denominator is 1
     * and the result is a(1 − f); it grows toward the poles as sin² approaches 1.
     */
    public static double MeanRadiusOfCurvature(DatumInfo datum, double par_latitude_of_natural_origin) {
        return datum.getSemiMajorAxis() * (1 - datum.getFlattening()) / (1 - SquaredEccentricity(datum) * Math.sin(par_latitude_of_natural_origin) * Math.sin(par_latitude_of_natural_origin));
    }


    /**
     * Create obliqueStereographic xml string
     * @param par_latitude_of_natural_origin Central parallel/Latitude of natural origin
     * @param par_longitude_of_natural_origin Central meridian/Longitude of natural origin
     * @param par_scale_factor_at_natural_origin Scale factor
     * @param par_semi_major_axis semi major axis
     * @param par_flattening flattening
     * @param par_prime_meridian_greenwich_longitude greenwich longitude
     * @param forward forward projection
     * @return valid xml element of MPR_OBLIQUE_STEREOGRAPHIC
     */
    public static String ComposeObliqueStereographic(double par_latitude_of_natural_origin, double par_longitude_of_natural_origin, double par_scale_factor_at_natural_origin, double par_semi_major_axis, double par_flattening, double par_prime_meridian_greenwich_longitude, boolean forward) {
        // This overload takes the ellipsoid values directly and lets the caller choose the
        // direction.
        if (Double.isNaN(par_latitude_of_natural_origin) || Double.isNaN(par_longitude_of_natural_origin) || Double.isNaN(par_longitude_of_natural_origin) || Double.isNaN(par_scale_factor_at_natural_origin) || Double.isNaN(par_semi_major_axis) || Double.isNaN(par_flattening) || Double.isNaN(par_prime_meridian_greenwich_longitude))
            return "";
        // False easting and false northing are always written as 0 here.
        return String.format(Locale.US, "<MPR_OBLIQUE_STEREOGRAPHIC PAR_LATITUDE_OF_NATURAL_ORIGIN=\"%1$.15g\" PAR_LONGITUDE_OF_NATURAL_ORIGIN=\"%2$.15g\" PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN=\"%3$.15g\" PAR_SEMI_MAJOR_AXIS=\"%4$.15g\" PAR_FLATTENING=\"%5$.15g\" PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE=\"%6$.15g\" " +
                        "PAR_FALSE_EASTING=\"0\" PAR_FALSE_NORTHING=\"0\" forward=\"%7$s\" />\n",
                par_latitude_of_natural_origin, par_longitude_of_natural_origin, par_scale_factor_at_natural_origin, par_semi_major_axis,
                par_flattening, par_prime_meridian_greenwich_longitude, forward ? "true" : "false"
        );

    }

    /**
     * Create transverse mercator xml string
     * @param par_latitude_of_natural_origin Central parallel
     * @param par_longitude_of_natural_origin Central meridian
     * @param northing north false offset in meter
     * @param easting east false offset in meter
     * @param par_scale_factor_at_natural_origin scale factor
     * @param par_semi_major_axis semi major axis
     * @param par_flattening flattening
     * @param par_prime_meridian_greenwich_longitude greenwich longitude
     * @param forward forward projection
     * @return valid xml element of MPR_MERCATOR_1SP
     */
    public static String ComposeTransverseMercator(double par_latitude_of_natural_origin, double par_longitude_of_natural_origin,
                                         double northing, double easting, double par_scale_factor_at_natural_origin, double par_semi_major_axis,
                                         double par_flattening, double par_prime_meridian_greenwich_longitude, boolean forward) {
        // Any NaN among the checked values gives "".
        if (Double.isNaN(par_latitude_of_natural_origin) || Double.isNaN(par_longitude_of_natural_origin) || Double.isNaN(northing) || Double.isNaN(easting) || Double.isNaN(par_scale_factor_at_natural_origin) || Double.isNaN(par_semi_major_axis) || Double.isNaN(par_flattening) || Double.isNaN(par_prime_meridian_greenwich_longitude))
            return "";
        // This writes an MPR_MERCATOR_1SP element. Northing comes before easting both in the
        // signature and in positions %3 and %4, so swapping the arguments swaps the offsets
        // silently.
        return String.format(Locale.US, "<MPR_MERCATOR_1SP PAR_LATITUDE_OF_NATURAL_ORIGIN=\"%1$.15g\" PAR_LONGITUDE_OF_NATURAL_ORIGIN=\"%2$.15g\" PAR_FALSE_NORTHING=\"%3$.15g\" PAR_FALSE_EASTING=\"%4$.15g\" PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN=\"%5$.15g\" PAR_SEMI_MAJOR_AXIS=\"%6$.15g\" PAR_FLATTENING=\"%7$.15g\" PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE=\"%8$.15g\" forward=\"%9$s\" />\n",
                par_latitude_of_natural_origin, par_longitude_of_natural_origin, northing, easting, par_scale_factor_at_natural_origin,
                par_semi_major_axis, par_flattening, par_prime_meridian_greenwich_longitude, forward ? "true" : "false"
        );

    }

    /**
     * Create GeocentricToGeodetic xml string
     * @param par_semi_major_axis semi major axis
     * @param par_flattening flattening
     * @param par_prime_meridian_greenwich_longitude greenwich longitude
     * @param forward forward/reverse projection
     * @return valid xml element of MDL_GEODETIC
     */
    public static String ComposeGeocentricToGeodetic(double par_semi_major_axis, double par_flattening, double par_prime_meridian_greenwich_longitude, boolean forward) {
        // No datum object is needed here; only the three ellipsoid values are written.
        if (Double.isNaN(par_semi_major_axis) || Double.isNaN(par_flattening) || Double.isNaN(par_prime_meridian_greenwich_longitude))
            return "";
        // Unlike the projection elements, this element ends without a trailing newline.
        return String.format(Locale.US, "<MDL_GEODETIC PAR_SEMI_MAJOR_AXIS=\"%1$.15g\" PAR_FLATTENING=\"%2$.15g\" PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE=\"%3$.15g\" forward=\"%4$s\"/>",
                par_semi_major_axis, par_flattening, par_prime_meridian_greenwich_longitude, forward ? "true" : "false");
    }

    /**
     * Create MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION xml string
     * @param csparameters project parameters for compute xml string
     * @return valid xml element of MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION
     */
    public static String ComposePlaneAndVerticalLocalization(CSLocalizationParameters csparameters) {
        // The angle goes to Math.cos and Math.sin below, so it must be in radians. A null
        // csparameters throws NullPointerException here.
        double rotation_angle_of_source_coordinate_reference_system_axes = csparameters.getRotation();
        double scale_difference = csparameters.getScaleDifference();
        double vertical_offset = csparameters.getVerticalOffset();
        double northing_inclination = csparameters.getNorthInclination();
        double easting_inclination = csparameters.getEastInclination();
        double origin_ordinate_1 = csparameters.getNorthOrigin();
        double origin_ordinate_2 = csparameters.getEastOrigin();
        double ground_ordinate_1 = csparameters.getNorthGround();
        double ground_ordinate_2 = csparameters.getEastGround();
        // The scale difference is s − 1, so adding 1 gives the scale that is applied.
        double effective_scale = scale_difference + 1;
        // offsets = ground - (1 + scale_difference) * rotated origin
        double northing_offset = ground_ordinate_1 - (Math.cos(rotation_angle_of_source_coordinate_reference_system_axes) * origin_ordinate_1 - Math.sin(rotation_angle_of_source_coordinate_reference_system_axes) * origin_ordinate_2) * effective_scale;
        // Easting uses cos·o2 + sin·o1, where northing used cos·o1 − sin·o2. For example, with
        // rotation 0, scale difference 0, origin (1000, 2000) and ground (5000, 7000), the offsets
        // are (4000, 5000).
        double easting_offset = ground_ordinate_2 - (Math.cos(rotation_angle_of_source_coordinate_reference_system_axes) * origin_ordinate_2 + Math.sin(rotation_angle_of_source_coordinate_reference_system_axes) * origin_ordinate_1) * effective_scale;
        // The origin ordinates, not the ground ordinates, become the evaluation point. Forward is
        // always true, and any NaN read above makes the result "".
        return ComposePlaneAndVerticalLocalization(northing_offset, easting_offset,
                rotation_angle_of_source_coordinate_reference_system_axes, scale_difference, vertical_offset,
                northing_inclination, easting_inclination, origin_ordinate_1, origin_ordinate_2, true);

    }


    /**
     * Create MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION xml string
     * @param par_northing_offset PARAMETER_NORTHING_OFFSET: northing_displacement in projective unit (meter or foot)
     * @param par_easting_offset PARAMETER_EASTING_OFFSET: easting_displacement in projective unit (meter or foot)
     * @param par_rotation_angle_of_source_coordinate_reference_system_axes PARAMETER_ROTATION_ANGLE_OF_SOURCE_COORDINATE_REFERENCE_SYSTEM_AXES: alpha in Radian
     * @param par_scale_difference PARAMETER_SCALE_DIFFERENCE: Scale difference (s-1)
     * @param par_vertical_offset PARAMETER_VERTICAL_OFFSET in meter or feet
     * @param par_inclination_in_northing PARAMETER_INCLINATION_IN_NORTHING: in Radian
     * @param par_inclination_in_easting PARAMETER_INCLINATION_IN_EASTING: in Radian
     * @param par_ordinate_1_of_evaluation_point PARAMETER_ORDINATE_1_OF_EVALUATION_POINT: Ground north in projective unit (meter or foot)
     * @param par_ordinate_2_of_evaluation_point PARAMETER_ORDINATE_2_OF_EVALUATION_POINT: Ground east in projective unit (meter or foot)
     * @param forward True forward converter false inverse converter
     * @return valid xml element of MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION
     */
    public static String ComposePlaneAndVerticalLocalization(double par_northing_offset, double par_easting_offset,
                                                   double par_rotation_angle_of_source_coordinate_reference_system_axes,
                                                   double par_scale_difference, double par_vertical_offset,
                                                   double par_inclination_in_northing, double par_inclination_in_easting,
                                                   double par_ordinate_1_of_evaluation_point, double par_ordinate_2_of_evaluation_point, boolean forward) {
        // Any NaN among the nine values gives "".
        if (Double.isNaN(par_northing_offset) || Double.isNaN(par_easting_offset) || Double.isNaN(par_rotation_angle_of_source_coordinate_reference_system_axes) || Double.isNaN(par_scale_difference) || Double.isNaN(par_vertical_offset) || Double.isNaN(par_inclination_in_northing) || Double.isNaN(par_inclination_in_easting) || Double.isNaN(par_ordinate_1_of_evaluation_point) || Double.isNaN(par_ordinate_2_of_evaluation_point))
            return "";
        // With %.15g, a magnitude below 1e-4 switches to scientific notation, so an inclination of
        // 1e-6 is written as "1.00000000000000e-06". This element also has no trailing newline.
        return String.format(Locale.US, "<MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION PAR_NORTHING_OFFSET=\"%1$.15g\" PAR_EASTING_OFFSET=\"%2$.15g\" PAR_ROTATION_ANGLE_OF_SOURCE_COORDINATE_REFERENCE_SYSTEM_AXES=\"%3$.15g\" PAR_SCALE_DIFFERENCE=\"%4$.15g\" PAR_VERTICAL_OFFSET=\"%5$.15g\" PAR_INCLINATION_IN_NORTHING=\"%6$.15g\" PAR_INCLINATION_IN_EASTING=\"%7$.15g\" PAR_ORDINATE_1_OF_EVALUATION_POINT=\"%8$.15g\" PAR_ORDINATE_2_OF_EVALUATION_POINT=\"%9$.15g\" forward=\"%10$s\" />",
                par_northing_offset,
                par_easting_offset,
                par_rotation_angle_of_source_coordinate_reference_system_axes,
                par_scale_difference,
                par_vertical_offset,
                par_inclination_in_northing,
                par_inclination_in_easting,
                par_ordinate_1_of_evaluation_point,
                par_ordinate_2_of_evaluation_point,
                forward ? "true" : "false");
    }

}
