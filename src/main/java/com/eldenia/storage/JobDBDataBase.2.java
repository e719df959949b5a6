package com.eldenia.storage;

/**
 * Holds the SQL column definitions for each job table, the list of tables in _data_base_scheme,
 * and a set of fixed key strings. Every field except _lastTrajectory and _job is final and set
 * once in the constructor, so every instance carries the same strings.
 */
public class JobDBDataBase {
    public final String tabVersions;
    public final String tabSettings;
    public final String tabControlPoints;
    public final String tabSurveyPoints;
    public final String tabDesignPoints;
    public final String tabPointsToSurvey;
    public final String tabTrajectories;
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
    public final String tabRTKBases;
    public final String tabSurveyInfos;
    public final String tabRawDatas;
    public final String tabStakeouts;
    public final String tabAntennas;
    public final String tabJobHistory;
    public final String tabRepresentations;
    public final String tabComplexObjects;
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
    /**
     * final only stops the array from being reassigned. Its elements, and their public non-final
     * fields, can still be changed by any code holding the array.
     */
    public final TTableDecl[] _data_base_scheme;
    /**
     * Pairs a table name and its column list with two version numbers. This is a non-static inner
     * class, so an instance can only be made with an enclosing JobDBDataBase. That is why the
     * scheme is built here in the constructor, where this is available.
     */
    public class TTableDecl
    {
        /**
         * Stores the arguments as given. Nothing checks that _name or _sql is non-empty, or that
         * the versions are positive.
         */
        public TTableDecl(String _name, String _sql, int _ver1, int _ver2) {
            this.name = _name;
            this.sql = _sql;
            this.version1 = _ver1;
            this.version2 = _ver2;
        }
        /**
         * name is the table name, e.g. "tab_Settings". sql holds only the comma-separated column
         * definitions, without the table name or an enclosing statement.
         */
        public String name;
        public String sql;
        /**
         * In the current scheme version1 is 1 or 2. version2 is 0 everywhere except tab_RTKBases,
         * which has 1, even though tab_VBRTKRTKBases has the same columns and 0.
         */
        public int version1;
        public int version2;
    };    
    public final String CUR_JOB_NAME;
    public final String CUR_JOB_SURVEYOR;
    public final String CUR_JOB_ORGANIZATION;
    public final String CUR_JOB_COMMENT;
    public final String CUR_CATALOG_KEY;
    public final String CUR_CS_KEY;
    public final String CUR_CS_XML_KEY;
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
    public SurveyTrajectory _lastTrajectory;

    public JobDB _job;

    public JobDBDataBase(JobDB __job)
    {
        // version and subversion are two integers per table name, the same shape as version1 and
        // version2 in TTableDecl. tablename has no UNIQUE constraint, so the schema alone allows
        // several rows for one table.
        tabVersions                 = "id INTEGER PRIMARY KEY NOT NULL,tablename TEXT,version INTEGER,subversion INTEGER";
        // key is the primary key, so a key can hold at most one value. value is declared TEXT for
        // every key.
        tabSettings                 = "key TEXT PRIMARY KEY NOT NULL,value TEXT";
        // A row inserted without Deleted gets 0 from the DEFAULT. The same default appears on the
        // deleted column of most point and record tables below.
        tabControlPoints            = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,catalog TEXT,coordinatesystem TEXT,heightsystem TEXT,n REAL,e REAL,h REAL,qualitytype INTEGER,sigmah REAL,sigmav REAL,userdefined INTEGER,code TEXT,speccode TEXT,representation INTEGER,Deleted INTEGER DEFAULT 0,datetime TEXT";
        tabSurveyPoints             = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,code TEXT,dataset INTEGER,coordinatesystem TEXT,lat REAL,lon REAL,hgt REAL,rawdata INTEGER,baseLat REAL,baseLon REAL,baseAlt REAL,surveyinfo INTEGER,cwscoordinatesystem TEXT,cwsn TEXT,cwse TEXT,cwsh TEXT,deleted INTEGER DEFAULT 0,surveySettings INTEGER,correctionSource INTEGER,gnssReceiver INTEGER,hasOrigCoordinates INTEGER,latOrigin REAL,lonOrigin REAL,hgtOrigin REAL,hasNEHCoordinates INTEGER,nOrigin REAL,eOrigin REAL,hOrigin REAL,refFrame TEXT,rtcm3CS TEXT,hybridRTKFilename TEXT,hybridRTKStatus INTEGER,hasCoordinates2 INTEGER,lat2 REAL,lon2 REAL,hgt2 REAL,geoidUndulation REAL,hasBLHCoordinates INTEGER";
        tabDesignPoints             = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,code TEXT,dataset INTEGER,coordinatesystem TEXT,n REAL,e REAL,h REAL,wgscoordinatesystem TEXT,lat REAL,lon REAL,alt REAL,cwscoordinatesystem TEXT,cwsn TEXT,cwse TEXT,cwsh TEXT,deleted INTEGER DEFAULT 0,datetime TEXT";
        tabPointsToSurvey           = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,code TEXT,dataset INTEGER,coordinatesystem TEXT,heightsystem TEXT,coordinatetype INTEGER,n REAL,e REAL,h REAL,qualitytype INTEGER,sigmah REAL,sigmav REAL,speccode TEXT,representation INTEGER";
        tabTrajectories             = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,code TEXT,dataset INTEGER,rawdata INTEGER,surveyinfo INTEGER,baseLat REAL,baseLon REAL,baseAlt REAL,antennaID TEXT,antennaHeight REAL,antennaHeightType INTEGER,begintime TEXT,endtime TEXT,deleted INTEGER DEFAULT 0,surveySettings INTEGER,correctionSource INTEGER,gnssReceiver INTEGER,AntennaVerticalOffset REAL";
        tabTrajectoryEpochs         = "id INTEGER PRIMARY KEY NOT NULL,trajectoryid INTEGER NOT NULL,trajectoryname TEXT,dataset INTEGER,coordinatesystem TEXT,lat REAL,lon REAL,hgt REAL,cwscoordinatesystem TEXT,cwsn TEXT,cwse TEXT,cwsh TEXT,rawdata INTEGER,surveyinfo INTEGER,deleted INTEGER DEFAULT 0,hasBLHCoordinates INTEGER,hasOrigCoordinates INTEGER,latOrigin REAL,lonOrigin REAL,hgtOrigin REAL,hasNEHCoordinates INTEGER,nOrigin REAL,eOrigin REAL,hOrigin REAL,refFrame TEXT";
        tabBackgroundMapPoints      = "id INTEGER PRIMARY KEY NOT NULL,type INTEGER,name TEXT,description TEXT,coordinatesystem TEXT,heightsystem TEXT,coordinatetype INTEGER,n REAL,e REAL,h REAL,layer INTEGER,code TEXT,speccode TEXT,representation INTEGER";
        tabBackgroundLayers         = "id INTEGER PRIMARY KEY NOT NULL,description TEXT,representation INTEGER";
        tabBackgroundImages         = "id INTEGER PRIMARY KEY NOT NULL,imagefilename TEXT NOT NULL,localfilename TEXT NOT NULL";
        // Codes are keyed by name, so two codes with the same name cannot both be stored.
        // tabFeatures and tabFeatureValues hold their code column as TEXT as well, not as a
        // number.
        tabCodes                    = "name TEXT PRIMARY KEY NOT NULL,description TEXT,representation INTEGER,usecount INTEGER,lastusetime INTEGER,codegroup TEXT,codenumber INTEGER,polyline INTEGER,polyline3D INTEGER,layer TEXT";
        tabFeatures                 = "id INTEGER PRIMARY KEY NOT NULL,code TEXT NOT NULL,featurename TEXT NOT NULL,domain INTEGER";
        tabDomains                  = "id INTEGER PRIMARY KEY NOT NULL,type INTEGER,defvalue TEXT,maxlength INTEGER,minvalue NUMBER,maxvalue NUMBER";
        tabValueLists               = "id INTEGER PRIMARY KEY NOT NULL,domain INTEGER,value TEXT";
        // There is no primary key here, and id is only NOT NULL. The schema therefore allows
        // repeated ids and fully identical rows.
        tabFeatureValues            = "id INTEGER NOT NULL,type INTEGER NOT NULL,code TEXT NOT NULL,feature TEXT NOT NULL,value TEXT";
        // No key and no NOT NULL at all, so any column may be null and identical rows may repeat.
        tabCodeGroups               = "codegroup TEXT,description TEXT,parent TEXT";
        tabCoordinateSystemFavorites            = "CSGUID TEXT PRIMARY KEY NOT NULL,CoordinateSystemID text NOT NULL,CoordinateSystemZN text NOT NULL,VerticalSystemID text NOT NULL,VerticalSystemZN text NOT NULL,CompoundName text NOT NULL,CoordinateSystemType text NOT NULL,XmlScript text NOT NULL,Selected INTEGER NOT NULL,Deleted INTEGER DEFAULT 0";
        tabLocalizations            = "id INTEGER PRIMARY KEY NOT NULL,active INTEGER,cs1 TEXT NOT NULL,vs1 TEXT,cs2 TEXT NOT NULL,vs2 TEXT,iplist INTEGER,dn REAL,de REAL,angle REAL,scale REAL,h0 REAL,hx REAL,hy REAL,centerposition INTEGER,lat0 REAL,lon0 REAL,hgt0 REAL,n0 REAL,e0 REAL,u0 REAL,use_shift INTEGER,use_scale INTEGER,use_rotation INTEGER,loc_method INTEGER,loc_csid TEXT,loc_cspath TEXT,loc_xml TEXT,loc_usercs_name TEXT";
        tabIdenticalPoints          = "id INTEGER PRIMARY KEY NOT NULL,localizationid INTEGER,controlpointid INTEGER,surveypointid INTEGER,useh INTEGER,usev INTEGER,b REAL,l REAL,h REAL,n REAL,e REAL,u REAL,resx REAL,resy REAL,resu REAL";
        tabDatums                   = "id TEXT PRIMARY KEY NOT NULL,cs1 TEXT NOT NULL,vs1 TEXT,cs2 TEXT NOT NULL,vs2 TEXT,descriptivename TEXT,nmeaname TEXT,region TEXT,a REAL,f REAL,dx REAL,dy REAL,dz REAL,rx REAL,ry REAL,rz REAL,scale REAL";
        tabTransformationLists      = "id INTEGER PRIMARY KEY NOT NULL,cs1 TEXT NOT NULL,vs1 TEXT,cs2 TEXT NOT NULL,vs2 TEXT,xml TEXT NOT NULL,selected TEXT";
        tabPointLists               = "id INTEGER PRIMARY KEY NOT NULL,cs TEXT NOT NULL,vs TEXT";
        // There is no primary key, so the same selectionid, tableid and pointid combination may be
        // stored more than once.
        tabSelections               = "selectionid INTEGER NOT NULL,tableid INTEGER NOT NULL,pointid INTEGER NOT NULL,flag INTEGER,representation INTEGER";
        tabRTKBases                 = "id INTEGER PRIMARY KEY NOT NULL,BaseGUID_Latitude REAL,BaseGUID_Longitude REAL,BaseGUID_Altitude REAL,Name TEXT,BaseId INTEGER,HasPosition INTEGER,PositionType TEXT,PositionLatitude REAL,PositionLongitude REAL,PositionAltitude REAL,PositionCS TEXT,PositionCWSN TEXT,PositionCWSE TEXT,PositionCWSH TEXT,PositionCWSCS TEXT,Datum TEXT,AntennaHeight REAL,AntennaHeightType INTEGER,AntennaID TEXT,AntennaSerial TEXT,AntennaOffsetNorth REAL,AntennaOffsetEast REAL,JpsFileName TEXT,SurveyInfo INTEGER,deleted INTEGER DEFAULT 0,surveySettings INTEGER,correctionSource INTEGER,gnssReceiver INTEGER,AntennaVerticalOffset REAL,datetime TEXT";
        // This string is built from pieces, and every piece except the last ends with a comma. A
        // new piece must keep that rule, or two column definitions run together into one. The C_
        // columns cover each unordered pair of X, Y, Z and T exactly once: 4*5/2 = 10 columns,
        // from C_XX to C_TT, which is the upper triangle of a 4x4 matrix. Double spaces such as
        // "rms_h  REAL" are only whitespace.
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
        tabStakeouts                = "id INTEGER PRIMARY KEY NOT NULL,surveypointtype TEXT NOT NULL,surveypointname TEXT NOT NULL,designpointtype TEXT NOT NULL,designpointname TEXT NOT NULL,rb REAL,rl REAL,rh REAL,condition  INTEGER,deleted INTEGER DEFAULT 0,datetime TEXT";
        tabAntennas                 = "id TEXT PRIMARY KEY NOT NULL,name TEXT NOT NULL,shortname TEXT,manufacturer TEXT,description TEXT,cmrid INTEGER,picturevertical TEXT,pictureslant TEXT,userdefined INTEGER,internal INTEGER,l2support INTEGER,beaconsupport INTEGER,omnistarsupport INTEGER,radius REAL,mph REAL,"
                                            +"verticalOffset,de REAL,dn REAL,dh REAL,deL2 REAL,dnL2 REAL,dhL2 REAL";
        tabJobHistory               = "id INTEGER PRIMARY KEY NOT NULL,priority INTEGER NOT NULL,time TEXT NOT NULL,text TEXT NOT NULL";
        // Each of the three colours (sign, line and font) is split into r, g, b and a integer
        // columns, which makes 3 * 4 = 12 colour columns in all.
        tabRepresentations          = "id INTEGER PRIMARY KEY NOT NULL,visible INTEGER,sign TEXT,signcolor_r INTEGER,signcolor_g INTEGER,signcolor_b INTEGER,signcolor_a INTEGER,signsize INTEGER,linewidth REAL,linecolor_r INTEGER,linecolor_g INTEGER,linecolor_b INTEGER,linecolor_a INTEGER,font TEXT,fontsize INTEGER,fontcolor_r INTEGER,fontcolor_g INTEGER,fontcolor_b INTEGER,fontcolor_a INTEGER,titletype INTEGER,titletype2 INTEGER";
        tabComplexObjects           = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,type INTEGER NOT NULL,comment TEXT,code TEXT,speccode TEXT,surveyinfo INTEGER,representation INTEGER,parameter NUMBER,creationdatetime TEXT,modifydatetime TEXT";
        // The primary key is the last column here. complex_object_id carries no REFERENCES, so the
        // schema does not stop a part from pointing at an object id that has no row.
        tabComplexObjectParts       = "complex_object_id INTEGER NOT NULL,part_type INTEGER,part_id INTEGER,order_number INTEGER,flag INTEGER,coordinatesystem TEXT,n REAL,e REAL,h REAL,complex_object_part_id INTEGER PRIMARY KEY NOT NULL";
        tabIsolinePoints            = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,coordinatesystem TEXT,heightsystem TEXT,n REAL,e REAL,h REAL,speccode TEXT,representation INTEGER";
        tabRoadsEx                  = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,startpointid INTEGER";
        tabRoadStartPointsEx        = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,csid TEXT,vsid TEXT,n REAL,e REAL,h REAL";
        // Neither roadid nor ordernum is unique, so the schema allows two elements with the same
        // ordernum on one road. The other road element tables below follow the same rule.
        tabRoadHAlignLinesEx        = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,ordernum INTEGER,length REAL,azimuth REAL,comment TEXT";
        tabRoadHAlignArcsEx         = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,ordernum INTEGER,length_type INTEGER,length_param REAL,radius_type INTEGER,radius_param REAL,azimuth REAL,turn INTEGER,comment TEXT";
        tabRoadHAlignSpiralsEx      = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,ordernum INTEGER,length_type INTEGER,length_param REAL,radius_type INTEGER,radius_param REAL,azimuth REAL,turn INTEGER,direction INTEGER,comment TEXT";
        tabRoadVAlignGradesEx       = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,ordernum INTEGER,length REAL,grade REAL,comment TEXT";
        tabRoadVAlignParabolsEx     = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,ordernum INTEGER,length REAL,gradebegin REAL,gradeend REAL,comment TEXT";
        tabRoadXSections            = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,ordernum INTEGER,station REAL,lefttemplate INTEGER,righttemplate INTEGER,comment TEXT";
        tabRoadXSectionTemplates    = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,ordernum INTEGER,cut REAL,fill REAL,name TEXT,comment TEXT";
        tabRoadXSectionSegments     = "id INTEGER PRIMARY KEY NOT NULL,roadid INTEGER NOT NULL,xsectiontemplateid INTEGER NOT NULL,ordernum INTEGER,horizontal REAL,vertical REAL,name TEXT,comment TEXT";
        tabMediaFiles               = "id INTEGER PRIMARY KEY NOT NULL,pntid INTEGER NOT NULL,pnttype INTEGER NOT NULL,filename TEXT,filetype INTEGER,flag INTEGER";
        tabTotalStationPoints       = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,code TEXT,dataset INTEGER,coordinatesystem TEXT,n REAL,e REAL,h REAL,wgscoordinatesystem TEXT,lat REAL,lon REAL,alt REAL,cwscoordinatesystem TEXT,cwsn REAL,cwse REAL,cwsh REAL,measurement_id INTEGER,surveySettings INTEGER,correctionSource INTEGER,instrument INTEGER,deleted INTEGER DEFAULT 0,time TEXT";
        tabTotalStationStations     = "id INTEGER PRIMARY KEY NOT NULL,name TEXT NOT NULL,comment TEXT,code TEXT,dataset INTEGER,coordinatesystem TEXT,n REAL,e REAL,h REAL,wgscoordinatesystem TEXT,lat REAL,lon REAL,alt REAL,cwscoordinatesystem TEXT,cwsn REAL,cwse REAL,cwsh REAL,measurement_id INTEGER,surveySettings INTEGER,correctionSource INTEGER,instrument INTEGER,deleted INTEGER DEFAULT 0,time TEXT,instrument_height REAL";
        tabTotalStationMeasurements = "id INTEGER PRIMARY KEY NOT NULL,fromStation String,toPoint String,HA  REAL,VA  REAL,D   REAL,Dtype INTEGER,rms_h  REAL,rms_v  REAL,mark TEXT,mark_height REAL,mark_height_offset REAL,instrument_height REAL,starttime TEXT,endtime TEXT,Krefl REAL,Temp REAL,condition  INTEGER,circle  INTEGER,epoch_total INTEGER,epoch_accepted INTEGER,epoch_rejected INTEGERdeleted INTEGER DEFAULT 0,hasHAVAD INTEGER";
        tabCoordinatesCWS           = "id INTEGER PRIMARY KEY NOT NULL,pointid INTEGER,pointtype INTEGER,n REAL,e REAL,h REAL,csid TEXTvsid TEXT";
        tabGNSSReceivers            = "id INTEGER PRIMARY KEY NOT NULL,isRover INTEGER,receiverid TEXT NOT NULL,receiversn TEXT,model TEXT,board TEXT,firmware TEXT,antenna TEXT,BTAddress TEXT,IPAddress TEXT,NetworkPort TEXT";
        tabCorrectionSources        = "id INTEGER PRIMARY KEY NOT NULL,correctionSource TEXT";
        tabSurveySettings           = "id INTEGER PRIMARY KEY NOT NULL,surveySettings TEXT";
        tabCoGos                    = "id INTEGER PRIMARY KEY NOT NULL,task TEXT,pointtype TEXT NOT NULL,pointid   INTEGER NOT NULL,pointname TEXT NOT NULL,time TEXT,cogoParamStr TEXT";
        tabIntermediatePoints       = "id INTEGER PRIMARY KEY NOT NULL,name TEXT,comment TEXT,code TEXT,dataset INTEGER,coordinatesystem TEXT,hasBLHCoordinates INTEGER,lat REAL,lon REAL,hgt REAL,rawdata INTEGER,baseLat REAL,baseLon REAL,baseAlt REAL,surveyinfo INTEGER,cwscoordinatesystem TEXT,cwsn TEXT,cwse TEXT,cwsh TEXT,deleted INTEGER DEFAULT 0,surveySettings INTEGER,correctionSource INTEGER,gnssReceiver INTEGER,hasOrigCoordinates INTEGER,latOrigin REAL,lonOrigin REAL,hgtOrigin REAL,hasNEHCoordinates INTEGER,nOrigin REAL,eOrigin REAL,hOrigin REAL,hybridRTKFilename TEXT,hybridRTKStatus INTEGER";

        tabRTCM3CSes                = "id INTEGER PRIMARY KEY NOT NULL,surveypointid INTEGER,surveypointname INTEGER,refframe TEXT,rtcm3cs TEXT,rtcm3info TEXT";

        // tabSurveyPoints is used by three entries (tab_SurveyPoints, tab_VBRTKSurveyPoints and
        // tab_IntermediatePoints), and tab_VBRTKRTKBases reuses tabRTKBases. Editing one of these
        // strings changes every table built from it. No column string declares REFERENCES, so
        // nothing in these lists forces one table to be created before another. For example,
        // tab_ComplexObjectParts is listed ahead of tab_ComplexObjects. The comma after the last
        // entry is legal in a Java array initializer.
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
        
        // For several keys the field name and the string differ. For example, CUR_CS_KEY holds
        // "CS_CWS" and CUR_VS_KEY holds "CS_CVS", so search for the string rather than the field
        // name when tracing a key.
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
        // All eleven controller keys share the "EquipmentInfo_Controller" prefix.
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
        // Starts as null, and nothing in this class assigns it, so readers must handle null until
        // other code sets a trajectory.
        _lastTrajectory     = null;
        
        // The job is stored as passed, without a null check. Nothing above reads _job, so
        // assigning it last does not affect any of the strings.
        this._job           = __job;
    }
}
