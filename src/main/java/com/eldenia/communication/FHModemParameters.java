/*
 * Holds the settings of a frequency-hopping radio modem for two zones, with separate USA and EU
 * parameter sets plus device info strings. The constructor fills in the defaults. makeForRover and
 * makeForBase switch both protocol strings between their transmit and receive forms.
 */
package com.eldenia.communication;

public class FHModemParameters {
	public String zone;
	public USAParameters usa_parameters;
	public EUParameters eu_parameters;
	public Info info;
	
	/**
	 * These inner classes are non-static, so each instance needs an enclosing FHModemParameters,
	 * which the constructor and clearInfo supply.
	 */
	public class USAParameters {
		public int power;
		public String protocol;
		public int frule;
		public String modulation;
		public boolean fec;
		public boolean scrambling;
		public String redundance;
	}
	
	public class EUParameters {
		public int power;
		public int frequency_tx;
		public int frequency_rx;
		public String protocol;
		public String modulation;
		public int channelSpacing;
		public boolean fec;
		public boolean scrambling;
	}
	
	public class Info {
		public String model;
		public String id;
		public String sn;
		public String hw;
		public String fw;
		public String bl;
		public String fccid;
		public String ic;
		
		public Info() {
			model = "";
			id = "";
			sn = "";
			hw = "";
			fw = "";
			bl = "";
			fccid = "";
			ic = "";
		}
	}
	
	/**
	 * Replaces info with a fresh object whose fields are all empty strings, never null.
	 */
	public void clearInfo() {
		info = new Info();
	}
	
	public FHModemParameters() {
		zone = "usa";
		
		usa_parameters = new USAParameters();
		usa_parameters.power = 30;
		usa_parameters.protocol = "simtx";
		usa_parameters.frule = 0;
		usa_parameters.modulation = "gmsk";
		usa_parameters.fec = true;
		usa_parameters.scrambling = true;
		usa_parameters.redundance = "double";
		
		eu_parameters = new EUParameters();
		eu_parameters.power = 30;
		eu_parameters.frequency_tx = 869000000;
		eu_parameters.frequency_rx = 869000000;
		eu_parameters.protocol = "simtx";
		eu_parameters.modulation = "gmsk";
		eu_parameters.channelSpacing = 25000;
		eu_parameters.fec = true;
		eu_parameters.scrambling = true;
		
		clearInfo();
	}
	
	/**
	 * Only "simtx" and "tmotx" are changed, to "simrx" and "tmorx". For example, a protocol of
	 * "simtx" becomes "simrx", while a protocol of "simrx" or any other value is left as it is.
	 */
	public void makeForRover() {
		if (usa_parameters.protocol.equals("simtx"))
			usa_parameters.protocol = "simrx";
		
		if (usa_parameters.protocol.equals("tmotx"))
			usa_parameters.protocol = "tmorx";
		
		if (eu_parameters.protocol.equals("simtx"))
			eu_parameters.protocol = "simrx";
		
		if (eu_parameters.protocol.equals("tmotx"))
			eu_parameters.protocol = "tmorx";
	}
	
	/**
	 * The mirror of makeForRover: "simrx" becomes "simtx" and "tmorx" becomes "tmotx", and
	 * anything else is unchanged.
	 */
	public void makeForBase() {
		if (usa_parameters.protocol.equals("simrx"))
			usa_parameters.protocol = "simtx";
		
		if (usa_parameters.protocol.equals("tmorx"))
			usa_parameters.protocol = "tmotx";
		
		if (eu_parameters.protocol.equals("simrx"))
			eu_parameters.protocol = "simtx";
		
		if (eu_parameters.protocol.equals("tmorx"))
			eu_parameters.protocol = "tmotx";
	}
}
