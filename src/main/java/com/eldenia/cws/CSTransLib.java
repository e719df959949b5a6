/*
 * Wraps the native transformation library. Setup loads four shared libraries, points the library
 * at the geodata folder, sets the current decimal year as the transformation epoch and initializes
 * HTDP once per process. createTransBaseByXML repeats this setup before each creation, and
 * DeleteTransBase destroys the handles it makes. createXML asks a factory over the geodata
 * database for the transformations from WGS84 to a target, and clear empties the library's map
 * file list.
 */
package com.eldenia.cws;

import android.util.Log;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSID;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cstranslib.CSTransBase;
import com.eldenia.cstranslib.CSTransFactory;
import com.eldenia.cstranslib.CSTransHTDP;
import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.util.Calendar;

public class CSTransLib {

    public CSTransLib() {
        initTransformationLibrary();
    }


    /**
     * Shifts January and February to the end of the previous year and uses integer division. For
     * 2000-01-01: month 13, year 1999, a = 1532, and 1 + 306 + 729635 + 499 - 19 + 4 - 678882 =
     * 51544.
     */
    public static double  Date2MJD(int year, int month, double day)
    {

        int a;

        if ( month <= 2 )
        {
            month = month + 12;
            year = year - 1;
        }

        a = 153 * month - 457;
        return day + a / 5 + 365 * year + year / 4 - year / 100 + year / 400 - 678882.0;
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. The result is counted in whole days, ignoring
     * the time of day, so January 1 gives exactly the year. The denominator is 365 or 366.
     */
    public static double GetDecimalYear()
    {
        Calendar rightNow = Calendar.getInstance();

        double beginsCurrentYear = Date2MJD(rightNow.get(Calendar.YEAR), 01, 1);
        double beginsNextYear = Date2MJD(rightNow.get(Calendar.YEAR) + 1, 01, 1);
        double now = Date2MJD(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH) + 1, rightNow.get(Calendar.DATE));


        return rightNow.get(Calendar.YEAR) + (now - beginsCurrentYear) / (beginsNextYear - beginsCurrentYear);
    }


    // Loads the native libraries and sets the data path and transformation epoch
    public void initTransformationLibrary() {
        try {
            System.loadLibrary("sqlite3");
            System.loadLibrary("newmat");
            System.loadLibrary("expat");
            System.loadLibrary("cstranslib");
        }
        catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        {

            try {
                File root = FileFunctions.getGeoDataFolder();
                // Returning here also skips the epoch setting and the HTDP setup.
                if (root == null) {
                    Log.e("jmt", "CSTransLib getGeoDataFolder returns null!");
                    return;
                }
                String str = root.getAbsolutePath();
                if (!str.endsWith("/"))
                    str = str + "/";
                CSTransBase.SetDataPathUtf8(str);

                // The epoch is reset on every call, so each new transformation uses the current
                // date.
                CSTransFactory.SetTransformationEpoch(CSTransLib.GetDecimalYear());

                if (!__isHDTPInited) {
                    CSTransHTDP.Init();
                    __isHDTPInited = true;
                }
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A static flag, never reset by clear or by freeing CSFavorites.
     */
    public static boolean __isHDTPInited = false;

    /**
     * Runs the setup before each creation. A null or empty XML yields null.
     */
    public CSTransBase createTransBaseByXML(String jcsxml) {
        initTransformationLibrary();

        if (jcsxml == null || jcsxml.length() == 0)
            return null;

        return CSTransFactory.createUtf8(jcsxml);
    }

    /**
     * Exceptions are logged. Errors, including UnsatisfiedLinkError, are not caught here.
     */
    public void DeleteTransBase(CSTransBase transformation){
        if (transformation == null)
            return;


        try {
            Log.e("CSTrans","DeleteTransBase before");
            CSTransFactory.destroy(transformation);
            Log.e("CSTrans","DeleteTransBase after");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The source is fixed to WGS84, and the same geoid guid, or "" when it is null, is passed for
     * both sides. The factory is deleted after a single query.
     */
    public String createXML(CSID targetcsid, CSID targetvsid, CSGUID geoid, String language){
        String geoidguid = "";

        CSVSIDs source = CSVSIDs.WGS84();

        File root = FileFunctions.getGeoDataDataBaseFile();
        CSTransFactory transfactory = new CSTransFactory(root.getAbsolutePath());

        if (geoid != null)
            geoidguid = geoid.guid;

        String rs = transfactory.fetchTransListUtf8(source.cs.csID, source.cs.zoneId, source.vs.csID, source.vs.zoneId, geoidguid,
                targetcsid.csID,targetcsid.zoneId, targetvsid.csID,targetvsid.zoneId,geoidguid,language);

        transfactory.delete();

        return rs;
    }

    public void clear() {
        CSTransFactory.ClearMapFileList();
    }
};
