package com.eldenia.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;

import java.io.File;

public class JobDBDataBase {
	public class TTableDecl
	{
		public String name;
		public String sql;
		public int version1;
		public int version2;
		public TTableDecl(String tname, String tsql, int tver1, int tver2)
		{
			name = tname;
			sql = tsql;
			version1 = tver1;
			version2 = tver2;
		}
	}
	
	public JobDB _job;
	public SQLiteDatabase _jobdb;
	
	public int	_db_version = -1;	
	
	public final TTableDecl[] _data_base_scheme;
	
	/**
	 * Creates a new empty job database
	 */
	public boolean createDB(File db_path)
	{ 
		// Closing first writes a "closed" history entry into any database that was open before.
		closeDB();		
	 	try{
	 		_jobdb	= SQLiteDatabase.openOrCreateDatabase(db_path, null);
	 		if(_jobdb == null) {
	 			return false;
	 		}		 			 		
	 		else
	 		{
	 			String pragma = "PRAGMA journal_mode=DELETE";
	 			_jobdb.rawQuery (pragma, null);
	 		}
	 	}catch (Exception e) {	 	
	 		e.printStackTrace();
			return false;
		}	
		boolean isAllTablesCreated = true; 
		// All tables are created in one transaction, so an exception rolls back every table. A
		// table whose createDBTable returns false does not roll anything back, because the
		// transaction is still marked successful.
		_jobdb.beginTransaction();
		try
		{	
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
		// Version rows and settings are written only after every table was created. A failure
		// leaves the new file open with no DataBase version row.
		if(!isAllTablesCreated) return false;
		_db_version = 39;				
		// The version is stored as two numbers, major = _db_version / 100 and minor = _db_version
		// % 100. For 39 this gives 0 and 39, and getTableVersion reads it back as 0*100+39 = 39.
		// The major part is 0 whenever the value is below 100.
		long rowid = setVersionForTable("DataBase", _db_version < 100 ? 0 : _db_version/100, _db_version%100);			
		int jmt_ver = 0;
		if(_job != null) jmt_ver = _job.getJMTVersion();
		setVersionForTable("JMT", jmt_ver / 100, jmt_ver %100);
		// SDK_INT is the fallback used when the release string cannot be parsed.
		double android_ver = Build.VERSION.SDK_INT;		
		String  str_android_ver = android.os.Build.VERSION.RELEASE;
		// Replace every character that is not a digit or a dot so the release string can be parsed
		for(int i=0; i< str_android_ver.length(); i++){
			char ch = str_android_ver.charAt(i);
			if(!((ch >= '0' && ch <= '9') || ch == '.')) str_android_ver = str_android_ver.substring(0,i) + "0" + str_android_ver.substring(i+1);
		}		
		try
		{			
			android_ver = Double.parseDouble(str_android_ver.trim().replace(',','.'));			
		}catch(NumberFormatException nfe2){
		}
		// The release string is split into integer and fraction. "4.4" gives 4 and 40. A string
		// with two dots such as "8.1.0" fails to parse, and SDK_INT is used instead, so 27 gives
		// 27 and 0.
		setVersionForTable("Android", (int)android_ver, (int)((android_ver - (int)android_ver) * 100.0));				
		// The job name is the file name with every occurrence of the job extension removed.
		setSettingToDB("JOB_NAME", db_path.getName().replace(JobEnumerator.getJobDBExtension(), ""));
		writeJobHistory(1, "DataBase has created");
		// Success depends only on the DataBase version row. The later writes do not affect the
		// result.
		return rowid > 0;
	}
	/**
	 * Creates missing tables in job database
	 */
	public boolean checkOrCreateTables()
	{
		boolean isAllTablesChecked = true;
		// There is no catch here. An exception rolls back the tables created in this pass and
		// propagates to the caller.
		_jobdb.beginTransaction();		
		try
		{
			for(TTableDecl t: _data_base_scheme)
			{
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
		return isAllTablesChecked;
	}
	/**
	 * Checks is table with specified name exists in job database
	 */
	public boolean isTableExist(String tablename)
	{	
		// A table counts as existing only if its tab_Versions row gives a version above 0. A table
		// recorded as 0.0 is treated as missing and will be created again.
		return getTableVersion(tablename) > 0;			
	}
	/**
	 * Gets table version
	 */
	public int getTableVersion(String tablename){
		if(!isDBOpen()) return 0;
		String table_version_select = "SELECT version, subversion FROM tab_Versions WHERE tablename=?;";
		Cursor cursor = _jobdb.rawQuery (table_version_select, new String[]{tablename});
		cursor.moveToFirst();
		int table_ver = 0;
		if(!cursor.isAfterLast())
		{
			// The version is combined as 100*version + subversion, so a row holding 1 and 5 reads
			// as 105. A missing row, or a closed database, gives 0.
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
		String statement = "CREATE TABLE "+tablename+"(" + sql + ");";		
		_jobdb.execSQL(statement);
		// As a side effect, creating any table resets _db_version to 39.
		_db_version = 39;
		// setVersionForTable writes into tab_Versions, so tab_Versions has to come before every
		// other entry in _data_base_scheme. Otherwise replace returns -1 and the table is reported
		// as not created.
		long rowid = setVersionForTable(tablename, tab_ver, tab_subver);
		return rowid >= 0;
	}
	/**
	 * Set table version in open job database
	 */
	public long setVersionForTable(String tablename, int major_version, int minor_version)
	{
		try{
			// Clearing the old row first keeps one version row per table name. Errors here are
			// ignored, for example when tab_Versions does not exist yet.
			_jobdb.delete("tab_Versions", "tablename=?", new String[]{tablename});
		}catch (SQLiteException e) {
		}
		ContentValues ver_values = new ContentValues();
		ver_values.put("tablename", tablename);
		ver_values.put("version", major_version);
		ver_values.put("subversion", minor_version);				
		// Returns -1 if the row could not be written.
		long rowid = _jobdb.replace("tab_Versions", null, ver_values);
		return rowid;
	}
	/**
	 * Opens specified job database
	 */
	public boolean openDB(File db_path)
	{
		if(!db_path.exists()) return false;
		try{
			_jobdb	= SQLiteDatabase.openDatabase(db_path.getAbsolutePath(), null, 0);
			if(_jobdb == null) return false;		
			else
			{
				String pragma = "PRAGMA journal_mode=DELETE";
				_jobdb.rawQuery (pragma, null);
			}		
		}catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}

		_db_version = getTableVersion("DataBase"); 
		// Files without a DataBase version row, or with a version below 11, are rejected.
		if(_db_version < 11) {
			return false;
		}
		// The result is ignored, so the open still succeeds if some missing table could not be
		// created.
		checkOrCreateTables();	  		
		
		// This records the version that last opened the file, as 0.39.
		setVersionForTable("LastOpenDataBase", 0, 39);
		int jmt_ver = 0;
		if(_job != null) jmt_ver = _job.getJMTVersion();
		setVersionForTable("LastOpenJMT", jmt_ver / 100, jmt_ver %100);
		writeJobHistory(1, "DataBase is opened");
		return _jobdb != null;
	}
	
	/**
	 *	Stores CSSettings to the database
	 */
	public void storeJobSettingsToDataBase(JobSettings jobset)
	{
		if(jobset == null) return;
		if(!isDBOpen()) return;
		
		ConvertAndFormat ecaf = ConvertAndFormat.getInstance();
		
		CSFavorites csfavs = CSFavorites.getInstance(); 
		CSFavorite csfav = csfavs.findOrAddCSFavorite(jobset._csid);
		// If the favorite can be neither found nor added, the current CWS from ConvertAndFormat is
		// stored.
		if(csfav == null) csfav  = ecaf.getCWS();
		setSettingToDB("CS_CWS", csfav.csid.toString());
		setSettingToDB("CS_CWS_XML", csfav.xml);
				
		setSettingToDB("CS_MEASURE_UNITS", jobset._measure_units_name);
		
		setSettingToDB("JOB_SHOULD_WRITE_TO_TEXT_FILES", jobset._shouldStoreToTextFiles?"1":"0");
		
		setSettingToDB("JobName", jobset._job_name);
		setSettingToDB("JobSurveyor", jobset._surveyor_name);
		setSettingToDB("JobOrganization", jobset._orgnization_name);
		setSettingToDB("JobComment", jobset._job_comment);
		writeJobHistory(1, "JobSettings are set");
	}
	
	/**
	 *	Stores a new Job Name to database 
	 */
	public boolean setJobNameToDataBase(String name)
	{
		return setSettingToDB("JobName", name);
	}
	/**
	 *	Gets CWS Id from database
	 */
	public CSGUID getCWSId()
	{
		String csid_as_string = getSettingFromDB("CS_CWS", "");
		// Returns null when no id is stored or the stored id is empty.
		if(csid_as_string==null || csid_as_string.length() == 0) return null;
		return new CSGUID(csid_as_string);
	}	
	/**
	 *	Gets measure units representation from database
	 */
	public String getMeasureUnits()
	{
		ConvertAndFormat ecaf = ConvertAndFormat.getInstance();		
		return getSettingFromDB("CS_MEASURE_UNITS", ecaf.getMeasureUnit().name);
	}
	/**
	 *	Gets a Flag "Should Write to Text Files"
	 */	
	public boolean getShouldWriteTextFiles()
	{
		String key = getSettingFromDB("JOB_SHOULD_WRITE_TO_TEXT_FILES", "1");
		// A missing setting defaults to "1", so it reads as true. Any stored value other than "1"
		// reads as false.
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
		return setSettingToDB("SHOULD_KEEP_DESCRIPTION_AFTER_SURVEY", flag?"1":"0");
	}
	/**
	 *	Add or replace value in the settings database
	 */	
	public boolean setSettingToDB(String strKey, String strValue)
	{
		if(!isDBOpen()) return false;
		long rowid = -1;
		try		
		{						
			ContentValues values = new ContentValues();
			values.put("key", strKey);
			values.put("value", strValue);
			// With CONFLICT_REPLACE, a row that conflicts on a constraint is replaced instead of
			// causing a failure. Both a -1 result and an SQLiteException make this method return
			// false.
			rowid = _jobdb.insertWithOnConflict("tab_Settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);		
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
		return rowid >= 0;
	}
	/**
	 *	Gets value from the database settings 
	 */	
	public String getSettingFromDB(String strKey, String strDefValue){
		// The default is returned only when the database is closed, no row matches, or the query
		// throws. A stored null is returned as null.
		String retValue = strDefValue;
		if(!isDBOpen()) return retValue;
		try{
			String select = "SELECT value FROM tab_Settings WHERE key=?;";
			Cursor cursor = _jobdb.rawQuery (select, new String[]{strKey});
			cursor.moveToFirst();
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
		closeDB();
	}
	/**
	 *	Closes current database 
	 */
	public boolean closeDB()
	{
		if(_jobdb == null) return true;
		// The history entry is written before closing, while the database can still take it.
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
		return _jobdb != null && _jobdb.isOpen();
	}	
	/**
	 *	Stores point staking out information to the job database. 
	 */	
	public long storeStakeoutToDataBase(StakeoutInfo stakeout)
	{
		if(stakeout == null) return 0;
		if(!isDBOpen()) return 0;
		ContentValues values = new ContentValues();
        if(stakeout.survey!=null)
        {
        	values.put("surveypointtype", SelectPointDataSource.typeToString(stakeout.survey.dataSource.type));        	
            values.put("surveypointname", stakeout.survey.name != null ? stakeout.survey.name : "");
        }
        if(stakeout.design!=null && stakeout.design.dataSource!=null)
        {
        	values.put("designpointtype",  SelectPointDataSource.typeToString(stakeout.design.dataSource.type));        	
            values.put("designpointname", stakeout.design.name != null ? stakeout.design.name : "");
        }                               
        long rowid = 0;
        try		
		{                       	
        	rowid = _jobdb.insert("tab_Stakeouts", null, values);
        	// The row id is copied back even when it is -1. After an exception dbid keeps its old
        	// value and 0 is returned.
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
		if(!isDBOpen()) return false; 					
        ContentValues values = new ContentValues();          
        values.put("deleted", 1);
        String name = correctName(point.name);
        int rows_modified = 0;
        // A point is deleted by setting deleted=1, not by removing the row. When correctName
        // changes the name, the row is matched by dbid instead of by name.
        if(name.equals(point.name))
        	rows_modified = _jobdb.update("tab_SurveyPoints", values, "name=?", new String[]{name});
        else
        	rows_modified = _jobdb.update("tab_SurveyPoints", values, "id="+point.dbid, null);	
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
		// Epoch rows go first, then the trajectory and its survey info. These three deletes are
		// not wrapped in a transaction.
		_jobdb.delete("tab_TrajectoryEpochs", "trajectoryid="+point.dbid, null);
		int rows_modified = _jobdb.delete("tab_Trajectories", "id='"+point.dbid+"'", null);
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
        int rows_modified = -1;
        String name = correctName(point.name);
        try		
		{                           	
        	// Same rule as for survey points: an unchanged name matches by name, a corrected one
        	// matches by dbid. If the update throws, rows_modified stays -1 and the method returns
        	// false.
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
		// The representation and the part rows are removed before the complex object itself. Only
		// the delete of the object row decides the result.
		if(co.representation != null)			 
			_jobdb.delete("tab_Representations", "id="+co.representation.dbid, null);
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
			// Domains, features and the code are deleted inside beginTransaction/endTransaction.
			// Only the rows removed from tab_Codes count toward the result.
			beginTransaction();					                       
			if(code.features!=null) 
				for(Feature f: code.features)	
					deleteDomainForFeature(f.type);					
			_jobdb.delete("tab_Features", "code=?", new String[]{code.name});
			rows_modified = _jobdb.delete("tab_Codes", "name=?", new String[]{code.name});
			setTransactionSuccessful();
		}catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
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
		// Value list rows that refer to the domain are removed before the domain row.
		_jobdb.delete("tab_ValueLists", "domain="+d.dbid, null);
		int rows_modified = _jobdb.delete("tab_Domains","id="+d.dbid, null);			
		return rows_modified > 0;		
	}
	public boolean deleteRTKBaseInDataBase(RTKBase rtk_base)				
	{				
		if(!isDBOpen()) return false;
		// A survey info id of 0 or below means the base has no survey info row to remove.
		if(rtk_base.survey_info_id > 0){
			_jobdb.delete("tab_SurveyInfos", "id="+rtk_base.survey_info_id, null);
		}
		int rows_modified = _jobdb.delete("tab_RTKBases", "id="+rtk_base.dbid, null);
		if(rows_modified>0) 
			writeJobHistory(1, "rtk base "+rtk_base.dbid+" was deleted");
		else writeJobHistory(1, "rtk base "+rtk_base.dbid+" wasn't deleted");
		return rows_modified > 0;
	}
	public boolean updateSurveyPointInDataBase(String old_name, SurveyPoint p)
	{
		if(!isDBOpen()) return false;
		if(old_name == null || old_name.length() == 0) return false; 
		int rows_affected = 0;
		try		
		{             
			long dbid = p.dbid;
			// dbid is cleared only while the values are built and is restored before the update,
			// so p keeps its id.
			p.dbid = 0;
			ContentValues values = valuesForSurveyPoint(p);	
			p.dbid = dbid;
			rows_affected = _jobdb.update("tab_SurveyPoints", values, "name=?", new String[]{old_name});
			if(p.survey_info_id>0){
				updateSurveyInfoInDataBase(p.survey_info_id, p.position, p);
			}
			// The history entry is written even when no row had old_name.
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
			ContentValues values = valuesForSurveyTrajectory(p);			 	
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
		// The trajectory must already be stored. The epoch row is matched by the epoch's own dbid.
		if(tr.dbid <= 0) return false;
		ContentValues values = valuesForTrajectoryEpoch(pos,tr);
		int rows_affected = _jobdb.update("tab_TrajectoryEpochs", values, "id="+pos.dbid, null);		
		return rows_affected > 0;
	}
	public boolean updateSurveyInfoInDataBase(long survey_info_id, GPSEpoch ep, SurveyPoint p)
	{				
		if(!isDBOpen()) return false;
		int rows_affected = 0;
		try		
		{                 
			long dbid = p.dbid;
			p.dbid = 0;
			ContentValues values = valuesForSurveyInfo(ep, p);
			p.dbid = dbid;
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
        String name = correctName(old_name);
        try		
		{                 
	        // Rows are matched by old_name, or by dbid when correctName changes old_name.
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
		long rowid = _jobdb.insert("tab_DesignPoints", null, values);
		// On a failed insert, dbid becomes -1.
		p.dbid = rowid;
		if(rowid > 0) writeJobHistory(1, "design point "+p.name+" was added");
        else writeJobHistory(1, "design point "+p.name+" wasn't added");
		return rowid;
	}
}
