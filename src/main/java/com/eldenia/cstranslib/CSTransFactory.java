/*
 * Wraps a native factory object that is built from a map string, and also offers static calls for
 * native state that needs no factory address. createUtf8 returns transformations as CSTransBase
 * wrappers. destroy passes their address back to native code, and fetchTransListUtf8 queries the
 * factory with source and target system identifiers.
 */
package com.eldenia.cstranslib;

public class CSTransFactory {
  public boolean swigCMemOwn;
  public long swigCPtr;

  public CSTransFactory(long cPtr, boolean cMemoryOwn ) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        CSTransLibNETJNI.delete_CSTransFactory(swigCPtr );
      }
      swigCPtr = 0;
    }
  }

  public static CSTransBase createUtf8(String initString) {
    long cPtr = CSTransLibNETJNI.CSTransFactory_createUtf8(initString);
    // The wrapper does not own the object, so its delete and finalize only clear the address, and
    // destroy is the call that passes the address to native code.
    return (cPtr == 0) ? null : new CSTransBase(cPtr, false);
  }

  public static void destroy(CSTransBase transformation) {
    // getCPtr turns a null transformation into address 0.
    CSTransLibNETJNI.CSTransFactory_destroy(CSTransBase.getCPtr(transformation), transformation);
  }

  public String fetchTransListUtf8(String sourceCoordinateSystemID, String sourceCoordinateSystemZN, String sourceVerticalSystemID, String sourceVerticalSystemZN, String sourceGeoidID, String targetCoordinateSystemID, String targetCoordinateSystemZN, String targetVerticalSystemID, String targetVerticalSystemZN, String targetGeoidID, String languageID) {
    return CSTransLibNETJNI.CSTransFactory_fetchTransListUtf8(swigCPtr, this, sourceCoordinateSystemID, sourceCoordinateSystemZN, sourceVerticalSystemID, sourceVerticalSystemZN, sourceGeoidID, targetCoordinateSystemID, targetCoordinateSystemZN, targetVerticalSystemID, targetVerticalSystemZN, targetGeoidID, languageID);
  }

  public static void ClearMapFileList() {
    CSTransLibNETJNI.CSTransFactory_ClearMapFileList();
  }

  public CSTransFactory(String map) {
    // This constructor owns the native factory, so delete or finalization frees it.
    this(CSTransLibNETJNI.new_CSTransFactory(map), true);
  }

  /**
   * The method is static and takes no factory address, so it goes to native code that is shared by
   * all factories.
   */
  public static void SetTransformationEpoch(double epoch_year) {
    CSTransLibNETJNI.CSTransFactory_SetTransformationEpoch(epoch_year);
  }
}
