/*
 * Declares the store operations an importer uses: naming imported design points, transaction
 * begin, success marking and end, storing survey, design and complex objects, and signalling
 * completion.
 */
package com.eldenia.storage.exportreport;

import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;

public interface StoreDataImportInterface { 
	String generateNextDesignPointNameForImport(String code);
	void beginTransaction();
	void endTransaction();
	void setTransactionSuccessful();
	boolean storeTSPoint(TSPoint tspoint);
	boolean storeDesignPoint(DesignPoint dpoint);
	boolean importComplete();
	boolean storeComplexObject(VSComplexObject coo,boolean overwriteotherscale);
}
