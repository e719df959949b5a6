/*
 * Holds an arc's angle, radius, arc, chord and tangent lengths, middle ordinate, external and
 * curvature, plus its turn side. Every numeric field starts as NaN until assigned, and the turn
 * side defaults to AT_RIGHT.
 */
package com.eldenia.cogomath;

public class ArcParameters {
    public enum EArcTurn { AT_RIGHT, AT_LEFT };
    public double m_Angle;
    public double m_Radius;
    public double m_ArcLength;
    public double m_ChordLength;
    public double m_TangentLength;
    public double m_MiddleOrdinate;
    public double m_External;
    public double m_Curvature;
    public EArcTurn m_eAT;

    public ArcParameters() {
        m_Angle = Double.NaN;
        m_Radius = Double.NaN;
        m_ArcLength = Double.NaN;
        m_ChordLength = Double.NaN;
        m_TangentLength = Double.NaN;
        m_MiddleOrdinate = Double.NaN;
        m_External = Double.NaN;
        m_Curvature = Double.NaN;
        m_eAT = EArcTurn.AT_RIGHT;
    }
}
