/*
 * Declares the native entry points behind the localization wrappers. These cover constructors and
 * destructors that return or take raw pointers as long, field getters and setters, option values
 * and the localization calculation. Every instance call passes the raw pointer together with its
 * Java wrapper object. DblVec, LocalizationParametrs and PlaneAndVerticalLocalization forward to
 * these methods. Calls fail with UnsatisfiedLinkError unless a native library providing these
 * symbols has been loaded first.
 */
package com.eldenia.cslocalization;

public class CSLocalizationJNI {
  /**
   * There are two native constructors, one with no argument and one taking a count; each returns a
   * pointer that must later be released through delete_DblVec.
   */
  public final static native long new_DblVec__SWIG_0();
  public final static native long new_DblVec__SWIG_1(long jarg1);
  public final static native void delete_DblVec(long jarg1);
  /**
   * Size comes back as long, while get and set take an int index, so positions beyond
   * Integer.MAX_VALUE cannot be addressed.
   */
  public final static native long DblVec_size(long jarg1, DblVec jarg1_);
  public final static native double DblVec_get(long jarg1, DblVec jarg1_, int jarg2);
  public final static native void DblVec_set(long jarg1, DblVec jarg1_, int jarg2, double jarg3);
  /**
   * Reads a native int constant; it takes no pointer because it is not tied to an instance.
   */
  public final static native int LO_EstimateAll_get();
  /**
   * Each parameter field below has a set/get pair taking the block pointer and its wrapper;
   * boolean Estimate fields sit alongside the double values.
   */
  public final static native void LocalizationParametrs_EstimateHorizontalOffsets_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2);
  public final static native boolean LocalizationParametrs_EstimateHorizontalOffsets_get(long jarg1, LocalizationParametrs jarg1_);
  public final static native void LocalizationParametrs_NorthOffset_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
  public final static native double LocalizationParametrs_NorthOffset_get(long jarg1, LocalizationParametrs jarg1_);
  public final static native void LocalizationParametrs_EastOffset_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
  public final static native double LocalizationParametrs_EastOffset_get(long jarg1, LocalizationParametrs jarg1_);
  public final static native void LocalizationParametrs_EstimateRotation_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2);
  public final static native boolean LocalizationParametrs_EstimateRotation_get(long jarg1, LocalizationParametrs jarg1_);
  public final static native void LocalizationParametrs_Rotation_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
  public final static native double LocalizationParametrs_Rotation_get(long jarg1, LocalizationParametrs jarg1_);
  public final static native void LocalizationParametrs_ScaleDifference_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
  public final static native double LocalizationParametrs_ScaleDifference_get(long jarg1, LocalizationParametrs jarg1_);
  public final static native void LocalizationParametrs_EstimateScaleDifference_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2);
  public final static native boolean LocalizationParametrs_EstimateScaleDifference_get(long jarg1, LocalizationParametrs jarg1_);
  public final static native void LocalizationParametrs_EstimateVerticalOffset_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2);
  public final static native boolean LocalizationParametrs_EstimateVerticalOffset_get(long jarg1, LocalizationParametrs jarg1_);
  public final static native void LocalizationParametrs_VerticalOffset_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
  public final static native double LocalizationParametrs_VerticalOffset_get(long jarg1, LocalizationParametrs jarg1_);
  public final static native void LocalizationParametrs_EstimateVerticalInclinations_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2);
  public final static native boolean LocalizationParametrs_EstimateVerticalInclinations_get(long jarg1, LocalizationParametrs jarg1_);
  public final static native void LocalizationParametrs_NorthInclination_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
  public final static native double LocalizationParametrs_NorthInclination_get(long jarg1, LocalizationParametrs jarg1_);
  public final static native void LocalizationParametrs_EastInclination_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
  public final static native double LocalizationParametrs_EastInclination_get(long jarg1, LocalizationParametrs jarg1_);
  public final static native void LocalizationParametrs_EstimateOrigin_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2);
  public final static native boolean LocalizationParametrs_EstimateOrigin_get(long jarg1, LocalizationParametrs jarg1_);
  public final static native void LocalizationParametrs_NorthOrigin_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
  public final static native double LocalizationParametrs_NorthOrigin_get(long jarg1, LocalizationParametrs jarg1_);
  public final static native void LocalizationParametrs_EastOrigin_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
  public final static native double LocalizationParametrs_EastOrigin_get(long jarg1, LocalizationParametrs jarg1_);
  /**
   * Each pointer returned by new_LocalizationParametrs should reach delete_LocalizationParametrs
   * exactly once, which the wrapper's ownership flag arranges.
   */
  public final static native long new_LocalizationParametrs();
  public final static native void delete_LocalizationParametrs(long jarg1);
  public final static native void LocalizationParametrs_ClearAll(long jarg1, LocalizationParametrs jarg1_);
  /**
   * Options are exchanged as a single long in both directions.
   */
  public final static native void LocalizationParametrs_SetLocalizationOptions(long jarg1, LocalizationParametrs jarg1_, long jarg2);
  public final static native long LocalizationParametrs_GetLocalizationOptions(long jarg1, LocalizationParametrs jarg1_);
  /**
   * Takes two vectors and a parameter block, each as pointer plus wrapper, and returns an int
   * computed in native code.
   */
  public final static native int PlaneAndVerticalLocalization_CalcPlaneAndVerticalLocalization(long jarg1, DblVec jarg1_, long jarg2, DblVec jarg2_, long jarg3, LocalizationParametrs jarg3_);
}
