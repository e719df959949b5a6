package com.eldenia.communication;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements DeviceConnectionListener, ReadCoordinateSystemInfoListener,
        CommunicationInterface, MapCurrentPositionListener {
    private EEnableMessages _enableMessagesAfterReconnect;

	public SatTrackInfo getSatTrackInfo() {
		SatTrackInfo ret_val = new SatTrackInfo();
		String command = "print,/par/lock:on";
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TR");
		if (answer.isError || answer.answer==null || answer.answer.length() == 0) return null;
		String answer_body = answer.answer;
	    String gps = extractBracket(answer_body, "gps=");
	    // A value of at most one character is a single on/off flag for the whole system. An absent
	    // key gives "", which is not "y", so every slot turns off. A longer value is a braced
	    // per-satellite list.
	    if (gps.length()<=1) {boolean bgps = gps.equals("y"); for (int ii=0; ii<ret_val.gps.length; ii++)  ret_val.gps[ii] = bgps;}
	    else {
		String gps_sys = extractBracket(gps, "sat=");
		if (gps_sys.length()>0) setSatArrayFromString(gps_sys, 1, ret_val.gps);
	    }

	    String glo = extractBracket(answer_body, "glo=");
	    if (glo.length()<=1) {boolean bglo = glo.equals("y"); for (int ii=0; ii<ret_val.glo.length; ii++)  ret_val.glo[ii] = bglo;}
	    else {
		String glo_sys = extractBracket(glo, "fcn=");
		if (glo_sys.length()>0) setSatArrayFromString(glo_sys, -7, ret_val.glo);
	    }

	    String gal = extractBracket(answer_body, "gal=");
	    if (gal.length()<=1) {boolean bgal = gal.equals("y"); for (int ii=0; ii<ret_val.gal.length; ii++)  ret_val.gal[ii] = bgal;}
	    else {
		String gal_sys = extractBracket(gal, "sat=");
		if (gal_sys.length()>0) setSatArrayFromString(gal_sys, 1, ret_val.gal);
	    }

	    // The BeiDou entry may come under "comp=" or "bei=". "comp=" wins when both are present.
	    String bei = extractBracket(answer_body, "comp=");
	    String bei1 = extractBracket(answer_body, "bei=");
	    if (bei.length()<=0) bei = bei1;
            if (bei.length()<=1) {boolean bbei = bei.equals("y"); for (int ii=0; ii<ret_val.beidoo.length; ii++)  ret_val.beidoo[ii] = bbei;}
            else {
                String bei_sys = extractBracket(bei, "sat=");
                if (bei_sys.length()>0) setSatArrayFromString(bei_sys, 1, ret_val.beidoo);
            }

	    String qzss = extractBracket(answer_body, "qzss=");
	    if (qzss.length()<=1) {boolean bqzss = qzss.equals("y"); for (int ii=0; ii<ret_val.qzss.length; ii++)  ret_val.qzss[ii] = bqzss;}
	    else {
		String qzss_sys = extractBracket(qzss, "sat=");
		if (qzss_sys.length()>0) setSatArrayFromString(qzss_sys, 193, ret_val.qzss);
	    }

	    String sbas = extractBracket(answer_body, "sbas=");
	    if (sbas.length()<=1) {boolean bsbas = sbas.equals("y"); for (int ii=0; ii<ret_val.sbas.length; ii++) ret_val.sbas[ii] = bsbas;}
	    else {
		String sbas_sys = extractBracket(sbas, "sat=");
		if (sbas_sys.length()>0) setSatArrayFromString(sbas_sys, 120, ret_val.sbas);
	    }

	    String irnss = extractBracket(answer_body, "irnss=");
	    if (irnss.length()<=1) {boolean birnss = irnss.equals("y"); for (int ii=0; ii<ret_val.irnss.length; ii++) ret_val.irnss[ii] = birnss;}
	    else {
		String irnss_sys = extractBracket(irnss, "sat=");
		if (irnss_sys.length()>0) setSatArrayFromString(irnss_sys, 1, ret_val.irnss);
	    }
	    return ret_val;
	}

	/**
	 * Reads only system-level flags, so only index 0 of each array is filled. This matches
	 * isSatSysOn, which reads only arr[0]. Returns null on an error, an empty answer, or when '{'
	 * is missing or is the first character.
	 */
	public SatTrackInfo getSatTrackInfoQuick() {
	    SatTrackInfo ret_val = new SatTrackInfo();
	    String command = "print,/par/lock/sys:on";
	    CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TR");
	    if (answer.isError || answer.answer==null || answer.answer.length() == 0) return null;

	    String answer_body = answer.answer;
	    int p = answer_body.indexOf('{');
	    if (p<=0) return null;
	    answer_body = answer_body.substring(p+1).replace("}", "");
	    // split the flat list of system=state entries
            String[] str_sys = answer_body.split("\\,");
            ret_val.gps[0] = extractSysStatus(str_sys, "gps");
            ret_val.glo[0] = extractSysStatus(str_sys, "glo");
            ret_val.gal[0] = extractSysStatus(str_sys, "gal");
            ret_val.beidoo[0] = extractSysStatus(str_sys, "bei");
            ret_val.qzss[0] = extractSysStatus(str_sys, "qzss");
            ret_val.sbas[0] = extractSysStatus(str_sys, "sbas");
            ret_val.irnss[0] = extractSysStatus(str_sys, "irnss");
	    return ret_val;
	}

        /**
         * The name must be at the very start of the entry, and the '=' after it is skipped. The
         * first matching entry wins, so a name that is a prefix of a longer entry's name also
         * matches that entry. A missing system counts as off.
         */
        public boolean extractSysStatus(String str_sys[], String sys_name) {
            for (int ii=0; ii<str_sys.length; ii++) {
                String cur_sys = str_sys[ii];
                if (cur_sys.indexOf(sys_name) == 0) return  cur_sys.substring(sys_name.length()+1).equals("y");
            }
            return false;
        }

	/**
	 * For each system, the system-wide use flag is read first. Only when it is "y" is the
	 * per-satellite list requested. Otherwise the whole array is cleared and the second query is
	 * skipped.
	 */
	public SatTrackInfo getSatUseInfo() {
	    SatTrackInfo ret_val = new SatTrackInfo();

	    String command = "print,/par/pos/sys/gps"; //allows to use/don't use gps
	    CommandAnswer answer = sendCommandAndReceiveAnswer(command, "UGPS0");
	    if (!answer.answer.equals("y")) {for (int ii=0; ii<ret_val.gps.length; ii++)  ret_val.gps[ii] = false;}
	    else {
		command = "print,/par/pos/gps/sat:on";
		answer = sendCommandAndReceiveAnswer(command, "UGPS");
		if (!answer.isError && answer.answer!=null && answer.answer.length()>0) if (answer.answer.length()>0) setSatArrayFromString(answer.answer, 1, ret_val.gps);
	    }

	    command = "print,/par/pos/sys/glo"; //allows to use/don't use glo
	    answer = sendCommandAndReceiveAnswer(command, "UGLO0");
	    if (!answer.answer.equals("y")) {for (int ii=0; ii<ret_val.glo.length; ii++)  ret_val.glo[ii] = false;}
	    else {
		command = "print,/par/pos/glo/sat:on";
		answer = sendCommandAndReceiveAnswer(command, "UGLO");
		if (!answer.isError && answer.answer!=null && answer.answer.length()>0) if (answer.answer.length()>0) setSatArrayFromString(answer.answer, 1, ret_val.glo);
	    }

	    command = "print,/par/pos/sys/gal"; //allows to use/don't use gal
	    answer = sendCommandAndReceiveAnswer(command, "UGAL0");
	    if (!answer.answer.equals("y")) {for (int ii=0; ii<ret_val.gal.length; ii++)  ret_val.gal[ii] = false;}
	    else {
		command = "print,/par/pos/gal/sat:on";
		answer = sendCommandAndReceiveAnswer(command, "UGAL");
		if (!answer.isError && answer.answer!=null && answer.answer.length()>0) if (answer.answer.length()>0) setSatArrayFromString(answer.answer, 1, ret_val.gal);
	    }

	    // The BeiDou use flags are read under the "comp" path.
	    command = "print,/par/pos/sys/comp"; //allows to use/don't use comp
	    answer = sendCommandAndReceiveAnswer(command, "UBDU0");
	    if (!answer.answer.equals("y")) {for (int ii=0; ii<ret_val.beidoo.length; ii++)  ret_val.beidoo[ii] = false;}
	    else {
		command = "print,/par/pos/comp/sat:on";
		answer = sendCommandAndReceiveAnswer(command, "UBDU");
		if (!answer.isError && answer.answer!=null && answer.answer.length()>0) if (answer.answer.length()>0) setSatArrayFromString(answer.answer, 1, ret_val.beidoo);
	    }

	    command = "print,/par/pos/sys/qzss"; //allows to use/don't use qzss
	    answer = sendCommandAndReceiveAnswer(command, "UQZSS0");
	    if (!answer.answer.equals("y")) {for (int ii=0; ii<ret_val.qzss.length; ii++)  ret_val.qzss[ii] = false;}
	    else {
		command = "print,/par/pos/qzss/sat:on";
		answer = sendCommandAndReceiveAnswer(command, "UQZSS");
		if (!answer.isError && answer.answer!=null && answer.answer.length()>0) if (answer.answer.length()>0) setSatArrayFromString(answer.answer, 193, ret_val.qzss);
	    }

	    command = "print,/par/pos/sys/sbas"; //allows to use/don't use sbas
	    answer = sendCommandAndReceiveAnswer(command, "USBAS0");
	    if (!answer.answer.equals("y")) {for (int ii=0; ii<ret_val.sbas.length; ii++)  ret_val.sbas[ii] = false;}
	    else {
		command = "print,/par/pos/sbas/sat:on";
		answer = sendCommandAndReceiveAnswer(command, "USBAS");
		if (!answer.isError && answer.answer!=null && answer.answer.length()>0) if (answer.answer.length()>0) setSatArrayFromString(answer.answer, 120, ret_val.sbas);
	    }

	    command = "print,/par/pos/sys/irnss"; //allows to use/don't use irnss
	    answer = sendCommandAndReceiveAnswer(command, "IRNSS0");
	    if (!answer.answer.equals("y")) for (int ii=0; ii<ret_val.irnss.length; ii++)  ret_val.irnss[ii] = false;
	    else {
		command = "print,/par/pos/irnss/sat:on";
		answer = sendCommandAndReceiveAnswer(command, "UIRNSS");
		if (!answer.isError && answer.answer!=null && answer.answer.length()>0) if (answer.answer.length()>0) setSatArrayFromString(answer.answer, 1, ret_val.irnss);
	    }
	    return ret_val;
	}

	/**
	 * Returns the text right after left_key, stopping when braces balance. If the next character
	 * is not '{', only that one character comes back, e.g. "y". Otherwise the whole braced group
	 * comes back with its braces: for "gps={sat={1=y}}" and key "gps=" the result is
	 * "{sat={1=y}}". Only the first match of the key is used. A missing key gives "".
	 */
	public String extractBracket(String in_str, String left_key) {
	    int b1 = in_str.indexOf(left_key);
	    if (b1==-1) return "";
	    int b2 = b1 + left_key.length();
	    int open_br = 0; int ii;
	    for (ii=b2; ii<in_str.length(); ii++) {
		char cur_char = in_str.charAt(ii);
		if (cur_char=='{') open_br++;
		if (cur_char=='}') open_br--;
		if (open_br==0) break;
	    }
	    if (ii>=b2) return in_str.substring(b2, ii+1);
	    return "";
	}

	/**
	 * Skips everything up to and including the first '=', drops all braces, then reads
	 * comma-separated "number=flag" entries. Index = number - first_index. For example,
	 * "sat={1=y,2=n}" with first_index 1 sets arr[0]=true and arr[1]=false. Entries with no
	 * number, a non-numeric number or an out-of-range index are skipped, and unlisted slots keep
	 * their value. If the string has no '=' at all, every slot is cleared.
	 */
	public void setSatArrayFromString(String str, int first_index, boolean [] arr) {
	    int eq_pos = str.indexOf('=');
	    if (eq_pos==-1) {for (int ii=0; ii<arr.length; ii++) arr[ii] = false; return;}
	    String next_part = str.substring(eq_pos+1);
	    next_part = next_part.replace("{", "").replace("}", "");
	    String[] str_sys = next_part.split("\\,");
	    for (String cur_sys: str_sys) {
		eq_pos = cur_sys.indexOf("=");
		if (eq_pos<=0) continue;
		String nn_str = cur_sys.substring(0, eq_pos);
		String ynn_str = cur_sys.substring(eq_pos+1);
		try {
		    int nn = Integer.parseInt(nn_str);
		    nn = nn - first_index;
		    // Keeps an entry outside the array from throwing. With first_index -7, entry -7 maps
		    // to 0; with 193, entry 193 maps to 0; with 120, entry 120 maps to 0.
		    if (nn<0 || nn>=arr.length) continue;
		    arr[nn] = ynn_str.equals("y");
		}
		catch (NumberFormatException e) {
		}
	    }
	}

	/**
	 * Sends only the system-level flag, arr[0], of each array, and sends every command even after
	 * an earlier one fails. The GLONASS flag also drives glcdma. The result is false if any of the
	 * gps, glo, gal, comp, qzss or sbas commands reports an error; the glcdma and irnss answers do
	 * not change it.
	 */
	public boolean setSatTracking(SatTrackInfo sti) {
            if (sti==null) return false;
	    String command;
	    command = "set,/par/lock/sys/gps," + isSatSysOnChar(sti.gps);
	    CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_GPS");
	    command = "set,/par/lock/sys/glo," + isSatSysOnChar(sti.glo);
	    CommandAnswer answer2 = sendCommandAndReceiveAnswer(command, "TRACK_GLO");
	    command = "set,/par/lock/sys/glcdma," + isSatSysOnChar(sti.glo);
	    sendCommandAndReceiveAnswer(command, "TRACK_GLO2");

	    command = "set,/par/lock/sys/gal," + isSatSysOnChar(sti.gal);
	    CommandAnswer answer3 = sendCommandAndReceiveAnswer(command, "TRACK_GAL");
	    command = "set,/par/lock/sys/comp," + isSatSysOnChar(sti.beidoo);
	    CommandAnswer answer4 = sendCommandAndReceiveAnswer(command, "TRACK_BDU");
	    command = "set,/par/lock/sys/qzss," + isSatSysOnChar(sti.qzss);
	    CommandAnswer answer5 = sendCommandAndReceiveAnswer(command, "TRACK_QZSS");
	    command = "set,/par/lock/sys/sbas," + isSatSysOnChar(sti.sbas);
	    CommandAnswer answer6 = sendCommandAndReceiveAnswer(command, "TRACK_SBASS");
	    command = "set,/par/lock/sys/irnss," + isSatSysOnChar(sti.irnss);
	    sendCommandAndReceiveAnswer(command, "TRACK_IRNSS");

	    if (answer.isError || answer2.isError || answer3.isError || answer4.isError || answer5.isError || answer6.isError) return false;
	    return true;
	}

	/**
	 * Turns the system flag into the "y"/"n" form the set commands use. A null or empty array
	 * counts as "n".
	 */
	public String isSatSysOnChar(boolean [] arr) {
            return isSatSysOn(arr) ? "y" : "n";
        }

	public boolean isSatSysOn(boolean [] arr) {
            if (arr==null || arr.length<=0) return false;
            return arr[0];
        }

	public boolean setGPSSatTracking(boolean tracking) {
		String command = null;
		command = "set,/par/lock/sys/gps," + (tracking ? "y" : "n");
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_GPS");
		return !answer.isError;
	}

	public boolean setGLOSatTracking(boolean tracking) {
		String command = null;
		command = "set,/par/lock/sys/glo," + (tracking ? "y" : "n");
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_GLO");
		return !answer.isError;
	}

	public boolean setGALSatTracking(boolean tracking) {
		String command = null;
		command = "set,/par/lock/sys/gal," + (tracking ? "y" : "n");
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_GAL");
		return !answer.isError;
	}

	/**
	 * Uses the "bei" path, while setSatTracking uses "comp".
	 */
	public boolean setBDUSatTracking(boolean tracking) {
		String command = null;
		command = "set,/par/lock/sys/bei," + (tracking ? "y" : "n");
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_BDU");
		// On TRIUMPH2 boards 1 to 7, the L1 center frequency is moved to 1569 when tracking is on
		// and back to 1575 when it is off. A board suffix that is not numeric leaves trm2_nn at
		// -1, so no change is made. The return value reflects only the tracking command.
		if (isTriumph2()) {
		    String rb = getReceiverBoard();
		    // board number follows the "TRIUMPH2_" prefix
		    int pos = rb.indexOf("TRIUMPH2_");
		    int trm2_nn = -1;
		    if (pos!=-1) {
			try {
			    trm2_nn = Integer.parseInt(rb.substring(pos + "TRIUMPH2_".length()));
			}
			catch (NumberFormatException e) {
			}
			if (trm2_nn>=1 && trm2_nn<=7) {
			    if (tracking) {
				command = "set,l1center/frq,1569";
				sendCommandAndReceiveAnswer(command, "L1BDU");
			    }
			    else {
				command = "set,l1center/frq,1575";
				sendCommandAndReceiveAnswer(command, "L1GPS");
			    }
			}
		    }
		}
		return !answer.isError;
	}

	public boolean setQZSSSatTracking(boolean tracking) {
		String command = null;
		command = "set,/par/lock/sys/qzss," + (tracking ? "y" : "n");
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_QZSS");
		return !answer.isError;
	}

	public boolean setSBASSatTracking(boolean tracking) {
		String command = null;
		command = "set,/par/lock/sys/sbas," + (tracking ? "y" : "n");
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_SBAS");
		return !answer.isError;
	}

	public boolean setIRNSSSatTracking(boolean tracking) {
		String command = null;
		command = "set,/par/lock/sys/irnss," + (tracking ? "y" : "n");
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_IRNSS");
		return !answer.isError;
	}

	/**
	 * Sets both the per-satellite flag and the system-wide flag. Both commands are sent even if
	 * the first fails, and true needs both to succeed. The same pattern applies to the other
	 * set...SatUse methods.
	 */
	public boolean setGPSSatUse(boolean use_sat) {
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/pos/gps/sat," + (use_sat ? "y" : "n"), "USE_GPS1");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/gps," + (use_sat ? "y" : "n"), "USE_GPS2");
		return !answer.isError && !answer2.isError;
	}

	public boolean setGLOSatUse(boolean use_sat) {
		CommandAnswer  answer = sendCommandAndReceiveAnswer("set,/par/pos/glo/sat," + (use_sat ? "y" : "n"), "USE_GLO1");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/glo," + (use_sat ? "y" : "n"), "USE_GLO2");
		return !answer.isError && !answer2.isError;
	}

	public boolean setGALSatUse(boolean use_sat) {
		CommandAnswer  answer = sendCommandAndReceiveAnswer("set,/par/pos/gal/sat," + (use_sat ? "y" : "n"), "USE_GAL1");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/gal," + (use_sat ? "y" : "n"), "USE_GAL2");
		return !answer.isError && !answer2.isError;
	}

	public boolean setBDUSatUse(boolean use_sat) {
		CommandAnswer  answer = sendCommandAndReceiveAnswer("set,/par/pos/comp/sat," + (use_sat ? "y" : "n"), "USE_BDU1");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/comp," + (use_sat ? "y" : "n"), "USE_BDU2");
		return !answer.isError && !answer2.isError;
	}

	public boolean setQZSSSatUse(boolean use_sat) {
		CommandAnswer  answer = sendCommandAndReceiveAnswer("set,/par/pos/qzss/sat," + (use_sat ? "y" : "n"), "USE_QZSS1");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/qzss," + (use_sat ? "y" : "n"), "USE_QZSS2");
		return !answer.isError && !answer2.isError;
	}

	public boolean setSBASSatUse(boolean use_sat) {
		CommandAnswer  answer = sendCommandAndReceiveAnswer("set,/par/pos/sbas/sat," + (use_sat ? "y" : "n"), "USE_SBAS1");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/sbas," + (use_sat ? "y" : "n"), "USE_SBAS2");
		return !answer.isError && !answer2.isError;
	}

	public boolean setIRNSSSatUse(boolean use_sat) {
		CommandAnswer  answer = sendCommandAndReceiveAnswer("set,/par/pos/irnss/sat," + (use_sat ? "y" : "n"), "USE_IRNSS1");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/irnss," + (use_sat ? "y" : "n"), "USE_IRNSS2");
		return !answer.isError && !answer2.isError;
	}

    /**
     * Stops any current output before enabling new output. The reconnect mode is recorded before
     * the model check, so it is set to EM_QUATTRO even when this returns false. Quattro and Duo
     * receivers get different message pairs; any other model gets nothing and returns false.
     */
    public boolean enableQuattroData() {
            disableQuattroData();
            _enableMessagesAfterReconnect = EEnableMessages.EM_QUATTRO;
            ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
            if (isQuattro()) {
                commands.add(new ReceiverCommand("em,,jps/AR", "AR"));
                commands.add(new ReceiverCommand("em,,jps/bL", "bL"));
            }
            else if (isDuo()) {
                commands.add(new ReceiverCommand("em,,jps/ha", "ha"));
                commands.add(new ReceiverCommand("em,,jps/BL", "BL"));
            }
            else return false;
            // Fails if any single message command reports an error.
            ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "OUTSATS");
            for (CommandAndAnswer cur_answer : answers)
                if (cur_answer.isError) return false;
            return true;
    }

    /**
     * Result of one command. Callers check isError and also treat a null or empty answer as a
     * failure.
     */
    public class CommandAnswer {
        public String answer;
        public boolean isError;

        public CommandAnswer(String answer, boolean isError) {
            this.answer = answer;
            this.isError = isError;
        }
    }

    /**
     * One command string paired with the tag used when its answer is collected.
     */
    public class ReceiverCommand {
        public String command;
        public String prefix;

        public ReceiverCommand(String command, String prefix) {
            this.command = command;
            this.prefix = prefix;
        }
    }

    /**
     * Which message set to turn back on after a reconnect.
     */
    public enum EEnableMessages {
        EM_NOTHING,
        EM_SATELLITES,
        EM_MESSAGES_STATUS_BAR,
        EM_MESSAGES_STATUS_BAR_VRS,
        EM_MESSAGES_STAKEOUT,
        EM_MESSAGES_STAKEOUT_VRS,
        EM_CALIBRATION,
        EM_GGA,
        EM_SC,
        EM_QUATTRO
    }
}
