/*
 * Holds the map display settings as a lazily created shared instance and keeps them in an INI file
 * in the app settings folder. Construction reads the file, turning stored integer and string codes
 * back into enums and filling in defaults for absent keys. Saving rebuilds the whole file text
 * from the current fields. Choosing a provider passes through a check that swaps an unavailable
 * provider for another and writes the file straight away. Most setters change memory only, so
 * callers must call saveMapSettingsToIniFile to keep their changes; setDrawText saves by itself.
 */
package com.eldenia.utils.map;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;

import java.io.File;

public class MapSettings {

    /**
     * Shared instance, created on the first getInstance call and cleared by freeInstance; both
     * methods are synchronized on the class.
     */
    public volatile static MapSettings _instance = null;
    public MapProvider _mapProvider = MapProvider.GOOGLE;
    public GoogleMapBackground _googleMapBackgroundType = GoogleMapBackground.MAP;
    public MapBoxMapBackground _mapBoxMapBackground = MapBoxMapBackground.MAP;
    /**
     * Packed ARGB colour int stored under UserCADDrawing/BackgroundColor; getDwgColorMode reduces
     * it to a mode index.
     */
    public int _dwgBackgroudColor = Color.BLACK;
    public String _filenameTile;
    /**
     * Kept in memory only: neither the save method nor the load method reads or writes it.
     */
    public int _osmMapBackgroundType = 0;
    public String _filenameDwg;
    /**
     * Replaced with a fresh MapLayers on each load once the file path is known. It stays null if
     * the settings folder cannot be resolved, and the save method then writes "no" for every
     * layer.
     */
    public MapLayers _layers;
    public boolean _disableClusters = false;

    /**
     * The first call builds the instance, which reads the INI file in its constructor; later calls
     * return that same object until freeInstance runs.
     */
    public static synchronized MapSettings getInstance(){
        if (_instance == null){
            _instance = new MapSettings();
        }
        return _instance;
    }

    /**
     * The next getInstance call then rereads the settings file; references already handed out keep
     * the old object.
     */
    public static synchronized void freeInstance() {
        _instance = null;
    }

    /**
     * Every new instance starts from the file, and it may rewrite the file if the stored provider
     * gets corrected during loading.
     */
    public MapSettings() {
        loadMapSettingsFromFile();
    }

    /**
     * Produces the integer stored under MapProvider/MapProvider and must stay in step with
     * Int2MapProvider; for example, MAPBOX becomes 5 and 5 reads back as MAPBOX. GOOGLE and any
     * unlisted value give 1.
     */
    public static int MapProvider2Int(MapProvider mp){
        switch (mp) {
            case OSM:
                return 2;
            case DXF:
                return 3;
            case YANDEX:
                return 4;
            case MAPBOX:
                return 5;
            case NOBACKGROUND:
                return 6;
            case CAD:
                    return 7;
            case GOOGLE:
            default:
                return 1;
        }
    }

    /**
     * Inverse of MapProvider2Int; a code outside 1 to 7, such as 0, falls back to GOOGLE.
     */
    public static MapProvider Int2MapProvider(int mp){
        switch (mp) {
            case 1:
                return MapProvider.GOOGLE;
            case 2:
                return MapProvider.OSM;
            case 3:
                return  MapProvider.DXF;
            case 4:
                return  MapProvider.YANDEX;
            case 5:
                return  MapProvider.MAPBOX;
            case 6:
                return  MapProvider.NOBACKGROUND;
            case 7:
                return MapProvider.CAD;
            default:
                return MapProvider.GOOGLE;
        }
    }

    /**
     * Returns the enum constant's own spelling so that String2GoogleMapBackground can match it
     * exactly.
     */
    public static String GoogleMapBackground2String(GoogleMapBackground gmb){
        switch (gmb) {
            case MAP:
                return "MAP";
            case SATELLITE:
                return "SATELLITE";
            case REFIEF:
                return "REFIEF";
            case HYBRID:
                return "HYBRID";
            default:
                return "MAP";
        }
    }

    /**
     * Matching is exact and case-sensitive, so null or text such as "map" yields MAP.
     */
    public static GoogleMapBackground String2GoogleMapBackground(String bgm){
        if (bgm!=null) {
            if (bgm.equals("MAP"))
                return GoogleMapBackground.MAP;
            if (bgm.equals("SATELLITE"))
                return GoogleMapBackground.SATELLITE;
            if (bgm.equals("REFIEF"))
                return GoogleMapBackground.REFIEF;
            if (bgm.equals("HYBRID"))
                return GoogleMapBackground.HYBRID;
        }
        return GoogleMapBackground.MAP;
    }

    /**
     * Same scheme as the Google mapping, used for the MapBox section.
     */
    public static String MapBoxMapBackground2String(MapBoxMapBackground gmb){
        switch (gmb) {
            case MAP:
                return "MAP";
            case SATELLITE:
                return "SATELLITE";
            case HYBRID:
                return "HYBRID";
            default:
                return "MAP";
        }
    }

    /**
     * Null or unmatched text falls back to MAP.
     */
    public static MapBoxMapBackground String2MapBoxBackground(String bgm){
        if (bgm!=null) {
            if (bgm.equals("MAP"))
                return MapBoxMapBackground.MAP;
            if (bgm.equals("SATELLITE"))
                return MapBoxMapBackground.SATELLITE;
            if (bgm.equals("HYBRID"))
                return MapBoxMapBackground.HYBRID;
        }
        return MapBoxMapBackground.MAP;
    }

    /**
     * Logs and returns null when the settings folder cannot be resolved; the load and save methods
     * then do nothing.
     */
    public File formMapSettingsFileName(){
        File settingsFolder = FileFunctions.getSettingsFolder();
        if (settingsFolder == null) {
            Log.e("JAVAD","MapSettings.formMapSettingsFileName: settingsFolder == null!");
            return null;
        }
        return new File(settingsFolder,"MapSettings.ini");
    }

    public int getOsmMapBackgroundType() {
        return _osmMapBackgroundType;
    }

    public void setOsmMapBackgroundType(int osmMapBackgroundType) {
        this._osmMapBackgroundType = osmMapBackgroundType;
    }

    /**
     * Builds the complete file text from the current fields and hands it to IniFile.saveIniFile.
     * Returns false when there is no settings folder, and otherwise returns the result of that
     * call.
     */
    public boolean saveMapSettingsToIniFile(){
        String iniText = "[MapProvider]\n" +
                "MapProvider=" + String.valueOf(MapProvider2Int(_mapProvider)) + "\n";
        iniText += "\n";

        // DisableClusters is written as 1 or 0, while the later flags use yes or no.
        iniText += "[GoogleMaps]\n" +
                "BackgroundType=" + GoogleMapBackground2String(_googleMapBackgroundType) + "\n" +
                "DisableClusters=" + (_disableClusters ? "1" : "0") + "\n";
        iniText += "\n";

        iniText += "[MapBox]\n" +
                "MapBoxMapBackground=" + MapBoxMapBackground2String(_mapBoxMapBackground) + "\n";
        iniText += "\n";

        // The tile and drawing sections are left out while their file name is null.
        if (_filenameTile != null){
            iniText += "[UserMapTile]\n" +
                    "FileNameTile=" + _filenameTile + "\n";
            iniText += "\n";
        }

        if (_filenameDwg != null){
            iniText += "[UserCADDrawing]\n" +
                    "FileNameDwg=" + _filenameDwg + "\n" +
                    "BackgroundColor=" + String.valueOf(_dwgBackgroudColor) + "\n";
            iniText += "\n";
        }

        iniText += "[NoBackground]\n" + "2D3D=" + String.valueOf(_nobackgroundType) + "\n" +
                "TextNames=" + (_textNames?"yes":"no") + "\n" +
                "TextCodes=" + (_textCodes?"yes":"no") + "\n" +
                "TextHeights=" + (_textHeights?"yes":"no") + "\n";
        iniText += "\n";

        iniText += "[Layers]\n" + "ShowSurveyPoints=" + ((_layers!=null && _layers.showSurveyPoints?"yes":"no")) + "\n" +
                "ShowDesignPoints=" + ((_layers!=null && _layers.showDesignPoints?"yes":"no")) + "\n" +
                "ShowTSPoints=" + ((_layers!=null && _layers.showTSPoints?"yes":"no")) + "\n" +
                "ShowRTKBasesPoints=" + ((_layers!=null && _layers.showRTKBasesPoints?"yes":"no")) + "\n" +
                "ShowCatalogPoints=" + ((_layers!=null && _layers.showCatalogPoints?"yes":"no")) + "\n" +
                "ShowComplexObjects=" + ((_layers != null && _layers.showComplexObjects ? "yes" : "no")) + "\n" +
                "ShowSurfaceTriangles=" + ((_layers != null && _layers.showSurfaceTriangles ? "yes" : "no")) + "\n" +
                "ShowLocalizationPoints=" + ((_layers!=null && _layers.showLocalizationPoints?"yes":"no"));
        // The Layers block ends without a newline, so this adds the line end and the blank
        // separator line.
        iniText += "\n\n";

        iniText += "[Other]"
                + "\nStakeoutAR=" + ((_enableARStakeout ? "yes" : "no"))
                + "\nCadImportQuantity=" + _cadImportQuantity + "\n";
        iniText += "\n";

        IniFile iniReader = new IniFile();
        File filename = formMapSettingsFileName();
        if (filename == null){
            Log.e("JAVAD","MapSettings.formMapSettingsFileName: filename == null!");
            return false;
        }

        return iniReader.saveIniFile(filename,iniText);
    }

    /**
     * Overwrites the fields from the file. If the file cannot be read, every field keeps its
     * current value except _layers, which has already been reset to a fresh MapLayers.
     */
    public void loadMapSettingsFromFile() {
        IniFile iniReader = new IniFile();
        File filename = formMapSettingsFileName();
        if (filename == null) {
            Log.e("JAVAD","MapSettings.formMapSettingsFileName: filename == null!");
            return;
        }
        _layers = new MapLayers();
        if(iniReader.readIniFile(filename)){
            // The provider is read first but applied last. setMapProvider may correct it and save,
            // and that save must see the values just loaded rather than stale ones.
            MapProvider mp = Int2MapProvider(iniReader.extractIniValueInt("MapProvider","MapProvider",1));
            _googleMapBackgroundType = String2GoogleMapBackground(iniReader.extractIniValue("GoogleMaps","BackgroundType","MAP"));
            _disableClusters = iniReader.extractIniValueBool("GoogleMaps","DisableClusters",false);
            _filenameTile = iniReader.extractIniValue("UserMapTile","FileNameTile","");
            _filenameDwg = iniReader.extractIniValue("UserCADDrawing","FileNameDwg","");
            _dwgBackgroudColor = iniReader.extractIniValueInt("UserCADDrawing","BackgroundColor", Color.BLACK);
            _mapBoxMapBackground = String2MapBoxBackground(iniReader.extractIniValue("MapBox","MapBoxMapBackground","MAP"));

            _nobackgroundType = iniReader.extractIniValueInt("NoBackground","2D3D",2);
            // These text flags default to their current values, so a missing key keeps what is in
            // memory: names on, codes and heights off for a new instance.
            _textNames = iniReader.extractIniValueBool("NoBackground","TextNames",_textNames);
            _textCodes = iniReader.extractIniValueBool("NoBackground","TextCodes",_textCodes);
            _textHeights = iniReader.extractIniValueBool("NoBackground","TextHeights",_textHeights);

            // Each layer is shown unless the file says otherwise.
            _layers.showSurveyPoints = iniReader.extractIniValueBool("Layers","ShowSurveyPoints",true);
            _layers.showDesignPoints = iniReader.extractIniValueBool("Layers","ShowDesignPoints",true);
            _layers.showTSPoints = iniReader.extractIniValueBool("Layers","ShowTSPoints",true);
            _layers.showRTKBasesPoints = iniReader.extractIniValueBool("Layers","ShowRTKBasesPoints",true);
            _layers.showCatalogPoints = iniReader.extractIniValueBool("Layers","ShowCatalogPoints",true);
            _layers.showComplexObjects = iniReader.extractIniValueBool("Layers", "ShowComplexObjects", true);
            _layers.showSurfaceTriangles = iniReader.extractIniValueBool("Layers", "ShowSurfaceTriangles", true);
            _layers.showLocalizationPoints = iniReader.extractIniValueBool("Layers","ShowLocalizationPoints",true);

            _enableARStakeout = iniReader.extractIniValueBool("Other", "StakeoutAR", false);
            _cadImportQuantity = iniReader.extractIniValueInt("Other", "CadImportQuantity", 500);

            setMapProvider(mp);
        }
    }

    public boolean isArStakeoutEnabled() {
        return _enableARStakeout;
    }
    public boolean _enableARStakeout = false;

    public int getMaxImportQuantity() {
        return _cadImportQuantity;
    }
    /**
     * Returned by getMaxImportQuantity; it stays 500 unless the file sets Other/CadImportQuantity.
     */
    public int _cadImportQuantity = 500;

    public MapProvider getMapProvider() {
        return _mapProvider;
    }

    /**
     * Every provider change goes through the availability check, which may replace the value and
     * save the file.
     */
    public void setMapProvider(MapProvider mapProvider) {
        this._mapProvider = mapProvider;
        checkAndCorrectMapProvider();
    }

    public GoogleMapBackground getGoogleMapBackgroundType() {
        return _googleMapBackgroundType;
    }

    public void setGoogleMapBackgroundType(GoogleMapBackground googleMapBackgroundType) {
        this._googleMapBackgroundType = googleMapBackgroundType;
    }

    public MapBoxMapBackground getMapBoxMapBackgroundType() {
        return _mapBoxMapBackground;
    }

    /**
     * Parses a stored name; unknown text selects MAP.
     */
    public void setMapBoxMapBackgroundType(String mbMapBackgroundType) {
        this._mapBoxMapBackground = String2MapBoxBackground(mbMapBackgroundType);
    }
    public void setMapBoxMapBackgroundType(MapBoxMapBackground mbMapBackgroundType) { this._mapBoxMapBackground = mbMapBackgroundType; }

    public String getTileFileName() {
        return _filenameTile;
    }

    public void setTileFileName(String tileFileName) {
        this._filenameTile = tileFileName;
    }

    public String getDwgFileName() {
        return _filenameDwg;
    }

    public void setDwgFileName(String dwgFileName) {
        this._filenameDwg = dwgFileName;
    }

    public int getDwgBackgroundColor() {
        return _dwgBackgroudColor;
    }

    public void setDwgBackgroundColor(int dwgBackgroudColor) {
        this._dwgBackgroudColor = dwgBackgroudColor;
    }

    /**
     * Maps the colour to a mode index: black gives 0, white 1, dark grey 3 and any other colour 2,
     * so a custom red gives 2.
     */
    public int getDwgColorMode() {
        if (_dwgBackgroudColor == Color.BLACK)
            return 0;
        if (_dwgBackgroudColor == Color.WHITE)
            return 1;
        if (_dwgBackgroudColor == Color.DKGRAY)
            return 3;
        return 2;
    }

    public int getNoBackground2D3DType() {
        return _nobackgroundType;
    }

    public void setNoBackground2D3DType(int nobackgroundType) {
        this._nobackgroundType = nobackgroundType;
    }

    public boolean isDrawTextNames() {
        return _textNames;
    }
    public boolean isDrawTextCodes() {
        return _textCodes;
    }
    public boolean isDrawTextHeights() {
        return _textHeights;
    }

    /**
     * Unlike the other setters, this one writes the file at once, so the three flags persist
     * without a separate save.
     */
    public void setDrawText(boolean names, boolean codes, boolean heights) {
        _textNames = names;
        _textCodes = codes;
        _textHeights = heights;
        saveMapSettingsToIniFile();
    }

    /**
     * 2D/3D code for the no-background view, stored under NoBackground; 2 is also the load
     * default.
     */
    public int _nobackgroundType = 2;
    public boolean _textNames = true, _textCodes = false, _textHeights = false;

    /**
     * At most one branch runs per call: GOOGLE without the Maps app becomes OSM, YANDEX without
     * availability becomes OSM, and OSM becomes YANDEX only if OSM is reported unavailable. The
     * file is saved only when the provider actually changed.
     */
    public void checkAndCorrectMapProvider(){
        boolean isChanged = false;

        if (_mapProvider == MapProvider.GOOGLE && !isGoogleMapsInstalled()) {
            _mapProvider = MapProvider.OSM;
            isChanged = true;
        } else if (_mapProvider == MapProvider.YANDEX && !isYandexMapsAvailable()) {
            _mapProvider = MapProvider.OSM;
            isChanged = true;
        } else if (_mapProvider == MapProvider.OSM && !isOSMMapsAvailable()) {
            _mapProvider = MapProvider.YANDEX;
            isChanged = true;
        }

        if (isChanged)
            saveMapSettingsToIniFile();
    }

    /**
     * Looks up the Google Maps package through the active activity's package manager, and a
     * NameNotFoundException means it is absent. With no active activity the lookup is skipped and
     * true is returned.
     */
    public boolean isGoogleMapsInstalled(){
        final String googlePackage = "com.google.android.apps.maps";

        try {
            Activity activeContext = JavadActivity.getActiveContext();
            if (activeContext != null)
                activeContext.getPackageManager().getApplicationInfo(googlePackage, 0);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public MapLayers getMapLayers() {
        return _layers;
    }

    public void setMapLayers(MapLayers layers) {
        this._layers = layers;
    }

    public boolean isDisableClustering() {
        return _disableClusters;
    }

    public void setDisableClustering(boolean disableClustering) {
        this._disableClusters = disableClustering;
    }

    /**
     * Always reports OSM as available.
     */
    public boolean isOSMMapsAvailable(){
        return true;
    }

    /**
     * Always false, so checkAndCorrectMapProvider replaces any YANDEX choice with OSM.
     */
    public boolean isYandexMapsAvailable(){
        return false;
    }

    /**
     * Enum order does not affect storage, since providers are saved as explicit codes and
     * backgrounds by name.
     */
    public enum MapProvider {GOOGLE, OSM, DXF, YANDEX, MAPBOX, NOBACKGROUND, CAD}
    public enum GoogleMapBackground {MAP, SATELLITE, REFIEF, HYBRID}
    public enum MapBoxMapBackground {MAP, SATELLITE, HYBRID}

}
