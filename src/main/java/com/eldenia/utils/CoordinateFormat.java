/*
 * Converts between angles in decimal degrees and their text forms: degree-minute-second strings,
 * latitude and longitude with a hemisphere letter, and packed DDMMSS or DDMM numbers. Every
 * formatter splits the angle the same way. It takes whole degrees, then whole minutes from the
 * fraction times 60, then seconds rounded to five places by roundrec, and carries into minutes and
 * degrees when the seconds round up to 60. Parsing goes through stringToAngle, which reads a plain
 * or packed number directly, or cuts the text into digit groups with splitToDigitGroups. It then
 * uses the group count and the presence of ', " and . to decide which group is degrees, minutes or
 * seconds. Output uses Locale.US, so the decimal separator is a dot, and the double parsers turn
 * commas into dots.
 */
package com.eldenia.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class CoordinateFormat {

    /**
     * The sign is removed before formatting and added back as a leading '-', so -5 gives "-05"
     * followed by the degree sign (char 176); only whole degrees are shown, zero-padded to two
     * digits.
     */
    public static String angleIntegerToString(int coord)
    {
        boolean bNegative = false;
        if (coord < 0) {
            coord = -coord;
            bNegative = true;
        }

        String s = String.format(Locale.US, "%02d%c", coord, (char)176 );

        if( bNegative )
            s = "-" + s;

        return s;
    }

    /**
     * Rounds to five decimals by scaling, adding 0.5 and truncating through an int cast; for
     * non-negative 1.234567 this gives 123457.2, then 123457, then 1.23457. Callers here pass
     * values that are already non-negative.
     */
    public static double roundrec(double dig)
    {
        return ((double) ((int) (dig * 100000.0 + 0.5))) / 100000.0;
    }

    /**
     * Formats degrees, minutes and whole seconds; the seconds are truncated, not rounded, after
     * the carry check. For 12.5 the split gives 12 degrees, fraction 0.5, 30 minutes and 0
     * seconds, so the result is 12°30'0". For 10.9999999999 the seconds round to 60.0, so they
     * reset to 0, the minutes go from 59 to 60 and wrap to 0, and the degrees step to 11.
     */
    public static String angleToStringUpToSec(double dvalue) {
        boolean bNegative = false;
        if( dvalue < 0.0 ) {
            dvalue = -dvalue;
            bNegative = true;
        }

        int intdeg = (int) dvalue;
        double rem = dvalue - (double) intdeg;
        int intmin = (int) (rem * 60.0);
        rem = rem - (double) intmin / 60.0;
        double sec = roundrec(rem * 3600.0);

        // The threshold sits just under 60, so anything rounded to 59.99999 or more counts as a
        // full minute; 59.99999 - 60 gives -0.00001, which is clamped to 0.
        if( sec >= 59.99999 ) {
            double newSecs = sec - 60.0;

            if( newSecs < 0 )
                newSecs = 0;

            sec = newSecs;

            intmin++;
            if( intmin >= 60 ) {
                intmin = intmin - 60;
                if( intmin < 0 )
                    intmin = 0;

                intdeg++;
            }
        }

        int intsec = (int) sec;

        String s = String.format(Locale.US, "%1$02d%2$c%3$d'%4$d\"", intdeg,  (char)176, intmin, intsec );

        if( bNegative )
            s = "-" + s;

        return s;
    }

    /**
     * Uses the same split and carry as angleToStringUpToSec, but prints the seconds with one
     * decimal through %.1f instead of cutting them to an int.
     */
    public static String angleToStringUpToSec1(double dvalue) {
        boolean bNegative = false;
        if( dvalue < 0.0 ) {
            dvalue = -dvalue;
            bNegative = true;
        }

        int intdeg = (int) dvalue;
        double rem = dvalue - (double) intdeg;
        int intmin = (int) (rem * 60.0);
        rem = rem - (double) intmin / 60.0;
        double sec = roundrec(rem * 3600.0);

        if( sec >= 59.99999 ) {
            double newSecs = sec - 60.0;

            if( newSecs < 0 )
                newSecs = 0;

            sec = newSecs;

            intmin++;
            if( intmin >= 60 ) {
                intmin = intmin - 60;
                if( intmin < 0 )
                    intmin = 0;

                intdeg++;
            }
        }

        String s = String.format(Locale.US, "%1$02d%2$c%3$d'%4$.1f\"", intdeg,  (char)176, intmin, sec );

        if( bNegative )
            s = "-" + s;

        return s;
    }

    /**
     * Full-precision form that prints seconds with five decimals, matching roundrec, so 12.5 gives
     * 12°30'0.00000".
     */
    public static String angleToString(double dvalue)
    {
        boolean bNegatve;
        double val;

        bNegatve = dvalue < 0.0;
        val = Math.abs( dvalue );

        int intdd = (int)val;
        double dval_part = val - intdd;
        //для того, чтобы избежать представления минут типа 60.xxx
        //переведем минуты к виду число_минут.остаток_минут , пример 40.2766667
        int intmm = (int)(dval_part*60.0);

        dval_part = dval_part - intmm/60.0;

        //для того, чтобы избежать представления секунд типа 60.0xxxxx
        //переведем минуты к виду число_секунд.остаток_секунд, пример 59.99999
        double dss = roundrec(dval_part*3600.0);

        //range overflow
        if( dss >= 59.99999 ) {
            double newSecs = dss - 60.0;

            if( newSecs < 0 )
                newSecs = 0;

            dss = newSecs;

            intmm++;
            if( intmm >= 60 ) {
                intmm = intmm - 60;
                if( intmm < 0 )
                    intmm = 0;

                intdd++;
            }
        }

        String s = String.format(Locale.US, "%02d%c%d'%.5f\"", intdd, (char)176, intmm,  dss);

        if( bNegatve )
            s = "-" + s;

        return s;
    }

    /**
     * Builds latitude text with an N or S suffix instead of a sign. The degree, minute and second
     * split and the carry run before the format is checked, and DD_DDDDD ignores them and prints
     * absval directly. A null format is logged and treated as DD_MM_SS_SSSS with five decimals.
     */
    public static String latitudeToString(double dvalue, LatLonFormat format)
    {
        char c;
        double absval;

        if( dvalue < 0.0 ) {
            c = 'S';
            absval = -dvalue;
        }
        else {
            c = 'N';
            absval = dvalue;
        }

        int intdeg = (int) absval;
        double rem = absval - (double) intdeg;
        int intmin = (int) (rem * 60.0);
        rem = rem - (double) intmin / 60.0;
        double sec = roundrec(rem * 3600.0);

        if( sec >= 59.99999 ) {
            double newSecs = sec - 60.0;

            if( newSecs < 0 )
                newSecs = 0;

            sec = newSecs;

            intmin++;
            if( intmin >= 60 ) {
                intmin = intmin - 60;
                if( intmin < 0 )
                    intmin = 0;

                intdeg++;
            }
        }

        // on a formatting error the raw signed value is returned
        String s = "" + dvalue;
        try {
            String fmt_string;

            int decimal_signs = 5;
            LatLonFormat.LLFormat eFormat = LatLonFormat.LLFormat.DD_MM_SS_SSSS;
            if( format == null )
                Log.e("JMT", "latitudeToString: format == null");
            else {
                eFormat = format.format;
                decimal_signs = format.decimal_signs;
            }

            switch( eFormat )
            {
                case DD_MM_SS_SSSS:
                    fmt_string = "%02d%c%d'%02.*f\"%c";
                    // The '*' placeholder becomes the precision, so with 5 decimals the pattern is
                    // %02.5f and 30.5 seconds print as 30.50000.
                    fmt_string = fmt_string.replace("*", ""+decimal_signs);
                    s = String.format(Locale.US, fmt_string, intdeg, (char) 176, intmin, sec, c);
                    break;
                case DD_DDDDD:
                    fmt_string = "%02.*f%c%c";
                    fmt_string = fmt_string.replace("*", ""+decimal_signs);
                    s = String.format( Locale.US, fmt_string, absval, (char) 176, c );
                    break;

                case DDMM_MMMMMM:
                    // Folds the seconds into fractional minutes; for 45.5125 the result is 30
                    // minutes plus 45 s / 60 = 0.75, giving 45°30.75000'N with five decimals.
                    sec = sec / 60.0;
                    fmt_string = "%02d%c%02.*f\'%c";
                    fmt_string = fmt_string.replace("*", ""+decimal_signs);
                    s = String.format(Locale.US, fmt_string, intdeg, (char) 176, intmin + sec, c);
                    break;
            }
        }
        catch( IllegalArgumentException e) {
        }

        return s;
    }

    /**
     * Mirrors latitudeToString with E or W letters and degrees zero-padded to three digits by
     * %03d; a null format falls back to DD_MM_SS_SSSS with five decimals without writing a log
     * line.
     */
    public static String longitudeToString(double dvalue, LatLonFormat format)
    {
        char c;
        double absval;

        if( dvalue < 0.0 ) {
            c = 'W';
            absval = -dvalue;
        }
        else {
            c = 'E';
            absval = dvalue;
        }

        int intdeg = (int) absval;
        double rem = absval - (double) intdeg;
        int intmin = (int) (rem * 60.0);
        rem = rem - (double) intmin / 60.0;
        double sec = roundrec(rem * 3600.0);

        if( sec >= 59.99999 ) {
            double newSecs = sec - 60.0;

            if( newSecs < 0 )
                newSecs = 0;

            sec = newSecs;

            intmin++;
            if( intmin >= 60 ) {
                intmin = intmin - 60;
                if( intmin < 0 )
                    intmin = 0;

                intdeg++;
            }
        }

        // on a formatting error the raw signed value is returned
        String s = "" + dvalue;
        try {
            String fmt_string;

            int decimal_signs = 5;

            LatLonFormat.LLFormat eFormat = LatLonFormat.LLFormat.DD_MM_SS_SSSS;
            if( format != null ) {
                eFormat = format.format;
                decimal_signs = format.decimal_signs;
            }

            switch( eFormat )
            {
                case DD_MM_SS_SSSS:
                    fmt_string = "%03d%c%d'%02.*f\"%c";
                    fmt_string = fmt_string.replace("*", ""+decimal_signs);
                    s = String.format(Locale.US, fmt_string, intdeg, (char) 176, intmin, sec, c );
                    break;
                case DD_DDDDD:
                    fmt_string = "%03.*f%c%c";
                    fmt_string = fmt_string.replace("*", ""+decimal_signs);
                    s = String.format(Locale.US, fmt_string, absval, (char) 176, c );
                    break;

                case DDMM_MMMMMM:
                    sec = sec / 60.0;
                    fmt_string = "%03d%c%02.*f\'%c";
                    fmt_string = fmt_string.replace("*", ""+decimal_signs);
                    s = String.format(Locale.US, fmt_string, intdeg, (char) 176, intmin + sec, c);
                    break;
            }
        }
        catch( IllegalArgumentException e) {
        }

        return s;
    }

    /**
     * Prints three decimals with Locale.US, so 1.23456 becomes 1.235 and the separator stays a dot
     * whatever the device locale.
     */
    public static String lengthToString( double dlen ) {
        return String.format( Locale.US, "%.3f", dlen );
    }

    /**
     * Five-decimal variant of lengthToString.
     */
    public static String lengthToStringPrecise( double dlen )
    {
        return String.format(Locale.US, "%.5f", dlen);
    }

    /**
     * The hemisphere comes only from an S or s anywhere in the text; the magnitude and any '-' are
     * handled by stringToAngle.
     */
    public static double stringToLatitude( String sLatDegMinSec ){

        double result;
        result = stringToAngle(sLatDegMinSec);
        if( ((sLatDegMinSec.indexOf('S') != -1) || (sLatDegMinSec.indexOf('s') != -1) ) )
            result = -result;

        return result;
    }

    /**
     * Negates the result on a W or w anywhere in the text, on top of any sign stringToAngle
     * applied.
     */
    public static double stringToLongitude( String sLonDegMinSec ) {

        double result;
        result = stringToAngle(sLonDegMinSec);
        if( ((sLonDegMinSec.indexOf('W') != -1) || (sLonDegMinSec.indexOf('w') != -1) ) )
            result = -result;

        return result;
    }

    /**
     * getFormatAsInt selects the parser: code 2 parses free text through stringToAngle, 1 reads
     * packed degrees-minutes-seconds, 3 reads packed degrees-minutes, and any other code leaves
     * 0.0. format must be non-null, since it is dereferenced at once.
     */
    public static double stringToLatitude( String sLatDegMinSec, LatLonFormat format ){

        double result = 0.0;

        if( format.getFormatAsInt() == 2 )
            result = stringToAngle(sLatDegMinSec);
        else
        if( format.getFormatAsInt() == 1 ) {
            // packed DDMMSS.s
            double val = CoordinateFormat.stringToDouble(sLatDegMinSec);
            // Code 1 example: 453015.0 gives 45 degrees, the remaining 3015.0 gives 30 minutes and
            // 15.0 seconds, so the result is 45 + 0.5 + 0.0041667 = 45.5041667.
            double degs = ((int) (val / 10000.0)) * 1.0;
            val = val - degs*10000.0;
            double min = ((int) (val / 100.0)) * 1.0;
            val = val - min*100;

            result = degs + min/60.0 + val/3600.0;
        }
        else
        if( format.getFormatAsInt() == 3 ) {
            // packed DDMM.m
            double val = CoordinateFormat.stringToDouble(sLatDegMinSec);
            // Code 3 example: 4530.5 gives 45 degrees and 30.5 minutes, so the result is
            // 45.5083333.
            double degs = ((int) (val / 100.0)) * 1.0;
            val = val - degs*100.0;
            result = degs + val/60.0;
        }

        if( ((sLatDegMinSec.indexOf('S') != -1) || (sLatDegMinSec.indexOf('s') != -1) ) )
            result = -result;

        return result;
    }

    /**
     * Uses the same three format codes as the latitude overload, with W or w negating the result.
     */
    public static double stringToLongitude( String sLonDegMinSec, LatLonFormat format ) {

        double result = 0.0;

        if( format.getFormatAsInt() == 2 )
            result = stringToAngle(sLonDegMinSec);
        else
        if( format.getFormatAsInt() == 1 ) {
            // packed DDDMMSS.s
            double val = CoordinateFormat.stringToDouble(sLonDegMinSec);
            double degs = ((int) (val / 10000.0)) * 1.0;
            val = val - degs*10000.0;
            double min = ((int) (val / 100.0)) * 1.0;
            val = val - min*100;

            result = degs + min/60.0 + val/3600.0;
        }
        else
        if( format.getFormatAsInt() == 3 ) {
            // packed DDDMM.m
            double val = CoordinateFormat.stringToDouble(sLonDegMinSec);
            double degs = ((int) (val / 100.0)) * 1.0;
            val = val - degs*100.0;
            result = degs + val/60.0;
        }

        if( ((sLonDegMinSec.indexOf('W') != -1) || (sLonDegMinSec.indexOf('w') != -1) ) )
            result = -result;

        return result;
    }

    /**
     * Commas are accepted as decimal points; text that still fails to parse gives NaN without
     * printing a stack trace, unlike stringToDouble.
     */
    public static double stringToHeight( String sH ) {
        String s = sH.trim().replace(',', '.');
        double dval;

        try {
            dval = Double.parseDouble(s);
        }
        catch( NumberFormatException e ) {
            dval = Double.NaN;
        }

        return dval;
    }

    /**
     * Parses an angle in decimal degrees from free text. Purely numeric text is read directly, and
     * values above 10000 are taken as packed DDMMSS.s. Other text is split into digit groups,
     * which are assigned by their count and the marks present. A '-' anywhere negates the result,
     * and text with no digits gives 0.0.
     */
    public static double stringToAngle( String _sLatDegMinSec )
    {
        double result,deg,min,sec;

        String sLatDegMinSec = _sLatDegMinSec.trim().replace(",",".");

        boolean bAllInts = true;
        for( int i = 0; i < sLatDegMinSec.length(); i++ )
        {
            char c = sLatDegMinSec.charAt(i);
            // Only digits, '-', '.' and 'e' keep the text on the direct numeric path; a space or
            // the degree sign sends it to group splitting.
            if( (c!='-') && (c != '.') &&(c != 'e') && (  (c < '0') || (c > '9') )  ) {
                bAllInts = false;
                break;
            }
        }

        // a plain number is decimal degrees, or packed DDMMSS.s when above 10000
        if( bAllInts )
        {
            double sign = 1.0;
            String s = sLatDegMinSec;

            // Every '-' is removed and becomes one sign, so -12.5 is parsed as 12.5 with sign -1.
            if( s.indexOf('-') != -1 ) {
                s = s.replace("-", "");
                sign = -1.0;
            }

            double val = stringToDouble(s);
            // Example: 123045.5 gives 12 degrees, 30 minutes and 45.5 seconds, so 12.5126389; a
            // value of exactly 10000 or less stays plain decimal degrees.
            if( val > 10000.0 )
            {
                double degs = ((int) (val / 10000.0)) * 1.0;
                val = val - degs * 10000.0;
                min = ((int) (val / 100.0)) * 1.0;
                val = val - min * 100;

                result = degs + min / 60.0 + val / 3600.0;
                result *= sign;
            }
            else
                result = sign*val;

            return result;
        }

        ArrayList<String> parts = splitToDigitGroups(sLatDegMinSec);

        int size = parts.size();
        if( size == 0 )
            return 0.0;

        deg = min = sec = 0.0;
        switch( size )
        {
            case 1:
                // A single group is degrees unless a ' marks it as minutes; a " makes it seconds
                // only when there is no ', so 30' gives 0.5 and 30" gives 0.0083333.
                if( sLatDegMinSec.indexOf('\'') == -1 ) {
                    if( sLatDegMinSec.indexOf('\"') == -1 ) {
                        deg = stringToInt(parts.get(0));
                    }
                    else {
                        sec = stringToInt(parts.get(0));
                    }
                }
                else {
                    min = stringToInt(parts.get(0));
                }
                break;

            case 2:
                // With a dot, two groups form one decimal number placed by the same ' and " rules;
                // without a dot they are degrees and minutes, so "45 30" gives 45.5.
                if( sLatDegMinSec.indexOf('.') != -1 )
                {
                    String s;
                    s = parts.get(0) + '.' + parts.get(1);
                    if( sLatDegMinSec.indexOf('\'') != -1 ) {
                        min = stringToDouble(s);
                    }
                    else {
                        if( sLatDegMinSec.indexOf('\"') != -1 ) {
                            sec = stringToDouble(s);
                        }
                        else {
                            deg = stringToDouble(s);
                        }
                    }
                }
                else {
                    deg = stringToDouble(parts.get(0));
                    min = stringToDouble(parts.get(1));
                }
                break;

            case 3:
                if( sLatDegMinSec.indexOf('.') != -1 )
                {
                    // Comparing the dot's index with the end of the first number tells whether the
                    // decimal belongs to the first value or joins the last two groups. For "45
                    // 30.5" the dot is at index 5 and the first number ends at index 2, so the
                    // result is degrees 45 and minutes 30.5, that is 45.5083333.
                    int idxdot = sLatDegMinSec.indexOf('.');
                    int idx = findSecondsDelimiter(sLatDegMinSec,' ');
                    char dlmtr;
                    // A -1 or out-of-range index is treated as a space delimiter, which picks the
                    // degrees branch below.
                    dlmtr = ( (idx < 0) || (idx >= sLatDegMinSec.length()) )? ' ': sLatDegMinSec.charAt(idx);
                    if( idxdot < idx ) {
                        if( dlmtr == '\'' ) {
                            String s;
                            s = parts.get(0) + '.' + parts.get(1);
                            min = stringToDouble(s);
                            sec = stringToDouble(parts.get(2));
                        }
                        else {
                            String s;
                            s = parts.get(0) + '.' + parts.get(1);
                            deg = stringToDouble(s);
                            min = stringToDouble(parts.get(2));
                        }
                    }
                    else {
                        if( dlmtr == '\'' ) {
                            String s = parts.get(1) + '.' + parts.get(2);
                            min = stringToDouble(parts.get(0));
                            sec = stringToDouble(s);
                        }
                        else {
                            String s;
                            s = parts.get(1) + '.' + parts.get(2);
                            deg = stringToDouble(parts.get(0));
                            min = stringToDouble(s);
                        }
                    }
                }
                else {
                    // Without a dot, the three groups are whole degrees, minutes and seconds, so
                    // 12°30'15 gives 12.5041667.
                    deg = stringToInt(parts.get(0));
                    min = stringToInt(parts.get(1));
                    sec = stringToInt(parts.get(2));
                }
                break;

            default:
                // With four or more groups, the third and fourth join as decimal seconds and any
                // later groups are dropped, so 12°30'15.25" gives 12 + 0.5 + 15.25/3600 =
                // 12.5042361.
                deg = stringToInt(parts.get(0));
                min = stringToInt(parts.get(1));
                sec = stringToDouble(parts.get(2)+'.'+parts.get(3));
        }

        result = deg + min/60.0 + sec/3600.0;

        // The check runs on the trimmed text, so a '-' at any position negates the value.
        if( sLatDegMinSec.indexOf('-') != -1 )
            result = - result;

        return result;
    }

    /**
     * Collects each maximal run of ASCII digits as its own string and drops every other character,
     * including '.' and '-'. For example, 12°30'15.25" yields [12, 30, 15, 25], and empty or
     * digit-free input yields an empty list.
     */
    public static ArrayList<String> splitToDigitGroups( String input ){

        ArrayList<String> parts = new ArrayList<String>();
        int begIdx = -1;

        for( int i = 0; i < input.length(); i++ )
        {
            char c = input.charAt(i);
            boolean bDigit = ((c >= '0') && (c <= '9'));
            if( bDigit && (begIdx < 0) )
                begIdx = i;
            else
            if( !bDigit && (begIdx >= 0) )
            {
                String s = input.substring(begIdx,i);
                parts.add(s);
                begIdx = -1;
            }
        }

        // Flushes a run that reaches the end of the input, since the loop only closes a run when
        // it meets a non-digit.
        if( begIdx >= 0 )
            parts.add( input.substring(begIdx));

        return parts;
    }

    // index of the first character ending the first number, or -1
    public static int findSecondsDelimiter(final String input, char delimiter_potential) {

        int res = -1;
        int begIdx = -1;

        for( int i = 0; i < input.length(); i++ )
        {
            char c = input.charAt(i);
            // A '.' counts as part of a number here, unlike in splitToDigitGroups, so in 12.5'30
            // the first number ends at the apostrophe, index 4.
            boolean bDigit = ((c >= '0') && (c <= '9')) || c == '.';
            if( bDigit && (begIdx < 0) )
                begIdx = i;
            else
            if( !bDigit && (begIdx >= 0) )
            {
                // The scan stops where the first number ends, so later numbers never change the
                // result.
                res = i;
                break;
            }
        }
        return res;
    }

    //-----------------------------------------------------------
    public static double stringToDouble( String s ) {
        double dval;
        try {
            // Trims the text and turns commas into dots before parsing; unparsable text prints a
            // stack trace and gives NaN, which then carries through any sum it enters.
            dval = Double.parseDouble( s.trim().replace(',','.' ));
        }
        catch( NumberFormatException e ) {
            e.printStackTrace();
            dval = Double.NaN;
        }
        return dval;
    }
    //-----------------------------------------------------------
    public static int stringToInt( String s ) {
        int result;

        try {
            // Does no trimming or comma handling; digit groups from splitToDigitGroups can fail
            // here only by going past the int range, and any failure prints a stack trace and
            // gives 0.
            result = Integer.parseInt(s);
        }

        catch( NumberFormatException e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }
    //-----------------------------------------------------------
}
