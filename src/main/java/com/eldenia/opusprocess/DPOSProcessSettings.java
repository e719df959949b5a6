/*
 * Holds one processing job's settings (antenna identity and height, processing mode, engine and
 * server) and persists part of them to a single settings INI file in the application's settings
 * folder. saveSettingsToIniFile writes the antenna values, mode, engine and server.
 * loadSettingsFromFile reads the same keys back with defaults and derives isDebug from the server.
 * Both normalize DPOSServer so that any value other than the test host becomes the main host.
 * clone gives a separate copy, with the base setting duplicated through its own clone.
 */
package com.eldenia.opusprocess;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

public class DPOSProcessSettings implements Serializable, Cloneable {
    private static final long serialVersionUID = 4L;
    public File file;
    public String projectName;
    public String antennaID;
    public double antennaHeight;
    public boolean antennaIsSlant;
    public double antennaVerticalOffset;
    public String projectID;
    public String randomName;
    /**
     * Stored in the INI file as 0 for UNCHANGED, 1 for STATIC and 2 for anything else.
     */
    public ProcessMode processMode = ProcessMode.UNCHANGED;
    public String DPOSServer;
    public String Backend;
    public String System;
    public boolean isDebug;
    public String receiverId;
    public boolean shouldDeleteProjectAfterprocess;
    public DPOSBaseSetting base;
    /**
     * Default engine name, also the fallback when the INI file has no engine key.
     */
    public String engine = "JUSTIN";
    public String dposfileid;

    @Override
    public DPOSProcessSettings clone() {
        // Strings are copied into new instances and base is duplicated through its own clone
        // rather than shared; processMode is an enum constant and is shared as is.
        DPOSProcessSettings res = new DPOSProcessSettings();
        res.file = this.file != null ? new File(this.file.getPath()) : null;
        res.projectName = this.projectName != null ? new String(this.projectName) : null;
        res.antennaID = this.antennaID != null ? new String(this.antennaID) : null;
        res.antennaHeight = this.antennaHeight;
        res.antennaIsSlant = this.antennaIsSlant;
        res.antennaVerticalOffset = this.antennaVerticalOffset;
        res.projectID = this.projectID != null ? new String(this.projectID) : null;
        res.randomName = this.randomName != null ? new String(this.randomName) : null;
        res.processMode = this.processMode;
        res.DPOSServer = this.DPOSServer != null ? new String(this.DPOSServer) : null;
        res.Backend = this.Backend != null ? new String(this.Backend) : null;
        res.System = this.System != null ? new String(this.System) : null;
        res.isDebug = this.isDebug;
        res.receiverId = this.receiverId != null ? new String(this.receiverId) : null;
        res.shouldDeleteProjectAfterprocess = this.shouldDeleteProjectAfterprocess;
        res.base = this.base != null ? this.base.clone() : null;
        res.engine = this.engine != null ? new String(this.engine) : null;
        res.dposfileid = this.dposfileid != null ? new String(this.dposfileid) : null;
        return res;
    }

    /**
     * Always the same file name in the settings folder, so every instance saves to and loads from
     * one shared file. Returns null when FileFunctions provides no settings folder.
     */
    public File formSettingsFileName() {
        File saveLocation = FileFunctions.getSettingsFolder();
        if (saveLocation == null) {
            return null;
        }
        File file = new File(saveLocation, "DPOS.ini");
        return file;
    }

    public String notNullString(String str) {
        if (str != null) {
            return str;
        }
        return "";
    }

    public String getAntennaHeight() {
        // Example: height 1.5 with slant gives "1.500s"; vertical with offset 0.25 gives
        // "1.500+0.250"; an offset of magnitude 0.001 or less is left out, giving "1.500".
        // Locale.US keeps the decimal separator a dot.
        String str = String.format(Locale.US, "%.3f", antennaHeight);
        if (antennaIsSlant) {
            str += "s";
        } else {
            if (Math.abs(antennaVerticalOffset) > 0.001) {
                str += "+" + String.format(Locale.US, "%.3f", antennaVerticalOffset);
            }
        }
        return str;
    }

    public boolean saveSettingsToIniFile() {
        ConvertAndFormat cof = ConvertAndFormat.getInstance();
        int mode = 0;
        // A null processMode falls through to the final branch and is saved as 2.
        if (processMode == ProcessMode.UNCHANGED)
            mode = 0;
        else if (processMode == ProcessMode.STATIC)
            mode = 1;
        else mode = 2;
        // Normalizes the field itself, not just the written text, so after saving this object also
        // holds the normalized server: any non-null value other than the test host becomes the
        // main host.
        if (DPOSServer != null && !DPOSServer.equals("test-server.example")) {
            DPOSServer = "main-server.example";
        }
        // Heights go through ConvertAndFormat's unit formatting, and loadSettingsFromFile reads
        // them back with the matching stringToHeight.
        String iniText = "[DPOS]\n" +
                "antennaId=" + notNullString(antennaID) + "\n" +
                "antennaHeight=" + cof.heightToStringWithUnits(antennaHeight) + "\n" +
                "antennaHeightType=" + (antennaIsSlant ? "slant" : "vertical") + "\n" +
                "antennaHeightVerticalOffset=" + cof.heightToStringWithUnits(antennaVerticalOffset) + "\n" +
                "processMode=" + mode + "\n" +
                "engine=" + engine + "\nserver=" + DPOSServer +
                "\n\n";
        IniFile iniFile = new IniFile();
        return iniFile.saveIniFile(formSettingsFileName(), iniText);
    }

    public void loadSettingsFromFile() {
        IniFile iniFile = new IniFile();
        iniFile.readIniFile(formSettingsFileName());
        // Each missing key falls back to a default; antennaHeightType defaults to a value other
        // than "slant", so an absent type means a vertical height.
        DPOSServer = iniFile.extractIniValue("DPOS", "server", "main-server.example");
        antennaID = iniFile.extractIniValue("DPOS", "antennaId", "JAV_TRIUMPH-1R  NONE");
        String antennaHeightTxt = iniFile.extractIniValue("DPOS", "antennaHeight", "0.0");
        String antennaHeightTypeTxt = iniFile.extractIniValue("DPOS", "antennaHeightType", "0.0");
        String antennaVerticalOffsetTxt = iniFile.extractIniValue("DPOS", "antennaHeightVerticalOffset", "0.0");
        String processModeTxt = iniFile.extractIniValue("DPOS", "processMode", "0");
        engine = iniFile.extractIniValue("DPOS", "engine", "JUSTIN");
        // A non-numeric processMode is printed and leaves mode 0, i.e. UNCHANGED; a number outside
        // 0..2 matches no case and keeps the current processMode.
        int mode = 0;
        try {
            mode = Integer.parseInt(processModeTxt);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        ConvertAndFormat cof = ConvertAndFormat.getInstance();
        antennaHeight = cof.stringToHeight(antennaHeightTxt);
        antennaIsSlant = antennaHeightTypeTxt.equals("slant");
        antennaVerticalOffset = cof.stringToHeight(antennaVerticalOffsetTxt);
        switch (mode) {
            case 0:
                processMode = ProcessMode.UNCHANGED;
                break;
            case 1:
                processMode = ProcessMode.STATIC;
                break;
            case 2:
                processMode = ProcessMode.KINEMATIC;
                break;
        }
        if (DPOSServer != null && !DPOSServer.equals("test-server.example")) {
            DPOSServer = "main-server.example";
        }

        // isDebug ends up true only when the normalized server is the test host.
        isDebug = !DPOSServer.equals("main-server.example");
    }

    public static enum ProcessMode {UNCHANGED, STATIC, KINEMATIC}
}
