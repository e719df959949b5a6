/*
 * Hands every import call to the shared JobDB instance, including the transaction calls, and
 * returns its results. Only importComplete has no work to pass on and returns true.
 */
package com.eldenia.storage.exportreport;

import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;

public class StoreDataImportInterfaceToJob implements StoreDataImportInterface {
	public JobDB job;
	public StoreDataImportInterfaceToJob(){
		// The instance is fetched once, so every later call goes to the same database.
		job = JobDB.getInstance();
	}
	public void beginTransaction(){
		job.beginTransaction();
	}
	public void setTransactionSuccessful(){
		job.setTransactionSuccessful();
	}
	public void endTransaction(){
		job.endTransaction();
	}
	public boolean storeDesignPoint(DesignPoint point){
		return job.storeDesignPoint(point);
	}
	public boolean storeTSPoint(TSPoint point){
		return job.storeTSPoint(point);
	}
	public boolean importComplete(){
		return true;
	}
	/**
	 * The create flag is passed through unchanged.
	 */
	public boolean storeComplexObject(VSComplexObject o,boolean create){
		return job.storeComplexObject(o,create);
	}
	public String generateNextDesignPointNameForImport(String currPointName) {
		return job.generateNextDesignPointNameForImport(currPointName);

	}


}
