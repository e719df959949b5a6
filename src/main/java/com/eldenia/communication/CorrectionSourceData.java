/*
 * Holds the settings of one correction source, with a clone that copies its scalar and string
 * fields into a new object.
 */
package com.eldenia.communication;

public class CorrectionSourceData implements Cloneable
{
	public boolean			isBase=false;
	public CorrectionSource	source=CorrectionSource.UNKNOWN;
	public String			port="";
	public String			modem="";
	public String			correctiontype="";
	public String			internetSource="";
	public CorrectionSourceRTKBaseData basedata;

	public enum CorrectionSource
	{
		UNKNOWN,
		STANDALONE,
		UHFRADIO,
		FHRADIO,
		GSM,
		GPRS,
		WIFI,
		NTRIP_CONTROLLER,

		GENERIC_RADIO,
		LAN
	};

	@Override
	public CorrectionSourceData clone()
	{
		// Fields are copied one by one; the strings and the enum are shared, not duplicated.
		CorrectionSourceData cloned=new CorrectionSourceData();
		cloned.isBase=isBase;
		cloned.source=source;
		cloned.port=port;
		cloned.modem=modem;
		cloned.correctiontype=correctiontype;
		cloned.internetSource=internetSource;
		// The clone never receives basedata, so only objects with basedata null can be cloned.
		if (basedata!=null)
			throw new NullPointerException(); // cloning of base data is not supported
		return cloned;
	}
}
