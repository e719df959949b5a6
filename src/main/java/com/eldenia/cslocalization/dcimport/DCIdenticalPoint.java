/*
 * Pairs a GPS point name with a grid point name, along with horizontal and vertical RMS values, a
 * description and a control type. A static method maps integer codes to that control type.
 */
package com.eldenia.cslocalization.dcimport;

public class DCIdenticalPoint {
    public enum EControlType
    {
        eCheck,
        eVertical,
        eHorizontal,
        eHorizontalAndVertical,
        eNoControl;
    }

    public EControlType type;
    public String gpsPointName;
    public String gridPointName;
    public double hrms;
    public double vrms;
    public String description;

    /**
     * Codes 2 and 3 both give eHorizontal. Any code outside 0 to 4, negatives included, gives
     * eNoControl.
     */
    public static EControlType DC2ControlType(int DCUsedInLocalizationValue) {
        switch (DCUsedInLocalizationValue) {
            case 0:
                return EControlType.eCheck;
            case 1:
                return EControlType.eVertical;
            case 2:
            case 3:
                return EControlType.eHorizontal;
            case 4:
                return EControlType.eHorizontalAndVertical;
            default:
                return EControlType.eNoControl;
        }
    }
}
