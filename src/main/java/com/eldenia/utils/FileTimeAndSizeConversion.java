/*
 * Converts byte counts to short size strings, and converts several timestamp encodings into a
 * DateTime (year, month, day, hour, minute, second fields) and into "yyyy-MM-dd HH:mm:ss" text.
 * stringToDateTime chooses a parser from the characters it finds. A dash plus a colon means
 * formatted text. A 'Y' means the lettered form read by sessionTimeToDateTime. Digits without a
 * dot mean a seconds count decoded by integerToDateTime; anything else is read as year.fraction.
 * formatTimeString chains parsing with dateTimeToString.
 */
package com.eldenia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FileTimeAndSizeConversion {

    /**
     * The comparisons are strict, so exactly 1024 bytes stays "1024" and exactly 1,048,576 bytes
     * prints "1024.00KB"; 1536 gives "1.50KB". Sizes at or below 1024 are returned as a bare
     * number with no unit.
     */
    public static String formatSizeString(long sizeBytes) {
        String sizeunit="";
        double fsize=0;

        if (sizeBytes > 1024L *1024L *1024L) {
            fsize = sizeBytes;
            fsize /= (1024.0*1024.0*1024.0);
            sizeunit = "GB";
        } else
        if (sizeBytes > 1024L *1024L) {
            fsize = sizeBytes;
            fsize /= (1024.0*1024.0);
            sizeunit = "MB";
        } else
        if (sizeBytes > 1024L) {
            fsize = sizeBytes;
            fsize /= 1024.0;
            sizeunit = "KB";
        } else {
            return ""+sizeBytes;
        }

        // Locale.US keeps the dot as the decimal separator whatever the device locale is.
        String frm = String.format(Locale.US, "%.2f", fsize);
        return frm + sizeunit;
    }

    /**
     * Uses the same thresholds as formatSizeString, but with one-letter units, e.g. 1536 gives
     * "1.50K".
     */
    public static String formatSizeStringShort(long sizeBytes) {
        String sizeunit="";
        double fsize=0;

        if (sizeBytes > 1024L *1024L *1024L) {
            fsize = sizeBytes;
            fsize /= (1024.0*1024.0*1024.0);
            sizeunit = "G";
        } else
        if (sizeBytes > 1024L *1024L) {
            fsize = sizeBytes;
            fsize /= (1024.0*1024.0);
            sizeunit = "M";
        } else
        if (sizeBytes > 1024L) {
            fsize = sizeBytes;
            fsize /= 1024.0;
            sizeunit = "K";
        } else {
            return ""+sizeBytes;
        }

        String frm = String.format(Locale.US, "%.2f", fsize);
        return frm + sizeunit;
    }

    /**
     * Uses one decimal place instead of two, e.g. 1536 gives "1.5K".
     */
    public static String formatSizeStringShortest(long sizeBytes) {
        String sizeunit="";
        double fsize=0;

        if (sizeBytes > 1024L *1024L *1024L) {
            fsize = sizeBytes;
            fsize /= (1024.0*1024.0*1024.0);
            sizeunit = "G";
        } else
        if (sizeBytes > 1024L *1024L) {
            fsize = sizeBytes;
            fsize /= (1024.0*1024.0);
            sizeunit = "M";
        } else
        if (sizeBytes > 1024L) {
            fsize = sizeBytes;
            fsize /= 1024.0;
            sizeunit = "K";
        } else {
            return ""+sizeBytes;
        }

        String frm = String.format(Locale.US, "%.1f", fsize);
        return frm + sizeunit;
    }

    public static String formatTimeString(long  secondsTime, long seconds_add) {
        DateTime dt = integerToDateTime(secondsTime, seconds_add);
        return dateTimeToString(dt);
    }

    public static String formatTimeString(String timeStr) {
        if (timeStr==null) return "";

        // Text that already looks like a formatted date (a dash after the first character and a
        // colon) is returned unchanged instead of being reparsed.
        if (timeStr.indexOf('-') > 0 && timeStr.indexOf(':') > 0)
            return timeStr;

        DateTime dt = stringToDateTime(timeStr);
        return dateTimeToString(dt);
    }

    public static DateTime stringToDateTime(String timeStr) {
        DateTime dt = null;

        // A null input yields a freshly constructed DateTime rather than null; a parse failure
        // below does the same.
        if (timeStr==null)
            return new DateTime();

        if (timeStr.indexOf('-') > 0 && timeStr.indexOf(':') > 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date date = formatter.parse(timeStr);
                dt = new DateTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                dt.Year = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based, so 1 is added to match the 1–12 month used
                // elsewhere.
                dt.Month = calendar.get(Calendar.MONTH) + 1;
                dt.Date = calendar.get(Calendar.DATE);
                dt.Hour = calendar.get(Calendar.HOUR_OF_DAY);
                dt.Min = calendar.get(Calendar.MINUTE);
                dt.Sec = calendar.get(Calendar.SECOND);

                return dt;

            } catch (ParseException e) {
                e.printStackTrace();
                dt = new DateTime();
                return dt;
            }
        } else {
            if (timeStr.indexOf('Y') != -1) {
                dt = sessionTimeToDateTime(timeStr);
                return dt;
            } else {
                if (timeStr.indexOf('.') == -1) {
                    long n;
                    // this is seconds number
                    try {
                        n = Long.parseLong(timeStr);
                    } catch (NumberFormatException e) {
                        n = 0;
                    }
                    // Digits that fail to parse fall back to 0, which integerToDateTime decodes as
                    // 2000-01-01 00:00:00.
                    return integerToDateTime(n, 0);
                }

                double year_day = 0;
                // this could be year.day format
                try {
                    year_day = Double.parseDouble(timeStr);
                } catch (NumberFormatException e) {
                    year_day = 0;
                }

                // Example: "2021.5" gives year 2021 and fraction 0.5, so day_number is 182, which
                // is July 1 in that non-leap year. The day is clamped to at least 1 so that a
                // fraction near zero still names January 1.
                int year = (int)year_day;
                double day4year = year_day - year;
                int day_number = (int)(day4year * 365);

                // The Calendar starts at the current time and only its year and day-of-year are
                // overwritten; only the date fields are copied, so the hour, minute and second
                // keep the DateTime defaults.
                Calendar cl = Calendar.getInstance();
                cl.set(Calendar.YEAR, year);
                cl.set(Calendar.DAY_OF_YEAR, Math.max(1, day_number));

                dt = new DateTime();
                dt.Year = cl.get(Calendar.YEAR);
                dt.Month = cl.get(Calendar.MONTH) + 1;
                dt.Date = cl.get(Calendar.DATE);

                return dt;
            }
        }
    }

    public static String dateTimeToString(DateTime dt) {
        if (dt==null) return "";

        // Years at or below 1000 are taken as offsets from 2000, so a year of 23 prints as 2023.
        String frm = String.format(Locale.US,
                "%04d-%02d-%02d %02d:%02d:%02d",
                dt.Year<=1000?2000+dt.Year:dt.Year,
                dt.Month,
                dt.Date,
                dt.Hour,
                dt.Min,
                dt.Sec);
        return frm;
    }

    /**
     * Reads the sum as seconds since 2000-01-01 00:00:00, using 4-year cycles of 1461 days whose
     * first year is a leap year; there is no 100- or 400-year rule. Example: 31,622,400 (366 days)
     * gives year_day_number 366, then year_number 1 and day 0, which is 2001-01-01.
     */
    public static DateTime integerToDateTime(long  integerVal, long integer_add)
    {
        long year_day_number;
        long year_number;

        integerVal += integer_add;
        int [] months_len = {31,28,31,30,31,30,31,31,30,31,30,31};

        // day number inside the current 4-year cycle (leap year first)
        year_day_number = (integerVal % ((365*3+366)*86400L))/86400L;
        if(year_day_number >= 366) {
            year_number = 1 + (year_day_number-366)/365 + 0; // 0 - for 2000
            year_day_number = (year_day_number-366) % 365;
        } else {
            year_number = 0; // 0 - for 2000
        }
        // Only the first year of each cycle gets a 29-day February.
        if(year_number==0) months_len[1] = 29;

        long m=0;
        for(m=0; m<12; m++) {
            if(year_day_number < months_len[(int)m]) break;
            year_day_number -= months_len[(int)m];
        }

        DateTime dt = new DateTime();
        dt.Month   = (int)(1 + m);
        dt.Date    = (int)(1 + year_day_number);
        // The cycle count times 4 plus the year within the cycle gives the year. The % 100
        // followed by +2000 keeps a non-negative input within 2000–2099.
        dt.Year    = (int)(2000 + year_number + ((integerVal / (86400*(365*3+366))) * 4)) % 100;

        if (dt.Year < 100) dt.Year+=2000;

        // The cycle length is a whole number of days, so the time of day comes straight from the
        // remainder of the total seconds.
        dt.Hour =  (int)((integerVal % 86400L)/3600); // Hour
        dt.Min  =  (int)(((integerVal) % 3600)/60);   // Minute
        dt.Sec  =  (int)(integerVal)%60;

        return dt;
    }

    /**
     * Expects exactly 20 characters, with fields in Y, M, D, h, m, s order and each field ending
     * in its letter, e.g. "2023Y04M15D08h30m05s". Any structural mismatch returns null rather than
     * a default DateTime.
     */
    public static DateTime sessionTimeToDateTime(String s) {
        if (s==null) return null;

        if (s.length() != 20) return null;

        int i1 = s.indexOf('Y');
        if (i1==-1) return null;
        int i2 = s.indexOf('M');
        if (i2==-1) return null;
        int i3 = s.indexOf('D');
        if (i3==-1) return null;
        int i4 = s.indexOf('h');
        if (i4==-1) return null;
        int i5 = s.indexOf('m');
        if (i5==-1) return null;
        int i6 = s.indexOf('s');
        if (i6==-1) return null;

        String si1 = s.substring(0, i1);
        String si2 = s.substring(i1+1, i2);
        String si3 = s.substring(i2+1, i3);
        String si4 = s.substring(i3+1, i4);
        String si5 = s.substring(i4+1, i5);
        String si6 = s.substring(i5+1, i6);

        // Only the first two characters of each field are checked as digits. parseInt then rejects
        // any other non-numeric content, which returns null.
        if (si1.charAt(0) < '0' || si1.charAt(0) > '9') return null;
        if (si1.charAt(1) < '0' || si1.charAt(1) > '9') return null;
        if (si2.charAt(0) < '0' || si2.charAt(0) > '9') return null;
        if (si2.charAt(1) < '0' || si2.charAt(1) > '9') return null;
        if (si3.charAt(0) < '0' || si3.charAt(0) > '9') return null;
        if (si3.charAt(1) < '0' || si3.charAt(1) > '9') return null;
        if (si4.charAt(0) < '0' || si4.charAt(0) > '9') return null;
        if (si4.charAt(1) < '0' || si4.charAt(1) > '9') return null;
        if (si5.charAt(0) < '0' || si5.charAt(0) > '9') return null;
        if (si5.charAt(1) < '0' || si5.charAt(1) > '9') return null;
        if (si6.charAt(0) < '0' || si6.charAt(0) > '9') return null;
        if (si6.charAt(1) < '0' || si6.charAt(1) > '9') return null;

        DateTime dt;
        try {
            dt = new DateTime();
            dt.Year = Integer.parseInt(si1);
            dt.Month = Integer.parseInt(si2);
            dt.Date = Integer.parseInt(si3);
            dt.Hour = Integer.parseInt(si4);
            dt.Min = Integer.parseInt(si5);
            dt.Sec = Integer.parseInt(si6);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return dt;
    }

    /**
     * A null input yields the current time, while unparseable text yields null.
     */
    public static Date dateAndTimeStringToDate(String dateAndTimeString) {
        if (dateAndTimeString == null)
            return new Date();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        Date date = null;
        try {
            date = formatter.parse(dateAndTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

}
