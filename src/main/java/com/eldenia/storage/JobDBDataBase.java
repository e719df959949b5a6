/*
 * Reads and writes one job's SQLite database: it creates or opens the file, builds its tables from
 * the column lists in _data_base_scheme, and records every table's version in tab_Versions. The
 * store, update and delete methods turn survey points, trajectories, RTK bases, total-station
 * data, codes, complex objects, media, coordinate-system favorites and key/value settings into
 * ContentValues rows. The load and extract methods rebuild those objects by reading cursor columns
 * by position. _jobdb, the _db_version read at open time and the trajectory being recorded in
 * _lastTrajectory are shared by all methods, and many builders add or drop columns by comparing
 * _db_version with fixed thresholds. createDB or openDB must succeed before any other call does
 * real work, and most changes also append a line to tab_JobHistory through writeJobHistory.
 */
package com.eldenia.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSID;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.MapLayers;
import com.eldenia.utils.map.MapRegion;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One instance serves one JobDB and one database handle at a time. createDB closes any open handle
 * before it opens a new one, while openDB assigns _jobdb directly.
 */
public class JobDBDataBase
{
    /**
     * Describes one table of the scheme. name becomes the table name, sql is the column list
     * placed between the parentheses of CREATE TABLE, and the two numbers are the version pair
     * written to tab_Versions when the table is created.
     */
    public class TTableDecl
    {
        public String name;
        public String sql;
        /**
         * version1 is the major and version2 the minor part. getTableVersion combines them as
         * major*100+minor, so the pair (2,0) reads back as 200 and (1,1) as 101.
         */
        public int version1;
        public int version2;
        public TTableDecl(String name_, String sql_, int version1_, int version2_)
        {
            name = name_;
            sql = sql_;
            version1 = version1_;
            version2 = version2_;
        }
    }


    /**
     * A single formatter shared by every instance. getTrajectoryDateTimeFormater creates it
     * lazily, but valuesForComplexObject reads this field directly, so that path relies on the
     * getter having run first.
     */
    public static SimpleDateFormat g_dateFormater;

    /**
     * null while no job is loaded. isDBOpen also checks isOpen(), so a handle closed elsewhere
     * counts as closed too.
     */
    public SQLiteDatabase _jobdb = null;
    /**
     * Stays -1 until createDB or openDB sets it. openDB loads the file's own value from the
     * "DataBase" row of tab_Versions as major*100+minor. The value builders and readers compare
     * against it to decide which columns exist; for example, hasBLHCoordinates is only written
     * from 37 on and RTPK from 38 on.
     */
    public int _db_version = -1;


    ///////////////////Scheme

    //Special
    public final String tabVersions;

    /**
     * Plain key/value store. Because key is the primary key, setSettingToDB's CONFLICT_REPLACE
     * leaves exactly one row per key.
     */
    public final String tabSettings;

 		public final String tabControlPoints;
    /**
     * The column positions matter: extractSurveyPointFromCursor reads this table by index, and
     * newer columns sit at the end so the cursor's column count tells which layout a file has. The
     * same list also defines tab_VBRTKSurveyPoints and tab_IntermediatePoints.
     */
    public final String tabSurveyPoints;
    public final String tabDesignPoints;
    public final String tabPointsToSurvey;

    public final String tabTrajectories;
    /**
     * Each epoch row points back to its trajectory through trajectoryid, which holds the id of a
     * tab_Trajectories row. deleteSurveyTrajectoryInDataBase and getTrajectoryEpochs both select
     * on that column.
     */
    public final String tabTrajectoryEpochs;

    public final String tabBackgroundMapPoints;
    public final String tabBackgroundLayers;
    public final String tabBackgroundImages;

    public final String tabCodes;
    public final String tabFeatures;
    public final String tabDomains;
    public final String tabValueLists;
    public final String tabFeatureValues;

    public final String tabCodeGroups;

    public final String tabCoordinateSystemFavorites;

    public final String tabLocalizations;
    public final String tabIdenticalPoints;
    public final String tabDatums;
    public final String tabTransformationLists;
    public final String tabPointLists;
    public final String tabSelections;

    /**
     * This list also defines tab_VBRTKRTKBases, where vbrtkBaseToDataBase keeps a copy of a base
     * row before moving the base.
     */
    public final String tabRTKBases;
    /**
     * One row per stored epoch or point. Survey points, trajectory epochs, trajectories and RTK
     * bases refer to their row through a surveyinfo or SurveyInfo column holding its id.
     */
    public final String tabSurveyInfos;

    public final String tabRawDatas;

    public final String tabStakeouts;
    public final String tabAntennas;


    public final String tabJobHistory;

    /**
     * getRepresentation reads this table by position: linewidth is column 8 and linecolor_r, _g,
     * _b are columns 9 to 11. Inserting a column before them shifts those reads.
     */
    public final String tabRepresentations;
    public final String tabComplexObjects;
    /**
     * Parts of one complex object share complex_object_id and are ordered by order_number.
     * complex_object_part_id, the primary key, is the last column, which is why the vertex loader
     * only reads it when at least ten columns exist.
     */
    public final String tabComplexObjectParts;

    public final String tabIsolinePoints;

    public final String tabRoadsEx;
    public final String tabRoadStartPointsEx;
    public final String tabRoadHAlignLinesEx;
    public final String tabRoadHAlignArcsEx;
    public final String tabRoadHAlignSpiralsEx;
    public final String tabRoadVAlignGradesEx;
    public final String tabRoadVAlignParabolsEx;
    public final String tabRoadXSections;
    public final String tabRoadXSectionTemplates;
    public final String tabRoadXSectionSegments;

    public final String tabMediaFiles;

    public final String tabTotalStationPoints;
    public final String tabTotalStationStations;
    public final String tabTotalStationMeasurements;

    public final String tabCoordinatesCWS;

    public final String tabGNSSReceivers;
    public final String tabCorrectionSources;
    public final String tabSurveySettings;
    public final String tabCoGos;
    public final String tabIntermediatePoints;
    public final String tabRTCM3CSes;

    // Table declarations that make up the job database scheme
    public final TTableDecl[] _data_base_scheme;

    //////////////////////Current job curs
    public final String CUR_JOB_NAME;
    public final String CUR_JOB_SURVEYOR;
    public final String CUR_JOB_ORGANIZATION;
    public final String CUR_JOB_COMMENT;

    public final String CUR_CATALOG_KEY;
    public final String CUR_CS_KEY;
    public final String CUR_CS_XML_KEY;

    //HSC
    public final String CUR_VS_KEY;

    public final String CUR_GEOID_KEY;

    public final String CUR_MEASURE_UNIT_KEY;
    public final String CUR_MEASURE_UNIT_FEET_FORMAT_KEY;
    public final String CUR_MEASURE_UNIT_LATLON_FORMAT_KEY;

    public final String CUR_COORDINATE_ORDER_KEY;
    public final String CUR_INVERTED_LOCAL_AXIS_KEY;

    public final String CUR_COORDINATE_TYPE_KEY;



    public final String CUR_CODE_LIBRARY_KEY;
    public final String CUR_CODE_NAME_KEY;

    public final String CUR_USERCS_NAME_KEY;

    public final String CUR_BASE_REFERENCE_FRAME;


    public final String SHOULD_WRITE_TEXT_FILES;
    public final String JOB_SHOULD_SHOW_ANTENNA_VERTICAL_OFFSETS;

    public final String CONTROLLER_SN;

    public final String CONTROLLER_MANUFACTURER;
    public final String CONTROLLER_PRODUCT;
    public final String CONTROLLER_BRAND;
    public final String CONTROLLER_DEVICE;
    public final String CONTROLLER_DEVICEID;
    public final String CONTROLLER_DEVICESN;
    public final String CONTROLLER_MODEL;
    public final String CONTROLLER_DEVICEREADABLEID;
    public final String CONTROLLER_VERSION;
    public final String CONTROLLER_VERSIONID;

    public final String SHOULD_WRITE_SURVEY_DEBUG;

    public final String SHOULD_KEEP_DESCRIPTION_AFTER_SURVEY;


    //////////////////////////Переменные

    public SurveyTrajectory _lastTrajectory;
    /**
     * The owning job. The load paths call it to turn stored base GUIDs and stakeout names into
     * objects, and correctName and storeCodeToDataBase use it to generate names and numbers.
     * createDB and openDB accept null and then use JMT version 0.
     */
    public JobDB _job;

    /**
     * Only fills the final schema strings and setting keys and remembers the job; no database is
     * opened here.
     */
    public JobDBDataBase(JobDB __job)
    {
        // Besides one row per created table, tab_Versions also holds the pseudo entries
        // "DataBase", "JMT", "Android", "LastOpenDataBase" and "LastOpenJMT", which record
        // versions rather than tables.
        tabVersions                 = "id INTEGER PRIMARY KEY NOT NULL,tablename TEXT,version INTEGER,subversion INTEGER";
        tabSettings                 = "key TEXT PRIMARY KEY NOT NULL,value TEXT";
        tabControlPoints            = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,catalog TEXT,coordinatesystem TEXT,heightsystem TEXT,n REAL,e REAL,h REAL,qualitytype INTEGER,sigmah REAL,sigmav REAL,userdefined INTEGER,code TEXT,speccode TEXT,representation INTEGER,Deleted INTEGER DEFAULT 0,datetime TEXT";
        // Forty columns in this order; hasBLHCoordinates is column 39 and geoidUndulation column
        // 38. extractSurveyPointFromCursor depends on each index listed here.
        tabSurveyPoints             = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,code TEXT,dataset INTEGER,coordinatesystem TEXT,lat REAL,lon REAL,hgt REAL,rawdata INTEGER,baseLat REAL,baseLon REAL,baseAlt REAL,surveyinfo INTEGER,cwscoordinatesystem TEXT,cwsn TEXT,cwse TEXT,cwsh TEXT,deleted INTEGER DEFAULT 0,surveySettings INTEGER,correctionSource INTEGER,gnssReceiver INTEGER,hasOrigCoordinates INTEGER,latOrigin REAL,lonOrigin REAL,hgtOrigin REAL,hasNEHCoordinates INTEGER,nOrigin REAL,eOrigin REAL,hOrigin REAL,refFrame TEXT,rtcm3CS TEXT,hybridRTKFilename TEXT,hybridRTKStatus INTEGER,hasCoordinates2 INTEGER,lat2 REAL,lon2 REAL,hgt2 REAL,geoidUndulation REAL,hasBLHCoordinates INTEGER";
        tabDesignPoints             = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,code TEXT,dataset INTEGER,coordinatesystem TEXT,n REAL,e REAL,h REAL,wgscoordinatesystem TEXT,lat REAL,lon REAL,alt REAL,cwscoordinatesystem TEXT,cwsn TEXT,cwse TEXT,cwsh TEXT,deleted INTEGER DEFAULT 0,datetime TEXT";
        tabPointsToSurvey           = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,code TEXT,dataset INTEGER,coordinatesystem TEXT,heightsystem TEXT,coordinatetype INTEGER,n REAL,e REAL,h REAL,qualitytype INTEGER,sigmah REAL,sigmav REAL,speccode TEXT,representation INTEGER";
        tabTrajectories             = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,code TEXT,dataset INTEGER,rawdata INTEGER,surveyinfo INTEGER,baseLat REAL,baseLon REAL,baseAlt REAL,antennaID TEXT,antennaHeight REAL,antennaHeightType INTEGER,begintime TEXT,endtime TEXT,deleted INTEGER DEFAULT 0,surveySettings INTEGER,correctionSource INTEGER,gnssReceiver INTEGER,AntennaVerticalOffset REAL";
        // Column 13 is surveyinfo, columns 15 to 23 hold the BLH, origin and NEH flags and values,
        // and refFrame is the last column. extractTrajectoryEpochFromCursor reads them by these
        // positions.
        tabTrajectoryEpochs         = "id INTEGER PRIMARY KEY NOT NULL,trajectoryid INTEGER NOT NULL,trajectoryname TEXT,dataset INTEGER,coordinatesystem TEXT,lat REAL,lon REAL,hgt REAL,cwscoordinatesystem TEXT,cwsn TEXT,cwse TEXT,cwsh TEXT,rawdata INTEGER,surveyinfo INTEGER,deleted INTEGER DEFAULT 0,hasBLHCoordinates INTEGER,hasOrigCoordinates INTEGER,latOrigin REAL,lonOrigin REAL,hgtOrigin REAL,hasNEHCoordinates INTEGER,nOrigin REAL,eOrigin REAL,hOrigin REAL,refFrame TEXT";
        tabBackgroundMapPoints      = "id INTEGER PRIMARY KEY NOT NULL,type INTEGER,name TEXT,description TEXT,coordinatesystem TEXT,heightsystem TEXT,coordinatetype INTEGER,n REAL,e REAL,h REAL,layer INTEGER,code TEXT,speccode TEXT,representation INTEGER";
        tabBackgroundLayers         = "id INTEGER PRIMARY KEY NOT NULL,description TEXT,representation INTEGER";
        tabBackgroundImages         = "id INTEGER PRIMARY KEY NOT NULL,imagefilename TEXT NOT NULL,localfilename TEXT NOT NULL";
        // The code name is the primary key, so the code rows are looked up and deleted by name.
        // lastusetime holds milliseconds since the epoch, written as a string by
        // storeCodeToDataBase.
        tabCodes                    = "name TEXT PRIMARY KEY NOT NULL,description TEXT,representation INTEGER,usecount INTEGER,lastusetime INTEGER,codegroup TEXT,codenumber INTEGER,polyline INTEGER,polyline3D INTEGER,layer TEXT";
        tabFeatures                 = "id INTEGER PRIMARY KEY NOT NULL,code TEXT NOT NULL,featurename TEXT NOT NULL,domain INTEGER";
        tabDomains                  = "id INTEGER PRIMARY KEY NOT NULL,type INTEGER,defvalue TEXT,maxlength INTEGER,minvalue NUMBER,maxvalue NUMBER";
        tabValueLists               = "id INTEGER PRIMARY KEY NOT NULL,domain INTEGER,value TEXT";
        // This table has no primary key: id holds the dbid of the point the values belong to, and
        // one point may own many rows.
        tabFeatureValues            = "id INTEGER NOT NULL,type INTEGER NOT NULL,code TEXT NOT NULL,feature TEXT NOT NULL,value TEXT";
        tabCodeGroups               = "codegroup TEXT,description TEXT,parent TEXT";
        // CSGUID is the primary key, so storeCoordinateSystemFavorite's CONFLICT_REPLACE
        // overwrites an earlier entry for the same coordinate system.
        tabCoordinateSystemFavorites            = "CSGUID TEXT PRIMARY KEY NOT NULL,CoordinateSystemID text NOT NULL,CoordinateSystemZN text NOT NULL,VerticalSystemID text NOT NULL,VerticalSystemZN text NOT NULL,CompoundName text NOT NULL,CoordinateSystemType text NOT NULL,XmlScript text NOT NULL,Selected INTEGER NOT NULL,Deleted INTEGER DEFAULT 0";
        tabLocalizations            = "id INTEGER PRIMARY KEY NOT NULL,active INTEGER,cs1 TEXT NOT NULL,vs1 TEXT,cs2 TEXT NOT NULL,vs2 TEXT,iplist INTEGER,dn REAL,de REAL,angle REAL,scale REAL,h0 REAL,hx REAL,hy REAL,centerposition INTEGER,lat0 REAL,lon0 REAL,hgt0 REAL,n0 REAL,e0 REAL,u0 REAL,use_shift INTEGER,use_scale INTEGER,use_rotation INTEGER,loc_method INTEGER,loc_csid TEXT,loc_cspath TEXT,loc_xml TEXT,loc_usercs_name TEXT";
        tabIdenticalPoints          = "id INTEGER PRIMARY KEY NOT NULL,localizationid INTEGER,controlpointid INTEGER,surveypointid INTEGER,useh INTEGER,usev INTEGER,b REAL,l REAL,h REAL,n REAL,e REAL,u REAL,resx REAL,resy REAL,resu REAL";
        tabDatums                   = "id TEXT PRIMARY KEY NOT NULL,cs1 TEXT NOT NULL,vs1 TEXT,cs2 TEXT NOT NULL,vs2 TEXT,descriptivename TEXT,nmeaname TEXT,region TEXT,a REAL,f REAL,dx REAL,dy REAL,dz REAL,rx REAL,ry REAL,rz REAL,scale REAL";
        tabTransformationLists      = "id INTEGER PRIMARY KEY NOT NULL,cs1 TEXT NOT NULL,vs1 TEXT,cs2 TEXT NOT NULL,vs2 TEXT,xml TEXT NOT NULL,selected TEXT";
        tabPointLists               = "id INTEGER PRIMARY KEY NOT NULL,cs TEXT NOT NULL,vs TEXT";
        tabSelections               = "selectionid INTEGER NOT NULL,tableid INTEGER NOT NULL,pointid INTEGER NOT NULL,flag INTEGER,representation INTEGER";
        // extractRTKBaseFromCursor reads this list by index: columns 1 to 3 are the GUID, 24 is
        // SurveyInfo, 25 is deleted, 26 to 28 are the settings, correction and receiver ids, and
        // 29 is AntennaVerticalOffset.
        tabRTKBases                 = "id INTEGER PRIMARY KEY NOT NULL,BaseGUID_Latitude REAL,BaseGUID_Longitude REAL,BaseGUID_Altitude REAL,Name TEXT,BaseId INTEGER,HasPosition INTEGER,PositionType TEXT,PositionLatitude REAL,PositionLongitude REAL,PositionAltitude REAL,PositionCS TEXT,PositionCWSN TEXT,PositionCWSE TEXT,PositionCWSH TEXT,PositionCWSCS TEXT,Datum TEXT,AntennaHeight REAL,AntennaHeightType INTEGER,AntennaID TEXT,AntennaSerial TEXT,AntennaOffsetNorth REAL,AntennaOffsetEast REAL,JpsFileName TEXT,SurveyInfo INTEGER,deleted INTEGER DEFAULT 0,surveySettings INTEGER,correctionSource INTEGER,gnssReceiver INTEGER,AntennaVerticalOffset REAL,datetime TEXT";
        // Read back by column name through ContentValues rather than by position, so the order of
        // these columns can change without breaking loadSurveyInfoFromDataBase.
        tabSurveyInfos              = "id INTEGER PRIMARY KEY NOT NULL,SolutionType INTEGER,ngps INTEGER,nglo INTEGER,ngal INTEGER,"
                                          + "nbdu INTEGER,nqzss INTEGER,nsbas INTEGER,rms_h  REAL,rms_v  REAL,HASCovMatrix INTEGER,"
                                          + "C_XX  REAL,C_XY  REAL,C_XZ  REAL,C_XT  REAL,C_YY  REAL,C_YZ  REAL,C_YT  REAL,C_ZZ  REAL,"
                                          + "C_ZT  REAL,C_TT  REAL,HASQ INTEGER,Q00 REAL,Q01 REAL,Q02 REAL,Q12 REAL,Velocity_Lat REAL,"
                                          + "Velocity_Lon REAL,Velocity_H REAL,PDOP REAL,TDOP REAL,GDOP REAL,VDOP REAL,HDOP REAL,"
                                          + "AntennaModel TEXT,AntennaHeight REAL,AntennaHeightType INTEGER,AntennaOffsetN REAL,"
                                          + "AntennaOffsetE REAL,AntennaOffsetH REAL,AntennaVerticalOffset REAL,gpsweek INTEGER,gpsseconds INTEGER,"
                                          + "Date_Year  INTEGER,Date_Month  INTEGER,Date_Day  INTEGER,Time  INTEGER,TimeStart TEXT,"
                                          + "TimeEnd  TEXT,epochcounted INTEGER,rtkengines INTEGER,deleted INTEGER DEFAULT 0,"
                                          + "epoch_total INTEGER,epoch_accepted INTEGER,epoch_rejected INTEGER,HASQC INTEGER,QCCompass REAL,"
                                          + "QCInclX REAL,QCInclY REAL,RTPK TEXT";
        tabRawDatas                 = "id INTEGER PRIMARY KEY NOT NULL,data BLOB";
        // The point type and name columns are NOT NULL. An insert that lacks either the survey or
        // the design pair therefore fails, and SQLiteDatabase.insert reports that by returning -1.
        tabStakeouts                = "id INTEGER PRIMARY KEY NOT NULL,surveypointtype TEXT NOT NULL,surveypointname TEXT NOT NULL,designpointtype TEXT NOT NULL,designpointname TEXT NOT NULL,rb REAL,rl REAL,rh REAL,condition  INTEGER,deleted INTEGER DEFAULT 0,datetime TEXT";
        // extractAntennaFromCursor requires all 22 columns and reads radius at 13, verticalOffset
        // at 15 and the six offsets at 16 to 21.
        tabAntennas                 = "id TEXT PRIMARY KEY NOT NULL,name TEXT NOT NULL,shortname TEXT,manufacturer TEXT,description TEXT,cmrid INTEGER,picturevertical TEXT,pictureslant TEXT,userdefined INTEGER,internal INTEGER,l2support INTEGER,beaconsupport INTEGER,omnistarsupport INTEGER,radius REAL,mph REAL,"
                                            +"verticalOffset,de REAL,dn REAL,dh REAL,deL2 REAL,dnL2 REAL,dhL2 REAL";
        tabJobHistory               = "id INTEGER PRIMARY KEY NOT NULL,priority INTEGER NOT NULL,time TEXT NOT NULL,text TEXT NOT NULL";
        // Colours are stored as separate 0–255 channel columns; valuesForRepresentation splits the
        // packed Android colour int into them.
        tabRepresentations          = "id INTEGER PRIMARY KEY NOT NULL,visible INTEGER,sign TEXT,signcolor_r INTEGER,signcolor_g INTEGER,signcolor_b INTEGER,signcolor_a INTEGER,signsize INTEGER,linewidth REAL,linecolor_r INTEGER,linecolor_g INTEGER,linecolor_b INTEGER,linecolor_a INTEGER,font TEXT,fontsize INTEGER,fontcolor_r INTEGER,fontcolor_g INTEGER,fontcolor_b INTEGER,fontcolor_a INTEGER,titletype INTEGER,titletype2 INTEGER";
        tabComplexObjects           = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,type INTEGER NOT NULL,comment TEXT,code TEXT,speccode TEXT,surveyinfo INTEGER,representation INTEGER,parameter NUMBER,creationdatetime TEXT,modifydatetime TEXT";
        // The order here sets the cursor positions used by
        // loadComplexObjectVerticesForComplexObject: coordinatesystem is column 5, n, e and h are
        // 6 to 8, and the part id is 9.
        tabComplexObjectParts       = "complex_object_id INTEGER NOT NULL,part_type INTEGER,part_id INTEGER,order_number INTEGER,flag INTEGER,coordinatesystem TEXT,n REAL,e REAL,h REAL,complex_object_part_id INTEGER PRIMARY KEY NOT NULL";
        tabIsolinePoints            = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,coordinatesystem TEXT,heightsystem TEXT,n REAL,e REAL,h REAL,speccode TEXT,representation INTEGER";
        tabRoadsEx                  = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,startpointid INTEGER";
        tabRoadStartPointsEx        = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,csid TEXT,vsid TEXT,n REAL,e REAL,h REAL";
        tabRoadHAlignLinesEx        = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,ordernum INTEGER,length REAL,azimuth REAL,comment TEXT";
        tabRoadHAlignArcsEx         = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,ordernum INTEGER,length_type INTEGER,length_param REAL,radius_type INTEGER,radius_param REAL,azimuth REAL,turn INTEGER,comment TEXT";
        tabRoadHAlignSpiralsEx      = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,ordernum INTEGER,length_type INTEGER,length_param REAL,radius_type INTEGER,radius_param REAL,azimuth REAL,turn INTEGER,direction INTEGER,comment TEXT";
        tabRoadVAlignGradesEx       = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,ordernum INTEGER,length REAL,grade REAL,comment TEXT";
        tabRoadVAlignParabolsEx     = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,ordernum INTEGER,length REAL,gradebegin REAL,gradeend REAL,comment TEXT";
        tabRoadXSections            = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,ordernum INTEGER,station REAL,lefttemplate INTEGER,righttemplate INTEGER,comment TEXT";
        tabRoadXSectionTemplates    = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,ordernum INTEGER,cut REAL,fill REAL,name TEXT,comment TEXT";
        tabRoadXSectionSegments     = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,xsectiontemplateid INTEGER NOT NULL,ordernum INTEGER,horizontal REAL,vertical REAL,name TEXT,comment TEXT";
        tabMediaFiles               = "id INTEGER PRIMARY KEY NOT NULL,pntid INTEGER NOT NULL,pnttype INTEGER NOT NULL,filename TEXT,filetype INTEGER,flag INTEGER";
        // TS point rows put measurement_id at 17, the settings, correction source and instrument
        // ids at 18 to 20, and time at 22. extractTSPointFromCursor depends on these positions.
        tabTotalStationPoints       = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,code TEXT,dataset INTEGER,coordinatesystem TEXT,n REAL,e REAL,h REAL,wgscoordinatesystem TEXT,lat REAL,lon REAL,alt REAL,cwscoordinatesystem TEXT,cwsn REAL,cwse REAL,cwsh REAL,measurement_id INTEGER,surveySettings INTEGER,correctionSource INTEGER,instrument INTEGER,deleted INTEGER DEFAULT 0,time TEXT";
        // Same layout as the TS point list plus instrument_height as column 23, which
        // extractTSStationFromCursor only reads when more than 24 columns are present.
        tabTotalStationStations     = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,code TEXT,dataset INTEGER,coordinatesystem TEXT,n REAL,e REAL,h REAL,wgscoordinatesystem TEXT,lat REAL,lon REAL,alt REAL,cwscoordinatesystem TEXT,cwsn REAL,cwse REAL,cwsh REAL,measurement_id INTEGER,surveySettings INTEGER,correctionSource INTEGER,instrument INTEGER,deleted INTEGER DEFAULT 0,time TEXT,instrument_height REAL";
        tabTotalStationMeasurements = "id INTEGER PRIMARY KEY NOT NULL,fromStation String,toPoint String,HA  REAL,VA  REAL,D   REAL,Dtype INTEGER,rms_h  REAL,rms_v  REAL,mark TEXT,mark_height REAL,mark_height_offset REAL,instrument_height REAL,starttime TEXT,endtime TEXT,Krefl REAL,Temp REAL,condition  INTEGER,circle  INTEGER,epoch_total INTEGER,epoch_accepted INTEGER,epoch_rejected INTEGERdeleted INTEGER DEFAULT 0,hasHAVAD INTEGER";
        tabCoordinatesCWS           = "id INTEGER PRIMARY KEY NOT NULL,pointid INTEGER,pointtype INTEGER,n REAL,e REAL,h REAL,csid TEXTvsid TEXT";
        // The table is created as tab_GNSSReceivers but queried as tab_GnssReceivers. SQLite table
        // names are case-insensitive for ASCII, so both spellings reach the same table.
        tabGNSSReceivers            = "id INTEGER PRIMARY KEY NOT NULL,isRover INTEGER,receiverid TEXT NOT NULL,receiversn TEXT,model TEXT,board TEXT,firmware TEXT,antenna TEXT,BTAddress TEXT,IPAddress TEXT,NetworkPort TEXT";
        tabCorrectionSources        = "id INTEGER PRIMARY KEY NOT NULL,correctionSource TEXT";
        tabSurveySettings           = "id INTEGER PRIMARY KEY NOT NULL,surveySettings TEXT";
        // pointid is declared INTEGER but storeCoGoToDataBase writes it as text. SQLite's column
        // affinity turns numeric text back into an integer on insert.
        tabCoGos                    = "id INTEGER PRIMARY KEY NOT NULL,task TEXT,pointtype TEXT NOT NULL,pointid   INTEGER NOT NULL,pointname TEXT NOT NULL,time TEXT,cogoParamStr TEXT";
        tabIntermediatePoints       = "id INTEGER PRIMARY KEY NOT NULL,name TEXT,comment TEXT,code TEXT,dataset INTEGER,coordinatesystem TEXT,hasBLHCoordinates INTEGER,lat REAL,lon REAL,hgt REAL,rawdata INTEGER,baseLat REAL,baseLon REAL,baseAlt REAL,surveyinfo INTEGER,cwscoordinatesystem TEXT,cwsn TEXT,cwse TEXT,cwsh TEXT,deleted INTEGER DEFAULT 0,surveySettings INTEGER,correctionSource INTEGER,gnssReceiver INTEGER,hasOrigCoordinates INTEGER,latOrigin REAL,lonOrigin REAL,hgtOrigin REAL,hasNEHCoordinates INTEGER,nOrigin REAL,eOrigin REAL,hOrigin REAL,hybridRTKFilename TEXT,hybridRTKStatus INTEGER";

        tabRTCM3CSes                = "id INTEGER PRIMARY KEY NOT NULL,surveypointid INTEGER,surveypointname INTEGER,refframe TEXT,rtcm3cs TEXT,rtcm3info TEXT";

        // tab_Versions is listed first on purpose: createDBTable records each new table's version
        // in tab_Versions, so that table must exist before any other is created.
        // checkOrCreateTables walks the same array to add tables a newer scheme introduced.
        _data_base_scheme           = new TTableDecl[]
        {
                new TTableDecl("tab_Versions",                  tabVersions,                    1,0),
                new TTableDecl("tab_Settings",                  tabSettings,                    1,0),
                new TTableDecl("tab_SurveyPoints",              tabSurveyPoints,                1,0),
                new TTableDecl("tab_DesignPoints",              tabDesignPoints,                1,0),
                new TTableDecl("tab_Trajectories",              tabTrajectories,                1,0),
                new TTableDecl("tab_TrajectoryEpochs",          tabTrajectoryEpochs,            1,0),
                new TTableDecl("tab_Codes",                     tabCodes,                       1,0),
                new TTableDecl("tab_Features",                  tabFeatures,                    2,0),
                new TTableDecl("tab_Domains",                   tabDomains,                     2,0),
                new TTableDecl("tab_ValueLists",                tabValueLists,                  1,0),
                new TTableDecl("tab_FeatureValues",             tabFeatureValues,               1,0),
                new TTableDecl("tab_CodeGroups",                tabCodeGroups,                  1,0),
                new TTableDecl("tab_CoordinateSystemFavorites", tabCoordinateSystemFavorites,   1,0),
                new TTableDecl("tab_RTKBases",                  tabRTKBases,                    1,1),
                new TTableDecl("tab_SurveyInfos",               tabSurveyInfos,                 1,0),
                new TTableDecl("tab_Stakeouts",                 tabStakeouts,                   1,0),
                new TTableDecl("tab_Antennas",                  tabAntennas,                    1,0),
                new TTableDecl("tab_JobHistory",                tabJobHistory,                  1,0),
                new TTableDecl("tab_Representations",           tabRepresentations,             2,0),
                new TTableDecl("tab_ComplexObjectParts",        tabComplexObjectParts,          2,0),
                new TTableDecl("tab_ComplexObjects",            tabComplexObjects,              1,0),
                new TTableDecl("tab_MediaFiles",                tabMediaFiles,                  1,0),
                new TTableDecl("tab_TotalStationPoints",        tabTotalStationPoints,          1,0),
                new TTableDecl("tab_TotalStationStations",      tabTotalStationStations,        1,0),
                new TTableDecl("tab_TotalStationMeasurements",  tabTotalStationMeasurements,    1,0),
                new TTableDecl("tab_VBRTKRTKBases",             tabRTKBases,                    1,0),
                new TTableDecl("tab_VBRTKSurveyPoints",         tabSurveyPoints,                1,0),
                new TTableDecl("tab_GNSSReceivers",             tabGNSSReceivers,               1,0),
                new TTableDecl("tab_CorrectionSources",         tabCorrectionSources,           1,0),
                new TTableDecl("tab_SurveySettings",            tabSurveySettings,              1,0),
                new TTableDecl("tab_CoGos",						tabCoGos,						1,0),
                // intermediate points are created with the survey point columns
                new TTableDecl("tab_IntermediatePoints",        tabSurveyPoints,                1,0),
                new TTableDecl("tab_RTCM3CSes",					tabRTCM3CSes,					1,0),
        };
        
        // These key fields hold the same strings that the methods below write as literals. The
        // methods do not read the fields, so changing a value here alone does not change the key a
        // method stores under.
        CUR_JOB_NAME          = "JobName";
        CUR_JOB_SURVEYOR      = "JobSurveyor";
        CUR_JOB_ORGANIZATION  = "JobOrganization";
        CUR_JOB_COMMENT       = "JobComment";
        CUR_CATALOG_KEY       = "Catalog";
        CUR_CS_KEY            = "CS_CWS";
        CUR_CS_XML_KEY        = "CS_CWS_XML";
        CUR_VS_KEY            = "CS_CVS";
        CUR_GEOID_KEY         = "CS_GEOID";
        CUR_MEASURE_UNIT_KEY  = "CS_MEASURE_UNITS";
        CUR_MEASURE_UNIT_FEET_FORMAT_KEY = "CS_MEASURE_UNITS_FEET_FORMAT";
        CUR_MEASURE_UNIT_LATLON_FORMAT_KEY = "CS_MEASURE_UNITS_LATLON_FORMAT";
        CUR_COORDINATE_ORDER_KEY ="CS_COORDINATE_ORDER";
        CUR_INVERTED_LOCAL_AXIS_KEY ="CS_INVERTED_LOCAL_AXIS";
        CUR_COORDINATE_TYPE_KEY ="CS_COORDINATE_TYPE";
        CUR_CODE_LIBRARY_KEY  = "CodeLibrary";
        CUR_CODE_NAME_KEY     = "CurCode";
        CUR_USERCS_NAME_KEY   = "CS_USERCS_NAME"; // user defined name for UserCoordinateSystem
        CUR_BASE_REFERENCE_FRAME = "BASE_REFERENCE_FRAME";        
        SHOULD_WRITE_TEXT_FILES = "JOB_SHOULD_WRITE_TO_TEXT_FILES";
        JOB_SHOULD_SHOW_ANTENNA_VERTICAL_OFFSETS = "JOB_SHOULD_SHOW_ANTENNA_VERTICAL_OFFSETS";
        CONTROLLER_SN = "EquipmentInfo_ControllerSN";
        CONTROLLER_MANUFACTURER = "EquipmentInfo_ControllerManufacturer";
        CONTROLLER_PRODUCT      = "EquipmentInfo_ControllerProduct";
        CONTROLLER_BRAND        = "EquipmentInfo_ControllerBrand";
        CONTROLLER_DEVICE       = "EquipmentInfo_ControllerDevice";
        CONTROLLER_DEVICEID     = "EquipmentInfo_ControllerDeviceId";
        CONTROLLER_DEVICESN     = "EquipmentInfo_ControllerDeviceSn";
        CONTROLLER_MODEL        = "EquipmentInfo_ControllerModel";
        CONTROLLER_DEVICEREADABLEID="EquipmentInfo_ControllerDeviceReadableId";
        CONTROLLER_VERSION      = "EquipmentInfo_ControllerVersion";
        CONTROLLER_VERSIONID    = "EquipmentInfo_ControllerVersionId";
        SHOULD_WRITE_SURVEY_DEBUG = "SHOULD_WRITE_SURVEY_DEBUG";
        SHOULD_KEEP_DESCRIPTION_AFTER_SURVEY = "SHOULD_KEEP_DESCRIPTION_AFTER_SURVEY";        
        // null means no trajectory is being recorded. storeTrajectoryStartToDataBase sets it and
        // storeTrajectoryEndToDataBase clears it again.
        _lastTrajectory     = null;
        
        this._job           = __job;
    }

	
	/**
	 * Creates a new empty job database
	 */
	public boolean createDB(File db_path)
	{ 
		// Closing first also writes "DataBase was closed" into the previous job's history before
		// that handle is released.
		closeDB();		
	 	try{
	 		// openOrCreateDatabase creates the file when it does not exist. Any exception it
	 		// throws lands in the catch below, which reports failure.
	 		_jobdb	= SQLiteDatabase.openOrCreateDatabase(db_path, null);
	 		if(_jobdb == null) {
	 			return false;
	 		}		 			 		
	 		else
	 		{
	 			// Selects SQLite's rollback-journal mode DELETE, in which the journal file is
	 			// removed after each transaction and no -wal side file is kept.
	 			String pragma = "PRAGMA journal_mode=DELETE";
	 			_jobdb.rawQuery (pragma, null);
	 		}
	 	}catch (Exception e) {	 	
	 		e.printStackTrace();
			return false;
		}	
		// Every table is created inside one transaction. A createDBTable that returns false is
		// logged and the loop carries on, but an exception rolls back the whole scheme and the
		// method returns false.
		boolean isAllTablesCreated = true; 
		_jobdb.beginTransaction();
		try
		{	
			// The array order matters because tab_Versions, the first entry, must exist before the
			// later entries can record their versions.
			for(TTableDecl t: _data_base_scheme)
			{
				boolean is_created = createDBTable(t.name, t.sql, t.version1, t.version2);
				if(!is_created) 
					Log.e("JMT", "CJobDBDataBase::createDBTable: Can't create table "+t.name);
				isAllTablesCreated = isAllTablesCreated && is_created;
			}
			_jobdb.setTransactionSuccessful();
		}catch (Exception e) {			
			isAllTablesCreated = false;
		}finally {			
			_jobdb.endTransaction();            
		}
		// Nothing else is written when a table could not be made, so a half-built file carries no
		// "DataBase" version row.
		if(!isAllTablesCreated) return false;
		// 39 is the schema version this code writes.
		_db_version = 39;				
		// Values below 100 go entirely into the minor part: 39 is stored as ("DataBase", 0, 39),
		// and getTableVersion later rebuilds 0*100+39 = 39.
		long rowid = setVersionForTable("DataBase", _db_version < 100 ? 0 : _db_version/100, _db_version%100);			
		// The JMT version is split into hundreds and remainder, so 512 becomes ("JMT", 5, 12).
		// Without a job, 0 is stored as (0, 0).
		int jmt_ver = 0;
		if(_job != null) jmt_ver = _job.getJMTVersion();
		setVersionForTable("JMT", jmt_ver / 100, jmt_ver %100);
		// SDK_INT is the fallback that is kept whenever the release string below cannot be parsed.
		double android_ver = Build.VERSION.SDK_INT;		
		String  str_android_ver = android.os.Build.VERSION.RELEASE;
		// Replace every character that is not a digit or a dot so the release string can be parsed
		for(int i=0; i< str_android_ver.length(); i++){
			char ch = str_android_ver.charAt(i);
			// Each rejected character is replaced by '0' rather than removed, so character
			// positions stay the same.
			if(!((ch >= '0' && ch <= '9') || ch == '.')) str_android_ver = str_android_ver.substring(0,i) + "0" + str_android_ver.substring(i+1);
		}		
		try
		{			
			// "11" parses to 11.0 and "4.4" to 4.4. A value such as "8.1.0" has two dots, so
			// parseDouble throws, the catch ignores it and SDK_INT stays.
			android_ver = Double.parseDouble(str_android_ver.trim().replace(',','.'));			
		}catch(NumberFormatException nfe2){
		}
		// The whole part becomes the major version and the first two decimals the minor: 4.4 gives
		// (4, 40) and 11.0 gives (11, 0).
		setVersionForTable("Android", (int)android_ver, (int)((android_ver - (int)android_ver) * 100.0));				
		// The job name is the file name with the job extension removed, so a file "Site1" plus the
		// extension stores "Site1".
		setSettingToDB("JobName", db_path.getName().replace(JobEnumerator.getJobDBExtension(), ""));
		writeJobHistory(1, "DataBase has created");
		// Success is judged only by the "DataBase" version row. Failing to write the JobName
		// setting or the history line does not change the result.
		return rowid > 0;
	}

	/**
	 * Creates missing tables in job database
	 */
	public boolean checkOrCreateTables()
	{
		// Existence is judged by rows in tab_Versions, not by SQLite's own catalogue, so a table
		// is only skipped when it has a version row.
		boolean isAllTablesChecked = true;
		// All missing tables are added in one transaction. There is no catch here, so an exception
		// from execSQL leaves the method after endTransaction has rolled the batch back.
		_jobdb.beginTransaction();		
		try
		{
			for(TTableDecl t: _data_base_scheme)
			{
				// tab_Versions passes this test for itself, because its own row (1,0) reads back
				// as 100.
				if(!isTableExist(t.name)){
					boolean is_created = createDBTable(t.name, t.sql, t.version1, t.version2);
					if(!is_created) 
						Log.e("JMT","CJobDB::checkOrCreateTables: Can't create table "+t.name);
					isAllTablesChecked = isAllTablesChecked && is_created;
				}
			}				
			_jobdb.setTransactionSuccessful();	
		}finally{			
			_jobdb.endTransaction();
		}
		// true when nothing was missing or every missing table was created.
		return isAllTablesChecked;
	}

	/**
	 * Checks is table with specified name exists in job database
	 */
	public boolean isTableExist(String tablename)
	{	
		// A missing row gives 0, so only a recorded version above zero counts as present.
		return getTableVersion(tablename) > 0;			
	}

	/**
	 * Gets table version
	 */
	public int getTableVersion(String tablename){
		// A closed database gives 0, so isTableExist reports false for every table.
		if(!isDBOpen()) return 0;
		// The name is passed as a bound argument, so any text, including the pseudo names
		// "DataBase" or "JMT", can be looked up.
		String table_version_select = "SELECT version, subversion FROM tab_Versions WHERE tablename=?;";
		Cursor cursor = _jobdb.rawQuery (table_version_select, new String[]{tablename});
		cursor.moveToFirst();
		int table_ver = 0;
		if(!cursor.isAfterLast())
		{
			// Only the first matching row is used; ("DataBase", 0, 39) gives 39 and
			// ("tab_Features", 2, 0) gives 200.
			table_ver = 100* cursor.getInt(0)+cursor.getInt(1);
		}
		cursor.close();		
		return table_ver;
	}	

	/**
	 * Make DB table structure in open job database
	 */	
	public boolean createDBTable(String tablename, String sql, int tab_ver, int tab_subver)
	{
		if(!isDBOpen()) return false;		
		// For tab_JobHistory the statement becomes "CREATE TABLE tab_JobHistory(id INTEGER PRIMARY
		// KEY NOT NULL,priority ...);".
		String statement = "CREATE TABLE "+tablename+"(" + sql + ");";		
		// execSQL throws on failure instead of returning a status, so an error leaves the method
		// here and the caller's transaction handling decides what happens next.
		_jobdb.execSQL(statement);
		// Creating any table resets the in-memory version to the current schema value 39, so later
		// builders write the full column set.
		_db_version = 39;
		// rowid is -1 when the version row could not be written, which makes this method report
		// failure.
		long rowid = setVersionForTable(tablename, tab_ver, tab_subver);
		return rowid >= 0;
	}

	/**
	 * Set table version in open job database
	 */
	public long setVersionForTable(String tablename, int major_version, int minor_version)
	{
		// The old row is deleted first so the later replace cannot leave two rows for one name. A
		// SQLiteException, for instance when tab_Versions is absent, is ignored so the insert is
		// still attempted.
		try{
			_jobdb.delete("tab_Versions", "tablename=?", new String[]{tablename});
		}catch (SQLiteException e) {
		}
		ContentValues ver_values = new ContentValues();
		ver_values.put("tablename", tablename);
		ver_values.put("version", major_version);
		ver_values.put("subversion", minor_version);				
		// replace returns the new row id, or -1 when the row could not be written.
		long rowid = _jobdb.replace("tab_Versions", null, ver_values);
		return rowid;
	}

	/**
	 * Opens specified job database
	 */
	public boolean openDB(File db_path)
	{
		// A missing file is rejected before any handle is opened, and _jobdb is left as it was.
		if(!db_path.exists()) return false;
		try{
			// Flag 0 is SQLiteDatabase.OPEN_READWRITE without CREATE_IF_NECESSARY, so the file is
			// opened for writing but never created here.
			_jobdb	= SQLiteDatabase.openDatabase(db_path.getAbsolutePath(), null, 0);
			if(_jobdb == null) return false;		
			else
			{
				// Sets the same DELETE journal mode that createDB uses.
				String pragma = "PRAGMA journal_mode=DELETE";
				_jobdb.rawQuery (pragma, null);
			}		
		}catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}

		// The file's own version, for example 0*100+23 = 23 for a row ("DataBase", 0, 23). This
		// value drives every version check in the builders and readers below.
		_db_version = getTableVersion("DataBase"); 
		// Files whose "DataBase" row is below 11, or missing and thus 0, are refused.
		if(_db_version < 11) {
			return false;
		}
		// Adds any table from the current scheme that the file lacks.
		checkOrCreateTables();	  		
		
		// Records the version of this code, (0, 39), apart from the file's own "DataBase" row,
		// which stays as it was.
		setVersionForTable("LastOpenDataBase", 0, 39);
		int jmt_ver = 0;
		if(_job != null) jmt_ver = _job.getJMTVersion();
		// Uses the same hundreds/remainder split as createDB, under the name "LastOpenJMT".
		setVersionForTable("LastOpenJMT", jmt_ver / 100, jmt_ver %100);
		writeJobHistory(1, "DataBase is opened");
		return _jobdb != null;
	}

	
	/**
	 *	Stores CSSettings to the database
	 */
	public void storeJobSettingsToDataBase(JobSettings jobset)
	{
		// Returns quietly when there is nothing to store or no open database.
		if(jobset == null) return;
		if(!isDBOpen()) return;
		
		ConvertAndFormat ecaf = ConvertAndFormat.getInstance();
		
		CSFavorites csfavs = CSFavorites.getInstance(); 
		// Looks the job's coordinate system up among the favorites and adds it when it is absent.
		// When that yields null, the current working coordinate system is used instead.
		CSFavorite csfav = csfavs.findOrAddCSFavorite(jobset._csid);
		if(csfav == null) csfav  = ecaf.getCWS();
		// getCWSId later reads the id back from this key, and many value builders call toString on
		// the result, so this is the setting the rest of the class relies on.
		setSettingToDB("CS_CWS", csfav.csid.toString());
		setSettingToDB("CS_CWS_XML", csfav.xml);
				
		// Stores the unit's name; getMeasureUnits reads it back with the current unit's name as
		// the default.
		setSettingToDB("CS_MEASURE_UNITS", jobset._measure_units_name);
		
		// Booleans are kept as the strings "1" and "0"; getShouldWriteTextFiles treats only "1" as
		// true.
		setSettingToDB("JOB_SHOULD_WRITE_TO_TEXT_FILES", jobset._shouldStoreToTextFiles?"1":"0");
		
		setSettingToDB("JobName", jobset._job_name);
		setSettingToDB("JobSurveyor", jobset._surveyor_name);
		setSettingToDB("JobOrganization", jobset._orgnization_name);
		setSettingToDB("JobComment", jobset._job_comment);
		// History is written even when one of the setting writes above failed.
		writeJobHistory(1, "JobSettings are set");
	}

	
	/**
	 *	Stores a new Job Name to database 
	 */
	public boolean setJobNameToDataBase(String name)
	{
		// Same key that createDB fills from the file name.
		return setSettingToDB("JobName", name);
	}

	/**
	 *	Gets CWS Id from database
	 */
	public CSGUID getCWSId()
	{
		// An empty default lets both "absent" and "stored as empty" end in null below.
		String csid_as_string = getSettingFromDB("CS_CWS", "");
		// null tells the caller that no working coordinate system is stored. Builders that call
		// toString on the result need this setting to be present.
		if(csid_as_string==null || csid_as_string.length() == 0) return null;
		return new CSGUID(csid_as_string);
	}	

	/**
	 *	Gets measure units representation from database
	 */
	public String getMeasureUnits()
	{
		ConvertAndFormat ecaf = ConvertAndFormat.getInstance();		
		// When nothing is stored, the default is the name of the unit currently active in
		// ConvertAndFormat.
		return getSettingFromDB("CS_MEASURE_UNITS", ecaf.getMeasureUnit().name);
	}

	/**
	 *	Gets a Flag "Should Write to Text Files"
	 */	
	public boolean getShouldWriteTextFiles()
	{
		// The default "1" means a job that never stored this flag writes text files.
		String key = getSettingFromDB("JOB_SHOULD_WRITE_TO_TEXT_FILES", "1");
		// Any stored value other than "1", including a NULL read back as null, means false.
		return key != null && key.equals("1");
	}

	/**
	 *	Sets a Flag "Should Write to Text Files"
	 */
	public boolean setShouldWriteTextFiles(boolean flag)
	{
		return setSettingToDB("JOB_SHOULD_WRITE_TO_TEXT_FILES", flag?"1":"0");
	}

	/**
	 *	Sets a Flag "Should Keep Description After Survey"
	 */	
	public boolean setShouldKeepDescriptionAfterSurvey(boolean flag)
	{
		// Stored as "1" or "0" under the same key as the SHOULD_KEEP_DESCRIPTION_AFTER_SURVEY
		// field.
		return setSettingToDB("SHOULD_KEEP_DESCRIPTION_AFTER_SURVEY", flag?"1":"0");
	}

	/**
	 *	Add or replace value in the settings database
	 */	
	public boolean setSettingToDB(String strKey, String strValue)
	{
		// A closed database gives false without touching the table.
		if(!isDBOpen()) return false;
		long rowid = -1;
		try		
		{						
			ContentValues values = new ContentValues();
			values.put("key", strKey);
			values.put("value", strValue);
			// Because key is the primary key, CONFLICT_REPLACE deletes an existing row with the
			// same key and inserts the new one. The call returns -1 on error.
			rowid = _jobdb.insertWithOnConflict("tab_Settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);		
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
		// A stored row id of 0 or more counts as success; -1 or an exception gives false.
		return rowid >= 0;
	}

	/**
	 *	Gets value from the database settings 
	 */	
	public String getSettingFromDB(String strKey, String strDefValue){
		// The default is returned when the database is closed, the key is missing or the query
		// throws.
		String retValue = strDefValue;
		if(!isDBOpen()) return retValue;
		try{
			String select = "SELECT value FROM tab_Settings WHERE key=?;";
			Cursor cursor = _jobdb.rawQuery (select, new String[]{strKey});
			cursor.moveToFirst();
			// A row whose value is NULL returns null, not the default, which is why several
			// callers check for null.
			if(!cursor.isAfterLast()){
				retValue = cursor.getString(0);
			}
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return retValue;
	}

	/**
	 *	Closes current job in database 
	 */	
	public void closeJobInDataBase()
	{	
		// Only closes the database; the in-memory job is left untouched.
		closeDB();
	}

	/**
	 *	Closes current database 
	 */
	public boolean closeDB()
	{
		// Nothing open counts as success, so this method can be called repeatedly.
		if(_jobdb == null) return true;
		// History is written before close because writeJobHistory needs an open database.
		writeJobHistory(1, "DataBase was closed");
		_jobdb.close();
		_jobdb = null;
		return true;
	}

	/**
	 * Checks is the current database is opened
	 */
	public boolean isDBOpen()
	{
		// Both checks are needed: the handle may exist but already be closed.
		return _jobdb != null && _jobdb.isOpen();
	}	

	/**
	 *	Stores point staking out information to the job database. 
	 */	
	public long storeStakeoutToDataBase(StakeoutInfo stakeout)
	{
		// A null stakeout or a closed database gives 0, the same value the caller sees when
		// nothing was stored.
		if(stakeout == null) return 0;
		if(!isDBOpen()) return 0;
		ContentValues values = new ContentValues();
        if(stakeout.survey!=null)
        {
        	// The point type is written as the string form of its data source type, and a null
        	// name as an empty string. The NOT NULL columns thus always receive a value when a
        	// point is present.
        	values.put("surveypointtype", SelectPointDataSource.typeToString(stakeout.survey.dataSource.type));        	
            values.put("surveypointname", stakeout.survey.name != null ? stakeout.survey.name : "");
        }
        // The design pair is only written when the design point has a data source. Without it the
        // NOT NULL design columns stay empty and the insert fails.
        if(stakeout.design!=null && stakeout.design.dataSource!=null)
        {
        	values.put("designpointtype",  SelectPointDataSource.typeToString(stakeout.design.dataSource.type));        	
            values.put("designpointname", stakeout.design.name != null ? stakeout.design.name : "");
        }                               
        long rowid = 0;
        try		
		{                       	
        	// SQLiteDatabase.insert catches constraint errors itself and returns -1, so a missing
        	// NOT NULL value shows up as -1 rather than as an exception.
        	rowid = _jobdb.insert("tab_Stakeouts", null, values);
        	// The id is copied to the stakeout even when it is -1, so callers can test it
        	// afterwards.
        	stakeout.dbid	= rowid;
          	if(rowid > 0) 
          		writeJobHistory(1, "Stakeout info was added");
          	else writeJobHistory(1, "Stakeout info add error");
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
		return rowid;
	}

	/**
	 *	Deletes survey point from the job database. 
	 */
	public boolean deleteSurveyPointInDataBase(SurveyObject point)
	{				
		// Survey points are only marked as deleted, never removed. Each loader filters on Deleted
		// = 0, and SQLite column names are case-insensitive, so that matches the deleted column.
		if(!isDBOpen()) return false; 					
        ContentValues values = new ContentValues();          
        values.put("deleted", 1);
        // Names were stored after passing through correctName, so the stored name equals this
        // corrected value.
        String name = correctName(point.name);
        int rows_modified = 0;
        // The name is only used as the key when correcting it changed nothing. Otherwise, for
        // names holding NUL or U+FFFD to U+FFFF or for empty names, the row is located by id;
        // matching by name marks every row with that name.
        if(name.equals(point.name))
        	rows_modified = _jobdb.update("tab_SurveyPoints", values, "name=?", new String[]{name});
        else
        	rows_modified = _jobdb.update("tab_SurveyPoints", values, "id="+point.dbid, null);	
        // The name in the history line is the corrected one.
        if(rows_modified>0) writeJobHistory(1, "survey point "+name+" was deleted");
        else writeJobHistory(1, "survey point "+name+" wasn't deleted");
        return rows_modified > 0;
	}

	/**
	 *	Deletes survey trajectory from the job database. 
	 */
	public boolean deleteSurveyTrajectoryInDataBase(SurveyTrajectory point)
	{				
		if(!isDBOpen()) return false;
		// Trajectories are removed outright: first their epoch rows, then the trajectory row, then
		// the survey info row it links to.
		_jobdb.delete("tab_TrajectoryEpochs", "trajectoryid="+point.dbid, null);
		// Returns false when no trajectory row had this id.
		int rows_modified = _jobdb.delete("tab_Trajectories", "id='"+point.dbid+"'", null);
		// Only the trajectory's own survey info row is removed; the epochs' info rows are not
		// touched here.
		if(point.survey_info_id > 0)
			_jobdb.delete("tab_SurveyInfos", "id="+point.survey_info_id, null);
		if(rows_modified>0) 
			writeJobHistory(1, "trajectory "+point.name+" was deleted");
		else writeJobHistory(1, "trajectory "+point.name+" wasn't deleted");
		return rows_modified > 0;
	}	

	/**
	 *	Deletes  design point from the job database. 
	 */
	public boolean deleteDesignPointInDataBase(DesignPoint point)
	{			
		if(!isDBOpen()) return false;					
        ContentValues values = new ContentValues();         
        values.put("deleted", 1);
        // Stays -1 when the update throws, so the result is false and the "wasn't deleted" line is
        // written.
        int rows_modified = -1;
        // Same key choice as for survey points: the name is used only when correctName leaves it
        // unchanged, the id otherwise.
        String name = correctName(point.name);
        try		
		{                           	
        	if(name.equals(point.name))
        	{
        		rows_modified = _jobdb.update("tab_DesignPoints", values, "name=?", new String[]{name});
        	}        	
        	else
        	{        		
        		rows_modified = _jobdb.update("tab_DesignPoints", values, "id="+point.dbid, null);				
        	}
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
        if(rows_modified>0) writeJobHistory(1, "design point "+name+" was deleted");
        else writeJobHistory(1, "design point "+name+" wasn't deleted");
        return rows_modified > 0;
	}

	public boolean deleteTSPointInDataBase(TSPoint point)
	{			
		if(!isDBOpen()) return false;				
        ContentValues values = new ContentValues();          
        values.put("deleted", 1);
        // Same soft delete as for survey points, on tab_TotalStationPoints and with the same
        // name-or-id choice.
        String name = correctName(point.name);
        int rows_modified = 0;
        if(name.equals(point.name))
        	rows_modified = _jobdb.update("tab_TotalStationPoints", values, "name=?", new String[]{name});
        else
        	rows_modified = _jobdb.update("tab_TotalStationPoints", values, "id="+point.dbid, null);	
        if(rows_modified>0) writeJobHistory(1, "ts point "+name+" was deleted");
        else writeJobHistory(1, "ts point "+name+" wasn't deleted");
        return rows_modified > 0;
	}

	/**
	 *	Deletes a complex object from the job database. 
	 */
	public boolean deleteComplexObjectInDataBase(VSComplexObject co)
	{		
		if(co == null) return false;
		if(!isDBOpen()) return false;
		// Without a representation only the parts and the object row are removed.
		if(co.representation != null)			 
			_jobdb.delete("tab_Representations", "id="+co.representation.dbid, null);
		// The parts are removed before the object row; together with the representation these
		// three are all the rows that storeComplexObjectToDataBase writes.
		_jobdb.delete("tab_ComplexObjectParts", "complex_object_id="+co.dbid, null);	
		int rows_modified = _jobdb.delete("tab_ComplexObjects", "id="+co.dbid, null);
		if(rows_modified>0) writeJobHistory(1, "complex object "+co.dbid+" was deleted");
        else writeJobHistory(1, "complex object "+co.dbid+" wasn't deleted");
		return rows_modified > 0;		
	}

	/**
	 *	Deletes code from the job database. 
	 */
	public boolean deleteCodeInDataBase(FeatureCode code)
	{		
		if(code == null) return false;
		if(!isDBOpen()) return false;
		int rows_modified = 0;
		try		
		{                  
			// Uses this class's own wrappers, so all three deletes below commit together or not at
			// all.
			beginTransaction();					                       
			// Each feature's domain and its value-list rows go first, through
			// deleteDomainForFeature.
			if(code.features!=null) 
				for(Feature f: code.features)	
					deleteDomainForFeature(f.type);					
			// Feature rows are matched by the code name in their code column.
			_jobdb.delete("tab_Features", "code=?", new String[]{code.name});
			rows_modified = _jobdb.delete("tab_Codes", "name=?", new String[]{code.name});
			// Reached only when no SQLiteException occurred; otherwise the transaction rolls back
			// when it ends.
			setTransactionSuccessful();
		}catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			// Ending the transaction in finally keeps begin and end paired even when a delete
			// throws.
			endTransaction();
		}
		if(rows_modified>0) writeJobHistory(1, "code "+code.name+" was deleted");
        else writeJobHistory(1, "code "+code.name+" wasn't deleted");
		return rows_modified > 0;		
	}

	public boolean deleteDomainForFeature(FeatureDomain d)
	{		
		if(d == null) return false;
		if(!isDBOpen()) return false;			
		// The enum values listed for the domain are removed before the domain row itself.
		_jobdb.delete("tab_ValueLists", "domain="+d.dbid, null);
		int rows_modified = _jobdb.delete("tab_Domains","id="+d.dbid, null);			
		return rows_modified > 0;		
	}

	public boolean deleteRTKBaseInDataBase(RTKBase rtk_base)				
	{				
		if(!isDBOpen()) return false;
		// The linked survey info row goes first, when there is one.
		if(rtk_base.survey_info_id > 0){
			_jobdb.delete("tab_SurveyInfos", "id="+rtk_base.survey_info_id, null);
		}
		// The base row is removed outright, although the loaders also filter this table on Deleted
		// = 0.
		int rows_modified = _jobdb.delete("tab_RTKBases", "id="+rtk_base.dbid, null);
		if(rows_modified>0) 
			writeJobHistory(1, "rtk base "+rtk_base.dbid+" was deleted");
		else writeJobHistory(1, "rtk base "+rtk_base.dbid+" wasn't deleted");
		return rows_modified > 0;
	}

	public boolean updateSurveyPointInDataBase(String old_name, SurveyPoint p)
	{
		if(!isDBOpen()) return false;
		// The old name is the row key, so an empty or null name gives false without an update.
		if(old_name == null || old_name.length() == 0) return false; 
		int rows_affected = 0;
		try		
		{             
			// valuesForSurveyPoint adds an id column only when dbid is positive. Zeroing dbid
			// while building keeps the update from writing the primary key, and the saved value is
			// put back right after.
			long dbid = p.dbid;
			p.dbid = 0;
			ContentValues values = valuesForSurveyPoint(p);	
			p.dbid = dbid;
			// The row is found by its old name while the values carry the new one, which is how a
			// rename reaches the table.
			rows_affected = _jobdb.update("tab_SurveyPoints", values, "name=?", new String[]{old_name});
			// The survey info row linked to the point is rewritten from the same position.
			if(p.survey_info_id>0){
				updateSurveyInfoInDataBase(p.survey_info_id, p.position, p);
			}
			// The "edited" line is written even when no row matched.
			writeJobHistory(1, "survey point "+old_name+" was edited");
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
		return rows_affected > 0;
	}

	public boolean updateSurveyTrajectoryInDataBase(String old_name, SurveyTrajectory p)
	{
		if(!isDBOpen()) return false;
		if(old_name == null || old_name.length() == 0) return false; 
		int rows_affected = 0;
		try		
		{                  	       	 	
			// These values contain only the name, comment, code, base GUID, survey info id, CWS id
			// and the version-gated ids, so antenna and time columns keep their stored values.
			ContentValues values = valuesForSurveyTrajectory(p);			 	
			// Matched by old name, so a rename is applied the same way as for survey points.
			rows_affected = _jobdb.update("tab_Trajectories", values, "name=?", new String[]{old_name});			
			writeJobHistory(1, "trajectory "+old_name+" was edited");
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
		return rows_affected > 0;
	}

	public boolean updateTrajectoryEpochInDataBase(GPSEpoch pos, SurveyTrajectory tr)
	{				
		if(!isDBOpen()) return false;
		// Without a stored trajectory there is no trajectoryid to write, so the update is refused.
		if(tr.dbid <= 0) return false;
		ContentValues values = valuesForTrajectoryEpoch(pos,tr);
		// The epoch row is found by the epoch's own dbid.
		int rows_affected = _jobdb.update("tab_TrajectoryEpochs", values, "id="+pos.dbid, null);		
		return rows_affected > 0;
	}

	public boolean updateSurveyInfoInDataBase(long survey_info_id, GPSEpoch ep, SurveyPoint p)
	{				
		if(!isDBOpen()) return false;
		int rows_affected = 0;
		try		
		{                 
			// dbid is saved and put back after the values are built, so the caller's point ends
			// with the same dbid it came in with.
			long dbid = p.dbid;
			p.dbid = 0;
			ContentValues values = valuesForSurveyInfo(ep, p);
			p.dbid = dbid;
			// Survey info rows are keyed by the id stored in the point, not by name.
			rows_affected = _jobdb.update("tab_SurveyInfos", values, "id="+survey_info_id, null);
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
		return rows_affected > 0;
	}

	public boolean updateDesignPointInDataBase(String old_name, DesignPoint p)
	{				
		if(!isDBOpen()) return false;
		if(old_name == null || old_name.length() == 0) return false;
        ContentValues values = valuesForDesignPoint(p); 
        int rows_modified = -1;
        // Whether the name is used as the key follows the same rule as in
        // deleteDesignPointInDataBase.
        String name = correctName(old_name);
        try		
		{                 
	        // A corrected old name cannot match a stored row, so in that case the point's dbid
	        // locates the row instead.
	        if(name.equals(old_name))
	        	rows_modified = _jobdb.update("tab_DesignPoints", values, "name=?", new String[]{old_name});
	        else
	        	rows_modified = _jobdb.update("tab_DesignPoints", values, "id="+p.dbid, null);
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
		if(rows_modified>0) writeJobHistory(1, "design point "+old_name+" was edited");
        else writeJobHistory(1, "design point "+old_name+" wasn't edited");
		return rows_modified > 0;
	}

	public long storeDesignPointToDataBase( DesignPoint p)
	{		 
		if(!isDBOpen()) return 0;									 				           	
		ContentValues values = valuesForDesignPoint(p);
		// A failed insert gives -1, which is copied into the point.
		long rowid = _jobdb.insert("tab_DesignPoints", null, values);
		p.dbid = rowid;
		if(rowid > 0) writeJobHistory(1, "design point "+p.name+" was added");
        else writeJobHistory(1, "design point "+p.name+" wasn't added");
		return rowid;
	}

	
	public ContentValues valuesForDesignPoint(DesignPoint p)
	{
		// A design point is stored three ways: in its own coordinate system (n, e, h with its
		// csid), as formatted strings in the working coordinate system, and as WGS84 latitude,
		// longitude and altitude.
		Coordinate c = p.getCoordinate();
		
		double n = 0.0, e = 0.0, h = 0.0;
		String coordinatesystem = "";
		String[] cws_parts = null;
		String cws_coordinatesystem = "";
		Coordinate wgs84 = null;
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		// Without a coordinate all numeric columns get 0.0 and all text columns an empty string.
		if( c != null )
		{
			n = c.n();
			e = c.e();
			h = c.h();
			coordinatesystem = c.csid.toString();
			
			// toCWS and toWGS84 are applied to the results of c.clone(), not to c itself.
			Coordinate cws = c.clone();
			caf.toCWS(cws);
			cws_parts = caf.coordinateToStrings(cws);
			cws_coordinatesystem = cws.csid.guid;

			wgs84 = c.clone();
			caf.toWGS84(wgs84);
		}
		// The three working-system strings are used only when the formatter returned at least
		// three parts; otherwise each stays empty.
		String x1 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[0] : "";
		String x2 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[1] : "";
		String x3 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[2] : "";
		
		
		//name 			text 	Name of the point or instrument station, e.g. 101 
		//comment 		text 	Any comment, e.g. iron pipe 
		//n 			double 	North-coordinate 
		//e 			double 	East-coordinate 
		//h 			double 	Height 

		ContentValues values = new ContentValues();
		// The stored name passes through correctName, which is what the name-based updates and
		// deletes depend on.
		values.put("name", correctName(p.name));
		values.put("comment", p.description);
		values.put("code", p.code);
		values.put("coordinatesystem", coordinatesystem);
		values.put("n", n);
		values.put("e", e);
		values.put("h", h);
		// With no coordinate, the WGS84 columns get an empty system id and zeros.
		values.put("wgscoordinatesystem", (wgs84 != null ? wgs84.csid.toString() : ""));
		values.put("lat", (wgs84 != null ? wgs84.lat() : 0.0));
		values.put("lon", (wgs84 != null ? wgs84.lon() : 0.0));
		values.put("alt", (wgs84 != null ? wgs84.alt() : 0.0));
		values.put("cwscoordinatesystem", cws_coordinatesystem);
		values.put("cwsn", x1);
		values.put("cwse", x2);
		values.put("cwsh", x3);
		// The datetime column only exists in files of version 30 and later.
		if( _db_version >= 30 ) values.put("datetime",  p.getTime());
		return values;
	}

	
	public boolean updateTSPointInDataBase(String name, TSPoint tsp)
	{
		if( !isDBOpen() ) return false;
		
		// Stays -1 when the name is empty or the update throws, which gives false.
		int affected_rows = -1;

		// An empty name skips both the update and the history line.
		if( name != null && name.length() != 0 )
		{
			try
			{
				ContentValues values = valuesForTSPoint(tsp);
				affected_rows = _jobdb.update("tab_TotalStationPoints", values, "name=?", new String[]{ name });
			 }
			catch( SQLiteException e )
			{
				e.printStackTrace();
			}

			// Only attempted updates are written to history.
			if( affected_rows > 0 )
				writeJobHistory( 1, "TS point "+name+" was edited" );
			else
				writeJobHistory( 1, "TS point "+name+" wasn't edited" );
		}
		
		return affected_rows > 0;
	}

	
	public boolean updateComplexObjectInDataBase(long id, VSComplexObject co, boolean update_vertices, boolean update_representation)
	{
		if( !isDBOpen() ) return false;
		if( co == null ) return false;
		// The caller's id overrides whatever dbid the object held.
		co.dbid = id;
		
		// The parts are replaced, not merged: every stored part is deleted and the vertex list is
		// inserted again in order.
		if( update_vertices == true )
		{
			_jobdb.delete("tab_ComplexObjectParts", "complex_object_id="+id, null);
			
			// The list index becomes order_number, so after this loop the stored order matches the
			// list order 0, 1, 2 and so on.
			for( int index = 0; index < co.vertices.size(); index++ )
			{
				VSVertex v = co.vertices.get(index);
				storeComplexObjectVertexToDataBase(v, co.dbid, index);
			}
		}
		
		if( update_representation == true )
		{
			// Only a representation that already has a row is updated; a new one is not inserted
			// here.
			if( co.representation != null && co.representation.dbid > 0 )
			{
				ContentValues rep_values = valuesForRepresentation(co.representation);

				_jobdb.update("tab_Representations", rep_values, "id="+co.representation.dbid, null);
			}
		}
		
		int affected_rows = 0;
		// creation=false leaves creationdatetime alone and only refreshes modifydatetime, from
		// version 39 on.
		ContentValues obj_values = valuesForComplexObject(co, false);
		affected_rows = _jobdb.update("tab_ComplexObjects", obj_values, "id="+id, null);
		if( affected_rows > 0 )
			writeJobHistory( 1, "Complex object "+id+" was updated" );
		else
			writeJobHistory( 1, "Complex object "+id+" wasn't updated" );
				
		if( affected_rows > 0 ) return true;

		return false;
	}

	
	public long storeTSPointToDataBase(TSPoint p)
	{
		if( !isDBOpen() ) return 0;

		// The measurement row is written first so that its new id is in place when
		// valuesForTSPoint fills measurement_id.
		if( p.measurement != null ) p.measurement.dbid = storeTSMeasurementToDataBase(p.measurement);

		FeatureCodeFeatureValue[] fcfvts = p.featurecodevalues;
		// The feature values are keyed by the dbid the point holds before the insert below.
		// storeFeatureCodeFeatureValues writes nothing when that id is not positive.
		if( fcfvts != null ) storeFeatureCodeFeatureValues( fcfvts, p.dbid );
		
		ContentValues values = valuesForTSPoint(p);
		// The new row id, or -1 on failure, replaces the point's dbid.
		p.dbid =  _jobdb.insert("tab_TotalStationPoints", null, values );

		if( p.dbid > 0 )
			writeJobHistory( 1, "TS point "+p.name+" was added");
		else
			writeJobHistory( 1, "TS point "+p.name+" wasn't added");
		
		return p.dbid;
	}

	
	public long storeTSMeasurementToDataBase(TSMeasurement m)
	{
		if( !isDBOpen() ) return 0;
		if( m == null ) return 0;
		
		ContentValues values = valuesForTSMeasurement(m);
		// Returns the new measurement id, or -1 when the insert failed.
		long dbid =  _jobdb.insert("tab_TotalStationMeasurements", null, values );
		
		return dbid;
	}

	
	public ContentValues valuesForTSMeasurement(TSMeasurement m)
	{
		ContentValues values = new ContentValues();
		values.put("fromStation", m.fromPoint );
		values.put("toPoint", m.toPoint );
		// HA, VA, D and Dtype are written together, and only when hasHAVAD is set and none of the
		// three numbers is NaN; otherwise all four columns stay NULL.
		if (m.hasHAVAD && !Double.isNaN(m.ha) &&  !Double.isNaN(m.za) && !Double.isNaN(m.distance))
		{
			values.put("HA", m.ha );
			values.put("VA", m.za );
			values.put("D",  m.distance );
			values.put("Dtype",  m.distance_type );
		}
		
		// The RMS values are written as they are, NaN included.
		values.put( "rms_h", m.hrms );
		values.put( "rms_v", m.vrms );
		values.put( "mark", m.mark );
		// Each optional value that is NaN is left out, so its column stays NULL.
		// loadTSMeasurementFromDataBase reads a NULL back as 0.0, so a NaN Krefl comes back as
		// 0.0.
		if( !Double.isNaN(m.mark_height) )
			values.put( "mark_height", m.mark_height );
		if( !Double.isNaN(m.mark_height_offset) )
			values.put( "mark_height_offset", m.mark_height_offset );
		if( !Double.isNaN(m.instrument_height) )
			values.put( "instrument_height", m.instrument_height );
		values.put("starttime", m.starttime);
		values.put("endtime", m.endtime);
		if( !Double.isNaN(m.Krefl) )
			values.put( "Krefl", m.Krefl );
		if( !Double.isNaN(m.temp) )
			values.put( "Temp", m.temp );
		values.put("condition", m.condition);
		values.put("circle", m.circle);
		values.put("epoch_total", m.epoch_total);
		values.put("epoch_accepted", m.epoch_accepted);
		values.put("epoch_rejected", m.epoch_rejected);
		// ContentValues stores a boolean as 1 or 0, which getAsBoolean reads back as true only for
		// 1.
		values.put("hasHAVAD", m.hasHAVAD);
		return values;
	}

	
	public long storeTSStationToDataBase(TSStation p)
	{
		if( !isDBOpen() ) return 0;

		// As with TS points, the measurement goes first so its id ends up in the station row.
		if( p.measurement != null ) p.measurement.dbid = storeTSMeasurementToDataBase(p.measurement);

		FeatureCodeFeatureValue[] fcfvts = p.featurecodevalues;
		// The feature values use the station's dbid as it was before this insert.
		if( fcfvts != null ) storeFeatureCodeFeatureValues( fcfvts, p.dbid );

		ContentValues values = valuesForTSStation(p);
		
		// The new row id, or -1 on failure.
		p.dbid =  _jobdb.insert("tab_TotalStationStations", null, values );

		if( p.dbid > 0 )
			writeJobHistory( 1, "TS station "+p.name+" was added");
		else
			writeJobHistory( 1, "TS station "+p.name+" wasn't added");

		return p.dbid;
	}

	public ContentValues valuesForTSPoint(TSPoint p)
	{
		// Same three forms as for design points: native n, e, h, the working-system strings and
		// WGS84 latitude, longitude and altitude. Here the working system id is written with
		// toString.
		Coordinate c = p.getCoordinate();
		
		double n = 0.0, e = 0.0, h = 0.0;
		String coordinatesystem = "";
		String[] cws_parts = null;
		String cws_coordinatesystem = "";
		Coordinate wgs84 = null;

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		if( c != null )
		{
			n = c.n();
			e = c.e();
			h = c.h();
			coordinatesystem = c.csid.toString();
			
			Coordinate cws = c.clone();
			caf.toCWS(cws);
			cws_parts = caf.coordinateToStrings(cws);
			// Stored as csid.toString(), while valuesForDesignPoint stores csid.guid.
			cws_coordinatesystem = cws.csid.toString();
			
			wgs84 = c.clone();
			caf.toWGS84(wgs84);
		}
		
		String x1 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[0] : "";
		String x2 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[1] : "";
		String x3 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[2] : "";
		
		//name 			text 	Name of the point or instrument station, e.g. 101 
		//comment 		text 	Any comment, e.g. iron pipe 
		//n 			double 	North-coordinate 
		//e 			double 	East-coordinate 
		//h 			double 	Height 

		ContentValues values = new ContentValues();
		values.put("name", correctName(p.name));
		values.put("comment", p.description);
		values.put("code", p.code);
		values.put("coordinatesystem", coordinatesystem);
		values.put("n", n);
		values.put("e", e);
		values.put("h", h);
		values.put("wgscoordinatesystem", (wgs84 != null ? wgs84.csid.toString() : ""));
		values.put("lat", (wgs84 != null ? wgs84.lat() : 0.0));
		values.put("lon", (wgs84 != null ? wgs84.lon() : 0.0));
		values.put("alt", (wgs84 != null ? wgs84.alt() : 0.0));
		values.put("cwscoordinatesystem", cws_coordinatesystem);
		values.put("cwsn", x1);
		values.put("cwse", x2);
		values.put("cwsh", x3);
		
		TSMeasurement m = p.measurement;
		// 0 marks a point with no measurement; loadTSMeasurementFromDataBase returns null for ids
		// of 0 or less.
		values.put("measurement_id", m != null ? m.dbid : 0);

		values.put("correctionSource", p.survey_correction_source_id);
		values.put("surveySettings", p.survey_settings_id);
		// The instrument column receives total_station_id.
		values.put("instrument", p.total_station_id); 
		values.put("time",  p.time);
		return values;
	}

	
	public ContentValues valuesForTSStation(TSStation p)
	{
		// Builds the same columns as valuesForTSPoint, plus instrument_height.
		Coordinate c = p.getCoordinate();
		
		double n = 0.0, e = 0.0, h = 0.0;
		String coordinatesystem = "";
		String[] cws_parts = null;
		String cws_coordinatesystem = "";
		Coordinate wgs84 = null;

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		if( c != null )
		{
			n = c.n();
			e = c.e();
			h = c.h();
			coordinatesystem = c.csid.toString();
			
			Coordinate cws = c.clone();
			caf.toCWS(cws);
			cws_parts = caf.coordinateToStrings(cws);
			cws_coordinatesystem = cws.csid.toString();
			
			wgs84 = c.clone();
			caf.toWGS84(wgs84);
		}
		
		String x1 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[0] : "";
		String x2 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[1] : "";
		String x3 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[2] : "";
		
		//name 			text 	Name of the point or instrument station, e.g. 101 
		//comment 		text 	Any comment, e.g. iron pipe 
		//n 			double 	North-coordinate 
		//e 			double 	East-coordinate 
		//h 			double 	Height 

		ContentValues values = new ContentValues();
		values.put("name", correctName(p.name));
		values.put("comment", p.description);
		values.put("code", p.code); 
		values.put("coordinatesystem", coordinatesystem);
		values.put("n", n);
		values.put("e", e);
		values.put("h", h);
		values.put("wgscoordinatesystem", (wgs84 != null ? wgs84.csid.toString() : ""));
		values.put("lat", (wgs84 != null ? wgs84.lat() : 0.0));
		values.put("lon", (wgs84 != null ? wgs84.lon() : 0.0));
		values.put("alt", (wgs84 != null ? wgs84.alt() : 0.0));
		values.put("cwscoordinatesystem", cws_coordinatesystem);
		values.put("cwsn", x1);
		values.put("cwse", x2);
		values.put("cwsh", x3);
		
		TSMeasurement m = p.measurement;
		values.put("measurement_id", m != null ? m.dbid : 0);

		values.put("correctionSource", p.survey_correction_source_id);
		values.put("surveySettings", p.survey_settings_id);
		values.put("instrument", p.total_station_id);
		// Only the station table has this column.
		values.put("instrument_height", p.instrument_height);
		values.put("time",  p.time);
		return values;
	}

	
	public long storeComplexObjectToDataBase(VSComplexObject co)
	{
		if( co == null ) return 0;
		if( !isDBOpen() ) return 0;

		// The representation is stored before the object, so its new id can go into the object
		// row. co.representation must not be null, because its dbid is set on the next line and
		// valuesForComplexObject reads it.
		long rep_id = storeRepresentation(co.representation);
		co.representation.dbid = rep_id;
		
		ContentValues values = valuesForComplexObject(co, true);
		
		// The object's new id, or -1, becomes its dbid before the vertices are stored.
		co.dbid = _jobdb.insert("tab_ComplexObjects", null, values);
		if( co.dbid > 0 )
			writeJobHistory( 1, "Complex object "+co.dbid+" was added");
		else
			writeJobHistory( 1, "Complex object "+co.dbid+" wasn't added");
		
		// Each vertex is given its parent id and its position in the list, which becomes
		// order_number in its part row.
		if( co.vertices != null )
		{
			int index = 0;
			for( VSVertex v : co.vertices )
			{
				v.complex_object_id = co.dbid;
				v.complex_object_index = index;  
				storeComplexObjectVertexToDataBase(v, co.dbid, index);
				index++;
			}
		}
		
		return co.dbid;
	}

	
	public ContentValues valuesForComplexObject(VSComplexObject co, boolean creation)
	{
		ContentValues values = new ContentValues();
		values.put("name", co.name);
		values.put("type", VSComplexObject.complexObjectType2Int(co.type));
		values.put("comment", co.comment);
		values.put("code", co.code);
		// Holds the id that storeComplexObjectToDataBase has just written into the representation.
		values.put("representation", co.representation.dbid);
		// parameter only exists from version 32 on.
		if( _db_version > 31 )
			values.put("parameter", co.parameter);
		
		// Creation and modification times only exist from version 39 on. Both are formatted with
		// g_dateFormater, which getTrajectoryDateTimeFormater has created whenever createDB or
		// openDB has written history.
		if( _db_version >= 39 )
		{
			// Only a new object gets a creation time, so updates keep the original one.
			if( creation == true )
				values.put("creationdatetime", g_dateFormater.format(new Date()) );
			values.put("modifydatetime", g_dateFormater.format(new Date()) );
		}
		
		return values;
	}

	
	public VSPointReference findVertexPoint(long pointdbid, VSPointReference.VertexPointType ptype, Coordinate points_coordinate)
	{
		// Id 0 means the vertex has no linked point.
		if( pointdbid == 0 ) return null;
		if( !isDBOpen() ) return null;

		VSPointReference vsp = null;
		
		SurveyPoint sp = null;
		DesignPoint dp = null;
		switch( ptype )
		{
			case SURVEY_POINT:
				// Only survey points not marked as deleted are found.
				sp = findSurveyPointsByDbid(pointdbid);
				if( sp == null ) break;
				vsp = new VSPointReference();
				vsp.pointType = ptype;
				vsp.pointName = sp.name;
				// The coordinate is copied into the output argument only for plain point objects.
				// For other survey object types points_coordinate stays as the caller passed it,
				// although a reference is still returned.
				if( sp.objectType == SurveyObject.EObjectType.OBJECT_POINT )
				{
					Coordinate pos = sp.position.getCoordinateClone();
					points_coordinate.csid = pos.csid;
					points_coordinate.c[0] = pos.c[0];
					points_coordinate.c[1] = pos.c[1];
					points_coordinate.c[2] = pos.c[2];
				}
				break;
			case DESIGN_POINT:
				// Design points always copy their coordinate into the output argument.
				dp = findDesignPointsByDbid(pointdbid);
				if( dp == null ) break;
				vsp = new VSPointReference();
				vsp.pointType = ptype;
				vsp.pointName = dp.name;
				Coordinate loc = dp.getCoordinate();
				points_coordinate.csid = loc.csid;
				points_coordinate.c[0] = loc.c[0];
				points_coordinate.c[1] = loc.c[1];
				points_coordinate.c[2] = loc.c[2];
				break;
			// Other reference types give null, and no reference is built for them.
			default: return null;
		}
		// The reference carries the id it was looked up with.
		if( vsp != null ) vsp.pointDbid = pointdbid;
		return vsp;
	}

	
	public long storeComplexObjectVertexToDataBase(VSVertex v, long co_id, int vindex)
	{
		// Values are built first: null for a null vertex or a closed database, which returns 0
		// without an insert.
		ContentValues values = valueForVertex(v, co_id, vindex );
		if( values == null ) return 0;
		if( !isDBOpen() ) return 0;
		
		if( v.point != null && v.coordinate == null )  //попытаемся добавить точку, если она только указана, а её координаты - нет
		{
			Coordinate c = new Coordinate();
			VSPointReference vs = v.point;
			// findVertexPoint fills c in place and returns null when the point is gone or has an
			// unsupported type.
			Object o = findVertexPoint(vs.pointDbid, vs.pointType, c);
			if( o != null )
			{
				v.coordinate = c;
				// The values are rebuilt so the part row carries the coordinates that were just
				// found, and v.coordinate keeps them in memory.
				values = valueForVertex(v, co_id, vindex );
			}
		}
		
		// The new part id, or -1, becomes the vertex's dbid.
		v.dbid = _jobdb.insert("tab_ComplexObjectParts", null, values);
		return v.dbid;
	}

	public ContentValues valueForVertex(VSVertex v, long co_id, int vindex )
	{
		// Returns null rather than empty values, which storeComplexObjectVertexToDataBase treats
		// as failure.
		if( v == null ) return null;
		if( !isDBOpen() ) return null;

		VSPointReference vs = v.point;
		long point_id = 0; 
		if( vs != null )
			point_id = vs.pointDbid;
		
		// 0 is the type written for a vertex without a point reference.
		int type_id = 0;
		if( vs != null )
			type_id = VSPointReference.vertexPointType2Int(vs.pointType);

		Coordinate pos = v.coordinate;
		String coordinatesystem = "";
		if( pos != null ) 
			coordinatesystem = pos.csid.toString();
		
		// Without a coordinate, zeros and an empty system id are written.
		double n = pos != null ? pos.n() : 0.0;
		double e = pos != null ? pos.e() : 0.0;
		double h = pos != null ? pos.h() : 0.0;

		//n 	double 	North-coordinate 
		//e 	double 	East-coordinate 
		//h 	double 	Height 

		ContentValues values = new ContentValues();
		// A vertex that already has a part id keeps it, from version 11 on. When
		// updateComplexObjectInDataBase deletes and reinserts all parts, existing part ids
		// therefore stay the same.
		if( v.dbid > 0 && _db_version > 10 )
			values.put("complex_object_part_id", v.dbid);
		values.put("complex_object_id", co_id);
		values.put("part_type", type_id);
		values.put("part_id", point_id);
		// The caller's index decides the stored order, not any value held by the vertex.
		values.put("order_number", vindex);
		values.put("flag", 0);
		values.put("coordinatesystem", coordinatesystem);
		values.put("n", n);
		values.put("e", e);
		values.put("h", h);

		return values;
	}

	
	public boolean updateComplexObjectVertexInDataBase( long co_id, int index, VSVertex v )
	{
		if( v == null ) return false;
		if( !isDBOpen() ) return false;

		// Same lookup as in storeComplexObjectVertexToDataBase, done before the values are built.
		if( v.point != null && v.coordinate == null )  //попытаемся добавить точку, если она только указана, а её координаты - нет
		{
			Coordinate c = new Coordinate();
			VSPointReference vs = v.point;
			Object o = findVertexPoint(vs.pointDbid, vs.pointType, c);
			if( o != null ) v.coordinate = c;
		}
		
		try {
			// These values may include complex_object_part_id, so the update can also set the part
			// id.
			ContentValues values = valueForVertex(v, co_id, index );
			// The row is located by parent id and position, not by part id, so the vertex at index
			// 2 of object 7 updates the row with order_number 2.
			int affevted_rows = _jobdb.update("tab_ComplexObjectParts", values, "complex_object_id="+co_id+" AND order_number="+index, null);
			if( affevted_rows > 0 ) return true;
		}
		catch( SQLiteException e )
		{
			e.printStackTrace();
		}
		return false;
	}

	public long storeRepresentation(MapRepresentation rep)
	{
		// No representation, or a closed database, gives 0, which then becomes the representation
		// id stored with the object.
		if( rep == null ) return 0;
		if( !isDBOpen() ) return 0;

		ContentValues values = valuesForRepresentation(rep);
		
		// Returns the new row id, or -1 on failure.
		long rep_id = _jobdb.insert("tab_Representations", null, values);
		return rep_id;
	}

	public ContentValues valuesForRepresentation(MapRepresentation rep)
	{
		// Splits the packed ARGB line colour into channels: 0xFF336699 gives red 51, green 102,
		// blue 153 and alpha 255.
		int red = Color.red(rep.linecolor);
		int green = Color.green(rep.linecolor);
		int blue = Color.blue(rep.linecolor);
		int alpha = Color.alpha(rep.linecolor);
		
		ContentValues values = new ContentValues();
		// Every stored representation is marked visible; the sign and font columns are left NULL.
		values.put("visible", 1);
		values.put("linewidth", rep.linewidth);
		values.put("linecolor_r", red);
		values.put("linecolor_g", green);
		values.put("linecolor_b", blue);
		values.put("linecolor_a", alpha);
		return values;
	}

	
	public MapRepresentation getRepresentation(long rep_id)
	{
		// Ids of 0 or less, such as the 0 that storeRepresentation returns for a null
		// representation, give null.
		if( rep_id <= 0 ) return null;
		if( !isDBOpen() ) return null;

		MapRepresentation map_representation = null;
		// The id is compared as a quoted literal; SQLite's integer affinity on the id column still
		// matches the number.
		Cursor cursor = _jobdb.rawQuery("SELECT * FROM tab_Representations WHERE id='"+rep_id+"';", null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			map_representation = new MapRepresentation();
			map_representation.dbid = cursor.getInt(0);
			// Column 8 is linewidth in tab_Representations.
			map_representation.linewidth = (float)cursor.getDouble(8);
			// Alpha is not read back: Color.rgb builds an opaque colour from columns 9 to 11.
			map_representation.linecolor = Color.rgb( cursor.getInt(9), cursor.getInt(10), cursor.getInt(11) );
		}
		cursor.close();
		return map_representation;
	}

	public boolean storeRTKBaseToDataBase(RTKBase base) {

		
		if (!isDBOpen())
			return false;
		
		boolean ret = false;
		
		//Store fixed RTKbase position as survey point in points
		SurveyPoint sp = new SurveyPoint();
		
		// A temporary point carries the base position, date and antenna data into
		// valuesForSurveyInfo. Only a tab_SurveyInfos row is written from it; the point itself is
		// not inserted into tab_SurveyPoints.
		sp.position = new GPSEpoch();
		sp.position.setLatLonHgt(base.latitude, base.longitude, base.altitude);
        // Solution type 1 is written for a base position.
        sp.position.solution_type = 1;
        Calendar cal = Calendar.getInstance();
    	sp.position.date_year = cal.get(Calendar.YEAR);
    	// Calendar months start at 0, so 1 is added to get 1 for January.
    	sp.position.date_month = cal.get(Calendar.MONTH)+1;
    	sp.position.date_day = cal.get(Calendar.DAY_OF_MONTH);
    	sp.position.time = cal.getTimeInMillis();
    	
    	sp.antenna_id = base.antennaID;
		sp.antenna_height = base.antennaHeight;
		sp.isAntennaHeightSlant = base.antennaHeightType == 1;
		sp.antenna_vertical_offset = base.antennaVerticalHeightOffset;
		// Start and end get the same formatted timestamp, so the info row marks a single moment.
		sp.starttime = JobDBDataBase.getTrajectoryDateTimeFormater().format(cal.getTime());
		sp.endtime = sp.starttime;
    	
		sp.base = base;
		sp.survey_correction_source_id = base.correction_source_id;
		sp.survey_gnss_receiver_id = base.survey_gnss_receiver_id;
		sp.survey_settings_id = base.survey_settings_id;
		// The info row is written before the base row, so SurveyInfo in the base row references
		// it.
		base.survey_info_id = storeSurveyInfoToDataBase(sp.position, sp);
		
		//store to RTKBase Table
		ContentValues values = valuesForRTKBase(base);
		// The new base id, or -1, is stored in the base and decides the result.
		long dbid = _jobdb.insert("tab_RTKBases", null, values);
		base.dbid = dbid;
		ret = dbid > 0 ? true : false;
		if (ret == true)
			writeJobHistory(1,"RTK base "+ base.name + " was added");
		else
			writeJobHistory(1,"RTK base "+ base.name + " wasn't added");
		return ret;
	}

	public ContentValues valuesForRTKBase(RTKBase base) {
		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		// The base position is taken as WGS84 and converted to the working coordinate system for
		// the three display-string columns.
		Coordinate coordinate = Coordinate.WGS84Coordinate(base.latitude,
				base.longitude, base.altitude);
		cws.toCWS(coordinate);
		String[] strings = cws.coordinateToStrings(coordinate);
		// Each string stays empty unless the formatter returned at least three parts.
		String csNorth = strings == null || strings.length <= 2 ? "" : strings[0];
		String csEast = strings == null || strings.length <= 2 ? "" : strings[1];
		String csHeight = strings == null || strings.length <= 2 ? "" : strings[2];

		ContentValues values = new ContentValues();

		// These GUID components are what the loaders later match: trajectories and survey points
		// store the same three numbers and find their base through BaseGUID.
		values.put("BaseGUID_Latitude", base.guid.latitude());
		values.put("BaseGUID_Longitude", base.guid.longitude());
		values.put("BaseGUID_Altitude", base.guid.altitude());

		values.put("name", base.name);

		// The keys "name" and "baseid" reach the Name and BaseId columns because SQLite column
		// names are case-insensitive.
		values.put("baseid", base.baseid);
		values.put("HasPosition", base.hasPosition ? 1 : 0);
		values.put("PositionType", base.positionType);
		values.put("PositionLatitude", base.latitude);
		values.put("PositionLongitude", base.longitude);
		values.put("PositionAltitude", base.altitude);

		// The base's reference frame text goes into PositionCS, and extractRTKBaseFromCursor reads
		// it back into referenceFrame.
		values.put("PositionCS", base.referenceFrame);
		values.put("PositionCWSN", csNorth);
		values.put("PositionCWSE", csEast);
		values.put("PositionCWSH", csHeight);
		// Needs the CS_CWS setting, since toString is called on getCWSId's result.
		values.put("PositionCWSCS", getCWSId().toString());

		values.put("Datum", base.datum);

		values.put("AntennaHeight", base.antennaHeight);
		values.put("AntennaHeightType", base.antennaHeightType);
		
		values.put("AntennaID", base.antennaID);
		values.put("AntennaSerial", base.antennaSerial);
		values.put("AntennaOffsetNorth", base.antennaOffsetNorth);
		values.put("AntennaOffsetEast", base.antennaOffsetEast);

		values.put("JpsFileName", base.jpsfilename);

		// Files before version 12 have no settings, correction-source or receiver columns.
		if(_db_version >= 12) {
			values.put("correctionSource", base.correction_source_id);
			values.put("surveySettings", base.survey_settings_id);
			values.put("gnssReceiver", base.survey_gnss_receiver_id);
		}
		
		// The vertical offset column exists from version 14 on; older files take it from AntennaDB
		// when loading.
		if(_db_version >= 14)
			values.put("AntennaVerticalOffset", base.antennaVerticalHeightOffset);
		
		// Holds the id that storeRTKBaseToDataBase has just written, or whatever the base carries
		// on an update.
		values.put("SurveyInfo", base.survey_info_id);
		
		return values;
	}

	public boolean updateRTKBaseInDataBase(long rowid, RTKBase base) {
		if (!isDBOpen())
			return false;

		boolean ret = false;

		ContentValues values = valuesForRTKBase(base);

		// The row is replaced field by field from the base; the linked survey info row is not
		// rewritten.
		int rows = _jobdb.update("tab_RTKBases", values, "id=" + rowid, null);
		ret = rows > 0 ? true : false;
		if (ret == true)
			writeJobHistory(1,"rtkbase " + rowid+ " was edited");
		else
			writeJobHistory(1,"rtkbase " + rowid + " wasn't edited");
		return ret;
	}

	public ArrayList<SurveyObject> loadSurveyPointsFromDataBase() {
		ArrayList<SurveyObject> spv = new ArrayList<SurveyObject>();

		if (!isDBOpen())
			return spv;
		
		String rawqry = "SELECT * FROM tab_SurveyPoints";
		
		// Only non-deleted rows are loaded, unless _db_version equals 200.
		if(_db_version != 200)
			rawqry += " WHERE Deleted = 0";
		
		rawqry += ";";
		
		Cursor cursor = _jobdb.rawQuery(rawqry, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			SurveyPoint sp = extractSurveyPointFromCursor(cursor);
			// Rows with too few columns come back as null and are skipped.
			if (sp != null) {
				spv.add(sp);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return spv;
	}

	public SurveyPoint extractSurveyPointFromCursor(
			Cursor cursor) {
		SurveyPoint sp = null;

		int nCols = cursor.getColumnCount();
		// At least 14 columns are needed so that index 13, surveyinfo, exists.
		final int SURVEYPOINT_COLS = 13;
		if (nCols > SURVEYPOINT_COLS) {

			sp = new SurveyPoint();

			sp.position = new GPSEpoch();

			// id
			sp.dbid = cursor.getLong(0);

			// Point Name
			sp.name = cursor.getString(1);
			// Names are cleaned on load too, so an empty stored name gets a generated one.
			sp.name = correctName(sp.name);
			// description
			sp.description = cursor.getString(2);

			// point Code
			sp.code = cursor.getString(3);

			// Feature values are loaded only for points with a code, keyed by the point's id.
			if (sp.code != null && sp.code.length() > 0) {
				sp.featurecodevalues = loadFeatureCodeValuesFromDataBase(sp.dbid);
			}

			// The geodetic values are read now but applied last, after everything that might
			// replace the position.
			double geodetic_latitude = cursor.getDouble(6);
			double geodetic_longitude = cursor.getDouble(7);
			double geodetic_altitude = cursor.getDouble(8);

			double base_guid_latitude = cursor.getDouble(10);
			double base_guid_longitude = cursor.getDouble(11);
			double base_guid_altitude = cursor.getDouble(12);

			// The base is identified by the three GUID numbers stored in the point row.
			BaseGUID base_guid = new BaseGUID(base_guid_latitude,
					base_guid_longitude, base_guid_altitude);

			// The job turns the GUID into its in-memory base, or null when none matches.
			sp.base = _job.findRTKBaseByGUID(base_guid);

			sp.survey_info_id = cursor.getLong(13);

			// The epoch built from the survey info row replaces the placeholder; ids of 0 or less
			// give null, handled below.
			GPSEpoch epoch = loadSurveyInfoFromDataBase(sp.survey_info_id, sp);
			sp.position = epoch;

			if (sp.position == null)
				sp.position = new GPSEpoch();

			// The settings, correction-source and receiver ids sit in columns 19 to 21 of newer
			// layouts.
			if(nCols > 20) {
				sp.survey_settings_id = cursor.getLong(19);
				sp.survey_correction_source_id = cursor.getLong(20);
				sp.survey_gnss_receiver_id = cursor.getLong(21);
			}
			
			// Layouts with origin and NEH data carry them in columns 22 to 29.
			if (nCols > 28) {
				
				boolean hasOriginLLH = cursor.getInt(22) != 0;
				if(hasOriginLLH) {
					double latitude = cursor.getDouble(23);
					double longitude = cursor.getDouble(24);
					double altitude = cursor.getDouble(25);
					sp.position.setOriginLatLonHgt(latitude, longitude, altitude);	
				}
				
				
				// hasNEH is set only from layouts that have this column.
				sp.position.hasNEH = (cursor.getInt(26) != 0);

				if (sp.position.hasNEH) {
					double north = cursor.getDouble(27);
					double east = cursor.getDouble(28);
					double height = cursor.getDouble(29);

					CSGUID cwsguid = getCWSId();
					// NEH values are tagged with the job's current working coordinate system, not
					// with a system stored in the row.
					sp.position.setNEH(north, east, height, cwsguid);
				}
			}

			// Layouts with refFrame and rtcm3CS at 30 and 31 move the hybrid RTK columns to 32 and
			// 33.
			if (nCols > 32) {

				sp.position.refFrame = cursor.getString(30);
				sp.position.rtcm3CS = cursor.getString(31);

				// For the RTCM3 frame with a stored system id, the NEH coordinate is re-tagged
				// with that system instead of the working one.
				if (sp.position.refFrame != null
						&& sp.position.refFrame.equals("RTCM3")
						&& sp.position.rtcm3CS != null
						&& sp.position.rtcm3CS.length() > 0) {
					// overwrite coordinate system
					Coordinate nehcoordinate = sp.position.getCoordinateNEH();
					if (nehcoordinate != null) {
						CSGUID rtcm3guid = new CSGUID(sp.position.rtcm3CS);
						sp.position.setNEH(nehcoordinate.n(),
								nehcoordinate.e(),
								nehcoordinate.h(), rtcm3guid);
					}

				}

				sp.hybridRTKFilename = cursor.getString(32);

				sp.hybridRTKStatus = cursor.getInt(33);;

			} else if(nCols > 30) {
				sp.hybridRTKFilename = cursor.getString(30);

				sp.hybridRTKStatus = cursor.getInt(31);;
	
			}
			else {
				// Status -1 marks a point loaded from a layout without hybrid RTK columns.
				sp.hybridRTKFilename = null;
				sp.hybridRTKStatus = -1;
			}

			// The second coordinate and the geoid undulation occupy columns 34 to 38.
			if (nCols > 38) {
				boolean hasFixLLH = cursor.getInt(34) != 0;
				if(hasFixLLH) {
					double fix_latitude = cursor.getDouble(35);
					double fix_longitude = cursor.getDouble(36);
					double fix_altitude = cursor.getDouble(37);
					sp.position.setLatLonHgt2(fix_latitude, fix_longitude,
							fix_altitude);
				}

				double geoidundulation = cursor.getDouble(38);
				sp.position.geoidUnd = geoidundulation;

			}


			// Layouts without column 39 always apply the geodetic values.
			boolean use_geodetic = true;

			if (nCols > 39) {
				use_geodetic = (cursor.getInt(39) != 0);
			}

			// Applied last, so the stored lat/lon/hgt wins over anything the steps above set.
			if (use_geodetic) {
				sp.position.setLatLonHgt(geodetic_latitude, geodetic_longitude,
						geodetic_altitude);
			}

		}
		return sp;
	}

	public String getAsString(ContentValues this_value, String key) {
		// Both a missing key and a NULL column give an empty string.
		String value = this_value.getAsString(key);
		if (value != null)
			return value;

		return "";
	}

	public int getAsInteger(ContentValues this_value, String key) {
		// A missing or NULL value gives 0. ContentValues parses text here, and text that is not a
		// whole number also ends as null and thus 0.
		Integer value = this_value.getAsInteger(key);
		if (value != null)
			return value.intValue();

		return 0;
	}

	public double getAsDouble(ContentValues this_value, String key) {
		// Same fallback as getAsInteger, with 0.0.
		Double value = this_value.getAsDouble(key);
		if (value != null)
			return value.doubleValue();

		return 0.0;
	}

	public boolean getAsBoolean(ContentValues this_value, String key) {
		// Only exactly 1 is true: a stored 2 or 0 gives false.
		return getAsInteger(this_value, key) == 1;
	}


	public GPSEpoch loadSurveyInfoFromDataBase(long survey_info_id,
			SurveyObject sp) {
		// Ids of 0 or less mean "no info row" and give null, which callers replace with a new
		// epoch.
		if (survey_info_id <= 0)
			return null;

		if (!isDBOpen())
			return null;
		GPSEpoch epoch = new GPSEpoch();

		// The id is a long, so concatenating it into the SQL text cannot change the query's shape.
		Cursor cursor = _jobdb.rawQuery("SELECT * FROM tab_SurveyInfos WHERE id=" + survey_info_id + ";", null);

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {

			epoch.dbid = survey_info_id;

			// get columns as content value
			ContentValues contentvalues = new ContentValues();
			// The row is copied into ContentValues keyed by column name, so fields are read by
			// name whatever the column order. Non-blob values arrive as text and are parsed by the
			// getAs helpers.
			DatabaseUtils.cursorRowToContentValues(cursor, contentvalues);

			// Survey Info
			epoch.solution_type = getAsInteger(contentvalues, "SolutionType");

			epoch.number_of_GPS = getAsInteger(contentvalues, "ngps");
			epoch.number_of_GLONASS = getAsInteger(contentvalues, "nglo");
			epoch.number_of_GAL = getAsInteger(contentvalues, "ngal");
			epoch.number_of_BDU = getAsInteger(contentvalues, "nbdu");

			epoch.number_of_SBAS = getAsInteger(contentvalues, "nsbas");
			epoch.rms_h = getAsDouble(contentvalues, "rms_h");
			epoch.rms_v = getAsDouble(contentvalues, "rms_v");

			// The covariance values are read whether or not the flag is set.
			epoch.hasCorrMatrix = getAsBoolean(contentvalues, "HASCovMatrix");
			epoch.corrMatrixXX = getAsDouble(contentvalues, "C_XX");
			epoch.corrMatrixXY = getAsDouble(contentvalues, "C_XY");
			epoch.corrMatrixXZ = getAsDouble(contentvalues, "C_XZ");
			epoch.corrMatrixXT = getAsDouble(contentvalues, "C_XT");
			epoch.corrMatrixYY = getAsDouble(contentvalues, "C_YY");
			epoch.corrMatrixYZ = getAsDouble(contentvalues, "C_YZ");
			epoch.corrMatrixYT = getAsDouble(contentvalues, "C_YT");
			epoch.corrMatrixZZ = getAsDouble(contentvalues, "C_ZZ");
			epoch.corrMatrixZT = getAsDouble(contentvalues, "C_ZT");
			epoch.corrMatrixTT = getAsDouble(contentvalues, "C_TT");

			// A receiver LevelQ is rebuilt only when the stored flag is 1.
			boolean hasLevelQ = getAsBoolean(contentvalues, "HASQ");

			if (hasLevelQ) {
				double Q00 = getAsDouble(contentvalues, "Q00");
				double Q01 = getAsDouble(contentvalues, "Q01");
				double Q02 = getAsDouble(contentvalues, "Q02");
				double Q12 = getAsDouble(contentvalues, "Q12");
				// The LevelQ timestamp is the time of loading, not a stored time.
				long timeQReceiver = System.currentTimeMillis();
				epoch.levelq_receiver = new LevelQ(Q00, Q01, Q02, Q12, timeQReceiver);
			} else {
				epoch.levelq_receiver = null;
			}

			boolean hasLevelQController = getAsBoolean(contentvalues, "HASQC");

			if (hasLevelQController) {
				double QInclX = getAsDouble(contentvalues, "QCInclX");
				double QInclY = getAsDouble(contentvalues, "QCInclY");
				double QCompass = getAsDouble(contentvalues, "QCCompass");
				long timeQController = System.currentTimeMillis();

				// The controller LevelQ is built in the order compass, X inclination, Y
				// inclination, taken from the QCCompass, QCInclX and QCInclY columns.
				epoch.levelq_controller = new LevelQ(QCompass, QInclX, QInclY, timeQController);

			} else {
				epoch.levelq_controller = null;
			}

			epoch.velocity_lat = getAsDouble(contentvalues, "Velocity_Lat");
			epoch.velocity_lon = getAsDouble(contentvalues, "Velocity_Lon");
			epoch.velocity_h = getAsDouble(contentvalues, "Velocity_h");

			epoch.tdop = getAsDouble(contentvalues, "TDOP");
			epoch.vdop = getAsDouble(contentvalues, "VDOP");
			epoch.hdop = getAsDouble(contentvalues, "HDOP");

			// No value builder in this class writes the Time column, so here it reads as 0 unless
			// something else filled it.
			epoch.time = getAsInteger(contentvalues, "Time");

			epoch.date_year = getAsInteger(contentvalues, "Date_Year");
			epoch.date_month = getAsInteger(contentvalues, "Date_Month");
			epoch.date_day = getAsInteger(contentvalues, "Date_Day");
			
			
			// The engine count exists from version 23 on; older files give 0.
			epoch.numberOfRTKEngines = 0;
			if(_db_version >= 23) 
				epoch.numberOfRTKEngines = getAsInteger(contentvalues, "rtkengines");

			// With a null object only the epoch is filled, and antenna and time data are skipped.
			if (sp != null) {

				sp.antenna_id = getAsString(contentvalues, "AntennaModel");

				sp.antenna_height = getAsDouble(contentvalues,
						"AntennaHeight");
				sp.isAntennaHeightSlant = getAsBoolean(contentvalues, "AntennaHeightType");
				sp.antenna_vertical_offset = getAsDouble(contentvalues, 
						"AntennaVerticalOffset");
				
				// Before version 14 the vertical offset was not stored, so it is looked up in
				// AntennaDB by the antenna model, with 0.0 for an unknown model.
				if(_db_version < 14)
				{
					AntennaParameters ap = AntennaDB.getInstance().getParametersForAntenna(sp.antenna_id);
					sp.antenna_vertical_offset = ap == null ? 0.0 : ap.verticalOffset;
				}

				sp.starttime = getAsString(contentvalues, "TimeStart");
				sp.endtime = getAsString(contentvalues, "TimeEnd");

				if (sp.starttime == null || sp.starttime.length() == 0) {
					// no start time stored, so we use the date
					int year = getAsInteger(contentvalues, "Date_Year");
					int month = getAsInteger(contentvalues, "Date_Month");
					int day = getAsInteger(contentvalues, "Date_Day");
					// Without a stored start time, the text is built as day-month-year from the
					// date columns, so day 5 and month 3 give "5-3-" followed by the year.
					sp.starttime = day + "-" + month + "-" + year;
				}

				// Before version 20 only one epoch count existed; it becomes both the total and
				// the accepted count and rejected is 0.
				if (_db_version < 20) {
					sp.accepted_epoch_count = sp.total_epoch_count = getAsInteger(contentvalues, "epochcounted");
					sp.rejected_epoch_count = 0;
				} else {
					sp.total_epoch_count = getAsInteger(contentvalues, "epoch_total");
					sp.accepted_epoch_count = getAsInteger(contentvalues, "epoch_accepted");
					sp.rejected_epoch_count = getAsInteger(contentvalues, "epoch_rejected");
				}
				
				// RTPK exists from version 38 on.
				if (_db_version >= 38)
					sp.RTPK = getAsString(contentvalues, "RTPK");

				
				
			}
			// Only the first row is used; ids are unique, so there is only one.
			break; // only first record
		}
		cursor.close();
		// A positive id with no matching row still returns an empty epoch, not null.
		return epoch;
	}

	public FeatureCodeFeatureValue[] loadFeatureCodeValuesFromDataBase(
			long pointid) {
		if (pointid <= 0)
			return null;

		if (!isDBOpen())
			return null;

		ArrayList<FeatureCodeFeatureValue> fcfvlist = new ArrayList<FeatureCodeFeatureValue>();

		// The id column of tab_FeatureValues holds the point's dbid, so this selects every value
		// stored for that point.
		String qry = "SELECT * FROM tab_FeatureValues WHERE id=" + pointid + ";";

		Cursor cursor = _jobdb.rawQuery(qry, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			FeatureCodeFeatureValue fcfv = extractFeatureCodeValueFromCursor(cursor);
			if (fcfv != null) {
				fcfvlist.add(fcfv);
			}
			cursor.moveToNext();
		}
		cursor.close();

		// No rows gives null rather than an empty array.
		if (fcfvlist.size() > 0)
			return fcfvlist.toArray(new FeatureCodeFeatureValue[0]);

		return null;

	}

	public FeatureCodeFeatureValue extractFeatureCodeValueFromCursor(
			Cursor cursor) {
		FeatureCodeFeatureValue fcfv = null;

		// Five columns are needed: id, type, code, feature and value.
		if (cursor.getColumnCount() >= 5) {

			fcfv = new FeatureCodeFeatureValue();

			fcfv.pointdbid = cursor.getLong(0);

			int domain_type = cursor.getInt(1);

			// The stored type number is turned back into a domain type.
			fcfv.type = FeatureDomain.int2DomainType(domain_type);

			fcfv.code = cursor.getString(2);

			fcfv.feature = cursor.getString(3);

			fcfv.value = cursor.getString(4);
		}

		return fcfv;
	}

	public boolean loadSurveyTrajectoriesFromDataBase(
			ArrayList<SurveyObject> stvec) {
		if (stvec == null)
			return false;

		if (!isDBOpen())
			return false;

		String rawqry = "SELECT * FROM tab_Trajectories";
		
		// Same Deleted filter rule as the point loaders.
		if(_db_version != 200)
			rawqry += " WHERE Deleted = 0";
		
		rawqry += ";";
		
		Cursor cursor = _jobdb.rawQuery(rawqry, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			// A row with too few columns comes back as null.
			SurveyTrajectory st = extractSurveyTrajectoryFromCursor(cursor);
			// Each trajectory's epochs are loaded with a separate query before it is added to the
			// list.
			getTrajectoryEpochs(st);
			stvec.add(st);
			cursor.moveToNext();
		}
		cursor.close();
		return true;
	}

	public SurveyTrajectory extractSurveyTrajectoryFromCursor(
			Cursor cursor) {
		SurveyTrajectory st = null;

		int nCols = cursor.getColumnCount();
		final int SURVEYTRAJECTORY_COLS = 15;
		// Needs at least 16 columns so that the end time at index 14 exists.
		if (nCols > SURVEYTRAJECTORY_COLS) {

			st = new SurveyTrajectory();

			// id
			st.dbid = cursor.getLong(0);

			// Point Name
			st.name = cursor.getString(1);
			st.name = correctName(st.name);
			// description
			st.description = cursor.getString(2);

			// trajectory Code
			st.code = cursor.getString(3);

			// Column 6 is surveyinfo in the trajectory layout.
			st.survey_info_id = cursor.getLong(6);

			// Columns 7 to 9 hold the base GUID, which the job resolves to a base.
			double base_guid_latitude = cursor.getDouble(7);
			double base_guid_longitude = cursor.getDouble(8);
			double base_guid_altitude = cursor.getDouble(9);

			BaseGUID base_guid = new BaseGUID(base_guid_latitude,
					base_guid_longitude, base_guid_altitude);

			st.base = _job.findRTKBaseByGUID(base_guid);

			st.antenna_id = cursor.getString(10);
			st.antenna_height = cursor.getDouble(11);
			// Any non-zero height type means slant.
			st.isAntennaHeightSlant = cursor.getInt(12) != 0;

			st.starttime = cursor.getString(13);
			st.endtime = cursor.getString(14);

			// The three ids sit at columns 16 to 18.
			if(nCols > 17) {
				st.survey_settings_id = cursor.getLong(16);
				st.survey_correction_source_id = cursor.getLong(17);
				st.survey_gnss_receiver_id = cursor.getLong(18);
			}
			
			// Column 19 holds the vertical offset in newer layouts; older ones use AntennaDB, with
			// 0.0 for an unknown antenna.
			if(nCols > 18)
				st.antenna_vertical_offset = cursor.getDouble(19);
			else {
				AntennaParameters ap = AntennaDB.getInstance().getParametersForAntenna(st.antenna_id);
				st.antenna_vertical_offset = ap == null ? 0.0 : ap.verticalOffset;
			}

		}
		return st;
	}

	public boolean deleteAllDesignPointsInDataBase() {
		if (!isDBOpen())
			return false;
		boolean ret = false;
		// Unlike the single delete, this removes every row, soft-deleted ones included.
		int rows = _jobdb.delete("tab_DesignPoints", null, null);
		// false also when the table was already empty.
		ret = rows > 0 ? true : false;

		return ret;
	}

	public boolean deleteAllCodesInDataBase() {
		if (!isDBOpen())
			return false;

		// The per-point feature values are cleared together with the code library.
		_jobdb.delete("tab_Codes", null, null);
		_jobdb.delete("tab_Features", null, null);
		_jobdb.delete("tab_Domains", null, null);
		_jobdb.delete("tab_ValueLists", null, null);
		_jobdb.delete("tab_FeatureValues", null, null);

		return true;
	}

	public long storeSurveyPointToDataBase(SurveyPoint survey_point) {

		if (!isDBOpen())
			return 0;
		
		long rowid = 0;

		// The survey info row is written first, so its id is in place when the point values are
		// built.
		survey_point.survey_info_id = storeSurveyInfoToDataBase(
				survey_point.position, survey_point);

		// The survey info id assigned just above goes into the surveyinfo column.
		ContentValues values = valuesForSurveyPoint(survey_point);

		// -1 on failure, copied into the point.
		rowid = _jobdb.insert("tab_SurveyPoints", null, values);
		survey_point.dbid = rowid;

		// Feature values are keyed by the new row id, so they are stored only after the insert.
		if(survey_point.featurecodevalues != null)
			storeFeatureCodeFeatureValues(survey_point.featurecodevalues, rowid);
		
		// store RTCM3 coordinate system
		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		// An extra row in tab_RTCM3CSes is written only while the current reference frame is
		// RTCM3.
		if (cws.getReferenceFrame() != null
				&& cws.getReferenceFrame().isRTCM3()) {
			storeRTCM3CS(survey_point);
		}
		
		// Called with every stored survey point's description.
		updateLastDescriptions(survey_point.description);

		if (rowid > 0)
			writeJobHistory(1,"survey point " + survey_point.name + " was added");
		else
			writeJobHistory(1,"survey point " + survey_point.name + " wasn't added");

		return rowid;
	}

    public long storeIntermediatePointToDataBase(SurveyPoint sp)
    {
        if (!isDBOpen())
            return 0;
        // Intermediate points also get their own survey info row.
        sp.survey_info_id = storeSurveyInfoToDataBase(sp.position, sp);
        ContentValues initialValues = valuesForSurveyPoint(sp);

        // tab_IntermediatePoints uses the survey point columns, so the same values fit.
        long rowId = _jobdb.insert("tab_IntermediatePoints", null, initialValues);
        sp.dbid = rowId;

        if (rowId > 0)
        {
            writeJobHistory(1, "intermediate point " + sp.name + " was added");
        } 
        else
        {
            writeJobHistory(1, "intermediate point " + sp.name + " wasn't added to db!");
        }
        return rowId;
    }

    public boolean storeRTCM3CS(SurveyObject so)
    {
        // No open check is made here: the caller must have an open database.
        ContentValues initialValues = valuesRTCM3CSForPoint(so);

        // Returns the new id, and success means an id above 0.
        long rowId = _jobdb.insert("tab_RTCM3CSes", null, initialValues);

        if (rowId > 0)
        {
            writeJobHistory(1, "storeRTCM3CS " + rowId + " was added");
        } 
        else
        {
            writeJobHistory(1, "storeRTCM3CS " + rowId + " wasn't added to db!");
        }
        return rowId > 0;
    }

    public ContentValues valuesRTCM3CSForPoint(SurveyObject so)
    {
        ContentValues initialValues = new ContentValues();
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        // The name is cleaned the same way as in the survey point row, so both rows carry the same
        // name.
        String name = correctName(so.name);
        initialValues.put("surveypointid", so.dbid);
        initialValues.put("surveypointname", name);

        // With no reference frame only the point's id and name are stored.
        if (caf.getReferenceFrame() != null)
        {
            initialValues.put("refframe", caf.getReferenceFrame().toString());
            // The RTCM3 system id and info are added only for the RTCM3 frame and only when
            // present.
            if (caf.getReferenceFrame() != null && caf.getReferenceFrame().isRTCM3())
            {
                if (caf.getRTCM3CSID() != null)
                    initialValues.put("rtcm3cs", caf.getRTCM3CSID().toString());
                if (caf.getRTCM3CSInfo() != null)
                    initialValues.put("rtcm3info", caf.getRTCM3CSInfo());
            }
        }
        return initialValues;
    }

    public ContentValues valuesForSurveyPoint(SurveyPoint sp)
    {
        String x="";
        String y="";
        String h="";
        CSGUID coordinateSystem = null;

        String[] xyh = null;
        {
            ConvertAndFormat caf = ConvertAndFormat.getInstance();

            // The position is also written as formatted text in the working coordinate system,
            // next to the geodetic values.
            GPSEpoch p = sp.position;
            // convert the position into the current working coordinate system
            Coordinate coordinate = null;
            if(p!=null) {
                // toCWS is applied to the clone returned by getCoordinateClone.
                coordinate = p.getCoordinateClone();
                caf.toCWS(coordinate);
                // The strings go to cwsn, cwse and cwsh below, and each stays empty unless at
                // least three parts are returned.
                xyh = caf.coordinateToStrings(coordinate);
                coordinateSystem = coordinate.csid;
            }
        }

        if (xyh != null && xyh.length > 2)
        {
            x = xyh[0];
            y = xyh[1];
            h = xyh[2];
        }

        String cs = "";
        if(coordinateSystem!=null && coordinateSystem.guid != null)
            cs = coordinateSystem.toString();


        ContentValues initialValues = new ContentValues();
        // An id is added only for a positive dbid. Updates zero dbid first to keep it out, while
        // storeVBRTKSurveyPointToDataBase keeps it to overwrite its earlier copy.
        if (sp.dbid > 0)
            initialValues.put("id", sp.dbid);
        initialValues.put("name", correctName(sp.name));
        initialValues.put("comment", sp.description);
        initialValues.put("code", sp.code);

        String cs2 = "";
        // coordinatesystem is written as an empty string; the geodetic values below carry the
        // position.
        initialValues.put("coordinatesystem", cs2);

        Coordinate coord = null;
        // getCoordinateLatLon gives the geodetic position, or null when there is none.
        if(sp.position != null)
            coord = sp.position.getCoordinateLatLon();
        if (coord != null)
        {
            initialValues.put("lat", coord.lat());
            initialValues.put("lon", coord.lon());
            initialValues.put("hgt", coord.alt());
            // From version 37 the flag records whether lat, lon and hgt hold a real position, and
            // extractSurveyPointFromCursor only applies them when it is set.
            if (_db_version >= 37)
                initialValues.put("hasBLHCoordinates", true);
        } else {
            if (_db_version >= 37)
                initialValues.put("hasBLHCoordinates", false);
        }

        // Origin and NEH columns exist from version 18 on.
        if (_db_version >= 18)
        {
            // The flag is written true only when an origin coordinate can be retrieved; it is
            // written false only when the position reports none.
            if (sp.position!=null && sp.position.isHasOriginCoordinate())
            {
                coord = sp.position.getOriginCoordinateLatLon();
                if (coord != null) {
                    initialValues.put("latOrigin", coord.lat());
                    initialValues.put("lonOrigin", coord.lon());
                    initialValues.put("hgtOrigin", coord.alt());
                    initialValues.put("hasOrigCoordinates", true);
                }
            } else {
                initialValues.put("hasOrigCoordinates", false);
            }

            Coordinate neh = null;
            if(sp.position != null)
                neh=sp.position.getCoordinateNEH();
            // NEH values are written only when the position says it has them and returns a
            // coordinate.
            if (sp.position!=null && sp.position.hasNEH && neh != null)
            {
                initialValues.put("nOrigin", neh.n());
                initialValues.put("eOrigin", neh.e());
                initialValues.put("hOrigin", neh.h());
                initialValues.put("hasNEHCoordinates", true);

                // The frame columns exist from version 25 on; null values are left out.
                if (_db_version >= 25)
                {
                    if (sp.position.refFrame != null)
                        initialValues.put("refFrame", sp.position.refFrame);
                    if (sp.position.rtcm3CS != null)
                        initialValues.put("rtcm3CS", sp.position.rtcm3CS);
                }

            } else {
                initialValues.put("hasNEHCoordinates", false);
            }
        }

        double baseLat = 0;
        double baseLon = 0;
        double baseAlt = 0;
        // Without a base, zeros are stored, and on load they are looked up through the job like
        // any other GUID.
        if (sp.base!=null && sp.base.guid!=null)
        {
            baseLat = sp.base.guid.latitude();
            baseLon = sp.base.guid.longitude();
            baseAlt = sp.base.guid.altitude();
        }
        initialValues.put("baseLat", baseLat);
        initialValues.put("baseLon", baseLon);
        initialValues.put("baseAlt", baseAlt);

        // The link to the survey info row written by the caller.
        initialValues.put("surveyinfo", sp.survey_info_id);

        initialValues.put("cwscoordinatesystem", cs);
        initialValues.put("cwsn", x);
        initialValues.put("cwse", y);
        initialValues.put("cwsh", h);
        initialValues.put("surveyinfo", sp.survey_info_id);

        // The three ids exist from version 12 on.
        if (_db_version >= 12)
        {
            initialValues.put("surveySettings", sp.survey_settings_id);
            initialValues.put("correctionSource", sp.survey_correction_source_id);
            initialValues.put("gnssReceiver", sp.survey_gnss_receiver_id);
        }
        if (_db_version >= 18)
        {
            // The hybrid columns are left NULL unless a filename is set.
            if (sp.hybridRTKFilename!=null)
            {
                initialValues.put("hybridRTKFilename", sp.hybridRTKFilename);
                initialValues.put("hybridRTKStatus", sp.hybridRTKStatus);
            }
        }

        // The second coordinate and geoid undulation exist from version 28 on; the flag tells the
        // loader whether they are valid.
        if (_db_version >= 28)
        {
            Coordinate coordinate2 = null;
            if(sp.position != null)
                coordinate2 = sp.position.getCoordinateLatLon2();
            if (coordinate2 == null || !sp.position.isHasCoordinate2())
            {
                initialValues.put("hasCoordinates2", false);
            } else {
                initialValues.put("lat2", coordinate2.lat());
                initialValues.put("lon2", coordinate2.lon());
                initialValues.put("hgt2", coordinate2.alt());
                initialValues.put("geoidUndulation", sp.position!=null?sp.position.geoidUnd:0.);
                initialValues.put("hasCoordinates2", true);
            }
        }

        return initialValues;
    }

    public ContentValues valuesForSurveyTrajectory(SurveyTrajectory sp)
    {
        ConvertAndFormat.getInstance();

        // dbid is added only when positive, as for survey points.
        ContentValues initialValues = new ContentValues();
        if (sp.dbid > 0)
            initialValues.put("id", sp.dbid);
        initialValues.put("name", correctName(sp.name));
        initialValues.put("comment", sp.description);
        initialValues.put("code", sp.code);

        String cs2 = "";
        initialValues.put("coordinatesystem", cs2);

        double baseLat = 0;
        double baseLon = 0;
        double baseAlt = 0;
        if (sp.base!=null && sp.base.guid!=null)
        {
            baseLat = sp.base.guid.latitude();
            baseLon = sp.base.guid.longitude();
            baseAlt = sp.base.guid.altitude();
        }
        initialValues.put("baseLat", baseLat);
        initialValues.put("baseLon", baseLon);
        initialValues.put("baseAlt", baseAlt);

        initialValues.put("surveyinfo", sp.survey_info_id);
        // Needs the CS_CWS setting, since toString is called on the result of getCWSId.
        initialValues.put("cwscoordinatesystem", getCWSId().toString());

        if (_db_version >= 12)
        {
            initialValues.put("surveySettings", sp.survey_settings_id);
            initialValues.put("correctionSource", sp.survey_correction_source_id);
            initialValues.put("gnssReceiver", sp.survey_gnss_receiver_id);
        }

        return initialValues;
    }

    /**
     * Method for store survey info to database.
     * @param p GPSEpoch epoch.
     * @param pa The survey object.
     * @return long number from survey info.
     */
    public long storeSurveyInfoToDataBase(GPSEpoch p, SurveyObject pa)
    {
        // A closed database or a null epoch gives 0, which elsewhere means "no info row".
        if (!isDBOpen())
            return 0;
        // pa must not be null, because valuesForSurveyInfo reads its antenna, time and epoch
        // fields.
        if (p == null)
            return 0;

        /**
         * Creates mapping from the given Strings representing the columns (keys) that will be
         * used, to the corresponding objects representing its values.
         * Set up the query mapping.
         */
        ContentValues initialValues = valuesForSurveyInfo(p, pa);

        /**
         * Inserts that element into the given table and returns its row id.
         */
        long rowId = _jobdb.insert("tab_SurveyInfos", null, initialValues);

        /**
         * Returns the row ID arrived from the insert operation.
         */
        return rowId;
    }

    public ContentValues valuesForSurveyInfo(GPSEpoch p, SurveyObject pa)
    {
        /**
         * ContentValues class is used to store a set of values that the ContentResolver
         * can process.
         * This class is used to store a set of values that the
         * SQLiteDatabase.insert(String, String, ContentValues) and
         * SQLiteDatabase.update(String, ContentValues, String, String[])
         * can use. A ContentValues object can only store primitive types and strings.
         * Values of other types must be converted to valid data types.
         */
        ContentValues initialValues = new ContentValues();

        /**
         * Creates mapping from the given Strings representing the columns (keys) that will be
         * used, to the corresponding objects representing its values.
         * Add key-value pairs into the set.
         */
        initialValues.put("SolutionType", p.solution_type);

        // Satellite counts per system; the nqzss column is not written here.
        initialValues.put("ngps", p.number_of_GPS);
        initialValues.put("nglo", p.number_of_GLONASS);
        initialValues.put("ngal", p.number_of_GAL);
        initialValues.put("nbdu", p.number_of_BDU);
        initialValues.put("nsbas", p.number_of_SBAS);

        initialValues.put("rms_h", p.rms_h);
        initialValues.put("rms_v", p.rms_v);
        // The flag and all ten covariance values are written whatever the flag says.
        initialValues.put("HASCovMatrix", p.hasCorrMatrix);
        initialValues.put("C_XX", p.corrMatrixXX);
        initialValues.put("C_XY", p.corrMatrixXY);
        initialValues.put("C_XZ", p.corrMatrixXZ);
        initialValues.put("C_XT", p.corrMatrixXT);
        initialValues.put("C_YY", p.corrMatrixYY);
        initialValues.put("C_YZ", p.corrMatrixYZ);
        initialValues.put("C_YT", p.corrMatrixYT);
        initialValues.put("C_ZZ", p.corrMatrixZZ);
        initialValues.put("C_ZT", p.corrMatrixZT);
        initialValues.put("C_TT", p.corrMatrixTT);

        // HASQ is true only when a receiver LevelQ exists and reports hasQ; the four Q values are
        // written only then.
        boolean hasQ = false;
        if (p.levelq_receiver != null)
        {
            if (p.levelq_receiver.hasQ)
                hasQ = true;
        }
        initialValues.put("HASQ", hasQ);
        if (hasQ)
        {
            initialValues.put("Q00", p.levelq_receiver.q00);
            initialValues.put("Q01", p.levelq_receiver.q01);
            initialValues.put("Q02", p.levelq_receiver.q02);
            initialValues.put("Q12", p.levelq_receiver.q12);
        }

        // Controller LevelQ columns exist from version 34 on.
        if (_db_version >= 34)
        {
            hasQ = false;
            if (p.levelq_controller != null)
            {
                if (p.levelq_controller.hasQ)
                    hasQ = true;
            }
            initialValues.put("HASQC", hasQ);
            if (hasQ)
            {
                initialValues.put("QCCompass", p.levelq_controller.getCompassTrue());
                initialValues.put("QCInclX", p.levelq_controller.getInclinationX());
                initialValues.put("QCInclY", p.levelq_controller.getInclinationY());
            }
        }

        // Velocities are written as they are; the loader reads Velocity_Lat, Velocity_Lon and
        // Velocity_h back.
        initialValues.put("Velocity_Lat", p.velocity_lat);
        initialValues.put("Velocity_Lon", p.velocity_lon);
        initialValues.put("Velocity_H", p.velocity_h);
        initialValues.put("HDOP", p.hdop);
        initialValues.put("VDOP", p.vdop);
        initialValues.put("TDOP", p.tdop);
        // GDOP and PDOP are derived, not measured: with HDOP 0.8, VDOP 1.2 and TDOP 0.9, PDOP =
        // sqrt(0.64+1.44) ≈ 1.44 and GDOP = sqrt(2.08+0.81) = 1.7.
        initialValues.put("GDOP", Math.sqrt(p.hdop * p.hdop + p.vdop * p.vdop + p.tdop * p.tdop));
        initialValues.put("PDOP", Math.sqrt(p.hdop * p.hdop + p.vdop * p.vdop));

        // The antenna data comes from the object, not from the epoch.
        initialValues.put("AntennaModel", pa.antenna_id);
        initialValues.put("AntennaHeight", pa.antenna_height);
        // 1 marks a slant height; getAsBoolean reads it back.
        initialValues.put("AntennaHeightType", pa.isAntennaHeightSlant ? 1 : 0);
        initialValues.put("AntennaVerticalOffset", pa.antenna_vertical_offset);

        // The date columns are how loadSurveyInfoFromDataBase builds a start time when TimeStart
        // is empty.
        initialValues.put("Date_Year", p.date_year);
        initialValues.put("Date_Month", p.date_month);
        initialValues.put("Date_Day", p.date_day);
        // Start and end times are taken from the object as formatted text.
        initialValues.put("TimeStart", pa.starttime);
        initialValues.put("TimeEnd", pa.endtime);

        // The engine count column exists from version 23 on.
        if (_db_version >= 23)
        {
            initialValues.put("rtkengines", p.numberOfRTKEngines);
        }

        // From version 20 the three epoch counts have separate columns; older files only have
        // epochcounted.
        if (_db_version >= 20)
        {
            initialValues.put("epoch_total", pa.total_epoch_count);
            initialValues.put("epoch_accepted", pa.accepted_epoch_count);
            initialValues.put("epoch_rejected", pa.rejected_epoch_count);
        } else {
            // Only the total is kept for older files, and the loader copies it into both total and
            // accepted.
            initialValues.put("epochcounted", pa.total_epoch_count);
        }

        // RTPK exists from version 38 on.
        if (_db_version >= 38)
        {
            initialValues.put("RTPK", pa.RTPK);
        }
        return initialValues;
    }

    /**
     * Method for store trajectory start to database.
     * @param t SurveyTrajectory.
     * @return long positive row id if added
     */
    public long storeTrajectoryStartToDataBase(SurveyTrajectory t)
    {
        long rowId;

        // A null trajectory gives 0 and leaves _lastTrajectory unchanged.
        if (t == null)
        {
            return 0;
        }
        if (!isDBOpen())
            return 0;

        /**
         * Get the current time from the Calendar class.
         */
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = getTrajectoryDateTimeFormater();
        // The start time is always the current time, replacing whatever the trajectory held.
        t.starttime = sdf.format(cal.getTime());
        // From here on, storeTrajectoryEpochToDataBase and storeTrajectoryEpochsToDataBase write
        // to this trajectory until storeTrajectoryEndToDataBase clears it. It is set even when the
        // insert below fails.
        _lastTrajectory = t;

        /**
         * ContentValues class is used to store a set of values that the ContentResolver
         * can process.
         * This class is used to store a set of values that the
         * SQLiteDatabase.insert(String, String, ContentValues) and
         * SQLiteDatabase.update(String, ContentValues, String, String[])
         * can use. A ContentValues object can only store primitive types and strings.
         * Values of other types must be converted to valid data types.
         */
        ContentValues initialValues = valuesForTrajectory(t);

        /**
         * Inserts that element into the given table and returns its row id.
         */
        rowId = _jobdb.insert("tab_Trajectories", null, initialValues);
        // The epoch rows later use this id as their trajectoryid, so a failed insert, with id -1,
        // links them to -1.
        t.dbid = rowId;
        // Recorded like survey point descriptions.
        updateLastDescriptions(t.description);

        if (rowId > 0)
        {
            writeJobHistory(1, "trajectory " + t.name + " was added");
        } else
        {
            writeJobHistory(1, "trajectory " + t.name + " wasn't added");
        }
        return rowId;
    }

    public ContentValues valuesForTrajectory(SurveyTrajectory t)
    {
        ContentValues initialValues = new ContentValues();
        // dbid is added only when positive; a new trajectory has none yet.
        if (t.dbid > 0)
            initialValues.put("id", t.dbid);
        initialValues.put("name", correctName(t.name));
        initialValues.put("comment", t.description);
        initialValues.put("code", t.code);

        double baseLat = 0;
        double baseLon = 0;
        double baseAlt = 0;
        if (t.base != null && t.base.guid != null)
        {
            baseLat = t.base.guid.latitude();
            baseLon = t.base.guid.longitude();
            baseAlt = t.base.guid.altitude();
        }
        initialValues.put("baseLat", baseLat);
        initialValues.put("baseLon", baseLon);
        initialValues.put("baseAlt", baseAlt);

        // Unlike valuesForSurveyTrajectory, this includes antenna and time columns.
        initialValues.put("antennaID", t.antenna_id);
        initialValues.put("antennaHeight", t.antenna_height);
        // 1 marks a slant antenna height.
        initialValues.put("antennaHeightType", t.isAntennaHeightSlant ? 1 : 0);

        initialValues.put("surveyinfo", t.survey_info_id);
        // begintime is the start time set by the caller; endtime is written later by
        // storeTrajectoryEndToDataBase.
        initialValues.put("begintime", t.starttime);
        initialValues.put("endtime", t.endtime);
        if (_db_version >= 12)
        {
            initialValues.put("surveySettings", t.survey_settings_id);
            initialValues.put("correctionSource", t.survey_correction_source_id);
            initialValues.put("gnssReceiver", t.survey_gnss_receiver_id);
        }
        if (_db_version >= 14)
        {
            initialValues.put("AntennaVerticalOffset", t.antenna_vertical_offset);
        }
        return initialValues;
    }

    /**
     * Method for store a trajectory epoch to database.
     * @param p GPSEpoch epoch.
     * @return long positive row id if added
     */
    public long storeTrajectoryEpochToDataBase(GPSEpoch p)
    {
        long id = 0;
        // Without a started trajectory the epoch is not stored and 0 is returned.
        if (_lastTrajectory == null)
            return 0;
        if (!isDBOpen())
            return 0;

        // The epoch is added to the in-memory trajectory before the database writes, whether or
        // not they succeed.
        _lastTrajectory.addVertex(p);
        // Each epoch gets its own survey info row, using the trajectory's antenna data.
        long infoId = storeSurveyInfoToDataBase(p, _lastTrajectory);
        // Only the in-memory trajectory takes the new info id; valuesForTrajectoryEpoch then
        // writes it into this epoch's row.
        _lastTrajectory.survey_info_id = infoId;

        ContentValues initialValues = valuesForTrajectoryEpoch(p, _lastTrajectory);
        // Returns the epoch's new id, or -1 on failure.
        id = _jobdb.insert("tab_TrajectoryEpochs", null, initialValues);
        p.dbid = id;
        return id;
    }

    public boolean storeTrajectoryEpochsToDataBase(ArrayList<GPSEpoch> list)
    {
        long infoId;
        ContentValues initialValues;
        if (_lastTrajectory == null)
            return false;
        if (!isDBOpen())
            return false;

        // Stays true only when every epoch insert returned an id above 0.
        boolean rv = true;
        try
        {
            // The whole batch runs in one transaction. Failed rows only turn rv false, while an
            // exception rolls everything back. Unlike the single-epoch method, these epochs are
            // not added to the in-memory trajectory.
            _jobdb.beginTransaction();
            for (GPSEpoch ge : list)
            {
                infoId = storeSurveyInfoToDataBase(ge, _lastTrajectory);
                // The previous info id is kept when 0 comes back; an insert failure returns -1,
                // which is not 0 and is taken.
                if (infoId != 0)
                    _lastTrajectory.survey_info_id = infoId;

                initialValues = valuesForTrajectoryEpoch(ge, _lastTrajectory);
                long id = _jobdb.insert("tab_TrajectoryEpochs", null, initialValues);
                ge.dbid = id;
                if (id <= 0)
                    rv = false;
            }
            // Committed even when some inserts returned -1; the caller learns of those through the
            // false result.
            _jobdb.setTransactionSuccessful();//commit;
        }
        finally
        {
            _jobdb.endTransaction();
        }

        return rv;
    }

    public ContentValues valuesForTrajectoryEpoch(GPSEpoch p, SurveyTrajectory trajectory)
    {
        // Default empty texts are stored when the epoch has no position.
        String x = "";
        String y = "";
        String h = "";
        String cs="";
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        {
            // convert the epoch position into the current working coordinate system
            Coordinate coordinate = null;
            // A null epoch only skips the conversion; p.dbid below still requires a non-null
            // epoch.
            if(p!=null) {
                coordinate = p.getCoordinateClone();
                if(coordinate!=null) {
                    // The position is cloned once more before toCWS is applied.
                    coordinate = coordinate.clone();
                    caf.toCWS(coordinate);
                    String [] xyh = caf.coordinateToStrings(coordinate);
                    if (xyh != null && xyh.length > 2) {
                        x = xyh[0];
                        y = xyh[1];
                        h = xyh[2];
                    }
                    // The working system id comes from the converted coordinate.
                    cs = coordinate.csid.toString();
                }
            }
        }

        /**
         * ContentValues class is used to store a set of values that the ContentResolver
         * can process.
         * This class is used to store a set of values that the
         * SQLiteDatabase.insert(String, String, ContentValues) and
         * SQLiteDatabase.update(String, ContentValues, String, String[])
         * can use. A ContentValues object can only store primitive types and strings.
         * Values of other types must be converted to valid data types.
         */
        ContentValues initialValues = new ContentValues();
        // A positive epoch dbid becomes the row id, which lets updateTrajectoryEpochInDataBase
        // rewrite the row with the same id.
        if(p.dbid > 0)
            initialValues.put("id", p.dbid);
        // The trajectory's own dbid is the link used by getTrajectoryEpochs and the trajectory
        // delete.
        initialValues.put("trajectoryid", trajectory.dbid);
        initialValues.put("trajectoryname", trajectory.name);

        /**
         * Creates mapping from the given Strings representing the columns (keys) that will be
         * used, to the corresponding objects representing its values.
         * Set up the query mapping.
         */
        String cs2 = "";

        // coordinatesystem is stored empty, as for survey points.
        initialValues.put("coordinatesystem", cs2);

        // A missing geodetic position leaves lat, lon and hgt NULL.
        Coordinate coord = null;
        if(p!=null)
            coord = p.getCoordinateLatLon();
        if (coord != null)
        {
            initialValues.put("lat", coord.lat());
            initialValues.put("lon", coord.lon());
            initialValues.put("hgt", coord.alt());
        }
        // From version 37 this flag tells the loader whether the lat/lon columns are valid.
        if (_db_version >= 37)
            initialValues.put("hasBLHCoordinates", coord != null);

        initialValues.put("cwscoordinatesystem", cs);
        initialValues.put("cwsn", x);
        initialValues.put("cwse", y);
        initialValues.put("cwsh", h);

        // NEH values and their flag are written from version 37 on.
        if (_db_version >= 37)
        {
            coord = null;
            if(p!=null)
                coord = p.getCoordinateNEH();
            if (coord != null)
            {
                initialValues.put("nOrigin", coord.n());
                initialValues.put("eOrigin", coord.e());
                initialValues.put("hOrigin", coord.h());
                initialValues.put("hasNEHCoordinates", true);
            } else {
                if (_db_version >= 37)
                    initialValues.put("hasNEHCoordinates", false);
            }
        }

        // Holds the info id that storeTrajectoryEpochToDataBase has just set on the trajectory.
        initialValues.put("surveyinfo", trajectory.survey_info_id);

        return initialValues;
    }

    public boolean storeTrajectoryEndToDataBase()
    {
        if (!isDBOpen())
            return false;
        if (_lastTrajectory == null)
            return false;


        SimpleDateFormat dtf = getTrajectoryDateTimeFormater();
        Calendar cal = Calendar.getInstance();
        Date sqldatetime = cal.getTime();
        String endtime = dtf.format(sqldatetime);
        // The end time is set in memory even when the update below does not happen.
        _lastTrajectory.endtime = endtime;

        boolean res = false;
        // The end time is written only when the trajectory reports a vertex list.
        if (_lastTrajectory.getImmutableVertexes() != null)
        {
            ContentValues values = new ContentValues();
            values.put("endtime", endtime);

            // The trajectory row is matched by name, not by id.
            int count = _jobdb.update("tab_Trajectories", values, "name=?",
                    new String[] { String.valueOf(_lastTrajectory.name) });
            if (count > 0)
                res = true;
        }
        // The trajectory is released even when the update fails, so later epoch calls are refused
        // until a new start.
        _lastTrajectory = null;
        writeJobHistory(1, "trajectory storing is over");
        return res;
    }

    public SurveyTrajectory getLastTrajectory()
    {
        return _lastTrajectory;
    }

    public boolean updateTrajectoryRTKBaseInDataBase(SurveyTrajectory traj, RTKBase base)
    {
        // null arguments give false without touching the database.
        boolean res = false;
        if ((traj == null) || (base == null))
            return res;

        ContentValues values = new ContentValues();

        values.put("baseLat", base.latitude);
        values.put("baseLon", base.longitude);
        values.put("baseAlt", base.altitude);

        // No open check is made: _jobdb must be open. The base's position values are written into
        // the three base columns.
        int count = _jobdb.update("tab_Trajectories", values, "id=" + traj.dbid, null);
        // The in-memory trajectory takes the base even when no row was updated.
        traj.base = base;
        if (count > 0)
            res = true;
        return res;
    }

    public ArrayList<VSComplexObject> loadComplexObjectsFromDataBase()
    {
        ArrayList<VSComplexObject> all = new ArrayList<VSComplexObject>();

        if (!isDBOpen())
            return all;

        try
        {
            // All complex objects are loaded; this table has no Deleted column.
            String sql = "SELECT * FROM tab_ComplexObjects";
            sql += ";";
            Cursor rawDrawingObjectNames = _jobdb.rawQuery(sql, null);
            rawDrawingObjectNames.moveToFirst();
            while (!rawDrawingObjectNames.isAfterLast())
            {
                int columnscount = rawDrawingObjectNames.getColumnCount();

                // Rows need at least five columns, id to code.
                if (columnscount >= 5)
                {
                    VSComplexObject dr = new VSComplexObject();

                    dr.dbid = rawDrawingObjectNames.getLong(0);

                    dr.name = rawDrawingObjectNames.getString(1);

                    int int_type = rawDrawingObjectNames.getInt(2);

                    dr.type = VSComplexObject.int2ComplexObjectType(int_type);

                    dr.comment = rawDrawingObjectNames.getString(3);

                    dr.code = rawDrawingObjectNames.getString(4);

                    // The representation id sits in column 7 once the layout has it.
                    if (columnscount > 7)
                    {
                        long id = rawDrawingObjectNames.getLong(7);
                        dr.representation = getRepresentation(id);
                    }
                    // Objects always leave here with a representation, a new default one when none
                    // was stored.
                    if (dr.representation == null)
                        dr.representation = new MapRepresentation();

                    // The vertices are read with a separate query for each object.
                    dr.vertices = loadComplexObjectVerticesForComplexObject(dr.dbid);

                    // parameter is column 8 in layouts that have it.
                    if (columnscount > 8)
                        dr.parameter = rawDrawingObjectNames.getDouble(8);

                    // The two timestamps sit at columns 9 and 10.
                    if (columnscount > 10)
                    {
                        dr.creationdatetime = rawDrawingObjectNames.getString(9);
                        dr.modifydatetime = rawDrawingObjectNames.getString(10);
                    }

                    all.add(dr);
                }
                rawDrawingObjectNames.moveToNext();
            }
            rawDrawingObjectNames.close();
        }
        catch (SQLiteException sq)
        {
            sq.printStackTrace();
        }

        return all;
    }


    public ArrayList<VSVertex> loadComplexObjectVerticesForComplexObject(long codbid)
    {
        ArrayList<VSVertex> vertices = new ArrayList<VSVertex>();
        if (!isDBOpen())
            return vertices;


        Coordinate coord = null;
        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        // ORDER BY order_number rebuilds the vertex list in the order in which it was stored.
        String sql = "SELECT * FROM tab_ComplexObjectParts WHERE complex_object_id=" + codbid + " ORDER BY order_number";
        sql += ";";

        Cursor rawVertexCodes = _jobdb.rawQuery(sql, null);
        rawVertexCodes.moveToFirst();
        while (!rawVertexCodes.isAfterLast())
        {
            int columns = rawVertexCodes.getColumnCount();
            // At least nine columns are needed, up to the h coordinate.
            if (columns >= 9)
            {
                long complex_object_id = rawVertexCodes.getLong(0);
                int vt = rawVertexCodes.getInt(1);
                long point_id = rawVertexCodes.getLong(2);
                int order_number = rawVertexCodes.getInt(3);
                // The stored part type is turned back into a reference type.
                VSPointReference.VertexPointType vertexType = VSPointReference.int2VertexPointType(vt);
                coord = new Coordinate();
                // A linked point, when found, supplies the current coordinate through coord
                // instead of the stored copy.
                VSPointReference point = findVertexPoint(point_id, vertexType, coord);

                // Without a linked point the coordinate stored in the part row is used.
                if (point == null)
                {
                    String s = rawVertexCodes.getString(5);
                    CSGUID guid = new CSGUID(s);
                    double xc = rawVertexCodes.getDouble(6);
                    double yc = rawVertexCodes.getDouble(7);
                    double zc = rawVertexCodes.getDouble(8);
                    coord = new Coordinate(guid, xc, yc, zc);
                }
        
                VSVertex vertex = new VSVertex(coord);
                vertex.point = point;
                
                
                // Layouts without a part id get one made from the parent id and the position:
                // object 7, order 3 gives 7003.
                long id = (complex_object_id*1000)+order_number;
                // Newer layouts keep the real part id in column 9.
                if (columns >= 10)
                    id = rawVertexCodes.getLong(9);
                vertex.dbid = id;
                vertex.complex_object_id = complex_object_id;
                vertex.complex_object_index = order_number;
                
                vertices.add(vertex);
            }
            rawVertexCodes.moveToNext();
        }
        rawVertexCodes.close();
        return vertices;
    }


    public ArrayList<StakeoutInfo> loadStakeoutInfosFromDataBase()
    {
        ArrayList<StakeoutInfo> all = new ArrayList<StakeoutInfo>();

        if (!isDBOpen())
            return all;

        String sql = "SELECT * FROM tab_Stakeouts";
        // Same Deleted filter rule as elsewhere.
        if (_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";
        Cursor rawPoints = _jobdb.rawQuery(sql, null);
        rawPoints.moveToFirst();

        while (!rawPoints.isAfterLast())
        {
            // Rows with too few columns come back as null and are skipped.
            StakeoutInfo pc = extractStakeoutInfoFromCursor(rawPoints);
            if (pc != null)
                all.add(pc);
            rawPoints.moveToNext();
        }
        rawPoints.close();

        return all;
    }

    public StakeoutInfo extractStakeoutInfoFromCursor(Cursor rawPoints)
    {
        StakeoutInfo res = null;
        int columnscount = rawPoints.getColumnCount();

        // Rows need more than nine columns; tabStakeouts has eleven.
        if (columnscount > 9)
        {
            res = new StakeoutInfo();
            res.dbid = rawPoints.getLong(0);

            // find survey
            {

                String surveypointname = rawPoints.getString(1);
                String surveypointgroup = rawPoints.getString(2);
                // findSelectedPoint receives column 2 and then column 1 of the row, which in
                // tabStakeouts are surveypointname and surveypointtype.
                res.survey = _job.findSelectedPoint(surveypointgroup, surveypointname);
            }

            // find design point
            {

                String designpointname = rawPoints.getString(3);
                String designpointgroup = rawPoints.getString(4);
                // Likewise column 4, designpointname, then column 3, designpointtype.
                res.design = _job.findSelectedPoint(designpointgroup, designpointname);
            }
        }
        return res;
    }





    public ArrayList<RTKBase> loadRTKBasesFromDataBase()
    {
        ArrayList<RTKBase> all = new ArrayList<RTKBase>();

        if (!isDBOpen())
            return all;

        String sql = "SELECT * FROM tab_RTKBases";
        // Same Deleted filter rule as elsewhere.
        if(_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";
        Cursor rawPoints = _jobdb.rawQuery(sql, null);
        rawPoints.moveToFirst();

        while (!rawPoints.isAfterLast())
        {
            RTKBase pc = extractRTKBaseFromCursor(rawPoints);
            if (pc != null)
                all.add(pc);
            rawPoints.moveToNext();
        }
        rawPoints.close();

        return all;
    }

    public RTKBase extractRTKBaseFromCursor(Cursor rawRTKBases)
    {
        RTKBase rb = null;
        int columnscount = rawRTKBases.getColumnCount();
        // At least 23 columns are required, although column 23, JpsFileName, is also read.
        if (columnscount >= 23)
        {
            rb = new RTKBase();

            rb.dbid = rawRTKBases.getLong(0);
            // Columns 1 to 3 are the base GUID that survey points and trajectories use to find
            // this base.
            double x = rawRTKBases.getDouble(1);
            double y = rawRTKBases.getDouble(2);
            double z = rawRTKBases.getDouble(3);
            rb.guid = new BaseGUID(x, y, z);
            rb.name = rawRTKBases.getString(4);
            rb.baseid = rawRTKBases.getInt(5);

            int t = rawRTKBases.getInt(6);
            // Only a stored 1 means the base has a position.
            rb.hasPosition = (t == 1);

            rb.positionType = rawRTKBases.getString(7);
            rb.latitude = rawRTKBases.getDouble(8);
            rb.longitude = rawRTKBases.getDouble(9);
            rb.altitude = rawRTKBases.getDouble(10);
            // PositionCS goes back into referenceFrame, mirroring valuesForRTKBase.
            rb.referenceFrame = rawRTKBases.getString(11);

            // Columns 12 to 15, the working-system strings and system id, are not read back.
            rb.datum = rawRTKBases.getString(16);
            rb.antennaHeight = rawRTKBases.getDouble(17);
            rb.antennaHeightType = rawRTKBases.getInt(18);

            rb.antennaID = rawRTKBases.getString(19);
            rb.antennaSerial = rawRTKBases.getString(20);
            rb.antennaOffsetNorth = rawRTKBases.getDouble(21);
            rb.antennaOffsetEast  = rawRTKBases.getDouble(22);


            rb.jpsfilename  = rawRTKBases.getString(23);

            // Column 24 is SurveyInfo; the linked row supplies the start and end times.
            if(columnscount>24)
            {
                rb.survey_info_id = rawRTKBases.getLong(24);
                if (rb.survey_info_id > 0)
                {
                    SurveyObject pt = new SurveyPoint();
                    // loadSurveyInfoFromDataBase returns a non-null epoch for any positive id on
                    // an open database, so the times are copied, possibly empty.
                    if (loadSurveyInfoFromDataBase(rb.survey_info_id, pt) != null)
                    {
                        rb.timeStart = pt.starttime;
                        rb.timeEnd = pt.endtime;
                    }
                }
            }

            // Column 25 is deleted, so the ids start at 26.
            if(columnscount>28)
            {
                rb.survey_settings_id   = rawRTKBases.getLong(26);
                rb.correction_source_id = rawRTKBases.getLong(27);
                rb.survey_gnss_receiver_id = rawRTKBases.getLong(28);
            }

            // Column 29 holds the vertical offset; older layouts look it up in AntennaDB, with 0.0
            // for an unknown antenna.
            if(columnscount>29)
            {
                rb.antennaVerticalHeightOffset = rawRTKBases.getDouble(29);
            }else
            {
                String antenna = rb.antennaID;
                AntennaDB adb = AntennaDB.getInstance();
                AntennaParameters ap = adb.getParametersForAntenna(antenna);
                rb.antennaVerticalHeightOffset = (ap!=null)?ap.verticalOffset:0.0;
            }
        }

        return rb;
    }





    public ArrayList<TSPoint> loadTSPointsFromDataBase()
    {
        ArrayList<TSPoint> all = new ArrayList<TSPoint>();

        if (!isDBOpen())
            return all;

        // Points and stations both go into one list, points first.
        String sql = "SELECT * FROM tab_TotalStationPoints";
        if(_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";
        Cursor rawPoints = _jobdb.rawQuery(sql, null);
        rawPoints.moveToFirst();


        while (!rawPoints.isAfterLast())
        {
            TSPoint pc = extractTSPointFromCursor(rawPoints);
            if (pc != null)
                all.add(pc);
            rawPoints.moveToNext();
        }
        rawPoints.close();

        // Stations are loaded from their own table after the points.
        sql = "SELECT * FROM tab_TotalStationStations";
        if(_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";
        rawPoints = _jobdb.rawQuery(sql, null);
        rawPoints.moveToFirst();

        while (!rawPoints.isAfterLast())
        {
            // Stations are returned as TSPoint elements of the same list.
            TSPoint pc = extractTSStationFromCursor(rawPoints);
            if (pc != null)
                all.add(pc);
            rawPoints.moveToNext();
        }
        rawPoints.close();

        return all;
    }

    public TSPoint extractTSPointFromCursor(Cursor rawPoints)
    {
        TSPoint res = null;
        int columnscount = rawPoints.getColumnCount();
        // Needs more than 21 columns so that index 20, instrument, exists.
        if (columnscount > 21)
        {
            res = new TSPoint();
            res.dbid = rawPoints.getLong(0);
            res.name = rawPoints.getString(1);
            res.name = correctName(res.name);
            res.description = rawPoints.getString(2);
         
            res.code = rawPoints.getString(3);
            // Feature values are loaded only for points with a code.
            if (res.code != null && res.code.length() > 0)
                res.featurecodevalues = loadFeatureCodeValuesFromDataBase(res.dbid);

            // Column 5 is the point's own coordinate system. An empty value falls back to the
            // current working system.
            String sCSID = rawPoints.getString(5);
            CSGUID csid = null;
            if (sCSID != null && sCSID.length() > 0)
                csid = new CSGUID(sCSID);
            else
            {
                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                csid = caf.getCWS().csid;
            }
            double xc = rawPoints.getDouble(6);
            double yc = rawPoints.getDouble(7);
            double zc = rawPoints.getDouble(8);
            Coordinate coord = new Coordinate(csid, xc, yc, zc);
            res.setCoordinates(coord);

            // Column 17 links the measurement row.
            long id = rawPoints.getLong(17);
            TSMeasurement meas = loadTSMeasurementFromDataBase(id, res);
            // A point always gets a measurement object, an empty one when none is stored.
            if (meas != null)
                res.measurement = meas;
            else
                res.measurement = new TSMeasurement();

            id = rawPoints.getLong(18);
            res.survey_settings_id = id;

            id = rawPoints.getLong(19);
            res.survey_correction_source_id = id;


            // Column 20 is the instrument id written from total_station_id.
            id = rawPoints.getLong(20);
            res.total_station_id = id;

            // The time column, index 22, exists in layouts with more than 22 columns.
            if (columnscount > 22)
            {
                String stime = rawPoints.getString(22);
                res.time = stime;
            }
        }
        return res;
    }

    public TSStation extractTSStationFromCursor(Cursor rawPoints)
    {
        TSStation res = null;
        int columnscount = rawPoints.getColumnCount();
        // Same column layout as TS points for the first 23 columns.
        if (columnscount > 21)
        {
            res = new TSStation();
            res.dbid = rawPoints.getLong(0);
            res.name = rawPoints.getString(1);
            res.name = correctName(res.name);
            res.description = rawPoints.getString(2);

            res.code = rawPoints.getString(3);
            if (res.code != null && res.code.length() > 0)
                res.featurecodevalues = loadFeatureCodeValuesFromDataBase(res.dbid);

            String sCSID = rawPoints.getString(5);
            CSGUID csid = null;
            if (sCSID != null && sCSID.length() > 0)
                csid = new CSGUID(sCSID);
            else
            {
                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                csid = caf.getCWS().csid;
            }
            double xc = rawPoints.getDouble(6);
            double yc = rawPoints.getDouble(7);
            double zc = rawPoints.getDouble(8);
            Coordinate coord = new Coordinate(csid, xc, yc, zc);
            res.setCoordinates(coord);

            long id = rawPoints.getLong(17);
            TSMeasurement meas = loadTSMeasurementFromDataBase(id, res);
            if (meas != null)
                res.measurement = meas;
            else
                res.measurement = new TSMeasurement();

            id = rawPoints.getLong(18);
            res.survey_settings_id = id;

            id = rawPoints.getLong(19);
            res.survey_correction_source_id = id;


            id = rawPoints.getLong(20);
            res.total_station_id = id;

            // Time and instrument height are read only when more than 24 columns exist.
            if (columnscount > 24)
            {
                String stime = rawPoints.getString(22);
                res.time = stime;

                res.instrument_height = rawPoints.getDouble(23);
            }

        }
        return res;
    }

    public TSMeasurement loadTSMeasurementFromDataBase(long measurement_id, TSPoint point)
    {
        TSMeasurement meas = null;

        // Id 0, the value valuesForTSPoint writes for "no measurement", gives null.
        if(measurement_id<=0)
            return null;

        if (!isDBOpen())
            return null;

        String sql = "SELECT * FROM tab_TotalStationMeasurements WHERE id=" + measurement_id;
        sql += ";";
        Cursor rawMeas = _jobdb.rawQuery(sql, null);
        rawMeas.moveToFirst();
        if (!rawMeas.isAfterLast())
        {
            meas = new TSMeasurement();
            meas.dbid = measurement_id;
            ContentValues values = new ContentValues();
            // Fields are read by column name, so NULL columns become 0, 0.0 or an empty string
            // through the getAs helpers.
            DatabaseUtils.cursorRowToContentValues(rawMeas, values);
            meas.fromPoint = getAsString(values, "fromStation");
            meas.toPoint = getAsString(values, "toPoint");
            meas.ha = getAsDouble(values, "HA");
            meas.za = getAsDouble(values, "VA");
            meas.distance = getAsDouble(values, "D");
            meas.distance_type = getAsInteger(values, "Dtype");
            meas.hrms = getAsDouble(values, "rms_h");
            meas.vrms = getAsDouble(values, "rms_v");
            meas.mark = getAsString(values, "mark");
            meas.mark_height = getAsDouble(values, "mark_height");
            meas.mark_height_offset = getAsDouble(values, "mark_height_offset");
            meas.instrument_height = getAsDouble(values, "instrument_height");
            meas.starttime = getAsString(values, "starttime");
            meas.endtime = getAsString(values, "endtime");
            meas.Krefl = getAsDouble(values, "Krefl");
            meas.temp = getAsDouble(values, "Temp");
            meas.condition = getAsInteger(values, "condition");
            meas.circle = getAsInteger(values, "circle");
            meas.epoch_total = getAsInteger(values, "epoch_total");
            meas.epoch_accepted = getAsInteger(values, "epoch_accepted");
            meas.epoch_rejected = getAsInteger(values, "epoch_rejected");
            meas.hasHAVAD = getAsBoolean(values, "hasHAVAD");
        }
        rawMeas.close();

        return meas;
    }

    public ArrayList<DesignPoint> loadDesignPointsFromDataBase()
    {
        ArrayList<DesignPoint> all = new ArrayList<DesignPoint>();

        if (!isDBOpen())
            return all;

        String sql = "SELECT * FROM tab_DesignPoints";
        // Same Deleted filter rule as elsewhere.
        if (_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";
        Cursor rawDesignPoints = _jobdb.rawQuery(sql, null);
        rawDesignPoints.moveToFirst();

        while (!rawDesignPoints.isAfterLast())
        {
            DesignPoint pc = extractDesignPointFromCursor(rawDesignPoints);
            if (pc != null)
                all.add(pc);
            rawDesignPoints.moveToNext();
        }
        rawDesignPoints.close();

        return all;
    }

    public DesignPoint extractDesignPointFromCursor(Cursor rawPoints)
    {
        DesignPoint point = null;
        int columnscount = rawPoints.getColumnCount();
        // At least 13 columns are needed, up to alt.
        if (columnscount >= 13)
        {

            point = new DesignPoint();
            point.dbid = rawPoints.getLong(0);
            // Names are cleaned on load as well.
            point.name = correctName(rawPoints.getString(1));
            point.description = rawPoints.getString(2);
            point.code = rawPoints.getString(3);

            // The native coordinate is read from columns 5 to 8.
            CSGUID csid = new CSGUID(rawPoints.getString(5));
            double xc = rawPoints.getDouble(6);
            double yc = rawPoints.getDouble(7);
            double zc = rawPoints.getDouble(8);
            Coordinate coord = new Coordinate(csid, xc, yc, zc);

            CSGUID datum = new CSGUID(rawPoints.getString(9));
            double lon = rawPoints.getDouble(10);
            double lat = rawPoints.getDouble(11);
            double alt = rawPoints.getDouble(12);
            Coordinate lle = new Coordinate(datum, lon, lat, alt);
            // Only the native coordinate is set on the point.
            point.setCoordinates(coord);

            // Column 18 is datetime, present from version 30 layouts on.
            if (columnscount > 18)
            {
                String date_time = rawPoints.getString(18);
                if (date_time != null && date_time.length() > 0)
                {

                    try
                    {
                        // Parsed with DesignPoint's own format, which must match the text that
                        // getTime produced when storing.
                        Date sqldatetime = DesignPoint.getJobDateFormater().parse(date_time);
                        point.datetime = sqldatetime;
                    }
                    catch (ParseException e)
                    {
                        // A failed parse, an empty value and older layouts all end with the
                        // current time.
                        point.datetime = new Date();
                    } catch (Exception e_) {
                        e_.printStackTrace();
                        point.datetime = new Date();
                    }
                }else
                {
                    point.datetime = new Date();
                }
            }else
            {
                point.datetime = new Date();
            }
        }

        return point;
    }

    // Strips NUL and replacement characters; an empty name gets a generated one.
    public String correctName(String sName)
    {
        if ((sName == null) || (sName.length() == 0))
        {

            // The generated name comes from the job's TS point name generator with the prefix
            // "point".
            sName = _job.generateNextTSPointNameForAdd("point");

        } else
        {

            boolean bReplace = false;

            // The first pass only checks, so most names are returned without building a new
            // string.
            for (int ii = 0; ii < sName.length(); ii++)
            {
                char ch = sName.charAt(ii);
                // Code 0 and codes 65533 to 65535, which include the U+FFFD replacement character,
                // are the ones removed.
                if ((int) ch >= 65533 || (int) ch == 0)
                {
                    bReplace = true;
                    break;
                }
            }

            if (!bReplace)
                return sName;

            StringBuilder sb = new StringBuilder();
            for (int ii = 0; ii < sName.length(); ii++)
            {
                char ch = sName.charAt(ii);
                if ((int) ch >= 65533 || (int) ch == 0)
                {

                } else
                {
                    sb.append(ch);
                }
            }
            // A name made only of such characters ends up empty here; no generated name replaces
            // it.
            return sb.toString();
        }
        return sName;
    }

    public boolean writeJobHistory(int priority, String s)
    {
        // History is only written while a database is open, which is why closeDB writes before
        // closing.
        if (!isDBOpen())
            return false;

        boolean res = false;

        try
        {

            ContentValues values = new ContentValues();

            // Callers in this class write with priority 1.
            values.put("priority", priority);
            values.put("text", s);
            // The timestamp uses the shared pattern yyyy-MM-dd HH:mm:ss.SSS.
            SimpleDateFormat dtf = getTrajectoryDateTimeFormater();
            Date sqldatetime = Calendar.getInstance().getTime();
            String sdatetime = dtf.format(sqldatetime);
            values.put("time", sdatetime);

            // insert returns -1 on failure, which gives false.
            long id = _jobdb.insert("tab_JobHistory", null, values);
            if (id > 0)
                res = true;
        }
        catch (IllegalArgumentException ill)
        {
            // Only IllegalArgumentException is caught here; insert reports SQL errors through its
            // -1 result.
            ill.printStackTrace();
        }

        return res;
    }

    public static SimpleDateFormat getTrajectoryDateTimeFormater()
    {
        // Created on first use and kept for the life of the process. Locale.ENGLISH keeps digits
        // and layout the same on every device locale.
        if (g_dateFormater == null)
            g_dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

        return g_dateFormater;
    }

    public RTKBase findVBRTKBaseByGUID(BaseGUID guid)
    {
        RTKBase rb = null;
        if (guid == null)
            return rb;

        if (!isDBOpen())
            return rb;


        // Same Deleted filter rule, applied to the archived base copies.
        String sql = "SELECT * FROM tab_VBRTKRTKBases";
        if(_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";

        // Every row is scanned in turn until the GUID matches.
        Cursor rawbase = _jobdb.rawQuery(sql, null);
        rawbase.moveToFirst();


        while (!rawbase.isAfterLast())
        {
            rb = extractRTKBaseFromCursor(rawbase);
            // A non-matching row resets rb, so the result is null when no base matches.
            if (rb != null && rb.guid != null && rb.guid.equals(guid))
                break;
            else
                rb = null;
            rawbase.moveToNext();
        }

        rawbase.close();

        return rb;
    }

    public SurveyObject getVBRTKPoint(String pointName)
    {
        if (!isDBOpen())
            return null;

        // Looks up the archived copy of a survey point by its name.
        String psql = "SELECT * FROM tab_VBRTKSurveyPoints WHERE name=?;";
        // String.valueOf turns a null name into the text "null".
        Cursor rawpoint = _jobdb.rawQuery(psql, new String[] { String.valueOf(pointName) });
        rawpoint.moveToFirst();
        SurveyPoint point = null;
        // Only the first row is used.
        if (!rawpoint.isAfterLast())
            point = extractSurveyPointFromCursor(rawpoint);

        rawpoint.close();

        return point;
    }

    public long storeVBRTKSurveyPointToDataBase(SurveyPoint point) {
            if(!isDBOpen())
                return 0;
            // A positive point dbid stays in the values, so the archived row takes the same id as
            // the survey point.
            ContentValues content = valuesForSurveyPoint(point);
            // CONFLICT_REPLACE overwrites an earlier archived copy with the same id.
            long rowId = _jobdb.insertWithOnConflict("tab_VBRTKSurveyPoints", null, content,SQLiteDatabase.CONFLICT_REPLACE);
        point.dbid = rowId;

        if(rowId > 0)
            writeJobHistory(1,"vbrtk survey point " + point.name + " was added");
        else
            writeJobHistory(1,"vbrtk survey point " + point.name + " wasn't added");

        return rowId;
    }

    public int vbrtkBaseToDataBase(RTKBase base, Coordinate coord,ArrayList<SurveyObject> objects) {
        // Counts the survey points whose update succeeded.
        int result = 0;
        findVBRTKBaseByGUID(base.guid);
        // The shift is the new coordinate minus the base's old position: latitude 50.0 moved to
        // 50.00002 gives dx 0.00002, and altitude 120.0 moved to 120.35 gives dh 0.35.
        double dx = coord.lat() - base.latitude;
        double dy = coord.lon() - base.longitude;
        double dh = coord.alt() - base.altitude;

        // The base row as it was before the move is copied into tab_VBRTKRTKBases.
        ContentValues content = valuesForRTKBase(base);
        _jobdb.insert("tab_VBRTKRTKBases", null, content);
        writeJobHistory(1,"VBRTK RTKBase " + base.name + " was added");

        // The in-memory base moves to the new coordinate, and its row in tab_RTKBases is rewritten
        // by id.
        base.latitude = coord.lat();
        base.longitude = coord.lon();
        base.altitude = coord.h();
        content = valuesForRTKBase(base);
        _jobdb.update("tab_RTKBases", content, "id="+base.dbid, null);

        // Now correct all target points
        for(SurveyObject object : objects) {
            // Only survey points are shifted; other survey objects are passed over.
            if(object instanceof SurveyPoint) {
                SurveyPoint point = (SurveyPoint) object;
                RoverRTKBaseParameters pointbase = point.base;
                // Only points measured against this base are changed.
                if(pointbase != null && pointbase.equals(base)) {
                    //put correction to point
                    SurveyObject vbrtkSurveyObjectFromDB =  getVBRTKPoint(point.name);
                    // When an archived copy exists, the point is first reset to the archived
                    // position and antenna values, so each shift starts from the original
                    // measurement and not from an earlier shifted one.
                    if (vbrtkSurveyObjectFromDB != null && vbrtkSurveyObjectFromDB instanceof SurveyPoint) {
                        SurveyPoint vbrtkSurveyPointFromDB = (SurveyPoint) vbrtkSurveyObjectFromDB;
                        if (point.position != null && vbrtkSurveyPointFromDB.position != null) {
                            Coordinate vbrtkPointCoordinate = vbrtkSurveyPointFromDB.position.getCoordinateLatLon();
                            if (vbrtkPointCoordinate != null) {
                                point.position.setLatLonHgt(vbrtkPointCoordinate.lat(), vbrtkPointCoordinate.lon(),
                                        vbrtkPointCoordinate.alt());
                            }
                            Coordinate vbrtkPointCoordinateNEH = vbrtkSurveyPointFromDB.position.getCoordinateNEH();
                            if (vbrtkPointCoordinateNEH != null) {
                                point.position.setNEH(vbrtkPointCoordinateNEH.lat(),
                                        vbrtkPointCoordinateNEH.lon(), vbrtkPointCoordinateNEH.alt(),
                                        vbrtkPointCoordinateNEH.csid);
                            }
                        }
                        // The antenna values are also taken from the archived copy.
                        point.antenna_id = vbrtkSurveyPointFromDB.antenna_id;
                        point.antenna_height = vbrtkSurveyPointFromDB.antenna_height;
                        point.isAntennaHeightSlant = vbrtkSurveyPointFromDB.isAntennaHeightSlant;
                        point.antenna_vertical_offset =  vbrtkSurveyPointFromDB.antenna_vertical_offset;
                    } else {
                        try {
                            // The first shift of a point archives its current state instead; a
                            // SQLite error only skips the archive.
                            storeVBRTKSurveyPointToDataBase(point);
                        } catch (SQLiteException e) {
                                e.printStackTrace();
                        }
                    }

                    // Latitude, longitude and altitude are moved by the same deltas as the base.
                    Coordinate pointcoord = point.position != null ? point.position.getCoordinateLatLon() : null;
                    if(pointcoord != null)
                    {
                        point.position.setLatLonHgt(pointcoord.lat() + dx, pointcoord.lon() + dy,
                                pointcoord.alt() + dh);
                    }
                    // For NEH only the height is moved by dh; north and east keep their values.
                    pointcoord = point.position != null ? point.position.getCoordinateNEH() : null;
                    if(pointcoord != null)
                        point.position.setNEH(pointcoord.n(), pointcoord.e(),
                                pointcoord.h() + dh, pointcoord.csid);

                    // The updated point is written back under its unchanged name.
                    if(updateSurveyPointInDataBase(point.name,point))
                        result++;
                }
            }
        }
        return result;
    }

    public boolean storeCoordinateSystemFavorite(CSFavorite cs) {
        if(!isDBOpen())
            return false;
        // A favorite without an id cannot be keyed and is refused.
        if (cs == null) return false;

        if (cs.csid == null) return false;
        ContentValues content = new ContentValues();
        // CSGUID is the primary key, so storing the same system again replaces its row.
        content.put("CSGUID", cs.csid.toString());
        content.put("CoordinateSystemID", cs.targetcs.cs.csID);
        content.put("CoordinateSystemZN", cs.targetcs.cs.zoneId);
        content.put("VerticalSystemID", cs.targetcs.vs.csID);
        content.put("VerticalSystemZN", cs.targetcs.vs.zoneId);
        content.put("CompoundName", cs.name);
        content.put("CoordinateSystemType", CS.typeToString(cs.type));
        content.put("XmlScript", cs.xml);
        // Every stored favorite is marked as selected.
        content.put("Selected", 1);


        long rowId = _jobdb.insertWithOnConflict("tab_CoordinateSystemFavorites", null, content, SQLiteDatabase.CONFLICT_REPLACE);
        if(rowId > 0)
            writeJobHistory(1, "CS " + cs.name + " was added (rowId="+rowId+")");
        else
            writeJobHistory(1, "CS " + cs.name + " wasn't added (rowId="+rowId+")");
        // Success is any row id of 0 or more.
        return (rowId >= 0);
    }

    public ArrayList<CSFavorite> getCSFavoritesFromDataBase() {
        ArrayList<CSFavorite> result = new ArrayList<CSFavorite>();
        if(!isDBOpen()) return result;
        // Only favorites not marked as deleted are returned.
        String query = "SELECT * FROM tab_CoordinateSystemFavorites WHERE Deleted = 0;";
        Cursor rawCSes = _jobdb.rawQuery(query, null);

        rawCSes.moveToFirst();
        while (!rawCSes.isAfterLast()){
            CSFavorite cs = extractCSFavoriteFromCursor(rawCSes);
            if(cs != null)
                result.add(cs);
            rawCSes.moveToNext();
        }

        rawCSes.close();

        return result;
    }

    public CSFavorite extractCSFavoriteFromCursor(Cursor rawCSes) {
        CSFavorite cs = null;
        int count = rawCSes.getColumnCount();
        // The check asks for six columns, but indices up to 7 are read.
        if(count >= 6)
        {
            cs = new CSFavorite();
            cs.csid = new CSGUID(rawCSes.getString(0));
            // The source system of every loaded favorite is WGS84.
            cs.sourcecs = CSVSIDs.WGS84();
            // Columns 1 to 4 are the horizontal and vertical system ids and their zones.
            cs.targetcs = new CSVSIDs(
                    new CSID(rawCSes.getString(1), rawCSes.getString(2)),
                    new CSID(rawCSes.getString(3), rawCSes.getString(4))
            );
            cs.name = rawCSes.getString(5);
            // The stored type text goes back through CS.stringToType.
            cs.type = CS.stringToType(rawCSes.getString(6));
            cs.xml = rawCSes.getString(7);

        }
        return cs;
    }

    public boolean deleteCoordinateSystemFavorite(CSGUID cs) {
        if(!isDBOpen())
            return false;

        boolean res = false;
        if (cs == null) return res;
        if (cs.guid == null) return res;

        // Favorites are removed outright here, not marked as deleted.
        int rowId = _jobdb.delete("tab_CoordinateSystemFavorites", "CSGUID=?", new String[]{cs.guid});
        if(rowId > 0)
            writeJobHistory(1, "CS " + cs.guid + " was deleted");
        else
            writeJobHistory(1, "CS " + cs.guid + " wasn't deleted");
        res = (rowId > 0);
        return res;
    }

    public String getJCSXMLForGUID(CSGUID guid) {
        // A closed database gives an empty string, while a missing row gives null.
        if(!isDBOpen())
            return "";
        // The script is taken from the favorites table, not from the CS_CWS_XML setting.
        String query = "SELECT XmlScript FROM tab_CoordinateSystemFavorites WHERE CSGUID=?;";
        Cursor rawCSes = _jobdb.rawQuery(query, new String[]{guid.toString()});

        rawCSes.moveToFirst();
        String text = null;
        if(!rawCSes.isAfterLast())
            text = rawCSes.getString(0);

        rawCSes.close();
        return text;
    }

    public CSGUID copyJobJCSXMLToFavorites(String job) {
        CSFavorites csfav = CSFavorites.getInstance();

        // Files go to the shared favorites folder.
        File major_jcs_folder = FileFunctions.getCSFavoritesFolder();
        ArrayList<CSFavorite> csfavorites = getCSFavoritesFromDataBase();
        // Every favorite stored in the job is written out as "<guid>.jcs" and registered in the
        // in-memory favorites.
        for (CSFavorite csfav_ : csfavorites) {
            String name = csfav_.csid.toString() + ".jcs";
            File file = new File(major_jcs_folder, name);
            // Any older file is deleted before the new text is saved.
            if(file.exists())
                file.delete();
            TextFile.saveTextFile(file, csfav_.xml);
            // Registers the favorite when it is not yet known in memory.
            csfav.findOrAddCSFavorite(csfav_.csid);
        }

        // Copy CWS jcs xml to Favorites
        CSGUID guid = getCWSId();
        // Without a working coordinate system nothing more is copied and null is returned.
        if(guid == null) return null;

        String jcsfile = getJCSXMLForGUID(guid);

        // The working system's script is only copied when the favorites table has it.
        if(jcsfile != null) {
            File job_folder = FileFunctions.getJobsFolder();
            File file = new File(job_folder,job);

            // An empty GUID string skips writing files.
            if(guid.guid.length() > 0) {
                String name = guid.toString() + ".jcs";
                File filejob = new File(file, name);
                File filejcs = new File(major_jcs_folder, name);
                if (filejob.exists())
                    filejob.delete();
                if (filejcs.exists())
                    filejcs.delete();
                // The same script is written into the job's folder and into the favorites folder.
                TextFile.saveTextFile(filejob, jcsfile);
                TextFile.saveTextFile(filejcs, jcsfile);

                CSFavorite csFavorite = null;
                if(csfav != null)
                    csFavorite = csfav.findCSFavorite(guid);
                // The in-memory favorite is refreshed only when the script is non-empty and
                // differs; a favorite that is not in memory is not added here.
                if(jcsfile.length() > 0 && (csFavorite == null || !csFavorite.xml.equals(jcsfile))) {
                    if(csFavorite != null) {
                        csFavorite.xml = jcsfile;
                        csFavorite.transformation = csfav.createTransBase(jcsfile);
                    }
                }
            }
        }
        return guid;
    }

    public boolean storeMediaToDataBase(MediaFileInfo media) {
        if(!isDBOpen())
            return false;
        boolean result = false;
        ContentValues content = new ContentValues();
        content.put("pntid", media.pointid);
        content.put("pnttype", media.pointtype);
        content.put("filename", media.filename);
        // 0 stays the stored type for any media type not listed below.
        int typeOfFile = 0;
        // IMAGE is stored as 1, AUDIO as 2 and FILE as 3.
        switch (media.mediaType) {
            case IMAGE:
                typeOfFile = 1;
                break;
            case AUDIO:
                typeOfFile = 2;
                break;
            case FILE:
                typeOfFile = 3;
                break;
        }
        content.put("filetype", typeOfFile);
        // Only id is unique in this table, so CONFLICT_REPLACE acts as a plain insert here.
        long rowId = _jobdb.insertWithOnConflict("tab_MediaFiles", null, content, SQLiteDatabase.CONFLICT_REPLACE);
        writeJobHistory(1, "media " + media.filename + " was added (rowId="+rowId+")");
        // The new id, or -1, goes back into the media object.
        media.dbid = rowId;
        result = rowId >= 0;
        return result;
    }

    public boolean storeCoGoToDataBase(CoGoData cogo) {
        if(!isDBOpen())
            return false;
        boolean result = false;
        // A CoGo record without a design point is not stored.
        if(cogo == null || cogo.design_point == null) return result;

        ContentValues content = new ContentValues();
        String task = cogo.task != null ? cogo.task : "";
        // Every value is written as text; SQLite's affinity converts pointid back to an integer.
        content.put("task", "" + task);
        content.put("pointtype", "" + cogo.getPointType());
        content.put("pointid", "" + cogo.getPointDbid());
        content.put("pointname", cogo.getPointName());

        SimpleDateFormat dateFormat = getTrajectoryDateTimeFormater();
        Date time = cogo.time;
        // A record without a time is stamped with the current time.
        if(time == null)
            time = Calendar.getInstance().getTime();
        String tstamp = dateFormat.format(time);
        content.put("time", "" + tstamp);
        String cogoParamStr = "";
        if (cogo.cogoParamStr != null)
            cogoParamStr = cogo.cogoParamStr;
        content.put("cogoParamStr", "" + cogoParamStr);

        long rowId = _jobdb.insertWithOnConflict("tab_CoGos", null, content, SQLiteDatabase.CONFLICT_REPLACE);
        writeJobHistory(1, "cogo "+ cogo.task + " was added (rowId="+rowId+")");
        cogo.dbid = rowId;
        result = rowId >= 0;
        return result;
    }

    public SurveyPoint findSurveyPointsByDbid(long dbid) {
        if(!isDBOpen())
            return null;

        // Only points not marked as deleted are found.
        String query = "SELECT * FROM tab_SurveyPoints WHERE Deleted = 0" + " AND id=" +dbid+ ";";
        Cursor rawPoints = _jobdb.rawQuery(query, null);
        rawPoints.moveToFirst();
        SurveyPoint result = null;

        // Only the first row is used.
        while (!rawPoints.isAfterLast()){
            result = extractSurveyPointFromCursor(rawPoints);
            break;
        }
        rawPoints.close();

        return result;
    }

    public SurveyPoint findSurveyPointsByName(String point_name) {
        if(!isDBOpen())
            return null;

        // With duplicate names, the first non-deleted row wins.
        String query = "SELECT * FROM tab_SurveyPoints WHERE Deleted = 0" + " AND name=?;";
        Cursor rawPoints = _jobdb.rawQuery(query, new String[]{String.valueOf(point_name)});
        rawPoints.moveToFirst();
        SurveyPoint result = null;

        while (!rawPoints.isAfterLast()){
            result = extractSurveyPointFromCursor(rawPoints);
            break;
        }
        rawPoints.close();

        return result;
    }

    public DesignPoint findDesignPointsByDbid(long dbid) {
        if(!isDBOpen())
            return null;
        // Same non-deleted and first-row rules for design points.
        String query = "SELECT * FROM tab_DesignPoints WHERE Deleted = 0"+" AND id=" +dbid+ ";";
        Cursor rawPoints = _jobdb.rawQuery(query, null);
        rawPoints.moveToFirst();

        DesignPoint result = null;
        while (!rawPoints.isAfterLast()) {
            result = extractDesignPointFromCursor(rawPoints);
            break;
        }
        rawPoints.close();
        return result;
    }

    public boolean getTrajectoryEpochs(SurveyTrajectory traj) {
        if(!isDBOpen())
            return false;
        if(traj == null) return false;

        // All epochs whose trajectoryid equals this trajectory's dbid.
        String query = "SELECT * FROM tab_TrajectoryEpochs WHERE trajectoryid="+traj.dbid+";";
        Cursor rawPoints = _jobdb.rawQuery(query, null);
        rawPoints.moveToFirst();

        while (!rawPoints.isAfterLast()){
            GPSEpoch rts = extractTrajectoryEpochFromCursor(rawPoints, traj);
            // Epochs are appended to whatever vertices the trajectory already holds.
            if(rts != null)
                traj.addVertex(rts);

            rawPoints.moveToNext();
        }
        rawPoints.close();
        return true;
    }

    public GPSEpoch extractTrajectoryEpochFromCursor(Cursor rawPoints, SurveyTrajectory trajectory) {
        GPSEpoch time = null;
        double y = 0, x = 0, h = 0;
        int count = rawPoints.getColumnCount();
        // Column 13 is surveyinfo; shorter layouts give 0.
        int survey_info_id = count > 13 ? rawPoints.getInt(13) : 0;
        if(count > 13) {
            if(survey_info_id > 0) {
                // With a linked info row the epoch carries that row's solution, counts and quality
                // values before the position is set.
                time = loadSurveyInfoFromDataBase(survey_info_id, trajectory);
            } else
                time = new GPSEpoch();

            // The epoch's dbid is the epoch row id, replacing the info id that
            // loadSurveyInfoFromDataBase set.
            time.dbid = rawPoints.getLong(0);
            y = rawPoints.getDouble(5);
            x = rawPoints.getDouble(6);
            h = rawPoints.getDouble(7);
        }
        boolean is_lat_lon_exists = true;
        // From version 37 column 15 tells whether lat/lon are valid; otherwise they are taken as
        // valid.
        if(_db_version >= 37 && count > 15) {
            is_lat_lon_exists = rawPoints.getInt(15) != 0;
        }
        boolean is_orig_lat_lon_exists = false;
        double orig_y = 0, orig_x = 0, orig_h = 0;
        // Origin coordinates sit at columns 16 to 19.
        if(_db_version >= 37 && count > 19) {
            is_orig_lat_lon_exists = rawPoints.getInt(16) != 0;
            orig_y = rawPoints.getDouble(17);
            orig_x = rawPoints.getDouble(18);
            orig_h = rawPoints.getDouble(19);
        }
        boolean is_NEH = false;
        double xn = 0, ye = 0, hh = 0;
        // NEH values sit at columns 20 to 23.
        if(_db_version >= 37 && count > 19) {
            is_NEH = rawPoints.getInt(20) != 0;
            xn = rawPoints.getDouble(21);
            ye = rawPoints.getDouble(22);
            hh = rawPoints.getDouble(23);
        }
        // Without NEH data the lat/lon is always applied
        if(!is_NEH || is_lat_lon_exists)
            time.setLatLonHgt(y, x, h);
        // The origin position is set only when its flag was stored as non-zero.
        if(is_orig_lat_lon_exists)
            time.setOriginLatLonHgt(orig_y, orig_x, orig_h);
        // NEH is tagged with the current working coordinate system.
        if(is_NEH)
            time.setNEH(xn, ye, hh, getCWSId());

        return time;
    }

    public ControllerInfo getControllerInfoFromDataBase() {
        ControllerInfo result = new ControllerInfo();
        // Each field falls back to an empty string when its key is not stored.
        result.controllerSN = getSettingFromDB("EquipmentInfo_ControllerSN", "");
        result.controllerManufacturer = getSettingFromDB("EquipmentInfo_ControllerManufacturer", "");
        result.controllerProduct = getSettingFromDB("EquipmentInfo_ControllerProduct", "");
        result.controllerBrand = getSettingFromDB("EquipmentInfo_ControllerBrand", "");
        result.controllerModel = getSettingFromDB("EquipmentInfo_ControllerModel", "");
        result.controllerDevice = getSettingFromDB("EquipmentInfo_ControllerDevice", "");
        result.controllerDeviceId = getSettingFromDB("EquipmentInfo_ControllerDeviceId", "");
        result.controllerDeviceSn = getSettingFromDB("EquipmentInfo_ControllerDeviceSn", "");
        result.controllerDeviceReadableId = getSettingFromDB("EquipmentInfo_ControllerDeviceReadableId", "");
        result.controllerVersion = getSettingFromDB("EquipmentInfo_ControllerVersion", "");
        result.controllerVersionInt = getSettingFromDB("EquipmentInfo_ControllerVersionId", "");

        return result;
    }

    public boolean setControllerInfoToDataBase(ControllerInfo ci) {
        // All eleven writes run even when an earlier one fails, because each result is kept in its
        // own variable.
        boolean r1 = setSettingToDB("EquipmentInfo_ControllerSN", ci.controllerSN);
        boolean r2 = setSettingToDB("EquipmentInfo_ControllerManufacturer", ci.controllerManufacturer);
        boolean r3 = setSettingToDB("EquipmentInfo_ControllerProduct", ci.controllerProduct);
        boolean r4 = setSettingToDB("EquipmentInfo_ControllerBrand", ci.controllerBrand);
        boolean r5 = setSettingToDB("EquipmentInfo_ControllerModel", ci.controllerModel);
        boolean r6 = setSettingToDB("EquipmentInfo_ControllerDevice", ci.controllerDevice);
        boolean r7 = setSettingToDB("EquipmentInfo_ControllerDeviceId", ci.controllerDeviceId);
        boolean r8 = setSettingToDB("EquipmentInfo_ControllerDeviceSn", ci.controllerDeviceSn);
        boolean r9 = setSettingToDB("EquipmentInfo_ControllerDeviceReadableId", ci.controllerDeviceReadableId);
        boolean r10 = setSettingToDB("EquipmentInfo_ControllerVersion", ci.controllerVersion);
        boolean r11 = setSettingToDB("EquipmentInfo_ControllerVersionId", ci.controllerVersionInt);

        // true only when every write succeeded.
        return r1 && r2 && r3 && r4 && r5 && r6 && r7 && r8 && r9 && r10 && r11;
    }

    public boolean deleteAllIsolinesAndTrianglesInDataBase() {
        if(!isDBOpen())
            return false;
        boolean result = false;

        // Both codes are removed, triangles first.
        boolean isTrianglesDeletedOK = deleteComplexObjectsForCode("TRIANGLE");
        boolean isContoursDeletedOK = deleteComplexObjectsForCode("ISOLINE");
        writeJobHistory(1, "All isolines were deleted: isTrianglesDeletedOK="+isTrianglesDeletedOK+" " +
                "isContoursDeletedOK="+isContoursDeletedOK);
        // true when either code removed at least one object.
        result = isTrianglesDeletedOK || isContoursDeletedOK;
        return result;
    }

    public boolean deleteComplexObjectsForCode(String code) {
        // No open check is made here; the caller must have an open database. All deletes for one
        // code share a transaction.
        _jobdb.beginTransaction();
        try {
            // The code is placed inside quotes in the SQL text, not bound as an argument.
            String query = "SELECT * FROM tab_ComplexObjects WHERE code='"+code+"';";
            Cursor rawPoints = _jobdb.rawQuery(query, null);
            rawPoints.moveToFirst();

            while (!rawPoints.isAfterLast()){
                int count = rawPoints.getColumnCount();
                if(count > 0) {
                    // Rows keyed by each matching object's id are removed from two other tables
                    // before the objects themselves.
                    long id = rawPoints.getLong(0);
                    _jobdb.delete("tab_Representations", "id="+id, null);
                    _jobdb.delete("tab_ComplexObjectParts", "complex_object_id="+id, null);
                }
                rawPoints.moveToNext();
            }
            rawPoints.close();

            // Returns whether any object row was removed.
            int r = _jobdb.delete("tab_ComplexObjects", "code='"+code+"'", null);

            _jobdb.setTransactionSuccessful();
            return r > 0;
        } finally {
            _jobdb.endTransaction();
        }
    }

    /***
	 * Store a code to database
	 * @param code
	 * @return - id of stored code (0 - failed)
	 */
	public long storeCodeToDataBase(FeatureCode code)
	{
		// Unnamed codes and a closed database give 0.
		if(code == null) return 0;
		
		if(code.name == null)
			return 0;
		
		if(!isDBOpen()) return 0;

		//check name and generate new if necessary
		code.name = fixCodeName(code.name);
		// The job turns the name and number into ones not yet in use.
		code.name = _job.generateNextCodeNameForAdd(code.name);
		code.number = _job.generateNextCodeNumberForAdd(code.number);
		// Features, with their domains, are stored before the code row.
		storeFeaturesForCode(code);
		ContentValues cv = new ContentValues();
		cv.put("name", code.name);
		if(code.comment != null)
			cv.put("description", code.comment);
		// The in-memory usage count is stored as it is.
		cv.put("usecount", code.lastUsageCount);
		// lastusetime is stored as milliseconds in text form; extractCodeFromCursor reads it back
		// with getLong. lastUsageDate must not be null.
		cv.put("lastusetime", "" + code.lastUsageDate.getTime());
		if(code.group != null)
			cv.put("codegroup", code.group);
		
		cv.put("codenumber", code.number);
		
		// The new id, or -1, is copied into the code.
		long ret = _jobdb.insert("tab_Codes", null, cv);
		code.dbid = ret;
		if(ret > 0)
			writeJobHistory(1, "Code '" + code.name + "' was added");
		else
			writeJobHistory(1, "Code '" + code.name + "' wasn't added");
		return ret;
	}

    /**
     * "A,B" becomes "A_B". Codes are cleaned on store and on load, so both paths agree on the
     * name.
     */
    public String fixCodeName(String code_name) {
        // replace commas with underscores
        return code_name.replace(",","_");
    }

    /***
     * Store a code's features to database
     *
     * @param code
     * @return false if storing any feature failed
     */
	public boolean storeFeaturesForCode(FeatureCode code)
	{
		// Nothing to store counts as success.
		if(code == null) return true;
		if(code.features == null || code.features.size() <= 0) return true;
		// A closed database gives false.
		if(!isDBOpen()) return false;
		
		// One failed feature makes the result false, but the rest are still stored.
		boolean ret = true;
		for(Feature feature : code.features)
		{
			if(storeFeature(feature, code.name) <= 0)
				ret = false;
		}
		return ret;
	}

    /***
     * Store a feature to database
     *
     * @param feature
     * @param codename
     * @return
     */
	public long storeFeature(Feature feature, String codename)
	{
		// A feature needs a code name to belong to.
		if(codename == null || codename.length() == 0) return 0;
		if(feature == null) return 0;
		if(!isDBOpen()) return 0;
		// The domain row is written first; its id, or 0 when there is no domain or the insert
		// failed, goes into the feature row.
		long ret = storeFeatureDomain(feature.type);
		ContentValues cv = new ContentValues();
		cv.put("code", codename);
		cv.put("featurename", feature.name);
		cv.put("domain", ret);
		ret = _jobdb.insert("tab_Features", null, cv);
		// The new id, or -1, is copied into the feature.
		feature.dbid = ret;
		return ret;
	}

    /***
     * Store a feature's domain to database
     *
     * @param domain
     * @return
     */
	public long storeFeatureDomain(FeatureDomain domain)
	{
		if(domain == null) return 0;
		if(!isDBOpen()) return 0;
		
		ContentValues cv = new ContentValues();
		cv.put("type", FeatureDomain.domainType2Int(domain.type));
		cv.put("defvalue", domain.defValue);
		cv.put("maxlength", domain.length);
		cv.put("minvalue", domain.minValue);
		cv.put("maxvalue", domain.maxValue);
		
		long ret = 0;
		try {
			// insertOrThrow reports a failure as an exception, which is caught here and leaves ret
			// at 0.
			ret = _jobdb.insertOrThrow("tab_Domains", null, cv);
			domain.dbid = ret;
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		// Only enum domains get value-list rows, keyed by the domain's id.
		if(domain.type == FeatureDomain.DomainType.DOMAIN_ENUM)
		{
			if(domain.values != null && domain.values.size() > 0)
				storeFeatureDomainValues(domain.values, domain.dbid);
		}
		return ret;
	}

    /***
     *
     * @param values
     * @param domainid
     * @return
     */
	public boolean storeFeatureDomainValues(ArrayList<String> values, long domainid)
	{
		// Without a stored domain no values are written.
		if(domainid <= 0) return false;
		if(!isDBOpen()) return false;

		boolean ret = true;
		
		// One failed value makes the result false, but the rest are still written.
		for(String value : values)
		{
			ContentValues cv = new ContentValues();
			cv.put("domain", domainid);
			cv.put("value", value);
			long r = _jobdb.insert("tab_ValueLists", null, cv);
			if(r <= 0) ret = false;
		}
		return ret;
	}

    /***
     * Store a point's feature values to database
     * @param featurevalues
     * @param pointdbid
     * @return result of operation
     */
    public boolean storeFeatureCodeFeatureValues(FeatureCodeFeatureValue[] featurevalues, long pointdbid)
    {
        if(featurevalues == null) return false;
        if(pointdbid <= 0) return false;
        if(!isDBOpen()) return false;

        boolean ret = true;

        for(FeatureCodeFeatureValue featurevalue : featurevalues)
        {
            ContentValues cv = new ContentValues();

            // The point's dbid is used as the id of each row, so one point owns several rows.
            cv.put("id", pointdbid);

            cv.put("code", featurevalue.code);
            cv.put("type", FeatureDomain.domainType2Int(featurevalue.type));
            cv.put("feature", featurevalue.feature);
            cv.put("value", featurevalue.value);

            // One failed value makes the result false, but the rest are still inserted.
            long r = _jobdb.insert("tab_FeatureValues", null, cv);
            if(r <= 0)
                ret = false;
        }
        return ret;
    }

    /***
     * Load code-groups list
     *
     * @return
     */
	public ArrayList<FeatureCodeLibrary> getCodeGroupsFromDataBase()
	{
		ArrayList<FeatureCodeLibrary> ret = new ArrayList<FeatureCodeLibrary>();
		if(!isDBOpen())return ret;
		
		// No open-check failure path beyond returning an empty list; all groups are loaded.
		String strcmd = "SELECT * FROM tab_CodeGroups;";
		Cursor rawgroups = _jobdb.rawQuery(strcmd, null);
		
		rawgroups.moveToFirst();
		while(!rawgroups.isAfterLast())
		{
			FeatureCodeLibrary codegroup = extractCodeGroupFromCursor(rawgroups);
			if(codegroup != null)
			{
				ret.add(codegroup);
			}
			rawgroups.moveToNext();
		}
		rawgroups.close();
		
		return ret;
	}

    /***
	 * Extract a codegroup item from database-cursor
	 * @param rawcodegroup - codegroup raw information
	 * @return - FeatureCodeLibrary (null - failed)
	 */
	public FeatureCodeLibrary extractCodeGroupFromCursor(Cursor rawcodegroup)
	{
		FeatureCodeLibrary codegroup = null;
		// Columns 0 to 2 are the group name, its description and its parent.
		if(rawcodegroup.getColumnCount() >= 3)
		{
			codegroup = new FeatureCodeLibrary();
			codegroup.name = rawcodegroup.getString(0);
			codegroup.description = rawcodegroup.getString(1);
			codegroup.parent = rawcodegroup.getString(2);
		}
		
		return codegroup;
	}

    /***
     * Update a code's usage count and last-usage date
     * @param code - target code
     * @return result of operation
     */
	public boolean updateCodeUsageToDataBase(FeatureCode code)
	{
		if(code == null) return false;
		if(code.name == null || code.name.trim().length() == 0) return false;
		if(!isDBOpen()) return false;
		
		// Only the use count and the last use time change.
		ContentValues cv = new ContentValues();
		Date now = new Date();
		cv.put("lastusetime", "" + now.getTime());
		// The count written is the in-memory value plus 1, so 4 becomes 5; the object's own field
		// stays 4.
		cv.put("usecount", "" + (code.lastUsageCount + 1));
		
		// The code row is matched by name.
		int ret = _jobdb.update("tab_Codes", cv, "name=?", new String[] { code.name });
		return (ret > 0);
	}

    /***
     * Update a code into database
     * @param oldcodename
     * @param newcode
     * @return result of operation
     */
	public boolean updateCodeInDataBase(String oldcodename, FeatureCode newcode)
	{
		// The looked-up code carries no features, because findCodeInDataBase does not load them.
		FeatureCode oldcode = findCodeInDataBase(oldcodename);
		
		// The delete runs in its own transaction, separate from the insert that follows.
		boolean deleted = deleteCodeInDataBase(oldcode);
		
		// The new code may be stored under another name or number if the requested one is already
		// taken.
		long inserted = storeCodeToDataBase(newcode);
		newcode.dbid = inserted;
		
		// true only when both steps succeeded; if the insert fails, the old code is already gone.
		return ((deleted) && (inserted > 0));
	}

    /**
     * Find a code by its name in database
     * @param codename
     * @return target code
     */
    public FeatureCode findCodeInDataBase(String codename)
    {
        FeatureCode ret = null;

        // No open check is made; _jobdb must be open.
        if(codename == null || codename.length() == 0) return ret;

        String strcode = "SELECT * FROM tab_Codes WHERE name=?;";

        // Only the first row is used, and its features are left unloaded.
        Cursor rawcodes = _jobdb.rawQuery(strcode, new String[] { codename });

        rawcodes.moveToFirst();
        while(!rawcodes.isAfterLast())
        {
            ret = extractCodeFromCursor(rawcodes);
            break;
        }
        rawcodes.close();

        return ret;
    }

    /***
     * Query if a code exist in database or not
     *
     * @param codename
     * @return result of query
     */
	public boolean isCodeExistInDataBase(String codename)
	{
		boolean ret = false;
		if(codename == null || codename.length() == 0) return false;
		
		// No open check is made; _jobdb must be open.
		String strcode = "SELECT name FROM tab_Codes WHERE name=?;";
		Cursor rawcodes = _jobdb.rawQuery(strcode, new String[] { codename });
		
		rawcodes.moveToFirst();
		while(!rawcodes.isAfterLast())
		{
			ret = true;
			break;
		}
		rawcodes.close();
		
		return ret;
	}

    /***
     * Query if a code's number exists in database or not
     *
     * @param code_number
     * @return result of query
     */
	public boolean isCodeNumberExistInDataBase(int code_number)
	{
		boolean ret = false;
		
		// The number is an int, so concatenating it into the SQL text is exact.
		String strcode = "SELECT codenumber FROM tab_Codes WHERE codenumber=" + code_number + ";";
		Cursor rawcodes = _jobdb.rawQuery(strcode, null);
		
		rawcodes.moveToFirst();
		while(!rawcodes.isAfterLast())
		{
			ret = true;
			break;
		}
		rawcodes.close();
		
		return ret;
	}

    /***
     * Load codes from database
     *
     * @return list of codes
     */
	public ArrayList<FeatureCode> loadCodesFromDataBase()
	{
		ArrayList<FeatureCode> ret = new ArrayList<FeatureCode>();
		if(!isDBOpen()) return ret;
		
		String strcmd = "SELECT * FROM tab_Codes;";
		Cursor rawcodes = _jobdb.rawQuery(strcmd, null);
		
		rawcodes.moveToFirst();
		while(!rawcodes.isAfterLast())
		{
			FeatureCode code = extractCodeFromCursor(rawcodes);
			if(code != null)
			{
				// Each code's features are loaded with a separate query.
				code.features = loadFeaturesFromDataBase(code.name);
				ret.add(code);
			}
			rawcodes.moveToNext();
		}
		rawcodes.close();
		
		return ret;
	}

    /***
	 * Extract a code item from database-cursor
	 * @param rawcode - code raw information
	 * @return - FeatureCode (null - failed)
	 */
	public FeatureCode extractCodeFromCursor(Cursor rawcode)
	{
		FeatureCode code = null;
		// The check asks for more than four columns; tabCodes has ten.
		if(rawcode.getColumnCount() > 4)
		{
			String codeName = rawcode.getString(0);
			// Loaded names get the same comma replacement as stored ones.
			codeName = fixCodeName(codeName);
			code = new FeatureCode(codeName);
			code.comment = rawcode.getString(1);
			// Column 2, representation, is skipped; column 3 is usecount.
			code.lastUsageCount = rawcode.getInt(3);
			// Column 4 holds milliseconds, read back as a long.
			long date = rawcode.getLong(4);
			code.lastUsageDate = new Date(date);
			code.group = rawcode.getString(5);
			// Column 5 is the group and column 6 the number.
			code.number = rawcode.getInt(6);

            // -- isPolyline and isPolyline3D --
            code.isPolyline = rawcode.getInt(7) != 0;
            // Any non-zero value in column 8 marks a 3D polyline.
            code.isPolyline3D = rawcode.getInt(8) != 0;
		}
		
		return code;
	}

    /***
     * Load a code's features from database
     *
     * @param codename
     * @return list of features
     */
	public ArrayList<Feature> loadFeaturesFromDataBase(String codename)
	{
		ArrayList<Feature> ret = null;
		
		if(codename == null || codename.length() == 0) return ret;
		if(!isDBOpen()) return ret;
		
		String strcmd = "SELECT * FROM tab_Features WHERE code=?;";
		try{
			// A SQLiteException makes the whole result null.
			Cursor rawfeatures = _jobdb.rawQuery(strcmd, new String[] { codename });
		
			ret = new ArrayList<Feature>();
			rawfeatures.moveToFirst();
			while(!rawfeatures.isAfterLast())
			{
				Feature feature = extractFeatureFromCursor(rawfeatures);
				if(feature != null) ret.add(feature);
				
				rawfeatures.moveToNext();
			}
			rawfeatures.close();
			
			// No features gives null, not an empty list.
			if(ret.size() <= 0) ret = null;
		}
		catch(SQLiteException ex)
		{
			// An error gives the same null as "no features".
			ret = null;
		}
		return ret;
	}

    /***
	 * Extract a feature item from database-cursor
	 * @param rawfeature - feature raw information
	 * @return - Feature (null - failed)
	 */
	public Feature extractFeatureFromCursor(Cursor rawfeature)
	{
		Feature feature = null;
		// Column 1, the code name, is not read, since the caller already knows it.
		if(rawfeature.getColumnCount() >=4 )
		{
			feature = new Feature();
			feature.dbid = rawfeature.getLong(0);
			// Column 2 is featurename.
			feature.name = rawfeature.getString(2);
			
			// Column 3 is the domain id, which getFeatureDomain turns into a domain object.
			int domainid = rawfeature.getInt(3);
			feature.type = getFeatureDomain(domainid);
		}
		return feature;
	}

    /***
     * Get domain of a feature from database
     *
     * @param domainid
     * @return feature's domain
     */
	public FeatureDomain getFeatureDomain(int domainid)
	{
		// A domain object is always returned; when no row matches only its dbid is set.
		FeatureDomain domain = new FeatureDomain();
		domain.dbid = domainid;
		
		// No open check is made here.
		String strdomains = "SELECT * FROM tab_Domains WHERE id=" + domainid + ";";
	
		Cursor rawdomains = _jobdb.rawQuery(strdomains, null);
		
		rawdomains.moveToFirst();
		while(!rawdomains.isAfterLast())
		{
			int colcount = rawdomains.getColumnCount();
			// Fewer than five columns leaves the defaults.
			if(colcount < 5) break;

			domain.type = FeatureDomain.int2DomainType(rawdomains.getInt(1));
			domain.defValue = rawdomains.getString(2);
			domain.length = rawdomains.getInt(3);
			domain.minValue = rawdomains.getDouble(4);
			domain.maxValue = rawdomains.getDouble(5);
			
			// Enum domains also load their value list.
			if(domain.type == FeatureDomain.DomainType.DOMAIN_ENUM)
			{
				domain.values = getDomainValues(domainid);
			}
			break;
		}
		rawdomains.close();
		
		return domain;
	}

    /***
     * Get domain's values from database
     * @param domainid
     * @return values list of a domain
     */
	public ArrayList<String> getDomainValues(int domainid)
	{
		ArrayList<String> ret = null;
		
		// Ids of 0 or less, including the 0 that storeFeature writes for a missing domain, give
		// null.
		if(domainid <= 0) return ret;
		
		if(!isDBOpen()) return ret;
		
		String strvalues = "SELECT * FROM tab_ValueLists WHERE domain=" + domainid + ";";
		Cursor rawvalues = _jobdb.rawQuery(strvalues, null);
		
		ret = new ArrayList<String>();
		rawvalues.moveToFirst();
		while(!rawvalues.isAfterLast())
		{
			int colcount = rawvalues.getColumnCount();
			if(colcount >= 3)
			{
				// Column 2 holds the value text.
				String v = rawvalues.getString(2);
				ret.add(v);
			}
			
			rawvalues.moveToNext();
		}
		rawvalues.close();
		
		// No values gives null, not an empty list.
		if(ret.size() <= 0) ret = null;
		
		return ret;
	}

    /***
     * Create a receiver record in database
     *
     * @param recvInfo
     * @param forRover
     * @return id of receiver
     */
	public long storeGnssReceiverToDataBase(ReceiverInfo recvInfo, boolean forRover)
	{
		if(!isDBOpen()) return 0;
		if(recvInfo == null) return 0;
		// A receiver without an Id is not stored.
		if(recvInfo.Id == null || recvInfo.Id.length() == 0) return 0;
		
		// The flag is also set on the caller's object.
		recvInfo.isRover = forRover;
		ContentValues cv = new ContentValues();
		// Stored as 1 or 0, and extractReceiverInfoFromCursor treats any non-zero value as rover.
		cv.put("isRover", forRover);
		cv.put("receiverid", recvInfo.Id);
		cv.put("receiversn", recvInfo.SN);
		cv.put("model", recvInfo.Model);
		cv.put("board", recvInfo.Board);
		cv.put("firmware", recvInfo.FW);
		cv.put("antenna", recvInfo.antennaId);
		cv.put("BTAddress", recvInfo.BTAddress);
		cv.put("IPAddress", recvInfo.IPAddress);
		cv.put("NetworkPort", recvInfo.NetworkPort);
		
		// The new id, or -1, is copied into the receiver.
		long ret = _jobdb.insert("tab_GnssReceivers", null, cv);
		recvInfo.dbid = ret;
		
		//Save History Information
		if(ret > 0)
			writeJobHistory(1, "GNSSReceiver '" + recvInfo.SN + "' was added");
		else
			writeJobHistory(1, "GNSSReceiver '" + recvInfo.SN + "' wasn't added");
		
		return ret;
	}

    /***
     * Load a GNSS receiver from database
     *
     * @param recorderId - record id, or a negative value for the last rover
     * @return target receiver
     */
	public ReceiverInfo getLastReceiverInfoFromDataBase(long recorderId)
	{
		ReceiverInfo ret = null;
		if(!isDBOpen()) return ret;
		// Id 0 means no receiver and gives null.
		if(recorderId == 0) return ret;
	
		String strcmd = "";
		// A positive id selects that row exactly.
		if(recorderId > 0) 
		{
			strcmd = "SELECT * FROM tab_GnssReceivers WHERE id=" + recorderId + ";";
		}
		else 
		{
			// A negative id selects the rover with the highest id, which is the most recently
			// inserted one.
			strcmd = "SELECT * FROM tab_GnssReceivers WHERE isRover=1 ORDER BY id DESC;";
		}
		Cursor raworders = _jobdb.rawQuery(strcmd, null);
			
		raworders.moveToFirst();
		while(!raworders.isAfterLast())
		{
			ret = extractReceiverInfoFromCursor(raworders);
			break;
		}
		raworders.close();
			
		return ret;
	}

    /***
     * Find a GNSS receiver information by id
     *
     * @param dbid - record id
     * @return ReceiverInfo
     */
	public ReceiverInfo findGnssReceiverByDbid(long dbid)
	{
		ReceiverInfo ret = null;
		if(!isDBOpen()) return ret;
		// Id 0 gives null.
		if(dbid == 0) return ret;
	
		String strcmd = "SELECT * FROM tab_GnssReceivers WHERE id=" + dbid + ";";
			
		Cursor raworders = _jobdb.rawQuery(strcmd, null);
			
		raworders.moveToFirst();
		while(!raworders.isAfterLast())
		{
			ret = extractReceiverInfoFromCursor(raworders);
			break;
		}
		raworders.close();
			
		return ret;
	}

    /***
     * Get GNSS receiver information from database by receiver-id
     *
     * @param receiverid - target receiver id
     * @return ReceiverInfo of target receiver
     */
	public ReceiverInfo findGnssReceiverByReceiverId(String receiverid)
	{
		if(!isDBOpen()) return null;
		if(receiverid == null || receiverid.length() == 0) return null;
		
		try
		{
			// Only the first receiver with this id is returned.
			String strreceivers = "SELECT * FROM tab_GnssReceivers WHERE receiverid=?;";
			
			Cursor rawreceivers = _jobdb.rawQuery(strreceivers, new String[] { receiverid });
			
			ReceiverInfo inforeceiver = null;
			rawreceivers.moveToFirst();
			while(!rawreceivers.isAfterLast())
			{
				inforeceiver = extractReceiverInfoFromCursor(rawreceivers);
				break;
			}
			rawreceivers.close();
			
			return inforeceiver;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

    /***
	 * Extract a receiver-information item from database-cursor
	 * @param rawrecinfo - receiver-information raw information
	 * @return - ReceiverInfo (null - failed)
	 */
	public ReceiverInfo extractReceiverInfoFromCursor(Cursor rawrecinfo)
	{
		ReceiverInfo recinfo = null;
		// The check asks for more than nine columns; index 10, NetworkPort, is read as well.
		if(rawrecinfo.getColumnCount() > 9)
		{
			recinfo = new ReceiverInfo();
			
			recinfo.dbid = rawrecinfo.getLong(0);
			recinfo.isRover = (rawrecinfo.getInt(1) != 0);
			recinfo.Id = rawrecinfo.getString(2);
			recinfo.SN = rawrecinfo.getString(3);
			recinfo.Model = rawrecinfo.getString(4);
			recinfo.Board = rawrecinfo.getString(5);
			recinfo.FW = rawrecinfo.getString(6);
			recinfo.antennaId = rawrecinfo.getString(7);
			recinfo.BTAddress = rawrecinfo.getString(8);
			recinfo.IPAddress = rawrecinfo.getString(9);
			recinfo.NetworkPort = rawrecinfo.getString(10);
		}
		
		return recinfo;
	}

    /***
     * Store survey settings to database
     *
     * @param setting
     * @return id of record
     */
	public long storeSurveySettingsToDataBase(String setting)
	{
		if(!isDBOpen()) return 0;
		
		// The setting text is normalised before both the lookup and the insert.
		String setChange = JobDB.settingStringToString(setting);

		// find a stored setting, in database, equal to input setting

		SurveySettingsDB findRet = findSurveySettingsByStr(setChange);
		
		// An equal setting that is already stored is reused, so identical settings share one id.
		if(findRet != null) return findRet.dbid;
		
		ContentValues cv = new ContentValues();
		cv.put("surveySettings", setChange);
		
		// The new id, or -1, is returned.
		long ret = _jobdb.insert("tab_SurveySettings", null, cv);
		if(ret > 0)
			writeJobHistory(1, "SurveySettings " + ret + " was added");
		else
			writeJobHistory(1, "SurveySettings " + ret + " wasn't added");
		
		return ret;
	}

    /***
     * Find a survey setting in database
     *
     * @param surveySettings - referenced setting
     * @return Find result
     */
	public SurveySettingsDB findSurveySettingsByStr(String surveySettings)
	{
		if(!isDBOpen()) return null;
		if (surveySettings == null || surveySettings.length() == 0) return null;

		try {
			// The input is normalised again here, so callers may pass either form.
			String settings = JobDB.settingStringToString(surveySettings);

			// find a stored setting, in database, equal to input setting
			Cursor rawsurveysetting = _jobdb.rawQuery("SELECT * FROM tab_SurveySettings WHERE surveySettings=?;", new String[] { settings });
			SurveySettingsDB ret = null;
			rawsurveysetting.moveToFirst();
			if (!rawsurveysetting.isAfterLast()) {
				// Column 0 is the id and column 1 the stored text.
				if (rawsurveysetting.getColumnCount() > 0) {
					long id = rawsurveysetting.getLong(0);
					String savedSetting = rawsurveysetting.getString(1);
					ret = new SurveySettingsDB(savedSetting, id);
				}
			}
			rawsurveysetting.close();

			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /***
     * Find a survey setting from database
     *
     * @param dbid
     * @return find result
     */
	public SurveySettingsDB findSurveySettingsByDbid(long dbid)
	{
		if(!isDBOpen()) return null;
		
		// The dbid is a long, so concatenating it into the SQL text is exact.
		Cursor rawsurveysetting = _jobdb.rawQuery("SELECT * FROM tab_SurveySettings WHERE id=" + dbid + ";", null);
		
		SurveySettingsDB ret = null;
		rawsurveysetting.moveToFirst();
		if(!rawsurveysetting.isAfterLast())
		{
			if(rawsurveysetting.getColumnCount() > 0)
			{
				String savedSettings = rawsurveysetting.getString(1);
				ret = new SurveySettingsDB(savedSettings, dbid);
			}
		}
		rawsurveysetting.close();
		
		return ret;
	}

    /***
     * Store correction setting if not exist and return its id
     *
     * @param correction
     * @return id of correction setting
     */
	public long storeCorrectionSourceToDataBase(String correction)
	{
		if(!isDBOpen()) return 0;
		
		// Correction sources use the same normalise, look up and reuse steps as survey settings.
		String corChange = JobDB.settingStringToString(correction);

		// find a stored setting, in database, equal to input setting

		CorrectionSourceDB findRet = findCorrectionSourceByStr(corChange);
		
		// An equal correction source that is already stored is reused.
		if(findRet != null) return findRet.dbid;
		
		ContentValues cv = new ContentValues();
		cv.put("correctionSource", corChange);
		
		long ret = _jobdb.insert("tab_CorrectionSources", null, cv);
		if(ret > 0)
			writeJobHistory(1, "Correction Source " + ret + " was added");
		else
			writeJobHistory(1, "Correction Source " + ret + " wasn't added");
		
		return ret;
	}

    /***
     * Find a stored correction setting in database
     *
     * @param correctionSource - input correction setting
     * @return Find result
     */
	public CorrectionSourceDB findCorrectionSourceByStr(String correctionSource)
	{
		if(!isDBOpen()) return null;
		
	    try
	    {
			// The input is normalised again before the lookup.
			String setting = JobDB.settingStringToString(correctionSource);
		
	    	// find a stored setting, in database, equal to input setting
	    	
	    	Cursor rawcorrectionsource = _jobdb.rawQuery("SELECT * FROM tab_CorrectionSources WHERE correctionSource=?;", new String[] { setting });
	    	
	    	CorrectionSourceDB ret = null;
	    	rawcorrectionsource.moveToFirst();
	    	if(!rawcorrectionsource.isAfterLast())
	    	{
		    	if(rawcorrectionsource.getColumnCount() > 0)
		    	{
					long id = rawcorrectionsource.getLong(0);
					String savedSetting = rawcorrectionsource.getString(1);
					ret = new CorrectionSourceDB(savedSetting, id);
		    	}
	    	}
	    	rawcorrectionsource.close();
	    	
	    	return ret;
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }

		return null;
	}

    /***
     * Find a correction setting in database
     *
     * @param dbid
     * @return Find result
     */
	public CorrectionSourceDB findCorrectionSourceByDbid(long dbid)
	{
		if(!isDBOpen()) return null;
		
		Cursor rawcorrectionsource = _jobdb.rawQuery("SELECT * FROM tab_CorrectionSources WHERE id=" + dbid + ";", null);
		
		CorrectionSourceDB ret = null;
		rawcorrectionsource.moveToFirst();
		if(!rawcorrectionsource.isAfterLast())
		{
			if(rawcorrectionsource.getColumnCount() > 0)
			{
				String savedSettings = rawcorrectionsource.getString(1);
				ret = new CorrectionSourceDB(savedSettings, dbid);
			}
		}
		rawcorrectionsource.close();
		
		return ret;
	}

    /***
     * Load and retrieve map's region from settings
     *
     * @return recent map-region saved in database
     */
	public MapRegion getMapRegion()
	{
		if(!isDBOpen()) return null;
		
		// The four edges are kept as text settings.
		String strNorth = getSettingFromDB("JobDB_Map_Region_North", "");
		String strWest = getSettingFromDB("JobDB_Map_Region_West", "");
		String strSouth = getSettingFromDB("JobDB_Map_Region_South", "");
		String strEast = getSettingFromDB("JobDB_Map_Region_East", "");
		
		// A missing or unparsable value becomes NaN.
		double dNorth = stringToDouble(strNorth);
		double dSouth = stringToDouble(strSouth);
		double dWest = stringToDouble(strWest);
		double dEast = stringToDouble(strEast);
		
		// The region is built whether or not the values are NaN.
		MapRegion region = new MapRegion(dNorth, dWest, dSouth, dEast);
				
		return region;
	}

    /***
	 * Store map's region to settings
	 * @param region
	 * @return result of operation
	 */
	public boolean setMapRegion(MapRegion region)
	{
		if(region == null) return false;
		
		if(!isDBOpen()) return false;
		
		// Locale.US keeps a dot as the decimal separator whatever the device locale is.
		Locale locale = Locale.US;
		
		// Twelve decimals, so 48.5 is stored as "48.500000000000".
		String strNorth = String.format(locale, "%.12f", region.north);
		String strSouth = String.format(locale, "%.12f", region.south);
		String strWest = String.format(locale, "%.12f", region.west);
		String strEast = String.format(locale, "%.12f", region.east);
		
		setSettingToDB("JobDB_Map_Region_North", strNorth);
		setSettingToDB("JobDB_Map_Region_West", strWest);
		setSettingToDB("JobDB_Map_Region_South", strSouth);
		setSettingToDB("JobDB_Map_Region_East", strEast);
		
		// true even if some of the writes failed.
		return true;
	}

    
    /***
	 * Convert a string to double (number)
	 * @param strParam
	 * @return double value of input string or NaN
	 */
	public double stringToDouble(String strParam)
	{
		double ret = Double.NaN;
		
		// Empty or null text gives NaN.
		if(strParam == null || strParam.length() == 0)
			return ret;
		
		try 
		{
			// A comma is accepted as the decimal separator: "48,5" gives 48.5. Unparsable text
			// gives NaN.
			String cleannumber = strParam.replace(',', '.');
			ret = Double.parseDouble(cleannumber);
		} 
		catch (NumberFormatException e) 
		{}
		
		return ret;
	}

    //##### BACKGROUND related items:
    public boolean setBackgroundMap( BackgroundMapInfo backgroundmap ){
        if( backgroundmap == null ) return false;
        if( !isDBOpen() ) return false;

        // BACKGROUND_SET marks that a background was saved; getBackgroundMap returns defaults
        // without it.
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

        // true only when all thirteen writes succeeded; every write runs either way.
        return r0&&r1&&r2&&r3&&r4&&r5&&r6&&r7&&r8&&r9&&r10&&r11&&r12;
    }

    public BackgroundMapInfo getBackgroundMap( ){
        if( !isDBOpen() ) return null;

        String _set = getSettingFromDB("BACKGROUND_SET", "");
        // Without the marker, a default BackgroundMapInfo is returned.
        if( !_set.equals("1") ) return new BackgroundMapInfo();

        BackgroundMapInfo backgroundmap = new BackgroundMapInfo();

        String _mapProvider = getSettingFromDB("BACKGROUND_PROVIDER", "2" );
        // A missing or non-numeric provider falls back to 2.
        try { backgroundmap.provider = Integer.parseInt( _mapProvider ); } catch (NumberFormatException nfe ){ backgroundmap.provider = 2; };

        backgroundmap.filename_tile = getSettingFromDB("BACKGROUND_TILE_FILE_NAME", "");
        backgroundmap.filename_dwg = getSettingFromDB("BACKGROUND_DWG_FILE_NAME", "");

        String _bg_color = getSettingFromDB("BACKGROUND_DWG_COLOR", "-16777216");
        // A stored 0 is treated as unset; -16777216 is the int value of Color.BLACK.
        if( _bg_color.equals("0") ) _bg_color = "-16777216";
        int bg_color = Color.BLACK;
        // Non-numeric text keeps the Color.BLACK default.
        try { bg_color = Integer.parseInt( _bg_color ); } catch (Exception e){ };
        backgroundmap.background_dwg = bg_color;

        // Only "1" turns clustering off.
        backgroundmap.disableClustering = getSettingFromDB("BACKGROUND_GOOGLE_DISABLE_CLUSTERING", "0").equals("1");
        backgroundmap.googleMapBackgroundType = getSettingFromDB("BACKGROUND_GOOGLE_BACKGROUND", "MAP");
        getSettingFromDB("MAPBOX_BACKGROUND", "MAP");

        String _osmMapBackgroundType = getSettingFromDB("BACKGROUND_OSM_BACKGROUND", "0" );
        // A non-numeric value falls back to type 0.
        try { backgroundmap.osmMapBackgroundType = Integer.parseInt(_osmMapBackgroundType); } catch(Exception e){ backgroundmap.osmMapBackgroundType = 0; }

        String _nobackgroundType = getSettingFromDB("BACKGROUND_NOBG_2D3D", "2" );
        // A non-numeric value falls back to type 2.
        try { backgroundmap.nobackgroundType = Integer.parseInt(_nobackgroundType); } catch(Exception e){ backgroundmap.nobackgroundType = 2; }

        // Name labels default to shown; code and height labels default to hidden.
        backgroundmap.textNames = getSettingFromDB("BACKGROUND_NOBG_TEXT_NAMES", "1").equals("1");
        backgroundmap.textCodes = getSettingFromDB("BACKGROUND_NOBG_TEXT_CODES", "0").equals("1");
        backgroundmap.textHeights = getSettingFromDB("BACKGROUND_NOBG_TEXT_HEIGHTS", "0").equals("1");

        return backgroundmap;
    }

    //##### MAP LAYERS related items:
    public boolean setMapLayers( MapLayers maplayers ){
        if( maplayers == null ) return false;
        if( !isDBOpen() ) return false;

        // Each layer flag is stored as "1" or "0".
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

    public MapLayers getMapLayers( ){
        // A closed database returns the default MapLayers object.
        MapLayers maplayers = new MapLayers();
        if( !isDBOpen() ) return maplayers;

        String _b0 = getSettingFromDB("MAP_SHOW_SURVEY", "1");
        // A stored NULL or any text other than "1" means hidden.
        maplayers.showSurveyPoints = (_b0!=null)&&(_b0.equals("1"));

        String _b1 = getSettingFromDB("MAP_SHOW_DESIGN", "1");
        maplayers.showDesignPoints = (_b1!=null)&&(_b1.equals("1"));

        String _b2 = getSettingFromDB("MAP_SHOW_TS", "1");
        maplayers.showTSPoints = (_b2!=null)&&(_b2.equals("1"));

        // RTK bases and catalogs default to hidden; the other layers default to shown.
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
            // Soft-deleted points are included, since there is no Deleted filter.
            Cursor allfilenames = _jobdb.rawQuery("SELECT hybridRTKFilename FROM tab_SurveyPoints" +
                    " WHERE hybridRTKFilename IS NOT NULL AND hybridRTKFilename<>\"\";", null);
            allfilenames.moveToFirst();
            while (!allfilenames.isAfterLast()) {
                if( allfilenames.getColumnCount() > 0 ){
                    String filename = allfilenames.getString(0);
                    if( filename != null ){
                        // Only names that are non-empty after trimming are added.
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
     * A closed database gives false without starting anything; every true result must be followed
     * by endTransaction.
     */
    public boolean beginTransaction(){
        if( !isDBOpen() ) return false;
        _jobdb.beginTransaction();
        return true;
    }

    /**
     * Marks the current transaction for commit when it ends.
     */
    public boolean setTransactionSuccessful(){
        if( !isDBOpen() ) return false;
        _jobdb.setTransactionSuccessful();
        return true;
    }

    /**
     * Commits or rolls back, depending on whether setTransactionSuccessful was called.
     */
    public boolean endTransaction(){
        if( !isDBOpen() ) return false;
        _jobdb.endTransaction();
        return true;
    }

    public boolean storeAntennaToDataBase( AntennaParameters ant ){
        if( !isDBOpen() ) return false;
        // A null antenna produces empty values.
        ContentValues cv = valuesForAntenna( ant );
        // true only for a new row id above 0.
        long r = _jobdb.insert("tab_Antennas", null, cv);
        return (r>0);
    }

    public ContentValues valuesForAntenna( final AntennaParameters ant ){
        ContentValues cv = new ContentValues();
        // Returns empty values for a null antenna.
        if( ant == null ) return cv;
        cv.put("id", ant.id);
        cv.put("name", ant.name);
        cv.put("shortname", ant.shortName);
        cv.put("manufacturer", ant.manufacturer);
        cv.put("description", ant.description);
        cv.put("cmrid", ant.cmrid);
        // Booleans become 1 or 0, which extractAntennaFromCursor reads back as non-zero.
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
        // All stored antennas are returned.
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
        // The full 22-column layout is required.
        if( colcnt >= 22 ) {
            ant = new AntennaParameters();

            ant.id = rawAntennas.getString(0);
            ant.name = rawAntennas.getString(1);
            // Rows without an id or a name are skipped.
            if( (ant.id==null)||(ant.name==null) ) return null;

            ant.shortName = rawAntennas.getString(2);
            ant.manufacturer = rawAntennas.getString(3);
            ant.description = rawAntennas.getString(4);

            ant.cmrid = rawAntennas.getInt(5);
            // Columns 6 and 7, the pictures, are not read.
            ant.isUserDefined = (rawAntennas.getInt(8) != 0);
            ant.isInternal = (rawAntennas.getInt(9) != 0);
            // Columns 10 to 12, the support flags, are skipped; radius is column 13.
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
        // String.valueOf turns a null id into the text "null".
        Cursor rawAntennas = _jobdb.rawQuery("SELECT * FROM tab_Antennas WHERE id=?;", new String[]{ String.valueOf(id) });
        rawAntennas.moveToFirst();
        if( !rawAntennas.isAfterLast() ) {
            int colcnt = rawAntennas.getColumnCount();
            // A row counts only when it has the full 22-column layout.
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
            // The first stakeout for this design point is returned; a SQLiteException gives null.
            String sql = "SELECT * FROM tab_Stakeouts WHERE designpointname=? AND designpointtype=?;";
            rawStakeout =  _jobdb.rawQuery( sql, new String[]{ String.valueOf(name), String.valueOf(SelectPointDataSource.typeToString(type)) });
            rawStakeout.moveToFirst();
            if( !rawStakeout.isAfterLast() ) info = extractStakeoutInfoFromCursor( rawStakeout );
        } catch (SQLiteException e ) { }
        // The cursor is closed whether or not the query succeeded.
        if( rawStakeout != null ) try { rawStakeout.close(); } catch( SQLiteException ee ){ }
        return info;
    }

    public StakeoutInfo findStakeoutForSurveyPoint( String surveypointname ){
        if( !isDBOpen() ) return null;
        StakeoutInfo info = null;
        Cursor rawStakeout = null;
        try {
            // Matches by survey point name only, without its type.
            String sql = "SELECT * FROM tab_Stakeouts WHERE surveypointname=?;";
            rawStakeout =  _jobdb.rawQuery( sql, new String[]{ String.valueOf(surveypointname) });
            rawStakeout.moveToFirst();
            if( !rawStakeout.isAfterLast() ) info = extractStakeoutInfoFromCursor( rawStakeout );
        } catch (SQLiteException e ) { }
        if( rawStakeout != null ) try { rawStakeout.close(); } catch( SQLiteException ee ){ }
        return info;
    }

    public String getSurveyPointString( String pointname ){
        // The point must exist: its survey info id and name are read without a null check.
        SurveyObject so = findSurveyPointsByName( pointname );
        StringBuffer sb = new StringBuffer();

        // The info line comes first, so addSurveyPointFromString inserts it first and can link the
        // point to its new id.
        sb.append( stringForTableRaw("tab_SurveyInfos", "id=" + so.survey_info_id ) );
        // sqlEscapeString quotes the name, doubling inner quotes: O'Hara becomes 'O''Hara'.
        sb.append( stringForTableRaw("tab_SurveyPoints", "name=" + DatabaseUtils.sqlEscapeString(String.valueOf(so.name)) ) );

        return sb.toString();
    }

    public String stringForTableRaw(String table, String whereclause ){
        StringBuffer sb = new StringBuffer();
        // Each line starts with the table name and a colon, for example "tab_SurveyPoints:".
        sb.append(table).append(":");
        Cursor records = null;
        try {
            // Table name and where clause are inserted as they are.
            String sql = "SELECT * FROM " + table + " WHERE " + whereclause + ";";
            records =  _jobdb.rawQuery(sql, null);
            records.moveToFirst();
            if (!records.isAfterLast() && (records.getColumnCount() > 1)) {
                // Column 0, the id, is skipped, so replaying the text creates rows with new ids.
                for (int colidx = 1; colidx < records.getColumnCount(); colidx++) {
                    String col = records.getColumnName(colidx);
                    String value = records.getString(colidx);
                    // surveyinfo is left out because the replay fills it with the new info id;
                    // NULL values and the text "null" are left out too.
                    if ((col != null) && (!col.equals("surveyinfo")) && (value != null) && (!value.equals("null"))) {
                        // "|" is added before every kept column after index 1, so a line may start
                        // with "|". valuesFromString drops that empty piece because it has no "=".
                        if (colidx > 1) sb.append("|");
                        sb.append(col).append("=").append(value);
                    }
                }
            }
        } catch (SQLiteException e ) { }
        if( records != null ) try { records.close(); } catch( SQLiteException ee ){ }
        // Each table ends its line, giving a result such as
        // "tab_SurveyPoints:name=P1|comment=pipe\n".
        sb.append('\n');
        return sb.toString();
    }

    public SurveyObject addSurveyPointFromString( final String pointlines ){
        if( !isDBOpen() ) return null;
        long index_surveypoint = 0;
        long index_surveyinfo = 0;

        // Lines are replayed in the order given.
        String[] lines = pointlines.split("\\n");
        for( String line : lines ){
            // Lines without a colon are passed over.
            int idx = line.indexOf(':');
            if( idx != -1 ) {
                String table = line.substring(0, idx);
                ContentValues cv = valuesFromString(line.substring(idx + 1));

                // The point is linked to the most recent info row inserted, or 0 when no info line
                // came before it.
                if( table.equals("tab_SurveyPoints") ) cv.put( "surveyinfo", index_surveyinfo );
                // Rows go into the table named in the text.
                long index = _jobdb.insert( table, null, cv );

                // The new info id is remembered for the point line that follows.
                if( table.equals("tab_SurveyInfos") ) index_surveyinfo = index;
                if( table.equals("tab_SurveyPoints") ) index_surveypoint = index;
            }
        }

        // The last point inserted is read back, and null is returned when no point line was
        // present.
        String sql = "SELECT * FROM tab_SurveyPoints WHERE id=" + index_surveypoint;
        Cursor allSurveyPoints = _jobdb.rawQuery(sql + ";", null);
        allSurveyPoints.moveToFirst();
        SurveyPoint sp = null;
        if( !allSurveyPoints.isAfterLast() ) sp = extractSurveyPointFromCursor(allSurveyPoints);
        allSurveyPoints.close();
        return sp;
    }

    public ContentValues valuesFromString( final String record ) {
        ContentValues cv = new ContentValues();
        // Pieces are split on "|", and each is split at its first "=", so a value may itself
        // contain "=".
        String[] _colls = record.split("\\|");
        for (String _rec : _colls) {
            // Pieces without "=" are ignored.
            int idx = _rec.indexOf('=');
            if (idx != -1) {
                String col = _rec.substring(0, idx);
                if ((_db_version < 34) && ( (col.equals("HASQ"))||(col.equals("QCCompass"))||(col.equals("QCInclX"))||(col.equals("QCInclY")) )) continue; // DB < 34 does not contain these columns
                if ((_db_version < 38) && ( (col.equals("RTPK")) )) continue; // DB < 38 does not contain these columns
                String value = _rec.substring(idx + 1);
                // Every value is put as text; SQLite's column affinity converts numbers on insert.
                cv.put(col, value);
            }
        }
        return cv;
    }

    public void updateLastDescriptions( String description ){
    }

}
