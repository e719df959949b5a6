/*
 * Reads a RINEX observation file line by line for four header labels: antenna type, antenna delta,
 * first observation time and last observation time. Reading stops once all four are seen, at end
 * of file, or when the listener cancels, and cumulative progress is reported for each line. The
 * antenna id and height go into a RawFileInfo, and the two times decide whether the session counts
 * as rapid.
 */
package com.eldenia.opusprocess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileAnalizerRinex
{
    public RawFileInfo extractAntennaFromRinexOFile(File file, OpusProcessListener listener)
    {
        BufferedReader br = null;
        String sCurrentLine;
        String antenna_id = null;
        long len_of_file = 0;
        String antenna_height = null;
        boolean is_same_elevation_mask = false;

        int first_year = 0;
        int last_year = 0;
        int first_month = 0;
        int last_month = 0;
        int first_day = 0;
        int last_day = 0;
        long first_time = 0;
        long last_time = 0;

        boolean antenna_is_found = false;
        boolean antenna_height_is_found = false;
        boolean first_observation_is_found = false;
        boolean last_observation_is_found = false;
        try
        {
            br = new BufferedReader(new FileReader(file));
            // Cancellation is checked before each read; with a null listener, reading goes on
            // until all four labels are found or the file ends.
            while (!(listener != null && listener.isCanceled()) && (sCurrentLine = br.readLine()) != null)
            {
                if (listener != null)
                {
                    // Adds one for the newline that readLine strips, so the running count
                    // approximates the file length.
                    len_of_file += sCurrentLine.length() + 1;
                    listener.progressPercent(len_of_file);
                }

                if (sCurrentLine.indexOf("ANT # / TYPE") >= 0)
                {
                    // Columns 21-40 hold the antenna type; a shorter labelled line throws
                    // StringIndexOutOfBoundsException, which is not caught and leaves the method
                    // once the reader is closed.
                    antenna_id = sCurrentLine.substring(20, 40).trim();
                    antenna_is_found = true;
                }

                if (is_same_elevation_mask)
                    is_same_elevation_mask = false;

                if (sCurrentLine.indexOf("ANTENNA: DELTA H/E/N") >= 0)
                {
                    String antenna_delta = sCurrentLine.substring(0, 15).trim();

                    antenna_height = antenna_delta;
                    is_same_elevation_mask = true;
                    antenna_height_is_found = true;
                }

                if (sCurrentLine.indexOf("TIME OF FIRST OBS") >= 0)
                {
                    // After dropping two leading columns and trimming, each field sits at a fixed
                    // offset; seconds come from offsets 31-32, so only whole seconds count.
                    String str_time = sCurrentLine.substring(2, 37).trim();
                    String f_year = str_time.substring(0, 4).trim();
                    String f_month = str_time.substring(8, 10).trim();
                    String f_day = str_time.substring(14, 16).trim();
                    String f_hour = str_time.substring(20, 22).trim();
                    String f_min = str_time.substring(26, 28).trim();
                    String f_sec = str_time.substring(31, 33).trim();

                    first_year = stringToInt(f_year);
                    first_month = stringToInt(f_month);
                    first_day = stringToInt(f_day);

                    // Seconds since midnight, e.g. 10:30:15 gives 10*3600 + 30*60 + 15 = 37815.
                    first_time = stringToInt(f_hour) * 3600 + stringToInt(f_min) * 60 + stringToInt(f_sec);
                    first_observation_is_found = true;
                }

                if (sCurrentLine.indexOf("TIME OF LAST OBS") >= 0)
                {
                    String str_time = sCurrentLine.substring(2, 37).trim();
                    String l_year = str_time.substring(0, 4).trim();
                    String l_month = str_time.substring(8, 10).trim();
                    String l_day = str_time.substring(14, 16).trim();
                    String l_hour = str_time.substring(20, 22).trim();
                    String l_min = str_time.substring(26, 28).trim();
                    String l_sec = str_time.substring(31, 33).trim();
                    last_year = stringToInt(l_year);
                    last_month = stringToInt(l_month);
                    last_day = stringToInt(l_day);

                    last_time = stringToInt(l_hour) * 3600 + stringToInt(l_min) * 60 + stringToInt(l_sec);
                    last_observation_is_found = true;
                }

                if (antenna_is_found && antenna_height_is_found && (first_observation_is_found & last_observation_is_found))
                    break;
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (br != null) br.close();
            } catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }

        // Built even after an IOException, from whatever was parsed; antenna values that were
        // never found stay null.
        RawFileInfo rawFileInfo = new RawFileInfo();
        rawFileInfo.antennaId = antenna_id;
        rawFileInfo.antennaHgt = antenna_height;
        // Rapid means the same date and a span under 3600 s, e.g. 37815 to 40815 gives 3000 and
        // true; if neither time line was found, all values stay 0, which also gives true.
        rawFileInfo.isRapid = (first_year == last_year && first_month == last_month && first_day == last_day
                && (last_time - first_time < 3600)) ? true : false;

        return rawFileInfo;
    }

    /**
     * Null, blank or non-numeric text yields 0, so a malformed field reads as zero instead of
     * failing.
     */
    public int stringToInt(String str)
    {
        int ret_val = 0;
        try
        {
            ret_val = Integer.parseInt(str);
        }
        catch (NumberFormatException nfe)
        {}

        return ret_val;
    }

}
