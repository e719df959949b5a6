package com.eldenia.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.utils.map.MapLayers;
import java.util.ArrayList;

public class JobDBDataBase {
    public SQLiteDatabase _jobdb = null;
    public int _db_version = -1;

    //##### BACKGROUND related items:
    public boolean setBackgroundMap( BackgroundMapInfo backgroundmap ){
        if( backgroundmap == null ) return false;
        if( !isDBOpen() ) return false;

        // Every setting is written even if an earlier one fails, because all results are taken
        // before the &&. Writes are not atomic unless the caller wraps them in a transaction.
        boolean r0 = setSettingToDB("BACKGROUND_SET", "1");
        boolean r1 = setSettingToDB("BACKGROUND_PROVIDER", backgroundmap.provider+"");
        boolean r2 = setSettingToDB("BACKGROUND_TILE_FILE_NAME", backgroundmap.filename_tile);
        boolean r3 = setSettingToDB("BACKGROUND_DWG_FILE_NAME", backgroundmap.filename_dwg);
        boolean r4 = setSettingToDB("BACKGROUND_DWG_COLOR", backgroundmap.background_dwg+"");
        boolean r5 = setSettingToDB("BACKGROUND_GOOGLE_DISABLE_CLUSTERING", backgroundmap.disableClustering ? "1" : "0");
        boolean r6 = setSettingToDB("BACKGROUND_GOOGLE_BACKGROUND", backgroundmap.googleMapBackgroundType);
        boolean r7 = setSettingToDB("BACKGROUND_MAPBOX_BACKGROUND", backgroundmap.mapBoxMapBackground);

        boolean r8 = setSettingToDB("BACKGROUND_OSM_BACKGROUND", backgroundmap.osmMapBackgroundType+"");
        boolean r9 = setSettingToDB("BACKGROUND_NOBG_2D3D", backgroundmap.nobackgroundType+"");
        boolean r10 = setSettingToDB("BACKGROUND_NOBG_TEXT_NAMES", backgroundmap.textNames ? "1" : "0");
        boolean r11 = setSettingToDB("BACKGROUND_NOBG_TEXT_CODES", backgroundmap.textCodes ? "1" : "0");
        boolean r12 = setSettingToDB("BACKGROUND_NOBG_TEXT_HEIGHTS", backgroundmap.textHeights ? "1" : "0");

        return r0&&r1&&r2&&r3&&r4&&r5&&r6&&r7&&r8&&r9&&r10&&r11&&r12;
    }

    public BackgroundMapInfo getBackgroundMap( ){
        if( !isDBOpen() ) return null;

        String _set = getSettingFromDB("BACKGROUND_SET", "");
        // Nothing was ever saved, so every field keeps its BackgroundMapInfo default. A closed
        // database instead gives null.
        if( !_set.equals("1") ) return new BackgroundMapInfo();

        BackgroundMapInfo backgroundmap = new BackgroundMapInfo();

        String _mapProvider = getSettingFromDB("BACKGROUND_PROVIDER", "2" );
        // Unparsable stored numbers fall back to the same default as a missing key.
        try { backgroundmap.provider = Integer.parseInt( _mapProvider ); } catch (NumberFormatException nfe ){ backgroundmap.provider = 2; };

        backgroundmap.filename_tile = getSettingFromDB("BACKGROUND_TILE_FILE_NAME", "");
        backgroundmap.filename_dwg = getSettingFromDB("BACKGROUND_DWG_FILE_NAME", "");

        String _bg_color = getSettingFromDB("BACKGROUND_DWG_COLOR", "-16777216");
        // A stored 0 is treated like a missing colour and becomes opaque black; -16777216 is
        // Color.BLACK (0xFF000000).
        if( _bg_color.equals("0") ) _bg_color = "-16777216";
        int bg_color = Color.BLACK;
        try { bg_color = Integer.parseInt( _bg_color ); } catch (Exception e){ };
        backgroundmap.background_dwg = bg_color;

        backgroundmap.disableClustering = getSettingFromDB("BACKGROUND_GOOGLE_DISABLE_CLUSTERING", "0").equals("1");
        backgroundmap.googleMapBackgroundType = getSettingFromDB("BACKGROUND_GOOGLE_BACKGROUND", "MAP");
        getSettingFromDB("MAPBOX_BACKGROUND", "MAP");

        String _osmMapBackgroundType = getSettingFromDB("BACKGROUND_OSM_BACKGROUND", "0" );
        try { backgroundmap.osmMapBackgroundType = Integer.parseInt(_osmMapBackgroundType); } catch(Exception e){ backgroundmap.osmMapBackgroundType = 0; }

        String _nobackgroundType = getSettingFromDB("BACKGROUND_NOBG_2D3D", "2" );
        try { backgroundmap.nobackgroundType = Integer.parseInt(_nobackgroundType); } catch(Exception e){ backgroundmap.nobackgroundType = 2; }

        backgroundmap.textNames = getSettingFromDB("BACKGROUND_NOBG_TEXT_NAMES", "1").equals("1");
        backgroundmap.textCodes = getSettingFromDB("BACKGROUND_NOBG_TEXT_CODES", "0").equals("1");
        backgroundmap.textHeights = getSettingFromDB("BACKGROUND_NOBG_TEXT_HEIGHTS", "0").equals("1");

        return backgroundmap;
    }

    //##### MAP LAYERS related items:
    public boolean setMapLayers( MapLayers maplayers ){
        if( maplayers == null ) return false;
        if( !isDBOpen() ) return false;

        boolean r0 = setSettingToDB("MAP_SHOW_SURVEY", maplayers.showSurveyPoints ? "1" : "0");
        boolean r1 = setSettingToDB("MAP_SHOW_DESIGN", maplayers.showDesignPoints ? "1" : "0");
        boolean r2 = setSettingToDB("MAP_SHOW_TS", maplayers.showTSPoints ? "1" : "0");
        boolean r3 = setSettingToDB("MAP_SHOW_RTKBASES", maplayers.showRTKBasesPoints ? "1" : "0");
        boolean r4 = setSettingToDB("MAP_SHOW_CATALOGS", maplayers.showCatalogPoints ? "1" : "0");

        boolean r5 = setSettingToDB("MAP_SHOW_COMPLEXOBJECTS", maplayers.showComplexObjects ? "1" : "0");
        boolean r6 = setSettingToDB("MAP_SHOW_SURFACE", maplayers.showSurfaceTriangles ? "1" : "0");
        boolean r7 = setSettingToDB("MAP_SHOW_LOCALIZATION", maplayers.showLocalizationPoints ? "1" : "0");

        return r0&&r1&&r2&&r3&&r4&&r5&&r6&&r7;
    }

    /**
     * A closed database yields the defaults of a new MapLayers, not the defaults passed below.
     */
    public MapLayers getMapLayers( ){
        MapLayers maplayers = new MapLayers();
        if( !isDBOpen() ) return maplayers;

        String _b0 = getSettingFromDB("MAP_SHOW_SURVEY", "1");
        maplayers.showSurveyPoints = (_b0!=null)&&(_b0.equals("1"));

        String _b1 = getSettingFromDB("MAP_SHOW_DESIGN", "1");
        maplayers.showDesignPoints = (_b1!=null)&&(_b1.equals("1"));

        String _b2 = getSettingFromDB("MAP_SHOW_TS", "1");
        maplayers.showTSPoints = (_b2!=null)&&(_b2.equals("1"));

        // Defaults: RTK bases and catalog points start hidden, every other layer shown.
        String _b3 = getSettingFromDB("MAP_SHOW_RTKBASES", "0");
        maplayers.showRTKBasesPoints = (_b3!=null)&&(_b3.equals("1"));

        String _b4 = getSettingFromDB("MAP_SHOW_CATALOGS", "0");
        maplayers.showCatalogPoints = (_b4!=null)&&(_b4.equals("1"));

        String _b5 = getSettingFromDB("MAP_SHOW_COMPLEXOBJECTS", "1");
        maplayers.showComplexObjects = (_b5!=null)&&(_b5.equals("1"));

        String _b6 = getSettingFromDB("MAP_SHOW_SURFACE", "1");
        maplayers.showSurfaceTriangles = (_b6!=null)&&(_b6.equals("1"));

        String _b7 = getSettingFromDB("MAP_SHOW_LOCALIZATION", "1");
        maplayers.showLocalizationPoints = (_b7!=null)&&(_b7.equals("1"));

        return maplayers;
    }

    //##### HybridRTK
    public boolean getHybridRTKFilenames( ArrayList<String> filenames ){
        if( filenames == null ) return false;
        if( !isDBOpen() ) return false;
        try {
            Cursor allfilenames = _jobdb.rawQuery("SELECT hybridRTKFilename FROM tab_SurveyPoints" +
                    " WHERE hybridRTKFilename IS NOT NULL AND hybridRTKFilename<>\"\";", null);
            allfilenames.moveToFirst();
            while (!allfilenames.isAfterLast()) {
                if( allfilenames.getColumnCount() > 0 ){
                    String filename = allfilenames.getString(0);
                    if( filename != null ){
                        filename = filename.trim();
                        if( filename.length() > 0 ) filenames.add( filename );
                    }
                }
                allfilenames.moveToNext();
            }
            allfilenames.close();
            return true;
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * These wrappers fail only when the database is closed. Android's usual order is begin,
     * setTransactionSuccessful, end; ending without marking success rolls the work back.
     */
    public boolean beginTransaction(){
        if( !isDBOpen() ) return false;
        _jobdb.beginTransaction();
        return true;
    }

    public boolean setTransactionSuccessful(){
        if( !isDBOpen() ) return false;
        _jobdb.setTransactionSuccessful();
        return true;
    }

    public boolean endTransaction(){
        if( !isDBOpen() ) return false;
        _jobdb.endTransaction();
        return true;
    }

    public boolean storeAntennaToDataBase( AntennaParameters ant ){
        if( !isDBOpen() ) return false;
        ContentValues cv = valuesForAntenna( ant );
        long r = _jobdb.insert("tab_Antennas", null, cv);
        // insert returns -1 on failure, so only a positive row id counts as stored.
        return (r>0);
    }

    /**
     * Keys here must stay in step with the column indexes read back in extractAntennaFromCursor. A
     * null antenna gives empty values, not an exception.
     */
    public ContentValues valuesForAntenna( final AntennaParameters ant ){
        ContentValues cv = new ContentValues();
        if( ant == null ) return cv;
        cv.put("id", ant.id);
        cv.put("name", ant.name);
        cv.put("shortname", ant.shortName);
        cv.put("manufacturer", ant.manufacturer);
        cv.put("description", ant.description);
        cv.put("cmrid", ant.cmrid);
        cv.put("userdefined", ant.isUserDefined);
        cv.put("internal", ant.isInternal);
        cv.put("radius", ant.R);
        cv.put("mph", ant.mph);
        cv.put("verticalOffset", ant.verticalOffset);
        cv.put("de", ant.dE);
        cv.put("dn", ant.dN);
        cv.put("dh", ant.dH);
        cv.put("deL2", ant.dEL2);
        cv.put("dnL2", ant.dNL2);
        cv.put("dhL2", ant.dHL2);
        return cv;
    }

    public ArrayList<AntennaParameters> getAntennasFromDataBase( ){
        ArrayList<AntennaParameters> antennas = new ArrayList<AntennaParameters>();
        if( !isDBOpen() ) return antennas;
        Cursor rawAntennas = _jobdb.rawQuery("SELECT * FROM tab_Antennas;", null);
        rawAntennas.moveToFirst();
        while( !rawAntennas.isAfterLast() ) {
            AntennaParameters ant = extractAntennaFromCursor( rawAntennas );
            if( ant != null ) antennas.add( ant );
            rawAntennas.moveToNext();
        }
        rawAntennas.close();
        return antennas;
    }

    public AntennaParameters extractAntennaFromCursor( final Cursor rawAntennas ){
        AntennaParameters ant = null;

        int colcnt = rawAntennas.getColumnCount();
        // Column positions are fixed, so the tab_Antennas layout must keep at least 22 columns in
        // this order. Columns 6, 7 and 10 to 12 are not read. Fewer columns gives null rather than
        // a partial antenna.
        if( colcnt >= 22 ) {
            ant = new AntennaParameters();

            ant.id = rawAntennas.getString(0);
            ant.name = rawAntennas.getString(1);
            // A row without id or name is dropped; getAntennasFromDataBase skips the null.
            if( (ant.id==null)||(ant.name==null) ) return null;

            ant.shortName = rawAntennas.getString(2);
            ant.manufacturer = rawAntennas.getString(3);
            ant.description = rawAntennas.getString(4);

            ant.cmrid = rawAntennas.getInt(5);
            ant.isUserDefined = (rawAntennas.getInt(8) != 0);
            ant.isInternal = (rawAntennas.getInt(9) != 0);
            ant.R = rawAntennas.getDouble(13);
            ant.mph = rawAntennas.getDouble(14);
            ant.verticalOffset = rawAntennas.getDouble(15);
            ant.dE = rawAntennas.getDouble(16);
            ant.dN = rawAntennas.getDouble(17);
            ant.dH = rawAntennas.getDouble(18);
            ant.dEL2 = rawAntennas.getDouble(19);
            ant.dNL2 = rawAntennas.getDouble(20);
            ant.dHL2 = rawAntennas.getDouble(21);
        }
        return ant;
    }

    public boolean isAntennaExist( final String id ){
        if( !isDBOpen() ) return false;
        boolean ex = false;
        // String.valueOf turns a null id into the text "null", which is then matched literally.
        // The row must also have the 22 columns extractAntennaFromCursor needs.
        Cursor rawAntennas = _jobdb.rawQuery("SELECT * FROM tab_Antennas WHERE id=?;", new String[]{ String.valueOf(id) });
        rawAntennas.moveToFirst();
        if( !rawAntennas.isAfterLast() ) {
            int colcnt = rawAntennas.getColumnCount();
            if (colcnt >= 22) ex = true;
        }
        rawAntennas.close();
        return ex;
    }

    // Stakeout information:
    public StakeoutInfo findStakeoutForDesignPoint( SelectPointDataSource.DataSourceType type, String name ){
        if( !isDBOpen() ) return null;
        StakeoutInfo info = null;
        Cursor rawStakeout = null;
        try {
            String sql = "SELECT * FROM tab_Stakeouts WHERE designpointname=? AND designpointtype=?;";
            rawStakeout =  _jobdb.rawQuery( sql, new String[]{ String.valueOf(name), String.valueOf(SelectPointDataSource.typeToString(type)) });
            rawStakeout.moveToFirst();
            if( !rawStakeout.isAfterLast() ) info = extractStakeoutInfoFromCursor( rawStakeout );
        } catch (SQLiteException e ) { }
        // Closing runs outside the try so the cursor is released even when the query or extraction
        // threw.
        if( rawStakeout != null ) try { rawStakeout.close(); } catch( SQLiteException ee ){ }
        return info;
    }

    public StakeoutInfo findStakeoutForSurveyPoint( String surveypointname ){
        if( !isDBOpen() ) return null;
        StakeoutInfo info = null;
        Cursor rawStakeout = null;
        try {
            String sql = "SELECT * FROM tab_Stakeouts WHERE surveypointname=?;";
            rawStakeout =  _jobdb.rawQuery( sql, new String[]{ String.valueOf(surveypointname) });
            rawStakeout.moveToFirst();
            if( !rawStakeout.isAfterLast() ) info = extractStakeoutInfoFromCursor( rawStakeout );
        } catch (SQLiteException e ) { }
        if( rawStakeout != null ) try { rawStakeout.close(); } catch( SQLiteException ee ){ }
        return info;
    }

    public String getSurveyPointString( String pointname ){
        SurveyObject so = findSurveyPointsByName( pointname );
        StringBuffer sb = new StringBuffer();

        // Infos go first; addSurveyPointFromString depends on this order.
        sb.append( stringForTableRaw("tab_SurveyInfos", "id=" + so.survey_info_id ) );
        sb.append( stringForTableRaw("tab_SurveyPoints", "name=" + DatabaseUtils.sqlEscapeString(String.valueOf(so.name)) ) );

        return sb.toString();
    }

    /**
     * Writes "table:col=value|...", one line. Only the first matching row is used. Column 0 is
     * never written, so re-inserting gets a fresh row id. "surveyinfo" is left out because
     * addSurveyPointFromString sets it to the newly inserted info row. Null values are omitted.
     * SQLite errors are swallowed and leave just the table prefix.
     */
    public String stringForTableRaw(String table, String whereclause ){
        StringBuffer sb = new StringBuffer();
        sb.append(table).append(":");
        Cursor records = null;
        try {
            String sql = "SELECT * FROM " + table + " WHERE " + whereclause + ";";
            records =  _jobdb.rawQuery(sql, null);
            records.moveToFirst();
            if (!records.isAfterLast() && (records.getColumnCount() > 1)) {
                for (int colidx = 1; colidx < records.getColumnCount(); colidx++) {
                    String col = records.getColumnName(colidx);
                    String value = records.getString(colidx);
                    if ((col != null) && (!col.equals("surveyinfo")) && (value != null) && (!value.equals("null"))) {
                        if (colidx > 1) sb.append("|");
                        sb.append(col).append("=").append(value);
                    }
                }
            }
        } catch (SQLiteException e ) { }
        if( records != null ) try { records.close(); } catch( SQLiteException ee ){ }
        sb.append('\n');
        return sb.toString();
    }

    /**
     * Input is the text built by getSurveyPointString, one "table:col=value|col=value" record per
     * line. Order matters: the tab_SurveyInfos line must come before tab_SurveyPoints so the new
     * info row id can be linked. Lines without ':' are ignored.
     */
    public SurveyObject addSurveyPointFromString( final String pointlines ){
        if( !isDBOpen() ) return null;
        long index_surveypoint = 0;
        long index_surveyinfo = 0;

        String[] lines = pointlines.split("\\n");
        for( String line : lines ){
            int idx = line.indexOf(':');
            if( idx != -1 ) {
                String table = line.substring(0, idx);
                ContentValues cv = valuesFromString(line.substring(idx + 1));

                if( table.equals("tab_SurveyPoints") ) cv.put( "surveyinfo", index_surveyinfo );
                // insert returns the new row id, or -1 on failure; that value is what gets linked
                // and looked up below.
                long index = _jobdb.insert( table, null, cv );

                if( table.equals("tab_SurveyInfos") ) index_surveyinfo = index;
                if( table.equals("tab_SurveyPoints") ) index_surveypoint = index;
            }
        }

        // Only the last tab_SurveyPoints line read is returned. If none was present the lookup
        // uses id 0.
        String sql = "SELECT * FROM tab_SurveyPoints WHERE id=" + index_surveypoint;
        Cursor allSurveyPoints = _jobdb.rawQuery(sql + ";", null);
        allSurveyPoints.moveToFirst();
        SurveyPoint sp = null;
        if( !allSurveyPoints.isAfterLast() ) sp = extractSurveyPointFromCursor(allSurveyPoints);
        allSurveyPoints.close();
        return sp;
    }

    /**
     * Every value is stored as text. Columns the open schema version lacks are dropped so the
     * insert does not fail.
     */
    public ContentValues valuesFromString( final String record ) {
        ContentValues cv = new ContentValues();
        String[] _colls = record.split("\\|");
        for (String _rec : _colls) {
            int idx = _rec.indexOf('=');
            if (idx != -1) {
                String col = _rec.substring(0, idx);
                if ((_db_version < 34) && ( (col.equals("HASQ"))||(col.equals("QCCompass"))||(col.equals("QCInclX"))||(col.equals("QCInclY")) )) continue; // DB < 34 does not contain these columns
                if ((_db_version < 38) && ( (col.equals("RTPK")) )) continue; // DB < 38 does not contain these columns
                String value = _rec.substring(idx + 1);
                cv.put(col, value);
            }
        }
        return cv;
    }

    public void updateLastDescriptions( String description ){
    }

    public class TTableDecl {
        public String name;
        public String sql;
        public int version1, version2;

        public TTableDecl( String name, String sql, int version1, int version2 ){
            this.name = name;
            this.sql = sql;
            this.version1 = version1;
            this.version2 = version2;
        }
    };

}
