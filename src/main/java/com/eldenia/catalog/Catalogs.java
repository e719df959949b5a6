/*
 * Manages point catalogs kept on disk, each as a folder named after the catalog with a ".catalog"
 * suffix that holds points.txt, times.txt, boundary.txt, cataloginfo.txt and a ".jcs"
 * coordinate-system file. One shared Catalogs object tracks the current catalog. Its points,
 * converter and boundary are loaded together by loadCurrentCatalog. Its name is remembered in
 * Catalog.ini through saveSettingsToIniFile and loadSettingsFromFile. New points are appended to
 * the files one by one, while deletes and catalog switches rewrite the whole catalog. A per-name
 * cache of point counts is refreshed whenever points are loaded, added or saved.
 */
package com.eldenia.catalog;

import android.util.Log;

import com.eldenia.cs.AddToCatalog;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.LatLonFormat;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.BoundaryFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the current catalog's name, points, converter and WGS84 boundary in public fields. Most
 * instance methods read or write the files of whatever catalog is current at that moment.
 */
public class Catalogs implements AddToCatalog {

    /**
     * Stored in Catalog.ini as ViewCatalogs=text when true and ViewCatalogs=list when false.
     */
    public boolean _isViewAsText = true;
    public boolean _isInSelectMode = false;
    /**
     * Created lazily by getInstance. After freeInstance clears it, the next getInstance builds a
     * fresh object from Catalog.ini.
     */
    public static volatile Catalogs _instance = null;

    /**
     * Points of the current catalog in file order. After a load or a save, each point's _dbid
     * equals its index here.
     */
    public List<CatalogPoint> _points;
    /**
     * Lat/lon/alt extent of the current catalog's points, always built from WGS84 copies so the
     * stored coordinates stay in the catalog's own system.
     */
    public Boundary _boundary;
    public String _catalog_name;
    public ConvertAndFormat _catalog_cws;
    /**
     * When true and another catalog is selected, setCurrentCatalogName first writes _points back
     * to disk; saveCatalogPoints clears it.
     */
    public boolean _isChanged = false;
    /**
     * Keyed by catalog name. Entries stay under the old name after a rename, because renameCatalog
     * does not touch this map.
     */
    public Map<String,Integer> _catalogPointCounts = new HashMap<>();

    /**
     * Construction has disk side effects: it reads Catalog.ini and selects the named catalog,
     * which can create that catalog and then loads its files.
     */
    public Catalogs(){
        loadSettingsFromFile();
    }

    /**
     * Synchronized so that concurrent first calls still produce a single instance.
     */
    public static synchronized Catalogs getInstance(){
        if(_instance == null){
            _instance = new Catalogs();
        }
        return _instance;
    }
    public static synchronized void freeInstance(){
        _instance = null;
    }
    /**
     * Used when _catalog_cws was not filled by loadCurrentCatalog, for example because the points
     * file was missing.
     */
    public ConvertAndFormat getCatalogConvertAndFormat(){
        if(_catalog_cws==null){
            _catalog_cws = loadCatalogConvertAndFormat(_catalog_name);
        }
        return _catalog_cws;
    }
    /**
     * Uses the first ".jcs" file in the catalog folder and falls back to WGS84 when there is none.
     */
    public CSGUID getCSIDForCatalog(String catalogname){
        File csfile = getCatalogCSFileName(catalogname);
        return csfile==null?CSFavorite.WGS84GUID():new CSGUID(csfile);
    }
    /**
     * On a cache miss this parses the whole catalog only to count it. It returns 0 when points.txt
     * is missing, because loadCatalogPoints then returns before recording a count.
     */
    public int getCatalogPointCount(String catalogname){
        if(_catalogPointCounts.containsKey(catalogname)){
            return _catalogPointCounts.get(catalogname);
        }
        ConvertAndFormat cws = loadCatalogConvertAndFormat(catalogname);
        loadCatalogPoints(catalogname,cws,new Boundary());
        if(_catalogPointCounts.containsKey(catalogname)){
            return _catalogPointCounts.get(catalogname);
        }
        return 0;
    }
    /**
     * Builds a converter from the catalog's .jcs file and cataloginfo.txt. Without an info file,
     * both the unit and the lat/lon format stay null. A MeasureUnits value that matches none of
     * the three unit names also leaves the unit null.
     */
    public ConvertAndFormat loadCatalogConvertAndFormat(String catalog_name){
        File cs_file = getCatalogCSFileName(catalog_name);
        File settings_file = getCatalogInfoFileName(catalog_name);
        MeasureUnit unit = null;
        LatLonFormat llf=null;
        if(settings_file!=null&&settings_file.exists()){
            IniFile ini = new IniFile();
            ini.readIniFile(settings_file);
            String val = ini.extractIniValue("Catalog", "MeasureUnits", "Meters");
            if(val!=null&&val.equals(MeasureUnit.METERS().name)){
                unit =  MeasureUnit.METERS();
            } else if(val!=null&&val.equals(MeasureUnit.US_FEET().name)){
                unit =  MeasureUnit.US_FEET();
            } else if(val!=null&&val.equals(MeasureUnit.INT_FEET().name)){
                unit =  MeasureUnit.INT_FEET();
            }
            String llstring = ini.extractIniValue("Catalog", "MeasureUnits", "Meters");
            llf = new LatLonFormat();
            // A missing LatLonFormat defaults to format number 1, and a missing LatLonSigns
            // defaults to 5 decimal places.
            int val_int = ini.extractIniValueInt("Catalog", "LatLonFormat", 1);
            llf.setFormatFromInt(val_int);
            int signs = ini.extractIniValueInt("Catalog", "LatLonSigns", 5);
            llf.decimal_signs = signs;
        }
        ConvertAndFormat cws = ConvertAndFormat.cwsForCatalog(cs_file, unit,llf);
        return cws;
    }
    /**
     * Can still return null if loading fails because the current catalog has no points file.
     */
    public List<CatalogPoint> getCatalogPoints() {
        if(_points==null) {
            loadCurrentCatalog();
        }
        return _points;
    }
    /**
     * With no current name, selecting "Catalog1" creates that catalog if needed and loads it, so
     * this normally returns true.
     */
    public boolean checkCatalogName(){
        if(_catalog_name!=null) return true;
        setCurrentCatalogName("Catalog1");
        return _catalog_name!=null;
    }
    public File getCurrentCatalogFileName(){
        if(!checkCatalogName()) return null;
        return getCatalogFileName(_catalog_name);
    }
    public File getCatalogFileName(String catalog_name) {
        File catalog_folder = FileFunctions.getCatalogFolder(catalog_name);
        if(catalog_folder==null) return null;
        return new File(catalog_folder,"points.txt");
    }
    /**
     * Returns the first entry in directory-listing order whose name ends in ".jcs" regardless of
     * case, so "Local.JCS" matches. A null or empty name returns before any disk access.
     */
    public File getCatalogCSFileName(String catalog_name) {
        if(catalog_name==null||catalog_name.length()==0) return null;
        File catalog_folder = FileFunctions.getCatalogFolder(catalog_name);
        if(catalog_folder==null) return null;
        String[] files = catalog_folder.list();
        if(files==null) return null;
        for(String file:files){
            if(file!=null&& file.toLowerCase().endsWith(".jcs")){
                return new File(catalog_folder,file);
            }
        }
        return null;
    }
    public File getCurrentCatalogBoundaryFileName(){
        if(!checkCatalogName()) return null;
        return getCatalogBoundaryFileName(_catalog_name);
    }
    public File getCatalogBoundaryFileName(String catalog_name){
        File catalog_folder = FileFunctions.getCatalogFolder(catalog_name);
        if(catalog_folder==null) return null;
        return new File(catalog_folder,"boundary.txt");
    }
    public File getCurrentCatalogTimeFileName(){
        if(!checkCatalogName()) return null;
        return getCatalogTimeFileName(_catalog_name);
    }
    public File getCatalogTimeFileName(String catalog_name){
        File catalog_folder = FileFunctions.getCatalogFolder(catalog_name);
        if(catalog_folder==null) return null;
        return new File(catalog_folder,"times.txt");
    }
    /**
     * Calls checkCatalogName first, which may make "Catalog1" the current catalog as a side effect
     * even though the folder comes from the given name.
     */
    public File getCatalogInfoFileName(String catalog_name){
        if(!checkCatalogName()) return null;
        File catalog_folder = FileFunctions.getCatalogFolder(catalog_name);
        if(catalog_folder==null) return null;
        return new File(catalog_folder,"cataloginfo.txt");
    }
    /**
     * Static so the saved catalog name can be read without building an instance, as
     * loadCurrentCatalogName does.
     */
    public static File formSettingsFileName(){
        File settings = FileFunctions.getSettingsFolder();
        if (settings == null) {
            Log.e("JAVAD", "Catalog.formSettingsFileName: settingsFolder == null!");
            return null;
        }
        return new File(settings, "Catalog.ini");
    }
    /**
     * Rewrites the whole file with just the [Catalogs] section; a null name is written as an empty
     * value. getCurrentCatalogName may enumerate folders, and can create Catalog1, before anything
     * is written.
     */
    public boolean saveSettingsToIniFile(){
        String name = getCurrentCatalogName();
        String filestring = "[Catalogs]"+ "\n" +
                "CatalogName=" + notNullString(name)+ "\n" +
                "ViewCatalogs="+(_isViewAsText?"text":"list")+"\n"+
                "\n";
        IniFile ini = new IniFile();

        File fname = formSettingsFileName();
        if(fname==null) {
            Log.e("JAVAD", "Catalog.saveSettingsToIniFile: filename == null!");
            return false;
        }
        return ini.saveIniFile(fname, filestring);
    }
    /**
     * Missing keys fall back to "Catalog1" and "text". Any ViewCatalogs value other than "text",
     * in any letter case, selects list view.
     */
    public void loadSettingsFromFile(){
        IniFile ini = readCatalogSettingsIniFile();
        String name = ini.extractIniValue("Catalogs", "CatalogName", "Catalog1");
        String disposition = ini.extractIniValue("Catalogs", "ViewCatalogs", "text");
        _isViewAsText = disposition.toLowerCase().equals("text");
        setCurrentCatalogName(name);
    }
    /**
     * Returns an empty IniFile when the settings folder is unavailable, so callers get their
     * default values.
     */
    public static IniFile readCatalogSettingsIniFile(){
        IniFile ini = new IniFile();
        File fname = formSettingsFileName();
        if(fname==null) {
            Log.e("JAVAD", "Catalogs.loadSettingsFromFile: filename == null!");
            return ini;
        }
        ini.readIniFile(fname);
        return ini;
    }
    public static String loadCurrentCatalogName(){
        IniFile ini = readCatalogSettingsIniFile();
        return ini.extractIniValue("Catalogs", "CatalogName", "Catalog1");
    }
    @Override
    public String getCurrentCatalogName(){
        if(_catalog_name==null||_catalog_name.length()==0){
            ArrayList<String> names =  enumerateCatalogNames();
            if(names!=null&&names.size()>0){
                _catalog_name = names.get(0);
            }
        }
        return _catalog_name;
    }
    /**
     * Selecting the already-current name does nothing.
     */
    public void setCurrentCatalogName(String catalogname){
        if(_catalog_name!=null&&_catalog_name.equals(catalogname)) return;
        // Pending edits must be saved before _catalog_name changes, because saveCatalogPoints
        // writes to the files of the current name.
        if(_isChanged&&_points!=null){
            saveCatalogPoints();
            _isChanged = false;
        }
        _catalog_name = catalogname;
        saveSettingsToIniFile();
        // A folder without points.txt counts as absent, so the catalog is recreated with WGS84 and
        // then loaded.
        if(!isCatalogExist(catalogname)){
            addCatalog(catalogname, CSFavorite.WGS84());
        }
        loadCurrentCatalog();
    }
    /**
     * Lists subfolders that contain points.txt and strips ".catalog" from their names. When none
     * exist, it makes "Catalog1" current and creates it with the global coordinate system, or
     * WGS84 when there is none.
     */
    public ArrayList<String> enumerateCatalogNames(){
        ArrayList<String> result = new ArrayList<>();
        File catalogsFolder = FileFunctions.getCatalogsFolder();
        if(catalogsFolder!=null) {
            String[] fnames = catalogsFolder.list();
            for (String fn : fnames) {
                File folder = new File(catalogsFolder, fn);
                File pointsFile = new File(folder, "points.txt");
                if (pointsFile.exists()) result.add(fn.replace(".catalog", ""));
            }
        }
        if(result.size()==0){
            _catalog_name = "Catalog1";
            CSFavorite cws = ConvertAndFormat.getInstance().getCWS();
            CSFavorite favorite = cws==null?CSFavorite.WGS84():cws;
            addCatalog("Catalog1",favorite);
            result.add("Catalog1");
        }
        return result;
    }
    /**
     * Unlike enumerateCatalogNames, this only considers entries whose name contains ".catalog"
     * after its first character. It reports size, time, coordinate system and boundary for each
     * entry. The fallback entry for a new Catalog1 gets no size, time or boundary.
     */
    public ArrayList<CatalogInfo> enumerateCatalogs(){
        ArrayList<CatalogInfo> result = new ArrayList<>();
        File catalogsFolder = FileFunctions.getCatalogsFolder();
        if(catalogsFolder==null) return result;
            File[] fnames = catalogsFolder.listFiles();
            if(fnames!=null) {
                for (File fn : fnames) {
                    String name = fn.getName();
                    if(name.indexOf(".catalog")>0) {
                        String catalogFolderName = name;
                        File folder = new File(catalogsFolder, catalogFolderName);
                        File pointsFile = new File(folder, "points.txt");
                        File boundaryfile = new File(folder, "boundary.txt");
                        if (pointsFile.exists()) {
                             CatalogInfo ci = new CatalogInfo();
                             ci.name = name.replace(".catalog","");
                             // Size of points.txt in bytes.
                             ci.filesize = pointsFile.length();
                             long filetime = pointsFile.lastModified()/1000L;
                            // seconds since 2000-01-01 00:00:00 UTC
                            ci.filetime=""+(filetime-946684800L);
                            ci.selected = true;
                            ci.cs = Catalogs.findCS(folder);
                            ci.boundary = BoundaryFile.loadBoundaryFromFile(boundaryfile);
                            result.add(ci);
                        }
                    }
                }
            }
        if(result.size()==0){
            _catalog_name = "Catalog1";
            ConvertAndFormat cws = ConvertAndFormat.getInstance();
            CSFavorite current = cws.getCWS();
            CSFavorite favorite = current==null?CSFavorite.WGS84():current;
            addCatalog(_catalog_name,favorite);
            CatalogInfo ci = new CatalogInfo();
            ci.name = _catalog_name;
            ci.cs = favorite.csid;
            result.add(ci);
        }
        return result;
    }
    /**
     * Used with a catalog folder; takes the first ".jcs" file case-insensitively and defaults to
     * WGS84 when the folder is missing or has none.
     */
    public static CSGUID findCS(File jobfolder){
        if(jobfolder==null||!jobfolder.exists()) return CSFavorite.WGS84GUID();
        String[] files = jobfolder.list();
        for(String f:files){
            if(f.toLowerCase().endsWith(".jcs")){
                return new CSGUID(new File(jobfolder, f));
            }
        }
        return CSFavorite.WGS84GUID();
    }
    /**
     * A catalog exists only when its folder holds points.txt; an empty folder counts as absent.
     */
    public boolean isCatalogExist(String catalogname){
        File catalogsFolder = FileFunctions.getCatalogsFolder();
        if(catalogsFolder==null) return false;
        if (!catalogsFolder.exists()) return false;
        File folder = FileFunctions.makeSubfolder(catalogsFolder, catalogname + ".catalog");
        if(folder==null||!folder.exists()) return false;
        File pointsfile = new File(folder,"points.txt");
        if(!pointsfile.exists()) return false;
        return true;
    }
    /**
     * Writes an empty points.txt, replacing any existing points, and stores the coordinate system
     * XML as "<cs.name>.jcs". It then resets _points and adds a default "point1". That point goes
     * through addPoint, which appends to the files of the current catalog name rather than
     * necessarily new_catalog_name. The result reflects only the points.txt write.
     */
    public boolean addCatalog(String new_catalog_name, CSFavorite cs){
        File catalogsFolder = FileFunctions.getCatalogsFolder();
        if(catalogsFolder==null) return false;
        File folder = FileFunctions.makeSubfolder(catalogsFolder, new_catalog_name + ".catalog");
        File file = new File(folder, "points.txt");
        boolean r = TextFile.saveTextFile(file, "");
        File csfile = new File(folder, cs.name+".jcs");
        TextFile.saveTextFile(csfile, cs.xml);
        _points = new ArrayList<>();
        CatalogPoint p = new CatalogPoint();
        p.name = "point1";
        Coordinate coo = new Coordinate();
        coo.csid = cs.csid;
        Coordinate coo1 = new Coordinate();
        p.setCoordinates(coo);
        addPoint(p);
        return r;
    }
    /**
     * Moves the folder into the deleted-catalogs folder, first removing an earlier deleted copy
     * with the same name. A failed removal is only printed. The result is the outcome of the move,
     * and the current catalog name is left unchanged.
     */
    public boolean deleteCatalog(String catalog_name){
        File source = FileFunctions.getCatalogFolder(catalog_name);
        if(source==null) return false;
        File deletedFolder = FileFunctions.getDeletedCatalogsFolder();
        File target = new File(deletedFolder,catalog_name+".catalog");
        if(target.exists()){
            try {
                FileFunctions.deleteFolder(target);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return source.renameTo(target);
    }
    /**
     * Renames the folder; a renamed current catalog stays current under its new name.
     */
    public boolean renameCatalog(String catalog_name, String new_catalog_name){
        File catalogs = FileFunctions.getCatalogsFolder();
        if(catalogs==null) return false;
        File from = new File(catalogs,catalog_name+".catalog");
        File to = new File(catalogs,new_catalog_name+".catalog");
        boolean ok = from.renameTo(to);
        if(ok&&catalog_name.equals(_catalog_name)){
            _catalog_name = new_catalog_name;
            saveSettingsToIniFile();
        }
        return ok;
    }

    /**
     * Rejects points without three non-NaN coordinate components. An empty or duplicate name is
     * replaced by generateNextPointName. The point is appended to memory and to points.txt, and to
     * times.txt only when its time is non-zero. _isChanged stays false because the append already
     * persists the point.
     */
    public boolean addPoint(CatalogPoint p){
        if(p==null) return false;
        Coordinate coo = p.getCoordinate();
        if(coo==null) return false;
        if(coo.c==null||coo.c.length<3||Double.isNaN(coo.c[0])||Double.isNaN(coo.c[1])||Double.isNaN(coo.c[2])) return false;
        if(_points==null) _points = new ArrayList<>();
        if(p.name==null||p.name.length()==0||getPoint(p.name)!=null) {
            p.name = generateNextPointName(p.name);
        }
        p._dbid = _points.size();
        _points.add(p);
        boolean isChangedBoundary = false;
        if(_boundary==null){
            _boundary = new Boundary();
            isChangedBoundary = true;
        }
        // Works on a clone so the stored coordinate keeps the catalog's system while the boundary
        // gets WGS84 lat/lon/alt. _catalog_cws must be loaded here.
        coo = coo.clone();
        if(_catalog_cws.toWGS84(coo)) {
            // The boundary file is rewritten only when the boundary is new or this point enlarged
            // it.
            if(_boundary.addPoint(coo.lat(),coo.lon(),coo.alt())||isChangedBoundary){
                isChangedBoundary = true;
            } else {
                isChangedBoundary = false;
            }
        }
        if(isChangedBoundary) {
            saveBoundaryToFile();
        }
        String pointstring = pointToString(p);
        boolean isSavedToPointsFile = true;
        pointstring = pointstring+"\n";
        File fname = getCurrentCatalogFileName();
        if (fname == null) return false;
        // The second argument opens the file in append mode, so earlier lines are kept.
        try (FileWriter fw = new FileWriter(fname, true)) {
            fw.write(pointstring);
            fw.close();
        } catch (IOException e) {
            System.err.println("IOException: " + e.getMessage());
            isSavedToPointsFile = false;
        }
        boolean timesFileIsOK=false;
        if(p.getCoordinate().time()!=0){
            String timestring = timeToString(p);
            timestring = timestring+"\n";
            File timefname = getCurrentCatalogTimeFileName();
            if(timefname==null) return false;
            try (FileWriter fw = new FileWriter(timefname,true)) {
                fw.write(timestring);
                fw.close();
                timesFileIsOK = true;
            } catch (IOException e) {
                System.err.println("IOException: " + e.getMessage());
            }
        }
        updateCatalogCounts(getCurrentCatalogName(),_points.size());
        // Succeeds if either file was written; for example, a failed points append with a
        // successful times append still returns true.
        return isSavedToPointsFile||timesFileIsOK;
    }
    /**
     * Produces "name,x,y,z,code,comment" in the catalog's own units and format. It uses the global
     * converter when no catalog converter is loaded. The loader splits on every comma, so a comma
     * inside a code or comment shifts the fields on reload.
     */
    public String pointToString(CatalogPoint p){
        ConvertAndFormat cws = _catalog_cws;
        if(cws==null){
            cws = ConvertAndFormat.getInstance();
        }
        String[] strings = cws.coordinateToStrings(p.getCoordinate());
        return p.name+","+strings[0]+","+strings[1]+","+strings[2]+","+ p.getCode()+","+ p.getComment();
    }
    public String timeToString(CatalogPoint p){
        return p.name+","+p.getCoordinate().time();
    }
    /**
     * Removes every point with that name, and stepping i back keeps the loop from skipping the
     * element that slid into the freed slot. It returns false without writing anything when no
     * point matched; otherwise the whole catalog is rewritten.
     */
    public boolean deletePoint(String pointname) {
        if(pointname==null) return false;
        boolean isFound = false;
        for(int i=0;i<_points.size();i++){
            if(pointname.equals(_points.get(i).name)){
                _points.remove(i);
                i--;
                isFound = true;
            }
        }
        if(!isFound) return false;
        return saveCatalogPoints();
    }
    /**
     * On failure the previous points, converter and boundary are left in place.
     */
    public boolean loadCurrentCatalog(){
        Catalog catalog = loadCatalog(_catalog_name);
        if(catalog==null) return false;
        _points = catalog.getCatalogPoints();
        _catalog_cws = catalog.getCatalogConvertAndFormat();
        _boundary = catalog.getCatalogBoundary();

        return true;
    }
    public Catalog loadCatalog(String catalog_name){
        File catalog_file = getCatalogFileName(catalog_name);
        if(catalog_file==null||!catalog_file.exists()) return null;
        ConvertAndFormat cws = loadCatalogConvertAndFormat(catalog_name);
        Boundary boundary = new Boundary();
        ArrayList<CatalogPoint> points = loadCatalogPoints(catalog_name, cws, boundary);
        Catalog result = new Catalog(catalog_name, points, cws, boundary);
        return result;
    }
    /**
     * Parses points.txt in the catalog's coordinate system, adds each valid point to the given
     * boundary, then applies times.txt to those points by name.
     */
    public ArrayList<CatalogPoint> loadCatalogPoints(String catalog_name, ConvertAndFormat catalog_cws, Boundary boundary) {
        ArrayList<CatalogPoint> result = new ArrayList<>();

        File catalog_file = getCatalogFileName(catalog_name);
        if(catalog_file==null||!catalog_file.exists()) return result;
        CSGUID csid = catalog_cws.getCWS().csid;
        // Name index used only to match times.txt entries. A later point with the same name
        // replaces an earlier one, so the time goes to the last of them.
        Map<String,CatalogPoint> points = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(catalog_file))) {
            String line;
            line = reader.readLine();
            while (line != null)
            {
                // Trailing empty fields are dropped by split, so "p1,1,2,3,," gives four chunks
                // and the code and comment become empty strings.
                String[] chunks = line.split("\\,");
                if (chunks != null && chunks.length > 0)
                {
                    CatalogPoint p = new CatalogPoint();
                    p.name = chunks[0];
                    // Lines with fewer than four fields are skipped. A line whose coordinates fail
                    // to parse is still listed, with its code and comment but no coordinates set.
                    if(chunks.length>3) {
                        Coordinate coo = catalog_cws.stringsToCoordinate(new String[]{chunks[1],chunks[2],chunks[3]},csid);
                        if(coo!=null&&coo.c!=null&&coo.c.length>=3&&!Double.isNaN(coo.c[0])&&!Double.isNaN(coo.c[1])&&!Double.isNaN(coo.c[2])) {
                            catalog_cws.toWGS84(coo.clone());
                            p.setCoordinates(coo);
                            coo = coo.clone();
                            // Only points that convert to WGS84 enter the boundary and the name
                            // index, so only they can receive a time.
                            if(catalog_cws.toWGS84(coo)) {
                                boundary.addPoint(coo.lat(),coo.lon(),coo.alt());
                                points.put(p.name,p);
                            }
                        }
                        p.setCode(chunks.length>4?chunks[4]:"");
                        p.setDescription(chunks.length>5?chunks[5]:"");
                        p._dbid = result.size();
                        result.add(p);
                    }
                }
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        File times_file = getCatalogTimeFileName(catalog_name);
        if(times_file!=null&& times_file.exists()){
            try (BufferedReader reader = new BufferedReader(new FileReader(times_file))) {
                String line;
                line = reader.readLine();
                while (line != null)
                {
                    String[] chunks = line.split("\\,");
                    if (chunks != null && chunks.length > 0)
                    {
                        String pointName = chunks[0];
                        CatalogPoint point = points.get(pointName);
                        if(point!=null) {
                            String timeString = chunks[1];
                            try {
                                double time = Double.parseDouble(timeString);
                                // A zero time is ignored, mirroring addPoint, which writes a time
                                // only when it is non-zero.
                                if(time!=0&&!Double.isNaN(time)){
                                    point.getCoordinate().setTime(time);
                                }
                            } catch(NumberFormatException ex){
                            }
                        }
                    }
                    line = reader.readLine();
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The count includes points listed without coordinates.
        updateCatalogCounts(catalog_name,result.size());
        return result;
    }
    public void updateCatalogCounts(String catalog_name, int point_count){
        _catalogPointCounts.put(catalog_name, point_count);
    }
    /**
     * Rebuilds the boundary from scratch and moves the old points.txt aside as "points.txt" plus a
     * "yyyyMMdd_HHmmss" stamp plus ".bak". It then writes both files again from _points. Writer
     * failures are swallowed, so this always returns true.
     */
    public boolean saveCatalogPoints() {
        _boundary = new Boundary();
        File catalogFileName = getCurrentCatalogFileName();
        File times_file = getCurrentCatalogTimeFileName();

        if(catalogFileName.exists()){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String currentDateandTime = sdf.format(new Date());
            File backup_file = new File(catalogFileName.getParent(), catalogFileName.getName()+currentDateandTime+".bak");
            catalogFileName.renameTo(backup_file);
        }

        PrintWriter writerpoints=null;
        try {
            writerpoints = new PrintWriter(catalogFileName, "UTF-8");
        } catch (IOException e) {
        }
        PrintWriter writertimes = null;
        if (times_file != null) {
            try {
                writertimes = new PrintWriter(times_file, "UTF-8");
            } catch (IOException e) {
            }
        }
        // Points with missing or NaN coordinates keep their slot and _dbid in memory but are left
        // out of both files.
        for(int i=0;i<_points.size();i++){
            CatalogPoint p = _points.get(i);
            p._dbid = i;
            Coordinate coo = p.getCoordinate();
            if(coo==null) continue;
            if(coo.c==null||coo.c.length<3||Double.isNaN(coo.c[0])||Double.isNaN(coo.c[1])||Double.isNaN(coo.c[2])) continue;
            String pointstring = pointToString(p);
            // Every written point gets a times.txt line, including those with time 0, which the
            // loader then ignores.
            String timestring = timeToString(p);
            if(writerpoints!=null&&pointstring!=null)writerpoints.println(pointstring);
            if(writertimes!=null&&timestring!=null)writertimes.println(timestring);
            coo = coo.clone();
            if(_catalog_cws.toWGS84(coo)) {
                _boundary.addPoint(coo.lat(),coo.lon(),coo.alt());
            }
        }
        if(writerpoints!=null)writerpoints.close();
        if(writertimes!=null)writertimes.close();
        saveBoundaryToFile();
        updateCatalogCounts(getCurrentCatalogName(),_points.size());
        _isChanged = false;
        return true;
    }
    /**
     * Writes the keys that loadCatalogConvertAndFormat reads back. When there is no lat/lon
     * format, those keys are omitted, so the reader's defaults of 1 and 5 apply.
     */
    public boolean saveCatalogSettings(String catalog_name, ConvertAndFormat cws) {
        File catalog_info_file = getCatalogInfoFileName(catalog_name);
        String text = "[Catalog]"+ "\n" +
                "CatalogName=" + catalog_name+ "\n" +
                "MeasureUnits=" + cws.getMeasureUnit().name + "\n";
        if(cws.getLatLonFormat()!=null){
            text = text+"LatLonFormat=" + cws.getLatLonFormat().getFormatAsInt() + "\n" +
                    "LatLonSigns=" + cws.getLatLonFormat().decimal_signs + "\n";
        }
        text = text + "\n";
        return TextFile.saveTextFile(catalog_info_file,text);
    }
    /**
     * Does nothing and returns false when there is no current boundary file or no boundary yet.
     */
    public boolean saveBoundaryToFile(){
        File boundary_file = getCurrentCatalogBoundaryFileName();
        if(boundary_file==null||_boundary==null) return false;
        return BoundaryFile.saveBoundaryToFile(_boundary, boundary_file);
    }
    /**
     * Linear search by exact name that also refreshes the found point's _dbid to its current
     * index.
     */
    public CatalogPoint getPoint(String name){
        for(int i=0;i<_points.size();i++){
            CatalogPoint p = _points.get(i);
            if(p.name.equals(name)){
                p._dbid = i;
                return p;
            }
        }
        return null;
    }
    /**
     * Starts from the input or "1" and asks NameGenerator for successors, up to 1000 tries. After
     * that it returns "new_point" without checking whether that name is taken.
     */
    public String generateNextPointName(String input){
        String name;
        if(input==null||input.length()==0){
            name = "1";
        } else {
            name = input;
        }
        for(int i=0;i<1000;i++){
            CatalogPoint p = getPoint(name);
            if(p==null) return name;
            name = NameGenerator.generateNextName(name);
        }
        return "new_point";
    }
    @Override
    public boolean addToCatalog(String name, String code, String desc, Coordinate p) {
        if(p==null||name==null||name.length()==0) return false;
        CatalogPoint cp = new CatalogPoint();
        cp.name = name;
        cp.setCode(code);
        cp.setDescription(desc);
        Coordinate coo = p.clone();
        Coordinate cws = p.clone();
        if(_catalog_cws==null) return false;
        _catalog_cws.toWGS84(cws);
        _catalog_cws.toCWS(coo);
        cp.setCoordinates(coo);
        return addPoint(cp);
    }
    /**
     * The choice is written to Catalog.ini immediately.
     */
    public void setCatalogViewAs(boolean state){
        _isViewAsText = state;
        saveSettingsToIniFile();
    }
    public boolean getCatalogViewAs(){
        return _isViewAsText;
    }

    public String notNullString(String str){
        return str==null?"":str;
    }
}
