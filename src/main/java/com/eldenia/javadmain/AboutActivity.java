/*
 * Shows the app version and build time on an about screen. onCreate inflates the layout through
 * the base class's two-argument onCreate, then updateVersionText writes the string built by
 * getVersionInfo into textViewVersion.
 */
package com.eldenia.javadmain;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.eldenia.utils.JavadActivity;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AboutActivity extends JavadActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_about);
       
        updateVersionText();
    }
        
    public void updateVersionText(){
        TextView tv = (TextView) findViewById(R.id.textViewVersion);
        tv.setText(getVersionInfo() );
    }
    
    /**
     * Builds "<string_ver> <versionName><string_build> <date time>", with no space before the
     * string_build text. Any exception, such as a missing classes.dex entry leaving ze null, is
     * printed and the empty string is returned.
     */
    public String getVersionInfo(){
        String versionInfo = "";
        try {
            String ver = "";
            String build = "";

            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            ver = pi.versionName;

            // Build time is taken from the timestamp of classes.dex inside the APK
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
            // sourceDir is the path of the installed APK, which is opened as a zip archive.
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            zf.close();
            // SHORT date and time styles follow the device locale.
            build = java.text.SimpleDateFormat.getDateTimeInstance(
                    java.text.SimpleDateFormat.SHORT,
                    java.text.SimpleDateFormat.SHORT).
                    format(new java.util.Date(time));
            versionInfo = getString(R.string.string_ver) + " " + ver + getString(R.string.string_build) +
                    " " + build;

        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return versionInfo;
    }    
}
