/*
 * Wraps a native vector of doubles by pointer, with size, get and set forwarded to
 * CSLocalizationJNI. Objects built by the public constructors own their native memory and release
 * it once, through delete or finalize.
 */
package com.eldenia.cslocalization;

public class DblVec {
  public long swigCPtr;
  public boolean swigCMemOwn;

  public DblVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DblVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Ownership is cleared before the native call so a repeated delete cannot free twice; the
    // pointer is zeroed even for a non-owning wrapper.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CSLocalizationJNI.delete_DblVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DblVec() {
    this(CSLocalizationJNI.new_DblVec__SWIG_0(), true);
  }

  public DblVec(long n) {
    this(CSLocalizationJNI.new_DblVec__SWIG_1(n), true);
  }

  public long size() {
    return CSLocalizationJNI.DblVec_size(swigCPtr, this);
  }

  public double get(int i) {
    return CSLocalizationJNI.DblVec_get(swigCPtr, this, i);
  }

  public void set(int i, double val) {
    CSLocalizationJNI.DblVec_set(swigCPtr, this, i, val);
  }

}
