/*
 * Holds the options for one DXF export as public fields that callers set directly. The
 * constructor's defaults are text size 1.0, non-binary output, no X/Y swap, blocks on, the first
 * text field showing the point name with the other two off, and survey-only export.
 */
package com.eldenia.importexport;

public class DXFSettingsData
{
    public enum ETEXTFIELD
    {
        ETF_NONE,
        ETF_NAME,
        ETF_CODE,
        ETF_DESCRIPTION,
        ETF_HEIGHT,
    }
    public enum EEXPORTOBJECTS
    {
        EO_SURVEY_ONLY,
        EO_SURVEY_WITH_CAD,
    }
    public double txSize;
    public boolean m_bBinary;
    public boolean m_bInverseXY;
    public boolean m_bUseBlocks;
    public ETEXTFIELD m_eTextField1;
    public ETEXTFIELD m_eTextField2;
    public ETEXTFIELD m_eTextField3;
    public EEXPORTOBJECTS m_exportObjects;

    /**
     * The constructor never sets this field, so it starts at Java's default of 0.
     */
    public int m_exportTrajectories;
    public DXFSettingsData()
    {
        txSize = 1.0;
        m_bBinary = false;
        m_bInverseXY = false;
        m_bUseBlocks = true;

        m_eTextField1 = ETEXTFIELD.ETF_NAME;
        m_eTextField2 = m_eTextField3 = ETEXTFIELD.ETF_NONE;
        m_exportObjects = EEXPORTOBJECTS.EO_SURVEY_ONLY;
    }
};
