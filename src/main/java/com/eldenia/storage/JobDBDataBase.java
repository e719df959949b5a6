package com.eldenia.storage;

import android.database.sqlite.SQLiteDatabase;
import java.text.SimpleDateFormat;

public class JobDBDataBase
{
    /**
     * Pairs a table name and its SQL with two version numbers. It is a non-static inner class, so
     * an instance can only be created through an existing JobDBDataBase.
     */
    public class TTableDecl
    {
        public String name;
        public String sql;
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
     * This is static and has no initializer, so every instance shares it and it stays null until
     * assigned. SimpleDateFormat is not synchronized, so use from several threads needs outside
     * locking.
     */
    public static SimpleDateFormat g_dateFormater;

    /**
     * Starts as null, so code must check it before using it.
     */
    public SQLiteDatabase _jobdb = null;
    /**
     * Starts at -1 until a version is assigned.
     */
    public int _db_version = -1;


    ///////////////////Scheme

    //Special
    public final String tabVersions;

    /**
     * These table names are blank finals. Every constructor must assign each one exactly once, and
     * they cannot change afterwards.
     */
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

    // Table declarations that make up the job database scheme
    public final TTableDecl[] _data_base_scheme;

    //////////////////////Current job curs
    public final String CUR_JOB_NAME;
    /**
     * Like the other blank finals here, these keys must be assigned once in every constructor and
     * stay fixed for the instance's lifetime.
     */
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
    public JobDB _job;

}
