package com.eldenia.communication;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

// This file shows part of the ReceiverModel class. This part builds the UHF modem parameter set
// from receiver command answers, reads UHF modem information, and wraps single modem info reads.
// Members used here but declared elsewhere in the class:
//   public ArrayList<CommandAndAnswer> sendCommandsAndReceiveAnswers(ReceiverCommand[] commands, String prefix)
//   public CommandAnswer sendCommandAndReceiveAnswerWithoutQuotas(String cmd, String prefix)
//   public int string2int(String s)
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements DeviceConnectionListener, ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener {



    public class ReceiverCommand{
        public String command;
        public String prefix;

        public ReceiverCommand(String command, String prefix) {
            this.command = command;
            this.prefix = prefix;
        }
    }
    public class CommandAnswer{
        public   String answer;
        public boolean isError;
        public CommandAnswer(String answer, boolean isError) {
            this.answer = answer;
            this.isError = isError;
        }
    }

    /**
     * Sends one batch of print queries for the modem and maps each answer back to a field by the
     * prefix it was sent with. A field whose query fails or returns an unrecognised value keeps
     * the default from the new UHFModemParameters.
     */
    public UHFModemParameters getUHFModemParameters(char modemID) {
        UHFModemParameters answer = new UHFModemParameters();
        // The modem is addressed by a single character, so every query is
        // "print,/par/modem/<id>/...".
        String tmpCmd="print,/par/modem/"+modemID;
        ArrayList <ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/ctrl/ant","UHF_ANT_CONTROL"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/csign","UHF_CSIGN"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/freq","UHF_FREQ"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/pwr","UHF_PWR"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/prot","UHF_PROT"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/sim/mod","UHF_SIMMOD"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/sim/space","UHF_SIMSPACE"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/sim/scr","UHF_SIMSCR"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/sim/fec","UHF_SIMFEC"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/tmo/mod","UHF_TMOMOD"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/tmo/space","UHF_TMOSPACE"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/tmo/scr","UHF_TMOSCR"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/tmo/fec","UHF_TMOFEC"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/stl/mod","UHF_STLMOD"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/stl/space","UHF_STLSPACE"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/stl/fec","UHF_STLFEC"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/stl/clkcrr","UHF_STLCLKCRR"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/stl/cmpt","UHF_STLCMPT"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/sim/mode/base/rtrnum","UHF_REPEATER"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trm/mod","UHF_TRMMOD"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trm/space","UHF_TRMSPC"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trm/fec","UHF_TRMFEC"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trm/scr","UHF_TRMSCR"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/tt450shw/mod","UHF_TT450MOD"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/tt450shw/space","UHF_TT450SPC"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trmm2/mod","UHF_TRMM2MOD"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trmm2/space","UHF_TRMM2SPC"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trmm3/mod","UHF_TRMM3MOD"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trmm3/space","UHF_TRMM3SPC"));
        // The answer list is matched by prefix rather than by position, so the order of the
        // commands above can change freely.
        ArrayList <CommandAndAnswer> Answers=sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "GETUHFPARAMS");
        for(CommandAndAnswer a:Answers) {
            String tmp;
            // Failed queries and null answers are skipped, leaving that field at its default.
            if(a.isError==true||a._answer==null) continue;

            // Values may come back quoted; quotes are stripped before comparing. For example,
            // "\"auto\"" becomes "auto".
            tmp = a._answer.replace("\"", "").trim();


            if(a._prefix.equals("UHF_CSIGN")){
                answer.call_sign=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_ANT_CONTROL")){
                // Any value other than these three leaves antenna_control unchanged.
                if(tmp.equals("ignore"))
                    answer.antenna_control= UHFModemParameters.AntennaControl.IGNORE;
                else if(tmp.equals("auto"))
                    answer.antenna_control= UHFModemParameters.AntennaControl.AUTO;
                else if(tmp.equals("manual"))
                    answer.antenna_control= UHFModemParameters.AntennaControl.MANUAL;
                continue;
            }
            if(a._prefix.equals("UHF_FREQ")){
                answer.frequency=string2int(tmp);
                continue;
            }
            if(a._prefix.equals("UHF_PWR")){
                answer.power=string2int(tmp);
                continue;
            }

            if(a._prefix.equals("UHF_PROT")){
                answer.protocol=tmp;
                continue;
            }

            if(a._prefix.equals("UHF_SIMMOD")){
                answer.simplex_parameters.modulation=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_SIMSPACE")){
                answer.simplex_parameters.channelSpacing=string2int(tmp);
                continue;
            }
            if(a._prefix.equals("UHF_SIMSCR")){
                // Anything except exactly "0" counts as scrambling on, including an empty answer.
                answer.simplex_parameters.scrambling=!tmp.equals("0");
                continue;
            }

            if(a._prefix.equals("UHF_SIMFEC")){
                // Only the exact text "on" enables FEC; "off", "1" or an empty answer all give
                // false.
                answer.simplex_parameters.fec=tmp.equals("on")?true:false;
                continue;
            }

            if(a._prefix.equals("UHF_TMOMOD")){
                answer.satel_parameters.modulation=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_TMOSPACE")){
                answer.transparent_parameters.channelSpacing=string2int(tmp);
                continue;
            }
            if(a._prefix.equals("UHF_TMOSCR")){
                answer.transparent_parameters.scrambling=!tmp.equals("0");
                continue;
            }
            if(a._prefix.equals("UHF_TMOFEC")){
                answer.transparent_parameters.fec=tmp.equals("on")?true:false;
                continue;
            }
            if(a._prefix.equals("UHF_STLMOD")){
                answer.satel_parameters.modulation=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_STLSPACE")){
                answer.satel_parameters.channelSpacing=string2int(tmp);
                continue;
            }
            if(a._prefix.equals("UHF_STLFEC")){
                answer.satel_parameters.fec=tmp.equals("on")?true:false;
                continue;
            }
            if(a._prefix.equals("UHF_STLCLKCRR")){
                answer.satel_parameters.clockcorrection=tmp.equals("on")?true:false;
                continue;
            }
            if(a._prefix.equals("UHF_STLCMPT")){
                answer.satel_parameters.compatibility=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_TRMMOD")){
                answer.trimtalk450S_parameters.modulation=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_TRMSPC")){
                answer.trimtalk450S_parameters.channelSpacing=string2int(tmp);
                continue;
            }
            if(a._prefix.equals("UHF_TRMSCR")){
                answer.trimtalk450S_parameters.scrambling=!tmp.equals("0");
                continue;
            }
            if(a._prefix.equals("UHF_TRMFEC")){
                answer.trimtalk450S_parameters.fec=tmp.equals("on")?true:false;
                continue;
            }
            if(a._prefix.equals("UHF_TT450MOD")){
                answer.trimtalk450SHW_parameters.modulation=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_TT450SPC")){
                answer.trimtalk450SHW_parameters.channelSpacing=string2int(tmp);
                continue;
            }
            if(a._prefix.equals("UHF_TRMM2MOD")){
                answer.trimmarkII_parameters.modulation=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_TRMM2SPC")){
                answer.trimmarkII_parameters.channelSpacing=string2int(tmp);
                continue;
            }

            if(a._prefix.equals("UHF_TRMM3MOD")){
                answer.trimmark3_parameters.modulation=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_TRMM3SPC")){
                answer.trimmark3_parameters.channelSpacing=string2int(tmp);
                continue;
            }
            if(a._prefix.equals("UHF_REPEATER")){
                // Only "1" maps to 1; every other answer maps to 0. isSet records that the
                // repeater answer arrived, so a default 0 can be told apart from a reported 0.
                answer.repeater_parameters.baseRtnNum = tmp.equals("1") ? 1 : 0;
                answer.repeater_parameters.isSet = true;
                continue;
            }
        }
        return answer;
    }

    /**
     * Fills answer.info for the modem and returns true only when both model and id were read as
     * real values. The modem is switched to uhf mode for the read if needed, and its previous mode
     * is restored afterwards.
     */
    public boolean getUHFInfo(UHFModemParameters answer, char modemID) {
        CommandAnswer f;
        boolean isUHFModemInfoObtained = false;
        // Cleared first, so a failed or partial read never leaves stale values from an earlier
        // call.
        answer.clearInfo();


        f = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/modem/" + modemID + "/mode", "MODEMINFO_MODEGET");
        if (f.isError) {
            return false;
        }

        String oldModemMode = f.answer;
        // Modes "uhf" and "auto" already expose the uhf/inf branch. Any other mode is switched to
        // uhf, and the same test decides the restore below.
        if ((!oldModemMode.equals("uhf")) && (!oldModemMode.equals("auto"))) {
            f = sendCommandAndReceiveAnswerWithoutQuotas("set,/par/modem/" + modemID + "/mode,uhf", "MODEMINFO_MODESET1");
            if (f.isError) {
                // Returning here is safe because the set failed, so the mode was not changed and
                // has nothing to restore.
                return false;
            }

        }
        long t2 = System.currentTimeMillis();

        boolean stepAccepted;
        // poll the modem info until model and id are known or 15 s pass
        do {
            // An empty string from readModemInfo means the command itself failed. That ends the
            // polling at once with no retry, unlike "unknown".
            stepAccepted = true;
            answer.info.model = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/model", "MODEMINFO_MODEL");
            if (answer.info.model.length() == 0) {
                stepAccepted = false;
                break;
            }
            answer.info.id = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/id", "MODEMINFO_ID");
            if (answer.info.id.length() == 0) {
                stepAccepted = false;
                break;
            }

            answer.info.sn = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/sn", "MODEMINFO_SN");
            answer.info.hw = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/hw", "MODEMINFO_HW");
            answer.info.fw = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/sw", "MODEMINFO_SW");
            answer.info.bl = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/bl", "MODEMINFO_BL");
            answer.info.fccid = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/fccid", "MODEMINFO_FCCID");
            answer.info.ic = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/ic", "MODEMINFO_IC");


            // "unknown" means the modem has not reported yet, so the whole pass is retried every
            // 500 ms.
            if (answer.info.model.equals("unknown") || answer.info.id.equals("unknown")) {
                stepAccepted = false;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        } while (System.currentTimeMillis() - t2 < 15000L && stepAccepted == false);
        isUHFModemInfoObtained = stepAccepted;

        if ((!oldModemMode.equals("uhf")) && (!oldModemMode.equals("auto"))) {
            // Restores the previous mode whether or not the info was obtained; the result of this
            // set is not checked.
            f = sendCommandAndReceiveAnswerWithoutQuotas("set,/par/modem/" + modemID + "/mode," + oldModemMode, "MODEMINFO_MODESET2");
        }

        return isUHFModemInfoObtained;

    }

    /**
     * Returns "" when the command fails, and "unknown" when the answer is empty or contains
     * "unknown" anywhere. Otherwise it returns the answer text unchanged. getUHFInfo relies on the
     * difference between "" and "unknown" to decide between stopping and retrying.
     */
    public String readModemInfo(String command, String answerQueryID) {
        CommandAnswer f;
        f = sendCommandAndReceiveAnswerWithoutQuotas(command, answerQueryID);
        if (f.isError) {
            return "";
        } else {
            if ((f.answer.length() == 0) || (f.answer.indexOf("unknown") != -1))
                return "unknown";

            return f.answer;

        }
    }


}
