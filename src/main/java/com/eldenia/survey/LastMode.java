/*
 * Persists the last-used screen mode to a small INI file in the settings folder and reads it back.
 * saveMode writes a single [LastMode] section with a Map key. readLastMode parses that key and
 * then adjusts it to the current map-display setting. The stringToMode and modeToString helpers
 * convert between the enum and its stored text.
 */
package com.eldenia.survey;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.File;

public class LastMode {
    /**
     * Overwrites the whole file each time with the section header, the Map key and a trailing
     * blank line, so no other keys survive a save.
     */
    public static void saveMode(Mode mode) {
        File file = getLastModeFile();
        String contents = "[LastMode]\nMap=" + modeToString(mode) + "\n\n";
        TextFile.saveTextFile(file, contents);
    }

    public static Mode readLastMode() {
        File file = getLastModeFile();
        IniFile iniFile = new IniFile();
        iniFile.readIniFile(file);

        // If the file or key is absent, SURVEYONMAP is used. An unrecognised value becomes UNKNOWN
        // through stringToMode and passes through the checks below unchanged.
        String mode_str = iniFile.extractIniValue("LastMode", "Map", "SURVEYONMAP");
        Mode mode = stringToMode(mode_str);
        SurveySettings settings = SurveySettings.getInstance();
        // Reconciles the stored mode with the current _surveyStakeoutOnMap flag so that only the
        // map or non-map variant matching the flag is returned. For example, a stored SURVEYONMAP
        // with the flag false becomes SURVEY. POINTS and UNKNOWN are never altered.
        if (mode == Mode.SURVEY && settings._surveyStakeoutOnMap) {
            mode = Mode.SURVEYONMAP;
        }
        if (mode == Mode.STAKEOUT && settings._surveyStakeoutOnMap) {
            mode = Mode.STAKEOUTONMAP;
        }
        if (mode == Mode.SURVEYONMAP && !settings._surveyStakeoutOnMap) {
            mode = Mode.SURVEY;
        }
        if (mode == Mode.STAKEOUTONMAP && !settings._surveyStakeoutOnMap) {
            mode = Mode.STAKEOUT;
        }
        return mode;
    }

    public enum Mode {
        UNKNOWN,
        SURVEYONMAP,
        STAKEOUTONMAP,
        POINTS,
        SURVEY,
        STAKEOUT
    }

    public static File getLastModeFile() {
        return new File(FileFunctions.getSettingsFolder(), "LastMode.ini");
    }

    /**
     * Matching is exact and case-sensitive. Any string other than the five names, including
     * "UNKNOWN", yields UNKNOWN.
     */
    public static Mode stringToMode(String last_mode) {
        Mode result = Mode.UNKNOWN;
        if (last_mode.equals("SURVEYONMAP")) {
            result = Mode.SURVEYONMAP;
        } else if (last_mode.equals("STAKEOUTONMAP")) {
            result = Mode.STAKEOUTONMAP;
        } else if (last_mode.equals("POINTS")) {
            result = Mode.POINTS;
        } else if (last_mode.equals("SURVEY")) {
            result = Mode.SURVEY;
        } else if (last_mode.equals("STAKEOUT")) {
            result = Mode.STAKEOUT;
        }

        return result;
    }

    /**
     * Produces the exact text that stringToMode accepts, so a saved mode round-trips. UNKNOWN
     * falls to the default branch.
     */
    public static String modeToString(Mode mode) {
        switch (mode) {
            case SURVEYONMAP:
                return "SURVEYONMAP";
            case STAKEOUTONMAP:
                return "STAKEOUTONMAP";
            case POINTS:
                return "POINTS";
            case SURVEY:
                return "SURVEY";
            case STAKEOUT:
                return "STAKEOUT";
            default:
                return "UNKNOWN";
        }
    }
}
