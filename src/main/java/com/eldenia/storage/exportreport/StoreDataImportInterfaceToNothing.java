/*
 * Accepts every import call and stores nothing. storeDesignPoint reports false, while the other
 * store calls and importComplete report true, and the name generator always returns "1".
 */
package com.eldenia.storage.exportreport;

import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;

public class StoreDataImportInterfaceToNothing implements StoreDataImportInterface{
	public void beginTransaction(){
	}
	public void setTransactionSuccessful(){
	}
	public void endTransaction(){
	}
	public boolean storeDesignPoint(DesignPoint point){
		// This is the only store call here that reports failure.
		return false;
	}
	public boolean storeTSPoint(TSPoint point){
		return true;
	}
	public boolean importComplete(){
		return true;
	}
	public boolean storeComplexObject(VSComplexObject o,boolean create){
		return true;
	}
	public String generateNextDesignPointNameForImport(String currPointName){
		return "1";
	}


}
