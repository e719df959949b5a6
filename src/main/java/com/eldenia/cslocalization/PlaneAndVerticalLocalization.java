/*
 * Runs the native plane and vertical localization on two double vectors and a parameter block,
 * returning the native int result.
 */
package com.eldenia.cslocalization;

public class PlaneAndVerticalLocalization {
  public static int CalcPlaneAndVerticalLocalization(DblVec CooA, DblVec CooB, LocalizationParametrs param) {
    return CSLocalizationJNI.PlaneAndVerticalLocalization_CalcPlaneAndVerticalLocalization(DblVec.getCPtr(CooA), CooA, DblVec.getCPtr(CooB), CooB, LocalizationParametrs.getCPtr(param), param);
  }

}
