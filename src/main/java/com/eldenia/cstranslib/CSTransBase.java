/*
 * Wraps a native transformation object held by its address and passes point conversions in both
 * directions, with or without a time value, to the static native methods of CSTransLibNETJNI. Each
 * call hands over the stored address together with the wrapper itself. The ownership flag decides
 * whether delete frees the native object. Once deleted, the address is zero, and any later call
 * passes zero to native code.
 */
package com.eldenia.cstranslib;

public class CSTransBase {
  public boolean swigCMemOwn;
  public long swigCPtr;

  public CSTransBase(long cPtr, boolean cMemoryOwn ) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps a null wrapper to address 0, so callers can pass an absent transformation without
   * checking for null first.
   */
  public static  long getCPtr(CSTransBase obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  /**
   * The method is synchronized, and it clears the ownership flag before the native delete, so a
   * second call from finalize or from user code never frees the same object twice. A non-owning
   * wrapper only forgets its address.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        CSTransLibNETJNI.delete_CSTransBase(swigCPtr );
      }
      swigCPtr = 0;
    }
  }

	/**
	 * The converted coordinates come back through the three output arrays rather than through the
	 * return value.
	 */
	public boolean forward(double xIn, double yIn, double zIn,
        double[] xOut, double[] yOut, double[] zOut) {
    return CSTransLibNETJNI.CSTransBase_forward(swigCPtr, this, xIn, yIn, zIn, xOut, yOut, zOut);
  }

	  public boolean inverse(double xIn, double yIn, double zIn,
        double[] xOut, double[] yOut, double[] zOut) {
    return CSTransLibNETJNI.CSTransBase_inverse(swigCPtr, this, xIn, yIn, zIn, xOut, yOut, zOut);
  }

	  public boolean forward_t(double xIn, double yIn, double zIn, double[] t,
        double[] xOut, double[] yOut, double[] zOut, double[] tOut) {
    return CSTransLibNETJNI.CSTransBase_forward_t(swigCPtr, this, xIn, yIn, zIn, t, xOut, yOut, zOut, tOut);
  }

	  public boolean inverse_t(double xIn, double yIn, double zIn, double[] t,
        double[] xOut, double[] yOut, double[] zOut, double[] tOut) {
    return CSTransLibNETJNI.CSTransBase_inverse_t(swigCPtr, this, xIn, yIn, zIn, t, xOut, yOut, zOut, tOut);
  }

  // The returned wrapper does not own the native object.
  @Override
  public CSTransBase clone() {
    long cPtr = CSTransLibNETJNI.CSTransBase_clone(swigCPtr, this);
    return (cPtr == 0) ? null : new CSTransBase(cPtr, false);
  }

  public static void SetDataPathUtf8(String map) {
    CSTransLibNETJNI.CSTransBase_SetDataPathUtf8(map);
  }
}
