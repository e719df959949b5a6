package com.eldenia.storage.exportreport;

/**
 * Receives map elements during a drawing import
 *
 */
public interface ImportDelegate {
	/**
	 * Call this method at the start of import process
	 */
	void prepareForDwgImport();
	/**
	 * Call this method after import process
	 * @param success
	 * @param message
	 */
	void importCompleted(boolean success, String message);
	/**
	 * Call this for adding 3d Triangle elements to map
	 * @param triangleXYZ
	 */
	void addTriangleToMap(double[] triangleXYZ);
	/**
	 * Call this for adding 3d Polyline elements to map
	 * @param index
	 * @param polylineXYZ
	 * @param closed
	 */
	void addComplexToMap(int index, double polylineXYZ[], boolean closed);
}
