/*
 * Declares the native entry points that every wrapper class calls, and the bodies live in a native
 * library that this class does not load. Names follow the pattern Type_member, and new_ and
 * delete_ create or free native objects by address. Instance calls take the object address first,
 * then the Java wrapper, and then the real arguments. Where native results are more than one
 * value, output goes into caller-supplied double arrays.
 */
package com.eldenia.cstranslib;

public class CSTransLibNETJNI {
	
	public final static native void CSTransBase_SetDataPathUtf8(String arg0);

	  /**
	   * Returns the address of the native copy, and the Java side treats 0 as no object.
	   */
	  public final static native long CSTransBase_clone(long jarg1, CSTransBase jarg1_);

	  /**
	   * jarg2 to jarg4 are the input coordinates, and jarg5 to jarg7 receive the outputs.
	   */
	  public final static native boolean CSTransBase_forward(long jarg1, CSTransBase jarg1_, double jarg2, double jarg3, double jarg4, double[] jarg5, double[] jarg6, double[] jarg7);

	  /**
	   * Compared with forward, jarg5 is the time input array and jarg9 receives the output time,
	   * while jarg6 to jarg8 take the coordinates.
	   */
	  public final static native boolean CSTransBase_forward_t(long jarg1, CSTransBase jarg1_, double jarg2, double jarg3, double jarg4, double[] jarg5, double[] jarg6, double[] jarg7, double[] jarg8, double[] jarg9);

	  public final static native boolean CSTransBase_inverse(long jarg1, CSTransBase jarg1_, double jarg2, double jarg3, double jarg4, double[] jarg5, double[] jarg6, double[] jarg7);

	  public final static native boolean CSTransBase_inverse_t(long jarg1, CSTransBase jarg1_, double jarg2, double jarg3, double jarg4, double[] jarg5, double[] jarg6, double[] jarg7, double[] jarg8, double[] jarg9);

	  public final static native void delete_CSTransBase(long jarg1);

	  /**
	   * Each DatumInfo field has a get and set pair here, so the Java wrapper holds no copy of the
	   * values.
	   */
	  public final static native double DatumInfo_SemiMajorAxis_get(long jarg1, DatumInfo jarg1_);

	  public final static native void DatumInfo_SemiMajorAxis_set(long jarg1, DatumInfo jarg1_, double jarg2);

	  public final static native double DatumInfo_Flattening_get(long jarg1, DatumInfo jarg1_);

	  public final static native void DatumInfo_Flattening_set(long jarg1, DatumInfo jarg1_, double jarg2);

	  public final static native double DatumInfo_GreenwichLongitude_get(long jarg1, DatumInfo jarg1_);

	  public final static native void DatumInfo_GreenwichLongitude_set(long jarg1, DatumInfo jarg1_, double jarg2);

	  /**
	   * Returns the address of a new native object, which the Java constructor then owns.
	   */
	  public final static native long new_DatumInfo();

	  public final static native void delete_DatumInfo(long jarg1);

	  public final static native long new_CSTransFactory(String jarg1);

	  public final static native void delete_CSTransFactory(long jarg1);

	  public final static native void CSTransFactory_ClearMapFileList();

	  public final static native void CSTransFactory_SetTransformationEpoch(double jarg1);

	  public final static native long CSTransFactory_createUtf8(String jarg1);

	  /**
	   * jarg1 may be 0 when the Java wrapper passed in was null.
	   */
	  public final static native void CSTransFactory_destroy(long jarg1, CSTransBase jarg1_);

	  /**
	   * After the factory address come eleven strings: five for the source system, five for the
	   * target, and a language identifier.
	   */
	  public final static native String CSTransFactory_fetchTransListUtf8(long jarg1, CSTransFactory jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7, String jarg8, String jarg9, String jarg10, String jarg11, String jarg12);

	  public final static native void CSTransHTDP_Init();
}
