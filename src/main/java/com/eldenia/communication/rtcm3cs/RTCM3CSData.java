/*
 * A plain holder that RTCM3CSExtractor fills with axis and flattening values, a seven-parameter
 * shift with rotations in radians, and projection parameters.
 */
package com.eldenia.communication.rtcm3cs;

public class RTCM3CSData
{
    public double srcA,srcF;
    public String csid;
    public double trgA,trgF;

    public double dX,dY,dZ,scale,rX,rY,rZ;
    public String proj;

    public double tmLat0,tmLon0,tmScale,tmDE,tmDN;
    public double omRectifiedFlag,omLatPC,omLonPC,omAz,omDiffARGS,omScale,omDE,omDN;
    public double osLat0,osLon0;

}
