/*
 * Holds a UHF radio modem's settings: power, frequencies, protocol name, antenna control, one
 * parameter block per radio protocol, repeater options and identity strings. The constructor
 * builds every block with defaults, so none is null afterwards. Antenna control is stored as an
 * enum but read and written as lowercase text. The protocol name is switched between its transmit
 * and receive form for a base or a rover.
 */
package com.eldenia.communication;

public class UHFModemParameters  {

	public static enum AntennaControl {
		NO, IGNORE, AUTO, MANUAL
	};

	/**
	 * Identity strings start empty rather than null; clearInfo swaps in a fresh instance.
	 */
	public class Info {
		public String model = "";
		public String id = "";
		public String sn = "";
		public String hw = "";
		public String fw = "";
		public String bl = "";
		public String fccid = "";
		public String ic = "";
		public String fullinfo = "";
	}
	public Info info;

	public String call_sign;
	public AntennaControl antenna_control;
	
	/**
	 * Both frequency and txfrequency start at 440000000, and protocol starts as the transmit name
	 * simtx.
	 */
	public int power = 30;
	public int frequency = 440000000;
	public int txfrequency = 440000000;
	public String protocol = "simtx";

	/**
	 * This and the other parameter classes are non-static inner classes, so each is created only
	 * through an enclosing instance, as the constructor does.
	 */
	public class SimplexParameters {
		public String modulation;
		public int channelSpacing;
		public boolean fec;
		public boolean scrambling;
	}
	public SimplexParameters simplex_parameters;
				
	public class TransparentParameters {
		public String modulation;
		public int channelSpacing;
		public boolean fec;
		public boolean scrambling;
	}
	public TransparentParameters transparent_parameters;

	public class SatelParameters {
		public String modulation;
		public int channelSpacing;
		public boolean fec;
		public String compatibility;
		public boolean clockcorrection;
	}
	public SatelParameters satel_parameters;

	public class Trimtalk450SParameters {
		public String modulation;
		public int channelSpacing;
		public boolean fec;
		public boolean scrambling;
	}
	public Trimtalk450SParameters trimtalk450S_parameters;
	
	public class Trimtalk450SHWParameters {
		public String modulation;
		public int channelSpacing;
	}
	public Trimtalk450SHWParameters trimtalk450SHW_parameters;

	public class TrimmarkIIParameters {
		public String modulation;
		public int channelSpacing;
	}
	public TrimmarkIIParameters trimmarkII_parameters;

	public class Trimmark3Parameters {
		public String modulation;
		public int channelSpacing;
	}
	public Trimmark3Parameters trimmark3_parameters;

	public class RepeaterParameters {
		public boolean isSet;
		public int baseRtnNum;
		public String roverSource;
		public String repeaterSource;
		/**
		 * Calls clear, so a new instance starts unset with rover source auto and repeater source
		 * a.
		 */
		public RepeaterParameters() {
			clear();
		}
		public void clear( ) {
			isSet = false;
			baseRtnNum = 0;
			roverSource = "auto";
			repeaterSource = "a";
		}
	}
	public RepeaterParameters repeater_parameters;
	
	/**
	 * Every block gets 25000 channel spacing; satel_parameters.clockcorrection is not assigned and
	 * keeps Java's false.
	 */
	public UHFModemParameters()  {
		simplex_parameters = new SimplexParameters();
		simplex_parameters.modulation = "dqpsk";
		simplex_parameters.channelSpacing = 25000;
		simplex_parameters.fec = true;
		simplex_parameters.scrambling = true;
		
		transparent_parameters = new TransparentParameters();
		transparent_parameters.modulation = "gmsk";
		transparent_parameters.channelSpacing = 25000;
		transparent_parameters.fec = true;
		transparent_parameters.scrambling = true;
		
		satel_parameters = new SatelParameters();
		satel_parameters.modulation = "4fsk";
		satel_parameters.channelSpacing = 25000;
		satel_parameters.fec = true;
		satel_parameters.compatibility = "3as";

		trimtalk450S_parameters = new Trimtalk450SParameters();
		trimtalk450S_parameters.modulation = "gmsk";
		trimtalk450S_parameters.channelSpacing = 25000;
		trimtalk450S_parameters.fec = true;
		trimtalk450S_parameters.scrambling = true;

		trimtalk450SHW_parameters = new Trimtalk450SHWParameters();
		trimtalk450SHW_parameters.modulation = "gmsk";
		trimtalk450SHW_parameters.channelSpacing = 25000;

		trimmarkII_parameters = new TrimmarkIIParameters();
		trimmarkII_parameters.modulation = "gmsk";
		trimmarkII_parameters.channelSpacing = 25000;

		trimmark3_parameters = new Trimmark3Parameters();
		trimmark3_parameters.modulation = "gmsk";
		trimmark3_parameters.channelSpacing = 25000;

		repeater_parameters = new RepeaterParameters();
		repeater_parameters.baseRtnNum = 0;
		repeater_parameters.roverSource = "auto";
		repeater_parameters.repeaterSource = "a";
		
		call_sign = "";
		antenna_control = AntennaControl.NO;

		clearInfo();
	}
	
	/**
	 * NO has no case and falls to default, so it becomes an empty string, which
	 * setAntennaControlString maps back to NO.
	 */
	public String getAntennaControlString()  {
		switch (antenna_control) 
		{
		case IGNORE : return "ignore";
		case AUTO: return "auto";
		case MANUAL: return "manual";
		default:
			return "";
		}
	}
	
	public void setAntennaControlString(String antctrl) {
		// Starting from NO means null, empty or unrecognised text all end as NO; matching is exact
		// and case-sensitive, so Auto stays NO.
		antenna_control = AntennaControl.NO;
		if (antctrl != null && antctrl.length()>0) {
			if (antctrl.equals("ignore")) antenna_control = AntennaControl.IGNORE;
			else if (antctrl.equals("auto")) antenna_control = AntennaControl.AUTO;
			if (antctrl.equals("manual")) antenna_control = AntennaControl.MANUAL;
		}
		
	}
	
	public void clearInfo()  {
		// Replaces the Info object instead of clearing it, so a reference held to the old one
		// keeps the old values.
		info = new Info();
	}

	/**
	 * Renames a transmit protocol to its receive form, e.g. trmtx becomes trmrx. At most one
	 * rename applies, since no result matches a later test; other names stay unchanged.
	 */
	public void makeForRover()  {
		if (protocol.equals("simtx")) protocol = "simrx";
		if (protocol.equals("tmotx")) protocol = "tmorx";
		if (protocol.equals("stltx")) protocol = "stlrx";
		if (protocol.equals("trmtx")) protocol = "trmrx";
		if (protocol.equals("tt450stx")) protocol = "tt450srx";
		if (protocol.equals("tt450shwtx")) protocol = "tt450shwrx";
		if (protocol.equals("trmm2tx")) protocol = "trmm2rx";
		if (protocol.equals("trmm3tx")) protocol = "trmm3rx";
	}
	
	/**
	 * Inverse of makeForRover: each receive name goes back to its transmit name, and other names
	 * are untouched.
	 */
	public void makeForBase()  {
		if (protocol.equals("simrx")) protocol = "simtx";
		if (protocol.equals("tmorx")) protocol = "tmotx";
		if (protocol.equals("stlrx")) protocol = "stltx";
		if (protocol.equals("trmrx")) protocol = "trmtx";
		if (protocol.equals("tt450srx")) protocol = "tt450stx";
		if (protocol.equals("tt450shwrx")) protocol = "tt450shwtx";
		if (protocol.equals("trmm2rx")) protocol = "trmm2tx";
		if (protocol.equals("trmm3rx")) protocol = "trmm3tx";
	}
	
	
}
