/*
 * Keeps a process-wide cache of user coordinate systems, each read from a ".jcs" XML file in the
 * favorites folder and paired with a native transformation built from the same XML. getUserCSList
 * lists the folder through getUserCSIDs and loads uncached ids along findOrAddCSFavorite,
 * setUserCS, setUserCSWithoutCheck, setUserCSFromFile and setUserCSFromXML, which parses name,
 * guid, target ids, epoch and type. A null, current or old WGS84 id resolves to CSFavorite.WGS84()
 * without touching the map. Before a transformation is built, the XML is scanned for a referenced
 * grid file missing from the geodata folder, and the registered callback is asked to download it
 * on the main thread. Each map entry owns its transformation, which is released through
 * deleteTransBase when it is replaced, deleted or cleared.
 */
package com.eldenia.cws;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSID;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cstranslib.CSTransBase;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class CSFavorites {
    public static CSFavorites _instance;

    /**
     * Builds the shared instance on first use. After freeInstance, the next call creates a new
     * one, and the CSTransLib constructor then runs the native setup again.
     */
    public static CSFavorites getInstance() {
        if (_instance == null)
            _instance = new CSFavorites();

        return _instance;
    }

    /**
     * Destroys every cached transformation and closes the database before dropping the reference.
     */
    public static synchronized void freeInstance() {
        if (_instance != null ) {
            _instance.clear();
            _instance = null;
        }
    }


    /**
     * Keyed by the id taken from the file name, not by the guid inside the XML.
     */
    public HashMap<CSGUID, CSFavorite> _favorites = new HashMap();
    public CSTransLib _cstranslib = new CSTransLib();
    /**
     * Closed and set to null by closeFavoritesDB.
     */
    public SQLiteDatabase _dbFavorites;

    /**
     * WGS84 always comes first, followed by each file whose lower-cased name ends in ".jcs", in
     * listing order. For example, "A.JCS" plus "notes.txt" gives [WGS84, id of A.JCS]. A missing
     * folder or a failed listing gives just [WGS84].
     */
    public ArrayList<CSGUID> getUserCSIDs(){

        ArrayList<CSGUID> ids = new ArrayList<CSGUID>();
        ids.add(CSFavorite.WGS84GUID());

        File rootCSFavoritesFolder = FileFunctions.getCSFavoritesFolder();

        if (rootCSFavoritesFolder != null &&
                rootCSFavoritesFolder.isDirectory()) {

            File[] list = rootCSFavoritesFolder.listFiles();

            if (list == null)
                return ids;

            for(File f :
                    list) {

                if (f == null)
                    continue;

                String fileName = f.getName().toLowerCase();

                if (fileName.endsWith(".jcs")) {

                    CSGUID guid = new CSGUID(f);

                    if (!guid.equals(CSFavorite.WGS84GUID()))
                        ids.add(guid);
                }
            }
        }

        return ids;
    }

    /**
     * Loads uncached entries as a side effect. Ids whose file is gone or fails to build a
     * transformation are left out of the result.
     */
    public ArrayList<CS> getUserCSList() {
        ArrayList<CS> cslist = new ArrayList<CS>();
        ArrayList<CSGUID> ids = getUserCSIDs();

        for(CSGUID id : ids) {
            CSFavorite favorite = findOrAddCSFavorite(id);

            if (favorite != null)
                cslist.add(favorite.toCS());
        }

        return cslist;
    }

    /**
     * Releases the native handles before emptying the collections. It then nulls both fields, so
     * the instance is only fit to be discarded, as freeInstance does.
     */
    public void clear() {
        if (_favorites != null &&
                _cstranslib != null) {
            for (CSFavorite fcs : _favorites.values())
                deleteFavorite(fcs);

            _favorites.clear();
            _cstranslib.clear();
        }

        _favorites = null;
        _cstranslib = null;

        closeFavoritesDB();
    }

    /**
     * Detaches the transformation before destroying it, so the favorite never holds a destroyed
     * handle. The favorite itself stays in _favorites with a null transformation.
     */
    public void deleteFavorite(CSFavorite fcs) {
        if (fcs == null)
            return;

        CSTransBase transformation = fcs.transformation;
        fcs.transformation = null;

        if (_cstranslib != null && transformation != null)
            deleteTransBase(transformation);
    }

    public void deleteTransBase(CSTransBase transformation){
        if (_cstranslib != null && transformation != null)
            _cstranslib.DeleteTransBase(transformation);
    }

    /**
     * Handles only pairs where one side is WGS84 (current or old), and treats null as WGS84.
     * (WGS84, X) yields X's transformation as FORWARD, and (X, WGS84) yields it as INVERSE.
     * Neither side WGS84, equal ids, or an X that is not cached gives null. Nothing is loaded from
     * disk here.
     */
    public CSTransformationWithOrder findTransformation(CSGUID cs1id, CSGUID cs2id) {

        if (cs1id == null)
            cs1id = CSFavorite.WGS84GUID();

        if (cs2id == null)
            cs2id = CSFavorite.WGS84GUID();

        if (cs1id.equals(cs2id))
            return null;

        CSTransformationWithOrder.TransformationOrder order = CSTransformationWithOrder.TransformationOrder.NO;

        if (cs1id.equals(CSFavorite.WGS84GUID()) || cs1id.equals(CSFavorite.WGS84GUIDOld())) {
            order = CSTransformationWithOrder.TransformationOrder.FORWARD;
        }

        // When both sides are WGS84 variants, this later check overrides FORWARD. The search then
        // uses the WGS84 id, finds no favorite and returns null.
        if (cs2id.equals(CSFavorite.WGS84GUID()) || cs2id.equals(CSFavorite.WGS84GUIDOld())) {
            order = CSTransformationWithOrder.TransformationOrder.INVERSE;
            // The favorite looked up is always the non-WGS84 side.
            cs2id = cs1id;
        }

        if (order == CSTransformationWithOrder.TransformationOrder.NO)
            return null;

        for (CSFavorite fcs: _favorites.values()) {
            if (fcs.csid.equals(cs2id)) {
                return new CSTransformationWithOrder(fcs.transformation, order, fcs.targetTime);
            }
        }
        return null;
    }

    /**
     * Only consults the cache, so an id that has not been loaded yet returns null.
     */
    public CSFavorite findCSFavorite(CSGUID csid) {
        if (csid == null ||
                csid.equals(CSFavorite.WGS84GUID()) ||
                csid.equals(CSFavorite.WGS84GUIDOld()))
            return CSFavorite.WGS84();

        return _favorites.get(csid);
    }

    public CSFavorite findOrAddCSFavorite(CSGUID csid) {
        CSFavorite f = findCSFavorite(csid);
        if (f != null)
            return f;

        return setUserCS(csid);
    }

    /**
     * Returns the cached entry if there is one. Otherwise it loads the entry from the favorites
     * folder, returning null when no file exists.
     */
    public CSFavorite setUserCS(CSGUID csid) {
        CSFavorite f = findCSFavorite(csid);
        if (f != null)
            return f;

        if (csid.equals(CSFavorite.WGS84GUID()) ||
                csid.equals(CSFavorite.WGS84GUIDOld()))
            return CSFavorite.WGS84();

        return setUserCSWithoutCheck(csid);
    }

    /**
     * Skips the cache, so for a cached id it reparses the file and updates that same entry object
     * in place.
     */
    public CSFavorite setUserCSWithoutCheck(CSGUID csid) {
        if (csid == null)
            return null;

        File rootCSFavoritesFolder = FileFunctions.getCSFavoritesFolder();

        File f = new File(rootCSFavoritesFolder, csid.guid + ".jcs");
        if (!f.exists())
            return null;

        return setUserCSFromFile(f);
    }

    /**
     * Returns null once clear has nulled the library. The id comes from the file, not from the
     * XML.
     */
    public CSFavorite setUserCSFromFile(File jcsfile) {

        if (_cstranslib == null ||
                jcsfile == null)
            return null;

        String xml = readFile(jcsfile);
        if (xml == null)
            return null;

        // Only this exact text, including the trailing space, is rewritten, so forms such as "0"
        // or "0.00" are kept. The change exists only in memory; the file on disk is left
        // unchanged.
        xml = xml.replace("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN=\"0.0\" ",
                "PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN=\"1.0\" ");


        return setUserCSFromXML(xml, new CSGUID(jcsfile));
    }

    /**
     * Tries the geoid, lat/long difference and easting/northing difference attributes in that
     * order. It returns the first file that is missing, or "" when none is missing or referenced.
     */
    public static String checkXMLForBinaryFile(String xml) {
        String fileName;
        fileName = findXMLPattern(xml, "PAR_GEOID_MODEL_FILE=\"");
        if (fileName != null && fileName.length() > 0)
            return fileName;

        fileName = findXMLPattern(xml, "PAR_LATITUDE_AND_LONGITUDE_DIFFERENCE_FILE=\"");
        if (fileName != null && fileName.length() > 0)
            return fileName;

        fileName = findXMLPattern(xml, "PAR_EASTING_AND_NORTHING_DIFFERENCE_FILE=\"");
        if (fileName != null && fileName.length() > 0)
            return fileName;

        return "";
    }

    /**
     * Returns a name only when the referenced file is absent from the geodata folder. A present
     * file under 256 bytes is treated as a pointer to the real data file. For example, g.bin
     * containing "real.bin\n" gives "real.bin" when real.bin is missing. An empty attribute value,
     * or a match at index 0, gives "".
     */
    public static String findXMLPattern(String xml, String pattern) {
        int i = xml.indexOf(pattern);
        if (i > 0) {
            int i2 = xml.indexOf("\"", i + pattern.length());
            if (i2 > 0 && i2 > i + pattern.length()) {
                String fileInXML = xml.substring(i + pattern.length(), i2);
                File geoDataFolder = FileFunctions.getGeoDataFolder();

                File file = new File(geoDataFolder, fileInXML);
                if (!file.exists())
                    return fileInXML;

                // A small file holds the name of the actual data file
                if (file.length() < 256) {
                    // Removing CR and LF keeps a trailing line break out of the name. Only one
                    // level of pointer is followed.
                    String fileName = TextFile.readFileString(file).replace("\r", "").replace("\n", "");

                    File file2 = new File(FileFunctions.getGeoDataFolder(), fileName);

                    if (!file2.exists())
                        return fileName;
                }
            }
        }

        return "";
    }

    /**
     * Static, so it is shared by all instances and survives freeInstance. When it is null, no
     * download is asked and no wait happens.
     */
    public static IDownloadGeoDataBinary _downloadGeoDataBinary;


    public static void setDownloadGeoDataBinary(IDownloadGeoDataBinary downloadGeoDataBinary) {
        _downloadGeoDataBinary = downloadGeoDataBinary;
    }


    /**
     * Builds the transformation first, and only then touches the cache. A null result leaves any
     * existing entry and its old transformation unchanged. An existing entry is updated in place,
     * so callers holding it see the new values.
     */
    public CSFavorite setUserCSFromXML(String xml, CSGUID csid) {

        final String fileNameToDownload = checkXMLForBinaryFile(xml);
        final CSGUID csid2 = csid;

        if (fileNameToDownload != null && fileNameToDownload.length() > 0){

            // On the main thread, the request is made directly and parsing continues without
            // waiting.
            if ( Looper.myLooper() == Looper.getMainLooper()) {
                // Already on UI thread just do our work
                if (_downloadGeoDataBinary != null)
                    _downloadGeoDataBinary.askDownloadGeoDataBinary(fileNameToDownload, csid2);
            } else {
                // not on UI thread, so use a handler for it
                Handler h = new Handler(Looper.getMainLooper());

                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (_downloadGeoDataBinary != null)
                            _downloadGeoDataBinary.askDownloadGeoDataBinary(fileNameToDownload, csid2);
                    }
                });

                if (_downloadGeoDataBinary != null) {
                    // wait() is called on the returned String itself. Only a notify on that same
                    // object, not on an equal string, ends the wait early.
                    String mutex = _downloadGeoDataBinary.getWaitMutex();
                    if (mutex != null) {
                        synchronized(mutex) {
                            try {
                                // 10 * 60 * 1000 = 600000 ms, or ten minutes. After a notify, a
                                // timeout or an interrupt, parsing continues whether or not the
                                // file arrived.
                                mutex.wait(10 * 60 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        CSTransBase transformation = createTransBase(xml);

        if (transformation == null)
            return null;

        CSFavorite favorite;
        CSFavorite oldFavorite = _favorites.get(csid);
        CSTransBase oldTransformation = null;

        if (oldFavorite != null) {
            oldTransformation = oldFavorite.transformation;
            favorite = oldFavorite;
        }
        else
            favorite = new CSFavorite();

        favorite.csid = csid;
        favorite.name = extractName(xml);
        // Falls back to the id's text when the XML has no usable name.
        if (favorite.name == null || favorite.name.length() == 0)
            favorite.name = csid.toString();

        favorite.guid = extractGuid(xml);
        favorite.sourcecs = extractSourceCS(xml);
        favorite.targetcs = extractTargetCS(xml);
        // When the XML has no valid EPOCH, the current decimal year is used.
        favorite.targetTime = extractEpoch(xml);
        favorite.type = extractType(xml, favorite.targetcs);

        favorite.xml = xml;
        favorite.transformation = transformation;

        if (oldFavorite == null)
            _favorites.put(favorite.csid, favorite);

        // The old handle is destroyed only after the new one is installed, so the entry never
        // points at a destroyed transformation.
        if (oldTransformation != null)
            deleteTransBase(oldTransformation);

        return favorite;
    }

    /**
     * Catches only UnsatisfiedLinkError, so a missing native library yields null. Other errors
     * propagate to the caller.
     */
    public CSTransBase createTransBase(String xml) {
        CSTransBase transformation = null;

        try {
            transformation = _cstranslib.createTransBaseByXML(xml);
        }
        catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        return transformation;
    }

    /**
     * Returns null when opening or reading fails.
     */
    public String readFile(File file) {
        FileReader reader = null;
        String rs = null;

        try {
            reader = new FileReader(file);

            // The buffer is sized by the byte length. Multi-byte characters decode to fewer chars,
            // so the unused slots stay '\0'. For example, a 10-byte file with two 2-byte
            // characters gives 8 chars plus 2 NULs, which the replace below removes.
            char[] chars = new char[(int) file.length()];
            reader.read(chars);
            rs = new String(chars);


        } catch (IOException e) {
            e.printStackTrace();
        }

        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (rs != null)
            rs = rs.replace("\0", "");

        return rs;
    }

    /**
     * Ignores the XML: the source is always WGS84.
     */
    public static CSVSIDs extractSourceCS(String xml){
        return CSVSIDs.WGS84();
    }

    /**
     * A missing attribute becomes "" in the resulting CSID.
     */
    public static CSVSIDs extractTargetCS(String xml) {
        String csid = extractXmlValue(xml, "TARGET_COORDINATE_SYSTEM_ID=\"", "\"");
        String csnz = extractXmlValue(xml, "TARGET_COORDINATE_SYSTEM_ZN=\"", "\"");
        String vsid = extractXmlValue(xml, "TARGET_VERTICAL_SYSTEM_ID=\"", "\"");
        String vsnz = extractXmlValue(xml, "TARGET_VERTICAL_SYSTEM_ZN=\"", "\"");

        CSVSIDs cs = new CSVSIDs();
        cs.cs = new CSID(csid, csnz);
        cs.vs = new CSID(vsid, vsnz);
        return cs;
    }

    /**
     * A comma decimal separator is accepted, so "2010,5" parses to 2010.5. An empty or unparsable
     * value falls back to the current decimal year.
     */
    public static double extractEpoch(String xml) {
        String epochstr = extractXmlValue(xml, "EPOCH=\"", "\"").trim();

        if (epochstr != null && epochstr.length() > 0) {
            try {
                epochstr = epochstr.replace(",", ".");
                double epoch = Double.parseDouble(epochstr);
                return epoch;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return CSTransLib.GetDecimalYear();
    }


    /**
     * Uses the first occurrence of the start marker. A missing marker or an empty value gives "",
     * never null. For example, EPOCH="2015.0" with start EPOCH=" and end " returns 2015.0.
     */
    public static String extractXmlValue(String xml, String startMarker, String endMarker) {
        int iStart;
        int iEnd;

        iStart = xml.indexOf(startMarker);
        iEnd = xml.indexOf(endMarker, iStart + startMarker.length());
        if (iStart == -1 || iEnd == -1 || iEnd <= iStart)
            return "";

        return xml.substring(iStart + startMarker.length(), iEnd);
    }

    public static UUID extractGuid(String xml) {
        UUID guid = null;
        int iStart = xml.indexOf("<CoordSys guid=\"");

        if (iStart != -1) {
            // 16 is the length of the "<CoordSys guid=\"" marker.
            iStart += 16;

            int iEnd = xml.indexOf("\"", iStart);
            if (iEnd != -1) {
                String str = xml.substring(iStart, iEnd);
                // Surrounding braces are removed so that UUID.fromString can parse the value. A
                // malformed value leaves guid null.
                str = str.replace("{", "");
                str = str.replace("}", "");

                try {
                    guid = UUID.fromString(str);
                } catch (Exception ex) {

                }
            }
        }

        return guid;
    }

    /**
     * An explicit <type> element wins, compared after trimming and upper-casing. An unknown value
     * or a missing element falls back to the target system id.
     */
    public static CS.CSType extractType(String xml,CSVSIDs targetcs) {
        int iStart = xml.indexOf("<type>");
        if (iStart != -1) {
            iStart += 6;

            int iEnd = xml.indexOf("</type>", iStart);

            if (iEnd != -1) {
                String str = xml.substring(iStart, iEnd).trim();
                str = str.toUpperCase();

                if (str.equals("ECEF"))
                    return CS.CSType.ECEF;
                if (str.equals("GEODETIC"))
                    return CS.CSType.GEODETIC;
                if (str.equals("GRID"))
                    return CS.CSType.GRID;
                if (str.equals("LOCAL"))
                    return CS.CSType.LOCAL;
            }
        }

        return cstype(targetcs);
    }

    /**
     * Matches the prefixes anywhere in the id, in the order G, E, P, L. For example, "CSE_ABC"
     * gives ECEF. A null or empty id gives GEODETIC, and an unmatched id gives GRID.
     */
    public static CS.CSType cstype(CSVSIDs cs){
        if (cs==null || cs.cs  == null || cs.cs.csID == null || cs.cs.csID.length()==0)
            return CS.CSType.GEODETIC;

        if (cs.cs.csID.indexOf("CSG_")!=-1)
            return CS.CSType.GEODETIC;

        if (cs.cs.csID.indexOf("CSE_")!=-1)
            return CS.CSType.ECEF;

        if (cs.cs.csID.indexOf("CSP_")!=-1)
            return CS.CSType.GRID;

        if (cs.cs.csID.indexOf("CSL_")!=-1)
            return CS.CSType.LOCAL;

        return CS.CSType.GRID;

    }
    public static String extractName(String xml) {
        int iStart = xml.indexOf("<CoordSys guid=\"");

        if (iStart != -1) {
            int iStart2 = xml.indexOf("<name>", iStart);
            // "</name>" is searched from the start of the document, while "<name>" is searched
            // from the CoordSys tag onward. The +6 skips the length of "<name>".
            int iEnd2 = xml.indexOf("</name>");

            if (iStart2 != -1 && iEnd2 != -1 && iEnd2 > iStart2) {
                iStart = iStart2 + 6;
                return xml.substring(iStart, iEnd2);
            }
        }

        return null;
    }

    /**
     * Replaces any existing file but leaves the cache untouched. setUserCS keeps returning a
     * cached entry, while setUserCSWithoutCheck reparses the new file.
     */
    public boolean saveCSFileToFavorites(String guid, String jcsxml) {
        File rootCSFavoritesFolder = FileFunctions.getCSFavoritesFolder();
        if (rootCSFavoritesFolder == null)
            return false;

        File f = new File(rootCSFavoritesFolder, guid + ".jcs");
        if (f.exists())
            f.delete();

        return TextFile.saveTextFile(f, jcsxml);
    }

    /**
     * Deletes the file first, then releases the cached transformation, keeping the entry in the
     * map. It returns false when nothing is cached, even if the file was deleted.
     */
    public boolean deleteCSFileInFavorites(CSGUID csid) {
        boolean isDeleted = false;

        File rootCSFavoritesFolder = FileFunctions.getCSFavoritesFolder();
        if (rootCSFavoritesFolder == null)
            return false;

        File f = new File(rootCSFavoritesFolder, csid.toString() + ".jcs");
        if (f.exists()) {
            isDeleted = f.delete();
        }

        CSFavorite favorite = findCSFavorite(csid);
        if (favorite == null)
            return false;

        deleteFavorite(favorite);

        return isDeleted;
    }

    /**
     * Always returns true, and can be called repeatedly.
     */
    public boolean closeFavoritesDB() {
        if (_dbFavorites == null)
            return true;

        _dbFavorites.close();
        _dbFavorites = null;
        return true;
    }
}
