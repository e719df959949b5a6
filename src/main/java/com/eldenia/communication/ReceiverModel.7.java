package com.eldenia.communication;
import android.util.Log;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

/**
 * Model of a connected receiver. The methods shown configure the UHF and FH modems, each picked by
 * a modem letter, through text commands under /par/modem/.
 */
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements DeviceConnectionListener, ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener {
    /**
     * Blocks the calling thread. An interrupt ends the wait early and is otherwise ignored, so the
     * callers' poll loops carry on as if the time had passed.
     */
    public void sleep_ms(int time_ms) {
        try {
            Thread.sleep(time_ms);
        } catch (InterruptedException e) {

        }
    }

    /**
     * Pairs the command text with a prefix tag. The tag comes back with the answer and is how
     * results are told apart.
     */
    public class ReceiverCommand {
        public ReceiverCommand(String _command, String _prefix) {
            command = _command;
            prefix = _prefix;
        }
        public String command;
        public String prefix;
    }

    /**
     * Result of setUHFModemParameters, naming the first step that failed.
     */
    public enum ESetupUHFResult {
        OK, // если все успешно
        WRONG_DATA, // если передан uhfParams == null
        CANT_START_CONFIGURE, // если не удалось перейти в режим out-of-service
        WRONG_CSIGN,
        WRONG_FREQ,
        WRONG_POWER,
        WRONG_PROTOCOL,
        WRONG_MODULATION,
        WRONG_SIMPLEX_PARAMS,
        WRONG_TRANSPARENT_PARAMS,
        WRONG_SATEL_PARAMS,
        WRONG_TRIMTALK_PARAMS,
        WRONG_TT450S_PARAMS,
        WRONG_TRIMMARK2_PARAMS,
        WRONG_TRIMMARK3_PARAMS,
        WRONG_SET_UHF_MODE,
        WRONG_REPEATER
    };

    /**
     * Switches the modem off, queues the link settings for the chosen protocol, then switches it
     * back to UHF mode. Returns OK unless an answer reports an error mapped to a specific result
     * below.
     */
    public ESetupUHFResult setUHFModemParameters(final UHFModemParameters uhfParams, final char modemLetter) {

        // A null uhfParams is rejected before the modem is touched.
        if (uhfParams == null) {
            Log.e("JAVAD", "ReceiverModel.setUHFModemParameters uhf == null");
            return ESetupUHFResult.WRONG_DATA;
        }

        // With modemLetter 'b' this gives "set,/par/modem/b/uhf/", and each parameter path is
        // appended to it.
        final String PREFIX_COMMAND = "set,/par/modem/" + modemLetter + "/uhf/";

        // проверяем статус приемника
        String modemStatus = getModemState(modemLetter);
        int attemptCounter = 0;
        // A modem still in "init" is polled once a second. attemptCounter++ >= 5 allows at most
        // five sleeps, about 5 s and six state reads. If the modem is still "init" afterwards, it
        // is handled like any state other than "off" and a switch-off is sent.
        while (modemStatus.equals("init"))
        {
            if (attemptCounter++>=5)
                break;
            sleep_ms(1000);
            modemStatus = getModemState(modemLetter);
        }
        // если приемник не выключен, отправляем команду выключения
        if (!modemStatus.equals("off")) {
            // Parameters are written only while the modem is off. If the off command itself fails,
            // nothing else is sent.
            CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/modem/" + modemLetter + "/mode,off", "OFFUHF");
            if (answer.isError)
                return ESetupUHFResult.CANT_START_CONFIGURE;
            // запрашиваем статус приемника в течение следующих 10 сек
            boolean ready = false;
            // Up to 20 polls with 500 ms between them, roughly 10 s, for the modem to report
            // "off".
            for(int i=0; i<20; i++) {
                String status = getModemState(modemLetter);
                if (!status.equals("off")) {
                    sleep_ms(500);
                } else {
                    ready = true;
                    break;
                }
            }
            if (!ready) // если приемник так и не выключился
                return ESetupUHFResult.CANT_START_CONFIGURE;
        }

        // Link parameters are queued before the mode,uhf command, so the modem is switched back on
        // only after all its settings have been sent.
        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();


        // Antenna control parameter
        String antContrStr = "";
        // If antenna_control matches none of the three values, antContrStr stays empty and no
        // antenna command is queued.
        if (uhfParams.antenna_control == UHFModemParameters.AntennaControl.IGNORE) {
            antContrStr = "ignore";
        } else if (uhfParams.antenna_control == UHFModemParameters.AntennaControl.AUTO) {
            antContrStr = "auto";
        } else if (uhfParams.antenna_control == UHFModemParameters.AntennaControl.MANUAL) {
            antContrStr = "manual";
        }

        if (antContrStr.length()>0) {
            ReceiverCommand command = new ReceiverCommand(PREFIX_COMMAND+"ctrl/ant,\""+ antContrStr +"\"", "UHF_ANT_CTRL");
            commands.add(command);
        }

        // Call sign
        ReceiverCommand command = new ReceiverCommand(PREFIX_COMMAND+"link/csign,\"" + uhfParams.call_sign + "\"", "UHF_CSIGN");
        commands.add(command);
        // Frequency
        command = new ReceiverCommand(PREFIX_COMMAND+"link/freq,"+uhfParams.frequency, "UHF_FREQ");
        commands.add(command);
        // Power
        command = new ReceiverCommand(PREFIX_COMMAND+"link/pwr,"+uhfParams.power, "UHF_PWR");
        commands.add(command);
        // Protocol
        command = new ReceiverCommand(PREFIX_COMMAND+"link/prot,"+uhfParams.protocol, "UHF_PROT");
        commands.add(command);

        // Simplex protocol
        if (uhfParams.protocol.equals("simtx") || uhfParams.protocol.equals("simrx") || uhfParams.protocol.equals("simrt")) {
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/sim/mod,"+uhfParams.simplex_parameters.modulation, "UHF_SIM_MOD");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/sim/space,"+uhfParams.simplex_parameters.channelSpacing, "UHF_SIM_SPC");
            commands.add(command);
            // UHF scrambling is written as 255 or 0, whereas the FH setter writes 1 or 0.
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/sim/scr,"+ (uhfParams.simplex_parameters.scrambling ? 255 : 0), "UHF_SIM_SCR");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/sim/fec,"+ (uhfParams.simplex_parameters.fec ? "on" : "off"), "UHF_SIM_FEC");
            commands.add(command);
            // The simplex branch also sets the base repeater number, which is taken from
            // repeater_parameters rather than simplex_parameters. Its failure maps to
            // WRONG_REPEATER.
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/sim/mode/base/rtrnum,"+ uhfParams.repeater_parameters.baseRtnNum, "UHF_SIM_REP");
            commands.add(command);
        }
        // Transparent protocol
        else if (uhfParams.protocol.equals("tmotx") || uhfParams.protocol.equals("tmorx") || uhfParams.protocol.equals("tmort")) {
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/tmo/mod,"+uhfParams.transparent_parameters.modulation, "UHF_TMO_MOD");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/tmo/space,"+uhfParams.transparent_parameters.channelSpacing, "UHF_TMO_SPC");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/tmo/scr,"+ (uhfParams.transparent_parameters.scrambling ? 255 : 0), "UHF_TMO_SCR");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/tmo/fec,"+ (uhfParams.transparent_parameters.fec ? "on" : "off"), "UHF_TMO_FEC");
            commands.add(command);
        }
        // SATEL protocol
        else if (uhfParams.protocol.equals("stltx") || uhfParams.protocol.equals("stlrx") || uhfParams.protocol.equals("stlrt")) {
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/stl/mod,"+uhfParams.satel_parameters.modulation, "UHF_STL_MOD");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/stl/space,"+uhfParams.satel_parameters.channelSpacing, "UHF_STL_SPC");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/stl/cmpt,"+uhfParams.satel_parameters.compatibility, "UHF_STL_CMP");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/stl/fec,"+ (uhfParams.satel_parameters.fec ? "on" : "off"), "UHF_STL_FEC");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/stl/clkcrr,"+ (uhfParams.satel_parameters.clockcorrection ? "on" : "off"), "UHF_STL_CLKCRR");
            commands.add(command);
        }
        // TRIMTALK450S protocol
        else if (uhfParams.protocol.equals("trmtx") || uhfParams.protocol.equals("trmrx") || uhfParams.protocol.equals("trmrt")) {
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trm/mod,"+uhfParams.trimtalk450S_parameters.modulation, "UHF_TRM_MOD");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trm/space,"+uhfParams.trimtalk450S_parameters.channelSpacing, "UHF_TRM_SPC");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trm/fec,"+ (uhfParams.trimtalk450S_parameters.fec ? "on" : "off"), "UHF_TRM_FEC");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trm/scr,"+ (uhfParams.trimtalk450S_parameters.scrambling ? 255 : 0), "UHF_TRM_SCR");
            commands.add(command);
        }
        // TT450S protocol
        else if (uhfParams.protocol.equals("tt450shwtx") || uhfParams.protocol.equals("tt450shwrx") || uhfParams.protocol.equals("tt450shwrt")) {
            // TT450S writes the same trm paths as TRIMTALK450S but under its own prefixes, so a
            // failure reports WRONG_TT450S_PARAMS rather than WRONG_TRIMTALK_PARAMS.
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trm/mod,"+uhfParams.trimtalk450SHW_parameters.modulation, "UHF_TT450S_MOD");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trm/space,"+uhfParams.trimtalk450SHW_parameters.channelSpacing, "UHF_TT450S_SPC");
            commands.add(command);
        }
        // TRIMMARKII protocol
        else if (uhfParams.protocol.equals("trmm2tx") || uhfParams.protocol.equals("trmm2rx") || uhfParams.protocol.equals("trmm2rt")) {
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trmm2/mod,"+uhfParams.trimmarkII_parameters.modulation, "UHF_TRMM2_MOD");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trmm2/space,"+uhfParams.trimmarkII_parameters.channelSpacing, "UHF_TRMM2_SPC");
            commands.add(command);
        }
        // TRIMMARKIII protocol
        else if (uhfParams.protocol.equals("trmm3tx") || uhfParams.protocol.equals("trmm3rx") || uhfParams.protocol.equals("trmm3rt")) {
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trmm3/mod,"+uhfParams.trimmark3_parameters.modulation, "UHF_TRMM3_MOD");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trmm3/space,"+uhfParams.trimmark3_parameters.channelSpacing, "UHF_TRMM3_SPC");
            commands.add(command);
        }

        // Turn on uhf modem
        command = new ReceiverCommand("set,/par/modem/" + modemLetter + "/mode,uhf", "UHF_ON");
        commands.add(command);

        // All commands go out as one batch under a single group tag. Each answer carries back the
        // prefix of its command, so failures can be mapped below.
        ArrayList<CommandAndAnswer> list = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "GETUHFPARAMS");

        // The first failed answer in list order decides the result, and the method returns at
        // once. The order in which commands were queued therefore sets which error wins when
        // several fail. Answers with a null prefix are passed over.
        for(CommandAndAnswer commandAndAnswer : list) {
            if (commandAndAnswer.isError) {

                if (commandAndAnswer._prefix != null) {
                    if (commandAndAnswer._prefix.equals("UHF_FREQ"))
                        return ESetupUHFResult.WRONG_FREQ;
                    else if (commandAndAnswer._prefix.equals("UHF_PWR"))
                        return ESetupUHFResult.WRONG_POWER;
                    else if (commandAndAnswer._prefix.equals("UHF_PROT"))
                        return ESetupUHFResult.WRONG_PROTOCOL;
                    else if (commandAndAnswer._prefix.equals("UHF_SIM_MOD") ||
                            commandAndAnswer._prefix.equals("UHF_SIM_SPC") ||
                            commandAndAnswer._prefix.equals("UHF_SIM_SCR") ||
                            commandAndAnswer._prefix.equals("UHF_SIM_FEC"))
                        return ESetupUHFResult.WRONG_SIMPLEX_PARAMS;
                    else if (commandAndAnswer._prefix.equals("UHF_TMO_MOD") ||
                            commandAndAnswer._prefix.equals("UHF_TMO_SPC") ||
                            commandAndAnswer._prefix.equals("UHF_TMO_SCR") ||
                            commandAndAnswer._prefix.equals("UHF_TMO_FEC"))
                        return ESetupUHFResult.WRONG_TRANSPARENT_PARAMS;
                    else if (commandAndAnswer._prefix.equals("UHF_STL_MOD") ||
                            commandAndAnswer._prefix.equals("UHF_STL_SPC") ||
                            commandAndAnswer._prefix.equals("UHF_STL_CMP") ||
                            commandAndAnswer._prefix.equals("UHF_STL_FEC") ||
                            commandAndAnswer._prefix.equals("UHF_STL_CLKCRR"))
                        return ESetupUHFResult.WRONG_SATEL_PARAMS;
                    else if (commandAndAnswer._prefix.equals("UHF_TRM_MOD") ||
                            commandAndAnswer._prefix.equals("UHF_TRM_SPC") ||
                            commandAndAnswer._prefix.equals("UHF_TRM_SCR") ||
                            commandAndAnswer._prefix.equals("UHF_TRM_FEC"))
                        return ESetupUHFResult.WRONG_TRIMTALK_PARAMS;
                    else if (commandAndAnswer._prefix.equals("UHF_TT450S_MOD") ||
                            commandAndAnswer._prefix.equals("UHF_TT450S_SPC"))
                        return ESetupUHFResult.WRONG_TT450S_PARAMS;
                    else if (commandAndAnswer._prefix.equals("UHF_TRMM2_MOD") ||
                            commandAndAnswer._prefix.equals("UHF_TRMM2_SPC"))
                        return ESetupUHFResult.WRONG_TRIMMARK2_PARAMS;
                    else if (commandAndAnswer._prefix.equals("UHF_TRMM3_MOD") ||
                            commandAndAnswer._prefix.equals("UHF_TRMM3_SPC"))
                        return ESetupUHFResult.WRONG_TRIMMARK3_PARAMS;
                    else if (commandAndAnswer._prefix.equals("UHF_SIM_REP"))
                        return ESetupUHFResult.WRONG_REPEATER;
                    else if (commandAndAnswer._prefix.equals("UHF_ON"))
                        return ESetupUHFResult.WRONG_SET_UHF_MODE;
                }
            }
        }

        return ESetupUHFResult.OK;
    }

    /**
     * Both the usa and eu groups are queried whatever the current zone is. A failed command or a
     * null answer leaves that field as the new FHModemParameters object set it.
     */
    public FHModemParameters getFHModemParameters(final char modemLetter) {

        FHModemParameters fhParams = new FHModemParameters();

        final String PREFIX_COMMAND = "print,/par/modem/" + modemLetter + "/fh/";

        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
        // Zone
        ReceiverCommand command = new ReceiverCommand(PREFIX_COMMAND + "link/zone", "FH_ZONE");
        commands.add(command);
        // Power (usa zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/pwr", "FH_USAPWR");
        commands.add(command);
        // Protocol (usa zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/prot", "FH_USAPROT");
        commands.add(command);
        // The default hop set of the fh modem (usa zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/frule", "FH_USAFRULE");
        commands.add(command);
        // Simplex protocol modulation (usa zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/protst/sim/mod", "FH_USASIMMOD");
        commands.add(command);
        // Simplex protocol scrambling active flag (usa zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/protst/sim/scr", "FH_USASIMSCR");
        commands.add(command);
        // Simplex protocol convolution fec flag (usa zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/protst/sim/fec", "FH_USASIMFEC");
        commands.add(command);
        // Redundancy channels for the FH modems (usa zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/chan/redund", "FH_REDUND");
        commands.add(command);
        // Transmit power (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/pwr", "FH_EUPWR");
                commands.add(command);
        // Receive frequency (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/rfreq", "FH_EURFREQ");
                commands.add(command);
        // Transmit frequency (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/tfreq", "FH_EUTFREQ");
                commands.add(command);
        // Protocol (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/prot", "FH_EUPROT");
                commands.add(command);
        // Simplex protocol modulation (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/protst/sim/mod", "FH_EUSIMMOD");
                commands.add(command);
        // Simplex protocol channel spacing (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/protst/sim/space", "FH_EUSIMSPACE");
                commands.add(command);
        // Simplex protocol scrambling active flag (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/protst/sim/scr", "FH_EUSIMSCR");
         commands.add(command);
        // Simplex protocol convolution fec flag (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/protst/sim/fec", "FH_EUSIMFEC");
                commands.add(command);
        // The usa and eu reads are independent, so one failed command does not stop the other
        // answers from being applied.
        ArrayList<CommandAndAnswer> list = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "GETFHPARAMS");
        for(CommandAndAnswer commandAndAnswer : list) {
            if (!commandAndAnswer.isError && commandAndAnswer._answer != null) {
                // Quotes are stripped and whitespace trimmed so the comparisons below see bare
                // values. For example, "\"usa\" " becomes usa.
                String answer = commandAndAnswer._answer.replace("\"", ""); // убираем кавычки
                answer = answer.trim();


                if (commandAndAnswer._prefix.equals("FH_ZONE"))
                    fhParams.zone = answer;
                else if (commandAndAnswer._prefix.equals("FH_USAPWR"))
                    fhParams.usa_parameters.power = string2int(answer);
                else if (commandAndAnswer._prefix.equals("FH_USAPROT"))
                    fhParams.usa_parameters.protocol = answer;
                else if (commandAndAnswer._prefix.equals("FH_USAFRULE"))
                    fhParams.usa_parameters.frule = string2int(answer);
                else if (commandAndAnswer._prefix.equals("FH_USASIMMOD"))
                    fhParams.usa_parameters.modulation = answer;
                else if (commandAndAnswer._prefix.equals("FH_USASIMSCR"))
                    fhParams.usa_parameters.scrambling = !answer.equals("0");
                else if (commandAndAnswer._prefix.equals("FH_USASIMFEC"))
                    fhParams.usa_parameters.fec = answer.equals("cnv");
                else if (commandAndAnswer._prefix.equals("FH_REDUND"))
                    fhParams.usa_parameters.redundance = answer;
                else if (commandAndAnswer._prefix.equals("FH_EUPWR"))
                    fhParams.eu_parameters.power = string2int(answer);
                else if (commandAndAnswer._prefix.equals("FH_EURFREQ"))
                    fhParams.eu_parameters.frequency_rx = string2int(answer);
                else if (commandAndAnswer._prefix.equals("FH_EUTFREQ"))
                    fhParams.eu_parameters.frequency_tx = string2int(answer);
                else if (commandAndAnswer._prefix.equals("FH_EUPROT"))
                    fhParams.eu_parameters.protocol = answer;
                else if (commandAndAnswer._prefix.equals("FH_EUSIMMOD"))
                    fhParams.eu_parameters.modulation = answer;
                else if (commandAndAnswer._prefix.equals("FH_EUSIMSPACE"))
                    fhParams.eu_parameters.channelSpacing = string2int(answer);
                else if (commandAndAnswer._prefix.equals("FH_EUSIMSCR"))
                    fhParams.eu_parameters.scrambling = answer.equals("1");
                else if (commandAndAnswer._prefix.equals("FH_EUSIMFEC"))
                    fhParams.eu_parameters.fec = answer.equals("cnv");
            }
        }
        return fhParams;
    }

    /**
     * Same sequence as for UHF: modem off, zone settings, then mode fh. Returns false on null
     * input, when the modem does not reach "off", or on any failed command with a prefix.
     */
    public boolean setFHModemParameters(FHModemParameters fh, char modemLetter) {
        if (fh == null) {
            Log.e("JAVAD", "ReceiverModel.setFHModemParameters fh == null");
            return false;
        }

        final String PREFIX_COMMAND = "set,/par/modem/" + modemLetter + "/fh/";

        String status = getModemState(modemLetter);
        // проверяем состояние модема
        int attemptCounter = 0;
        // Same init wait as for UHF, at most five 1 s sleeps.
        while (status.equals("init"))
        {
            if (attemptCounter++>=5)
                break;
            sleep_ms(1000);
            status = getModemState(modemLetter);
        }
        if (!status.equals("off")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/modem/"+modemLetter+"/mode,off", "OFFFH");
            // если не удалось перейти в состояние out-of-service
            if (answer.isError) {
                return false;
            }
            // запрашиваем статус приемника в течение следующих 5сек
            boolean On = false;
            // Up to 10 polls at 500 ms, about 5 s, which is half the UHF wait.
            for(int i=0; i<10; i++) {
                String s = getModemState(modemLetter);
                if (!s.equals("off")) {
                    sleep_ms(500);
                } else {
                    // значит, что приемник выключен
                    On = true;
                    break;
                }
            }
            if (!On) // если приемник так и не выключился
                return false;
        }

        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

        // The zone is always queued first, ahead of any zone group.
        ReceiverCommand command = new ReceiverCommand(PREFIX_COMMAND + "link/zone," + fh.zone, "SETFH_ZONE");
        commands.add(command);

        // "aus" uses the same usa parameter group. A zone other than usa, aus or eu sends only the
        // zone and the mode switch. A null zone throws NullPointerException here.
        if (fh.zone.equals("usa") || fh.zone.equals("aus")) {
            // usa power
            command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/pwr," + fh.usa_parameters.power, "SETFH_USAPWR");
            commands.add(command);
            // usa protocol
            command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/prot," + fh.usa_parameters.protocol, "SETFH_USAPROT");
            commands.add(command);
            // usa frule
            command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/frule," + fh.usa_parameters.frule, "SETFH_USAFRULE");
            commands.add(command);
            // usa modulation
            command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/protst/sim/mod," + fh.usa_parameters.modulation, "SETFH_USASIMMOD");
            commands.add(command);
            // usa scrambling
            command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/protst/sim/scr," + (fh.usa_parameters.scrambling ? 1 : 0), "SETFH_USASIMSCR");
            commands.add(command);
            // usa fec
            command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/protst/sim/fec," + (fh.usa_parameters.fec ? "cnv" : "off"), "SETFH_USASIMFEC");
            commands.add(command);
            // usa redundance
            command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/chan/redund," + fh.usa_parameters.redundance, "SETFH_USAREDUND");
            commands.add(command);
        }

        if (fh.zone.equals("eu")) {
            // eu power
            command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/pwr," + fh.eu_parameters.power, "SETFH_EUPWR");
            commands.add(command);
            // eu rx frequency
            command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/rfreq," + fh.eu_parameters.frequency_rx, "SETFH_EUFREQRX");
            commands.add(command);
            // eu tx frequency
            command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/tfreq," + fh.eu_parameters.frequency_tx, "SETFH_EUFREQTX");
            commands.add(command);
            // eu protocol
            command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/prot," + fh.eu_parameters.protocol, "SETFH_EUPROT");
            commands.add(command);
            // eu simplex mod
            command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/protst/sim/mod," + fh.eu_parameters.modulation, "SETFH_EUSIMMOD");
            commands.add(command);
            // eu simplex scrambling
            command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/protst/sim/scr," + (fh.eu_parameters.scrambling ? 1 : 0), "SETFH_SIMSCR");
            commands.add(command);
            // eu simplex fec
            command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/protst/sim/fec," + (fh.eu_parameters.fec ? "cnv" : "off"), "SETFH_SIMFEC");
            commands.add(command);
        }

        // Turn on fhs modem
        command = new ReceiverCommand("set,/par/modem/" + modemLetter + "/mode,fh", "SETFH_TURNON");
        commands.add(command);

        ArrayList<CommandAndAnswer> list = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "SETFHPARAMS");
        // Every prefix queued above maps to false, so any failed answer with a non-null prefix
        // fails the whole call and later answers are not examined.
        for(CommandAndAnswer commandAndAnswer : list) {
            if (commandAndAnswer.isError) {
                if (commandAndAnswer._prefix != null) {
                    if (commandAndAnswer._prefix.equals("SETFH_ZONE"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_USAPWR"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_USAPROT"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_USAFRULE"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_USASIMMOD") ||
                            commandAndAnswer._prefix.equals("SETFH_USASIMSCR") ||
                            commandAndAnswer._prefix.equals("SETFH_USASIMFEC"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_USAREDUND"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_EUPWR"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_EUFREQRX") ||
                             commandAndAnswer._prefix.equals("SETFH_EUFREQTX"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_EUPROT"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_EUSIMMOD") ||
                            commandAndAnswer._prefix.equals("SETFH_SIMSCR") ||
                            commandAndAnswer._prefix.equals("SETFH_SIMFEC"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_TURNON"))
                        return false;
                }
            }
        }

        return true;
    }

}
