/*
 * Wraps a native record of three double values. Each getter and setter reads or writes native
 * memory directly through CSTransLibNETJNI, so no value is cached in Java. The no-argument
 * constructor allocates and owns the record, and the address constructor wraps an existing one
 * with the ownership given by the caller.
 */
package com.eldenia.cstranslib;

public class DatumInfo {
  public boolean swigCMemOwn;
  public long swigCPtr;

  public DatumInfo(long cPtr, boolean cMemoryOwn ) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before the native delete and the address is set to zero, so
   * repeated calls are harmless. After that, the getters and setters pass address 0.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        CSTransLibNETJNI.delete_DatumInfo(swigCPtr );
      }
      swigCPtr = 0;
    }
  }

  public void setSemiMajorAxis(double value) {
    CSTransLibNETJNI.DatumInfo_SemiMajorAxis_set(swigCPtr, this, value);
  }

  public double getSemiMajorAxis() {
    return CSTransLibNETJNI.DatumInfo_SemiMajorAxis_get(swigCPtr, this);
  }

  public void setFlattening(double value) {
    CSTransLibNETJNI.DatumInfo_Flattening_set(swigCPtr, this, value);
  }

  public double getFlattening() {
    return CSTransLibNETJNI.DatumInfo_Flattening_get(swigCPtr, this);
  }

  public void setGreenwichLongitude(double value) {
    CSTransLibNETJNI.DatumInfo_GreenwichLongitude_set(swigCPtr, this, value);
  }

  public double getGreenwichLongitude() {
    return CSTransLibNETJNI.DatumInfo_GreenwichLongitude_get(swigCPtr, this);
  }

  /**
   * Allocates a new native record and owns it, so delete frees it.
   */
  public DatumInfo() {
    this(CSTransLibNETJNI.new_DatumInfo(), true);
  }
}
