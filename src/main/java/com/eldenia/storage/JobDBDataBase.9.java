package com.eldenia.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.utils.map.MapRegion;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Database access for one job. Every method returns 0, false or null (or an empty list for the
 * list loaders) when the database is not open. Codes link to features by code name, features link
 * to domains by domain id, and enum domains link to value lists by domain id.
 */
public class JobDBDataBase {

    public JobDB _job;
    public SQLiteDatabase _jobdb;

    /***
	 * Store a code to database
	 * @param code
	 * @return - id of stored code (0 - failed)
	 */
	public long storeCodeToDataBase(FeatureCode code)
	{
		if(code == null) return 0;
		
		if(code.name == null)
			return 0;
		
		if(!isDBOpen()) return 0;

		//check name and generate new if necessary
		code.name = fixCodeName(code.name);
		code.name = _job.generateNextCodeNameForAdd(code.name);
		code.number = _job.generateNextCodeNumberForAdd(code.number);
		// Features are written before the code row and keyed by the final code name, so the name
		// must be fixed and made unique first. The boolean result is not checked, so the code row
		// is inserted even if a feature insert fails.
		storeFeaturesForCode(code);
		ContentValues cv = new ContentValues();
		cv.put("name", code.name);
		if(code.comment != null)
			cv.put("description", code.comment);
		cv.put("usecount", code.lastUsageCount);
		// The time is stored as epoch milliseconds in text form, e.g. a Date of 1000 ms becomes
		// "1000". extractCodeFromCursor reads it back with getLong(4).
		cv.put("lastusetime", "" + code.lastUsageDate.getTime());
		if(code.group != null)
			cv.put("codegroup", code.group);
		
		cv.put("codenumber", code.number);
		
		long ret = _jobdb.insert("tab_Codes", null, cv);
		// dbid gets the raw insert result, which is -1 when the insert fails.
		code.dbid = ret;
		if(ret > 0)
			writeJobHistory(1, "Code '" + code.name + "' was added");
		else
			writeJobHistory(1, "Code '" + code.name + "' wasn't added");
		return ret;
	}

    /**
     * Commas become underscores, e.g. "A,B" becomes "A_B". This is applied on store and on load,
     * so names in memory never contain a comma.
     */
    public String fixCodeName(String code_name) {
        // replace commas with underscores
        String ret = code_name.replace(",","_");
        return ret;
    }

    /***
     * Store a code's features to database
     *
     * @param code
     * @return false if storing any feature failed
     */
	public boolean storeFeaturesForCode(FeatureCode code)
	{
		// With no code or no features there is nothing to store, and this counts as success. Only
		// a closed database fails before the loop.
		if(code == null) return true;
		if(code.features == null || code.features.size() <= 0) return true;
		if(!isDBOpen()) return false;
		
		boolean ret = true;
		for(Feature feature : code.features)
		{
			// The loop goes on after a failure so that every feature is tried.
			// SQLiteDatabase.insert returns -1 on error, hence the <= 0 test.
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
		if(codename == null || codename.length() == 0) return 0;
		if(feature == null) return 0;
		if(!isDBOpen()) return 0;
		// Every feature gets its own new domain row, and the feature row stores that domain's id.
		// The id is 0 when the domain is null or its insert failed.
		long ret = storeFeatureDomain(feature.type);
		ContentValues cv = new ContentValues();
		cv.put("code", codename);
		cv.put("featurename", feature.name);
		cv.put("domain", ret);
		ret = _jobdb.insert("tab_Features", null, cv);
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
			// insertOrThrow is caught here. On failure ret stays 0 and domain.dbid is not
			// reassigned.
			ret = _jobdb.insertOrThrow("tab_Domains", null, cv);
			domain.dbid = ret;
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		// Enum values are written only for DOMAIN_ENUM with a non-empty list, and are keyed by
		// domain.dbid.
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
		if(domainid <= 0) return false;
		if(!isDBOpen()) return false;

		boolean ret = true;
		
		// Each value is its own row. A failed insert does not stop the loop but makes the result
		// false.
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
        // An empty array stores nothing and returns true.
        if(featurevalues == null) return false;
        if(pointdbid <= 0) return false;
        if(!isDBOpen()) return false;

        boolean ret = true;

        for(FeatureCodeFeatureValue featurevalue : featurevalues)
        {
            ContentValues cv = new ContentValues();

            // The "id" column holds the point's dbid, so one point can have many value rows.
            cv.put("id", pointdbid);

            cv.put("code", featurevalue.code);
            cv.put("type", FeatureDomain.domainType2Int(featurevalue.type));
            cv.put("feature", featurevalue.feature);
            cv.put("value", featurevalue.value);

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
		// Columns by position are 0 name, 1 description and 2 parent. With fewer columns this
		// returns null, and the caller skips the row.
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
		
		ContentValues cv = new ContentValues();
		Date now = new Date();
		cv.put("lastusetime", "" + now.getTime());
		// The stored count is the in-memory count plus one, e.g. 4 is written as "5". The
		// FeatureCode object itself is not changed.
		cv.put("usecount", "" + (code.lastUsageCount + 1));
		
		// The row is matched by name, and the call succeeds only if at least one row was changed.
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
		FeatureCode oldcode = findCodeInDataBase(oldcodename);
		
		// The update is done as delete then insert, so the code gets a new dbid. Its features are
		// stored again under the new code's name. The insert runs even if the delete fails; the
		// result is true only when both succeed.
		boolean deleted = deleteCodeInDataBase(oldcode);
		
		long inserted = storeCodeToDataBase(newcode);
		newcode.dbid = inserted;
		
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

        if(codename == null || codename.length() == 0) return ret;

        String strcode = "SELECT * FROM tab_Codes WHERE name=?;";

        Cursor rawcodes = _jobdb.rawQuery(strcode, new String[] { codename });

        rawcodes.moveToFirst();
        while(!rawcodes.isAfterLast())
        {
            // Only the first matching row is used. Features are not loaded here, unlike
            // loadCodesFromDataBase.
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
		
		// code_number is an int, so only a number can reach the SQL text.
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
		// Columns are read by position in table order: 0 name, 1 description, 3 usecount, 4
		// lastusetime in ms, 5 codegroup, 6 codenumber, 7 and 8 polyline flags. Column 2 is never
		// read. A non-zero flag value means true.
		if(rawcode.getColumnCount() > 4)
		{
			String codeName = rawcode.getString(0);
			codeName = fixCodeName(codeName);
			code = new FeatureCode(codeName);
			code.comment = rawcode.getString(1);
			code.lastUsageCount = rawcode.getInt(3);
			long date = rawcode.getLong(4);
			code.lastUsageDate = new Date(date);
			code.group = rawcode.getString(5);
			code.number = rawcode.getInt(6);

            // -- isPolyline and isPolyline3D --
            code.isPolyline = rawcode.getInt(7) != 0;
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
			
			// This returns null, not an empty list, when the code has no features or the query
			// throws, so callers must check for null.
			if(ret.size() <= 0) ret = null;
		}
		catch(SQLiteException ex)
		{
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
		if(rawfeature.getColumnCount() >=4 )
		{
			feature = new Feature();
			// Column 0 is the feature id, 2 its name and 3 its domain id. Column 1, the code name,
			// is not read.
			feature.dbid = rawfeature.getLong(0);
			feature.name = rawfeature.getString(2);
			
			int domainid = rawfeature.getInt(3);
			// This runs one domain query per feature, plus one values query for enum domains.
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
		// A domain object with dbid set is always returned, even when no row matches. Its other
		// fields then keep FeatureDomain defaults.
		FeatureDomain domain = new FeatureDomain();
		domain.dbid = domainid;
		
		String strdomains = "SELECT * FROM tab_Domains WHERE id=" + domainid + ";";
	
		Cursor rawdomains = _jobdb.rawQuery(strdomains, null);
		
		rawdomains.moveToFirst();
		while(!rawdomains.isAfterLast())
		{
			int colcount = rawdomains.getColumnCount();
			if(colcount < 5) break;

			domain.type = FeatureDomain.int2DomainType(rawdomains.getInt(1));
			domain.defValue = rawdomains.getString(2);
			domain.length = rawdomains.getInt(3);
			domain.minValue = rawdomains.getDouble(4);
			domain.maxValue = rawdomains.getDouble(5);
			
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
				// The value text is in column 2.
				String v = rawvalues.getString(2);
				ret.add(v);
			}
			
			rawvalues.moveToNext();
		}
		rawvalues.close();
		
		// An empty result is returned as null.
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
		// A receiver without an Id is never stored.
		if(recvInfo.Id == null || recvInfo.Id.length() == 0) return 0;
		
		// The rover flag is written to both the object and the row, so they agree.
		recvInfo.isRover = forRover;
		ContentValues cv = new ContentValues();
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
		if(recorderId == 0) return ret;
	
		String strcmd = "";
		// Zero returns null. A positive id selects that row. A negative value selects the most
		// recent rover, meaning the highest id with isRover=1.
		if(recorderId > 0) 
		{
			strcmd = "SELECT * FROM tab_GnssReceivers WHERE id=" + recorderId + ";";
		}
		else 
		{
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
		// Columns are read by position: 0 id, 1 isRover, 2 receiverid, 3 serial, 4 model, 5 board,
		// 6 firmware, 7 antenna, 8 BT address, 9 IP address, 10 port.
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
		
		// The setting is normalised before both lookup and insert, so equal settings share one row
		// and the existing id is returned.
		String setChange = JobDB.settingStringToString(setting);

		// find a stored setting, in database, equal to input setting

		SurveySettingsDB findRet = findSurveySettingsByStr(setChange);
		
		if(findRet != null) return findRet.dbid;
		
		ContentValues cv = new ContentValues();
		cv.put("surveySettings", setChange);
		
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
			// The input is normalised again here, so a raw setting string can also be passed in.
			String settings = JobDB.settingStringToString(surveySettings);

			// find a stored setting, in database, equal to input setting
			Cursor rawsurveysetting = _jobdb.rawQuery("SELECT * FROM tab_SurveySettings WHERE surveySettings=?;", new String[] { settings });
			SurveySettingsDB ret = null;
			rawsurveysetting.moveToFirst();
			if (!rawsurveysetting.isAfterLast()) {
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
		
		// The correction source is normalised before both lookup and insert, so equal sources
		// share one row and the existing id is returned.
		String corChange = JobDB.settingStringToString(correction);

		// find a stored setting, in database, equal to input setting

		CorrectionSourceDB findRet = findCorrectionSourceByStr(corChange);
		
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
			// The input is normalised again here, so a raw correction string can also be passed
			// in.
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
		
		// A missing key gives "", which stringToDouble turns into NaN for that edge.
		String strNorth = getSettingFromDB("JobDB_Map_Region_North", "");
		String strWest = getSettingFromDB("JobDB_Map_Region_West", "");
		String strSouth = getSettingFromDB("JobDB_Map_Region_South", "");
		String strEast = getSettingFromDB("JobDB_Map_Region_East", "");
		
		double dNorth = stringToDouble(strNorth);
		double dSouth = stringToDouble(strSouth);
		double dWest = stringToDouble(strWest);
		double dEast = stringToDouble(strEast);
		
		// The argument order north, west, south, east matches the MapRegion constructor. It
		// differs from the order the strings are parsed in.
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
		
		// Locale.US forces '.' as the decimal point, so values read back the same on any device.
		// For example, 51.5 is stored as "51.500000000000".
		Locale locale = Locale.US;
		
		String strNorth = String.format(locale, "%.12f", region.north);
		String strSouth = String.format(locale, "%.12f", region.south);
		String strWest = String.format(locale, "%.12f", region.west);
		String strEast = String.format(locale, "%.12f", region.east);
		
		setSettingToDB("JobDB_Map_Region_North", strNorth);
		setSettingToDB("JobDB_Map_Region_West", strWest);
		setSettingToDB("JobDB_Map_Region_South", strSouth);
		setSettingToDB("JobDB_Map_Region_East", strEast);
		
		// The results of setSettingToDB are not checked, so true only means the region was
		// non-null and the database was open.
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
		
		if(strParam == null || strParam.length() == 0)
			return ret;
		
		try 
		{
			// A comma is taken as a decimal separator, so "12,5" gives 12.5. "1,234.5" becomes
			// "1.234.5", which fails to parse and gives NaN.
			String cleannumber = strParam.replace(',', '.');
			ret = Double.parseDouble(cleannumber);
		} 
		catch (NumberFormatException e) 
		{}
		
		return ret;
	}
    
}
