/*
 * Saves and restores the on/off and logging state of background services as small INI text files
 * in the settings folder. Each save method queries a service's live state and writes "on"/"off"
 * keys under a section header. The matching "ToRun" methods read a file back through IniFile and
 * look up the same section and key. JCommunity instead relies on its own settings singleton. File
 * paths are rebuilt from the settings folder on every call, so the writer and the reader always
 * resolve the same file.
 */
package com.eldenia.service_control;

import com.eldenia.jcommunity.JCommunitySettings;
import com.eldenia.justinlink_exchange.JustinLinkServer;
import com.eldenia.opusprocess.OPUSMailReader;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.File;

public class BackgroundServicesIni {

    // *********************************************** Just In Link Server ***************************************************

    public static void saveSettingsJL() {

        // Records the live running state so that isJustinLinkServerToRun can decide whether to
        // start the server on a later launch.
        boolean bOn = JustinLinkServer.isJustinLinkServerRun();
        boolean bLogging = JustinLinkServer.isLoggingOn();

        // The section "JLServer" and the key "On" must match the names looked up in
        // isJustinLinkServerToRun.
        String s = "[JLServer]\n"
                + "On=" + (bOn ? "on" : "off") + "\n"
                + "Log=" + (bLogging ? "on" : "off") + "\n\n";

        TextFile.saveTextFile(getJustinLinkServerSettingsFile(), s);
    }

    public static boolean isJustinLinkServerToRun() {

        IniFile iniFile = new IniFile();
        iniFile.readIniFile(getJustinLinkServerSettingsFile());

        // The third argument, true, is the fallback, so a file or key that can't be read leaves
        // the server set to run.
        return iniFile.extractIniValueBool("JLServer", "On", true);
    }

    public static File getJustinLinkServerSettingsFile() {

        return new File(FileFunctions.getSettingsFolder(),
                "JustinLinkSettings.ini");
    }

    // **************************************** Ntrip - NetHub - RCV simulator server ****************************************

    public static void saveSettingsNtripNetHub() {

        SurveyModel model = SurveyModel.getInstance();

        // Any status other than ENS_DISCONNECTED is saved as on, not only a fully connected one.
        boolean bNtripConnected = model.getNtripStatus() != NtripClient.ENtripStatus.ENS_DISCONNECTED;
        // All three log flags come from one shared model flag, so NtripLog, NetHubLog and
        // RCVServerLog are always written with the same value.
        boolean bNtripLogging = model.isNtripNethubRCVLogginOn();

        boolean bNetHubConnected = model.getNetHubStatus() != NetHubClient.ENtripStatus.ENS_DISCONNECTED;
        boolean bNetHubLogging = model.isNtripNethubRCVLogginOn();

        boolean bRCVServerStarted = model.getRCVServerStatus() != RCVServer.ERCVServerStatus.ERS_DISCONNECTED;
        boolean bRCVServerLogging = model.isNtripNethubRCVLogginOn();

        String s = "[Ntrip]\n"
                + "NtripOn=" + (bNtripConnected ? "on" : "off") + "\n"
                + "NtripLog=" + (bNtripLogging ? "on" : "off") + "\n\n"

                + "[NetHub]\n"
                + "NetHubOn=" + (bNetHubConnected ? "on" : "off") + "\n"
                + "NetHubLog=" + (bNetHubLogging ? "on" : "off") + "\n\n"

                + "[RCVServer]\n"
                + "RCVServerOn=" + (bRCVServerStarted ? "on" : "off") + "\n"
                + "RCVServerLog=" + (bRCVServerLogging ? "on" : "off") + "\n\n";

        TextFile.saveTextFile(getNtripNethubSettingsFile(), s);
    }

    public static File getNtripNethubSettingsFile() {

        return new File(FileFunctions.getSettingsFolder(),
                "NtripNethubSettings.ini");
    }

    // *********************************************** JCommunity ***************************************************

    public static void saveSettingsJCommunity() {

        JCommunitySettings.getInstance();
    }

    public static boolean isJCommunityToRun() {

        JCommunitySettings cs = JCommunitySettings.getInstance();

        // The run decision comes from the singleton's state rather than from an INI file read
        // here.
        return cs.isOn();
    }

    // ******************************* OPUS Mail Reader ********************************

    public static void saveSettingsOpusMailReader() {

        OPUSMailReader omr = OPUSMailReader.getInstance();

        // Same pattern as the JustinLink server: the live state is written so a later launch can
        // restore it.
        boolean bOn = omr.isRun();
        boolean bLogging = omr.isLoggingOn();

        String s = "[OPUSMailReader]\n"
                + "On=" + (bOn ? "on" : "off") + "\n"
                + "Log=" + (bLogging ? "on" : "off") + "\n\n";

        TextFile.saveTextFile(getOpusMailReaderSettingsFile(), s);
    }

    public static boolean isOpusMailReaderToRun() {

        IniFile iniFile = new IniFile();
        iniFile.readIniFile(getOpusMailReaderSettingsFile());

        // The section name "OPUSMailReader" must match the header written by
        // saveSettingsOpusMailReader, with true as the fallback.
        return iniFile.extractIniValueBool("OPUSMailReader", "On", true);
    }

    public static File getOpusMailReaderSettingsFile() {

        return new File(FileFunctions.getSettingsFolder(),
                "OpusMailReaderSettings.ini");
    }

}
