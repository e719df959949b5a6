/*
 * Appends debug lines to a text file in a javad folder under external storage; each line carries
 * an HH:mm:ss time and a tag. d and writeFile share one path, and every write looks up the folder,
 * creating it if needed, through filepathname and makeSubfolder.
 */
package com.eldenia.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DLog {

    /**
     * Read on every write, so changing it sends later lines to another file in the same folder.
     */
    public static String g_appName = "javad.txt";

    public static void  d(final String tag, String s)
    {
        writeFile( tag, s );
    }


    public static void writeFile( final String tag, String s ) {
        PrintWriter out;
        try {
            File f = filepathname();
            Calendar calendar = Calendar.getInstance();
            calendar.getTime();
            // Only the time of day is written, with no date.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            String sTime = sdf.format(calendar.getTime());
            // The file is opened in append mode and closed after one line, so no writer stays open
            // between calls; an IOException is dropped and that line is lost.
            out = new PrintWriter(new BufferedWriter(new FileWriter(f, true)));
            out.println(sTime + ":" + tag + "\t:" + s);
            out.close();
        }
        catch( IOException e ) {
        }
    }

    public static File filepathname() {
        return new File( getAppFolder(), g_appName );
    }

    static public File getAppFolder() {
        return getJavadFolder();
    }

    /**
     * Logs an error and returns null when external storage gives no directory.
     */
    static public File getJavadFolder() {
        File f = Environment.getExternalStorageDirectory();
        if (f == null) {
            Log.e("JAVAD", "getJavadFolder: Environment.getExternalStorageDirectory() returns null!");
            return null;
        }

        f = makeSubfolder(f, "javad");
        return f;
    }

    static public File makeSubfolder(final File dir, final String subfolder) {
        // A null dir gives null and a null subfolder gives dir back; a failed mkdirs also gives
        // null.
        if (dir == null) {
            Log.e("JAVAD", "makeSubfolder: dir == null!");
            return null;
        }

        if (subfolder == null) {
            Log.e("JAVAD", "makeSubfolder: subfolder == null!");
            return dir;
        }

        File subFolder = new File(dir, subfolder);

        // An ordinary file holding the folder's name is deleted and replaced by a directory; an
        // existing directory is returned unchanged.
        if (subFolder.exists()) {
            if (subFolder.isFile()) {
                subFolder.delete();
                if (!subFolder.mkdirs()) {
                    return null;
                }
            }
        } else {
            if (!subFolder.mkdirs()) {
                return null;
            }
        }

        return subFolder;
    }


}
