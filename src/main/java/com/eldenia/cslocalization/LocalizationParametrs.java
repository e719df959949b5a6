/*
 * Wraps a native localization parameter block, with each value and each Estimate flag read and
 * written through CSLocalizationJNI, so nothing is cached on the Java side. The no-argument
 * constructor allocates a block that this object owns, while the pointer constructor can wrap a
 * block without owning it. delete frees an owned block once, and finalize calls delete. After
 * delete the pointer is 0, and every later accessor passes that 0 on to native code.
 */
package com.eldenia.cslocalization;

public class LocalizationParametrs {
  public long swigCPtr;
  /**
   * True only when this wrapper must free the native block; it is set by the constructor and
   * cleared by delete.
   */
  public boolean swigCMemOwn;

  public LocalizationParametrs(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets native calls receive 0 for a null wrapper instead of throwing.
   */
  public static long getCPtr(LocalizationParametrs obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Clearing ownership before the native delete stops a second delete, whether from code or
      // from the finalizer, from freeing the block again.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CSLocalizationJNI.delete_LocalizationParametrs(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Each accessor reads or writes native storage directly, so a value set here is read back from
   * native code rather than from a Java field.
   */
  public void setEstimateHorizontalOffsets(boolean value) {
    CSLocalizationJNI.LocalizationParametrs_EstimateHorizontalOffsets_set(swigCPtr, this, value);
  }

  public boolean getEstimateHorizontalOffsets() {
    return CSLocalizationJNI.LocalizationParametrs_EstimateHorizontalOffsets_get(swigCPtr, this);
  }

  public void setNorthOffset(double value) {
    CSLocalizationJNI.LocalizationParametrs_NorthOffset_set(swigCPtr, this, value);
  }

  public double getNorthOffset() {
    return CSLocalizationJNI.LocalizationParametrs_NorthOffset_get(swigCPtr, this);
  }

  public void setEastOffset(double value) {
    CSLocalizationJNI.LocalizationParametrs_EastOffset_set(swigCPtr, this, value);
  }

  public double getEastOffset() {
    return CSLocalizationJNI.LocalizationParametrs_EastOffset_get(swigCPtr, this);
  }

  public void setEstimateRotation(boolean value) {
    CSLocalizationJNI.LocalizationParametrs_EstimateRotation_set(swigCPtr, this, value);
  }

  public boolean getEstimateRotation() {
    return CSLocalizationJNI.LocalizationParametrs_EstimateRotation_get(swigCPtr, this);
  }

  public void setRotation(double value) {
    CSLocalizationJNI.LocalizationParametrs_Rotation_set(swigCPtr, this, value);
  }

  public double getRotation() {
    return CSLocalizationJNI.LocalizationParametrs_Rotation_get(swigCPtr, this);
  }

  public void setScaleDifference(double value) {
    CSLocalizationJNI.LocalizationParametrs_ScaleDifference_set(swigCPtr, this, value);
  }

  public double getScaleDifference() {
    return CSLocalizationJNI.LocalizationParametrs_ScaleDifference_get(swigCPtr, this);
  }

  public void setEstimateScaleDifference(boolean value) {
    CSLocalizationJNI.LocalizationParametrs_EstimateScaleDifference_set(swigCPtr, this, value);
  }

  public boolean getEstimateScaleDifference() {
    return CSLocalizationJNI.LocalizationParametrs_EstimateScaleDifference_get(swigCPtr, this);
  }

  public void setEstimateVerticalOffset(boolean value) {
    CSLocalizationJNI.LocalizationParametrs_EstimateVerticalOffset_set(swigCPtr, this, value);
  }

  public boolean getEstimateVerticalOffset() {
    return CSLocalizationJNI.LocalizationParametrs_EstimateVerticalOffset_get(swigCPtr, this);
  }

  public void setVerticalOffset(double value) {
    CSLocalizationJNI.LocalizationParametrs_VerticalOffset_set(swigCPtr, this, value);
  }

  public double getVerticalOffset() {
    return CSLocalizationJNI.LocalizationParametrs_VerticalOffset_get(swigCPtr, this);
  }

  public void setEstimateVerticalInclinations(boolean value) {
    CSLocalizationJNI.LocalizationParametrs_EstimateVerticalInclinations_set(swigCPtr, this, value);
  }

  public boolean getEstimateVerticalInclinations() {
    return CSLocalizationJNI.LocalizationParametrs_EstimateVerticalInclinations_get(swigCPtr, this);
  }

  public void setNorthInclination(double value) {
    CSLocalizationJNI.LocalizationParametrs_NorthInclination_set(swigCPtr, this, value);
  }

  public double getNorthInclination() {
    return CSLocalizationJNI.LocalizationParametrs_NorthInclination_get(swigCPtr, this);
  }

  public void setEastInclination(double value) {
    CSLocalizationJNI.LocalizationParametrs_EastInclination_set(swigCPtr, this, value);
  }

  public double getEastInclination() {
    return CSLocalizationJNI.LocalizationParametrs_EastInclination_get(swigCPtr, this);
  }

  public void setEstimateOrigin(boolean value) {
    CSLocalizationJNI.LocalizationParametrs_EstimateOrigin_set(swigCPtr, this, value);
  }

  public boolean getEstimateOrigin() {
    return CSLocalizationJNI.LocalizationParametrs_EstimateOrigin_get(swigCPtr, this);
  }

  public void setNorthOrigin(double value) {
    CSLocalizationJNI.LocalizationParametrs_NorthOrigin_set(swigCPtr, this, value);
  }

  public double getNorthOrigin() {
    return CSLocalizationJNI.LocalizationParametrs_NorthOrigin_get(swigCPtr, this);
  }

  public void setEastOrigin(double value) {
    CSLocalizationJNI.LocalizationParametrs_EastOrigin_set(swigCPtr, this, value);
  }

  public double getEastOrigin() {
    return CSLocalizationJNI.LocalizationParametrs_EastOrigin_get(swigCPtr, this);
  }

  /**
   * Allocates a fresh native block owned by this wrapper.
   */
  public LocalizationParametrs() {
    this(CSLocalizationJNI.new_LocalizationParametrs(), true);
  }

  /**
   * Resets the native block; the resulting values are decided in native code.
   */
  public void ClearAll() {
    CSLocalizationJNI.LocalizationParametrs_ClearAll(swigCPtr, this);
  }

  /**
   * Options are passed in and read back as a single long.
   */
  public void SetLocalizationOptions(long flags) {
    CSLocalizationJNI.LocalizationParametrs_SetLocalizationOptions(swigCPtr, this, flags);
  }

  public long GetLocalizationOptions() {
    return CSLocalizationJNI.LocalizationParametrs_GetLocalizationOptions(swigCPtr, this);
  }

}
