/*
 * Parses a text job file line by line into a DCLocalization. The first two characters of each line
 * give the record type, and fields sit at fixed 1-based columns. Each recognised type has a loader
 * that returns a point, antenna or job object, or null when the line is too short or invalid, and
 * doLocalizationImport adds or assigns the result to the project. GetString, GetDouble and
 * GetInteger do the column slicing and number parsing for all loaders.
 */
package com.eldenia.cslocalization.dcimport;

import com.eldenia.cs.BLH2XYZ;
import com.eldenia.cs.DEG2RAD;

import java.io.BufferedReader;
import java.io.FileReader;

public class ImportTrimbleDC
{
    /**
     * Checks for cancellation before each line, skips lines shorter than two characters and
     * ignores unknown record types. Any exception stops the import with its message, and the
     * callback receives the project in every case.
     */
    public boolean doLocalizationImport(String filePathName,
                                        ProgressListenerImportExport prgCB)
    {
        DCLocalization prj = new DCLocalization();
        boolean result = true;
        BufferedReader br = null;
        String resultErrorMessage = null;

        try
        {
            br = new BufferedReader(new FileReader(filePathName));

            while (true)
            {
                String line = br.readLine();
                if (line==null)
                    break;

                if (prgCB != null)
                {
                    if (prgCB.isCanceled())
                    {
                        resultErrorMessage = "Canceled by user";
                        result = false;
                        break;
                    }
                }

                if (line.length()<2)
                    continue;

                String recordID = line.substring(0, 2);

                // Loaders may return null for short or invalid lines, and that value is handed to
                // the project unchanged.
                if (recordID.equals("B1"))
                    prj.addIdenticalPoint(loadIdenticalPoint(line));
                else if (recordID.equals("66"))
                    prj.addGpsPoint(loadGPSPosition(line));
                else if (recordID.equals("67"))
                    prj.addGpsPoint(loadGPSVector(line));
                else if (recordID.equals("69"))
                    prj.addGridPoint(loadGridPosition(line));
                else if (recordID.equals("57"))
                {
                    DCAntennaHeight antenna = loadGPSAntennaHeight(line);
                    if (antenna != null)
                        prj.antenna = antenna;
                }
                else if (recordID.equals("00"))
                {
                    DCJob job = loadInstrumentAndDate(line);
                    if (job != null)
                    {
                        // A 00 record supplies instrument and date, while a 10 record replaces the
                        // whole job, so later records of either kind overwrite earlier ones.
                        prj.intrument = job.instrument;
                        prj.date = job.date;
                    }
                }
                else if (recordID.equals("10"))
                {
                    DCJob job = loadJob(line);
                    if (job != null)
                    {
                        prj.job = job;
                    }
                }
            }
        }
        catch(Exception err)
        {
            result = false;
            resultErrorMessage = err.getMessage();
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                } catch(Exception err)
                {
                    result = false;
                    resultErrorMessage = err.getMessage();
                }
            }

        }

        if (prgCB != null)
        {
            prgCB.onImportFinish(result,
                                 resultErrorMessage,
                                 prj);
        }

        return result;
    }

    public DCIdenticalPoint loadIdenticalPoint(String line)
    {
        DCIdenticalPoint pnt = new DCIdenticalPoint();
        if (line.length()<38)
            return null; // Wrong length

        // B1 identical points
        pnt.gpsPointName = GetString(line, 5, 16);
        pnt.gridPointName = GetString(line, 21, 16);

        // A single digit at column 37. A blank or non-numeric field parses to 0 and is rejected
        // along with anything outside 1 to 4.
        int ctrl_type = GetInteger(line, 37, 1);
        if (ctrl_type < 1 || ctrl_type > 4)
            return null;

        pnt.type = DCIdenticalPoint.DC2ControlType(ctrl_type);

        return pnt;
    }

    public DCPoint loadGPSPosition(String line)
    {
        DCPoint pnt = new DCPoint();
        if (line.length()<68)
            return null; // Wrong length

        // 66 GPS point data
        pnt.name = GetString(line, 5, 16);
        // Values are kept as written in the record, with no unit conversion.
        pnt.x = GetDouble(line, 21, 16);
        pnt.y = GetDouble(line, 37, 16);
        pnt.h = GetDouble(line, 53, 16);

        return pnt;
    }

    public DCPoint loadGPSVector(String line)
    {
        DCPoint pnt = new DCPoint();
        if (line.length()<68)
            return null; // Wrong length

        // 67 GPS vector
        pnt.name = GetString(line, 5, 16);
        double GPSX = GetDouble(line, 21, 16);
        double GPSY = GetDouble(line, 37, 16);
        double GPSZ = GetDouble(line, 53, 16);

        double[] xyz = BLH2XYZ.XYZ_To_BLH(GPSX,
                                          GPSY,
                                          GPSZ);

        // The record is dropped only if the conversion gives no usable result. The stored values
        // are the converted coordinates, latitude and longitude in degrees as in a type 66 record.
        if (xyz == null || xyz.length<3)
            return null;

        pnt.x = DEG2RAD.Rad2Deg(xyz[0]);
        pnt.y = DEG2RAD.Rad2Deg(xyz[1]);
        pnt.h = xyz[2];

        return pnt;
    }

    public DCPoint loadGridPosition(String line)
    {
        DCPoint pnt = new DCPoint();
        if (line.length()<68)
            return null; // Wrong length

        // 69 grid point data
        pnt.name = GetString(line, 5, 16);
        pnt.x = GetDouble(line, 21, 16);
        pnt.y = GetDouble(line, 37, 16);
        pnt.h = GetDouble(line, 53, 16);

        return pnt;
    }

    public DCAntennaHeight loadGPSAntennaHeight(String line)
    {
        DCAntennaHeight antenna = new DCAntennaHeight();
        if (line.length()<21)
            return null; // Wrong length

        antenna.height = GetDouble(line, 5, 16);
        // The single character at column 21, parsed as an integer, or 0 if it is not a digit.
        antenna.heightType = GetInteger(line, 21, 1);

        return antenna;
    }

    public DCJob loadInstrumentAndDate(String line)
    {
        DCJob job = new DCJob();
        if (line.length()<40)
            return null; // Wrong length

        // Columns 3 to 24 hold the instrument and 25 to 39 the date; the length check of 40 covers
        // the date field.
        job.instrument = GetString(line, 3, 22);
        job.date = GetString(line, 25, 15);

        return job;
    }

    public DCJob loadJob(String line)
    {
        DCJob job = new DCJob();
        if (line.length()<21)
            return null; // Wrong length

        job.name = GetString(line, 5, 16);

        return job;
    }

    /**
     * Turns a 1-based start column into a trimmed substring. For example, start 5 and length 16
     * take zero-based characters 4 to 19. A start below 1 gives an empty string, and callers check
     * the line length first because substring throws on short lines.
     */
    public String GetString(String str, int starPos, int length)
    {
        if (starPos<1)
            return "";

        return str.substring(starPos-1, starPos+length-1).trim();
    }

    public double GetDouble(String str, int starPos, int length)
    {
        String value = GetString(str, starPos, length);
        // Commas become dots so decimal commas parse, e.g. "12,5" becomes 12.5; an empty or
        // unparseable field yields 0.
        value = value.replace(",", ".");
        try
        {
            return Double.parseDouble(value);
        }
        catch(NumberFormatException err)
        {
            return 0;
        }
    }

    public int GetInteger(String str, int starPos, int length)
    {
        String value = GetString(str, starPos, length);
        try
        {
            return Integer.parseInt(value);
        }
        catch(NumberFormatException err)
        {
            return 0;
        }
    }




}
