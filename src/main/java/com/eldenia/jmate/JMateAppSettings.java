/*
 * Keeps one settings object for the whole process and maps it to and from an INI file in the
 * settings folder. getInstance creates the object on first use and fills it through readFromFile,
 * so callers see either stored values or the defaults passed to each extract call. freeInstance
 * drops the object, so the next getInstance reads the file again. saveToFile writes every field
 * back under the same sections and keys that readFromFile looks up. It dereferences lastDevice,
 * occupation and backsight, so it needs readFromFile to have run first.
 */
package com.eldenia.jmate;

import com.eldenia.communication.ReceiverInfo;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.util.Locale;

public class JMateAppSettings {

    /**
     * Null until the first getInstance call, and null again after freeInstance.
     */
    public static volatile JMateAppSettings _instance = null;

    /**
     * The method is synchronized on the class, so two threads calling it at the same moment create
     * the object and read the file only once.
     */
    public static synchronized JMateAppSettings getInstance() {
        if(_instance == null){
            _instance = new JMateAppSettings();
            _instance.readFromFile();
        }
        return _instance;
    }

    public static synchronized void freeInstance() {
        _instance = null;
    }


    public  ReceiverInfo lastDevice;

    public  String jobname;

    public TSPointJMate occupation;
    public TSPointJMate backsight;
    public String name;
    public String comment;
    public String code;

    public double instrumentHeight;
    public double markHeight;


    public ViewDataMode viewDataMode;


    /**
     * Rebuilds every field from the file and replaces any earlier objects. A missing key falls
     * back to its default: for example IPPort becomes "1025", JobName becomes "jmate_1" and the
     * side-shot Name becomes "1". In the shown code it always returns true.
     */
    public boolean readFromFile() {
        IniFile _f = new IniFile();
        _f.readIniFile(settingsFileName());

        lastDevice = new ReceiverInfo();
        lastDevice.WiFiSSID = _f.extractIniValue("LastConnection", "Name", "");
        lastDevice.IPAddress = _f.extractIniValue("LastConnection", "IPAddress", "");
        lastDevice.NetworkPort = _f.extractIniValue("LastConnection", "IPPort", "1025");
        lastDevice.Login = _f.extractIniValue("LastConnection", "Login", "");
        lastDevice.Password = _f.extractIniValue("LastConnection", "Password", "");

        jobname = _f.extractIniValue("Job", "JobName", "jmate_1");
        // Hands the loaded job name to FileFunctions straight away, so the two agree after each
        // read.
        FileFunctions.setJobName(jobname);

        occupation = new TSPointJMate();
        double _lN = _f.extractIniValueDouble("Occupation", "N", 0.0);
        double _lE = _f.extractIniValueDouble("Occupation", "E", 0.0);
        double _lH = _f.extractIniValueDouble("Occupation", "H", 0.0);
        // Only N, E and H are stored, so the point is rebuilt in the "LOCAL" system. Its WGS84
        // coordinate is reset to zero on every read because saveToFile never writes it.
        Coordinate _l_lpaCoordinate = new Coordinate(new CSGUID("LOCAL"), _lN, _lE, _lH);
        Coordinate _l_wgs84Coordinate = Coordinate.WGS84Coordinate(0,0,0);

        occupation.setCoordinates(_l_lpaCoordinate, _l_wgs84Coordinate);
        occupation.name = _f.extractIniValue("Occupation", "Name", "");
        occupation.description = _f.extractIniValue("Occupation", "Comment", "");
        occupation.code = _f.extractIniValue("Occupation", "Code", "");

        backsight = new TSPointJMate();
        _lN = _f.extractIniValueDouble("Backsight", "N", 0.0);
        _lE = _f.extractIniValueDouble("Backsight", "E", 0.0);
        _lH = _f.extractIniValueDouble("Backsight", "H", 0.0);
        _l_lpaCoordinate = new Coordinate(new CSGUID("LOCAL"), _lN, _lE, _lH);
        _l_wgs84Coordinate = Coordinate.WGS84Coordinate(0,0,0);

        backsight.setCoordinates(_l_lpaCoordinate, _l_wgs84Coordinate);
        backsight.name = _f.extractIniValue("Backsight", "Name", "");
        backsight.description = _f.extractIniValue("Backsight", "Comment", "");
        backsight.code = _f.extractIniValue("Backsight", "Code", "");

        instrumentHeight = _f.extractIniValueDouble("InstrumentHeight", "InstrumentHeight", 0.0);
        markHeight = _f.extractIniValueDouble("MarkHeight", "MarkHeight", 0.0);

        name = _f.extractIniValue("SideShot", "Name", "1");
        comment = _f.extractIniValue("SideShot", "Comment", "");
        code = _f.extractIniValue("SideShot", "Code", "");

        // stored as 1 for angles, 2 for coordinates
        int _vd = _f.extractIniValueInt("View", "ViewDataMode", 1);

        // Any stored value other than 1 selects coordinates, so both 2 and 0 give
        // VIEW_COORDINATES.
        viewDataMode = _vd == 1 ? ViewDataMode.VIEW_ANGLES : ViewDataMode.VIEW_COORDINATES;

        return true;
    }


    public boolean saveToFile(){
        // Locale.US keeps "." as the decimal separator whatever the device locale is. %.4f rounds
        // to four places, so 12.34567 is saved as 12.3457. The order of the arguments must match
        // the order of the placeholders exactly.
        String text = String.format(Locale.US, "[LastConnection]\n" +
                "Name=%s\n" +
                "IPAddress=%s\n" +
                "IPPort=%s\n" +
                "Login=%s\n" +
                "Password=%s\n" +
                "\n" +
                "[Job]\n" +
                "JobName=%s\n" +
                "\n" +
                "[Occupation]\n" +
                "N=%.4f\n" +
                "E=%.4f\n" +
                "H=%.4f\n" +
                "Name=%s\n" +
                "Comment=%s\n" +
                "Code=%s\n"+
                "\n" +
                "[Backsight]\n" +
                "N=%.4f\n" +
                "E=%.4f\n" +
                "H=%.4f\n" +
                "Name=%s\n" +
                "Comment=%s\n" +
                "Code=%s\n"+
                "\n" +
                "[InstrumentHeight]\n" +
                "InstrumentHeight=%.4f\n" +
                "\n" +
                "[MarkHeight]\n" +
                "MarkHeight=%.4f\n" +
                "\n" +
                "[SideShot]\n" +
                "Name=%s\n" +
                "Comment=%s\n" +
                "Code=%s\n" +
                "\n" +
                "[View]\n" +
                "ViewDataMode=%d\n" +
                "\n" +
                "\n", lastDevice.WiFiSSID, lastDevice.IPAddress, lastDevice.NetworkPort, lastDevice.Login, lastDevice.Password

                ,jobname
                ,occupation.getCoordinate().n(), occupation.getCoordinate().e(), occupation.getCoordinate().h()
                ,occupation.name,occupation.description,occupation.code
                ,backsight.getCoordinate().n(), backsight.getCoordinate().e(), backsight.getCoordinate().h()
                ,backsight.name,backsight.description, backsight.code
                ,instrumentHeight,markHeight
                ,name,comment,code,
                viewDataMode != ViewDataMode.VIEW_ANGLES ? 2: 1
        );

        // The method returns whatever TextFile.saveTextFile reports.
        return TextFile.saveTextFile(settingsFileName(), text);
    }

    /**
     * The path is computed on each call from FileFunctions.getSettingsFolder, so reads and saves
     * both follow that folder.
     */
    public File settingsFileName(){
        return new File(FileFunctions.getSettingsFolder(),"jmatesettings.ini");
    }

    public enum ViewDataMode {
        VIEW_ANGLES,
        VIEW_COORDINATES
    }

}
