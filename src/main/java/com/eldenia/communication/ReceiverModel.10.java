package com.eldenia.communication;
import com.eldenia.communication.receivermessages.ReceiverMessage_WR;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;
import java.util.Locale;

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice
         implements DeviceConnectionListener,
         ReadCoordinateSystemInfoListener,
         CommunicationInterface,
         MapCurrentPositionListener
{

  /**
   * Pairs a receiver command with the prefix that tags its answer, so each reply can be matched to
   * its command in a batch.
   */
  public class ReceiverCommand     //command, prefix
  {
    public String command, prefix;

    public ReceiverCommand(String command, String prefix)
    {
      this.command = command;
      this.prefix = prefix;
    }
    
  };

  /**
   * Result of a single command: the reply text and whether the receiver reported an error.
   */
  public class CommandAnswer
  {
    public String answer;
    public boolean isError;

    public CommandAnswer(String answer, boolean isError)
    {
      this.answer = answer;
      this.isError = isError;
    }
  }

  /**
   * Queries modem, port, power, temperature, memory and log state in one batch, choosing modem and
   * port letters by receiver model, then folds the answers into one StatusBarData.
   */
  public StatusBarData getStatusBarData()
  {
    StatusBarData statusBarData = new StatusBarData();

    ArrayList<ReceiverCommand> commands = new ArrayList<>();

    // Mode commands are queued ahead of state, byte-count and RSSI commands because the loop below
    // reads modemAMode, modemBMode and modemCMode from earlier answers to decide whether to accept
    // the later ones.
    commands.add(new ReceiverCommand("print,/par/pos/mode/cur", "ROVERMODE"));

    commands.add(new ReceiverCommand("print,/par/modem/b/mode", "MODEMBMODE"));
    if( isTriumph1() || isTriumph1M() )
      commands.add(new ReceiverCommand("print,/par/modem/c/mode", "MODEMCMODE"));
    if( isOmega() || isTriumph3() )
      commands.add(new ReceiverCommand("print,/par/modem/a/mode", "MODEMAMODE"));

    commands.add(new ReceiverCommand("print,/par/net/ppp/state", "PPPSTATE"));

    commands.add(new ReceiverCommand("print,/par/modem/b/state", "MODEMBSTATE"));
    if( isTriumph1() || isTriumph1M() )
      commands.add(new ReceiverCommand("print,/par/modem/c/state", "MODEMCSTATE"));
    if( isOmega() || isTriumph3() )
      commands.add(new ReceiverCommand("print,/par/modem/a/state", "MODEMASTATE"));

    commands.add(new ReceiverCommand("print,/par/net/tcpcl/a/mode", "PORTMODE"));

    if( isTriumph1() || isTriumph1M() )
    {
      commands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERCOUT"));
      commands.add(new ReceiverCommand("print,/par/out/dev/ser/d:on", "PORTSERDOUT"));
      commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
    } else if( isTriumph2() )
    {
      commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
    } else if( isSigma() )
    {
      commands.add(new ReceiverCommand("print,/par/out/dev/ser/b:on", "PORTSERBOUT"));
      commands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERCOUT"));
      commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
    } else if( isOmega() || isTriumph3() )
    {
      commands.add(new ReceiverCommand("print,/par/out/dev/mdm/a:on", "PORTSERMOUT"));
      commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
    } else
      commands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERCOUT"));

    if( isTriumph1() || isTriumph1M() )
    {
      commands.add(new ReceiverCommand("print,/par/modem/c/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_C"));
      commands.add(new ReceiverCommand("print,/par/modem/c/uhf/inf/link/rx/rssi", "UHF_RSSI_C"));
    } else if( isTriumph2() )
    {
      commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_B"));
      commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/rx/rssi", "UHF_RSSI_BLT"));
    } else if( isSigma() )
    {
      commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_B"));
      commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/rx/rssi", "UHF_RSSI_BLT"));
    } else if( isOmega() || isTriumph3() )
    {
      commands.add(new ReceiverCommand("print,/par/modem/a/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_A"));
      commands.add(new ReceiverCommand("print,/par/modem/a/uhf/inf/link/rx/rssi", "UHF_RSSI_A"));
      commands.add(new ReceiverCommand("print,/par/modem/a/uhf/inf/link/tx/ant/vswr", "UHF_VSWR_A"));
    }

    if( !isGisMore() )
      commands.add(new ReceiverCommand("print,/par/pwr/board", "VOLTAGE1"));
    else  //for GisMore
      commands.add(new ReceiverCommand("print,/par/pwr/bat/a", "VOLTAGE2"));

    commands.add(new ReceiverCommand("print,/par/pwr/ext", "ISEXTERNAL"));
    commands.add(new ReceiverCommand("print,/par/dev/thermo/out", "TEMP"));
    commands.add(new ReceiverCommand("print,/par/dev/blk/a/free", "FREEMEMORY"));
    commands.add(new ReceiverCommand("print,/cur/file/a", "LOGFILE"));

    ArrayList<CommandAndAnswer> applicationAnswers =
        sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "STATUSBARINFO");

    String modemBMode = "";
    String modemAMode = "";
    String modemCMode = "";

    // Errored answers are skipped, so their fields keep whatever StatusBarData starts with.
    for(CommandAndAnswer answer : applicationAnswers)
    {
      if( answer.isError )
        continue;

      if( answer._prefix.equals("ROVERMODE") )
        statusBarData.roverMode = answer._answer;

      else if( answer._prefix.equals("MODEMAMODE") )
      {
        // On models that query modem A, A's answer comes after B's and overwrites modemmode.
        modemAMode = answer._answer;
        statusBarData.modemmode = modemAMode;
      } else if( answer._prefix.equals("MODEMBMODE") )
      {
        modemBMode = answer._answer;
        statusBarData.modemmode = modemBMode;
      } else if( answer._prefix.equals("MODEMCMODE") )
      {
        // Modem B takes priority: C's mode is used only when B reported nothing or "off". If B is
        // active, modemCMode stays empty, and the MODEMCSTATE branch never matches.
        if( modemBMode.length() == 0 || modemBMode.equals("off") )
          statusBarData.modemmode = modemCMode = answer._answer;
      } else if( answer._prefix.equals("MODEMASTATE") && modemAMode.length() != 0 && !modemAMode.equals("off") )
      {
        // A modem's state is used only if that modem reported a non-empty mode other than "off".
        statusBarData.modemstate = answer._answer;
      } else if( answer._prefix.equals("MODEMBSTATE") && modemBMode.length() != 0 && !modemBMode.equals("off") )
      {
        statusBarData.modemstate = answer._answer;
      } else if( answer._prefix.equals("MODEMCSTATE") && modemCMode.length() != 0 && !modemCMode.equals("off") )
      {
        statusBarData.modemstate = answer._answer;

      } else if( answer._prefix.equals("PORTMODE") )
        statusBarData.tcpclmode = answer._answer;
      else if( answer._prefix.equals("PPPSTATE") )
        statusBarData.pppstate = answer._answer;
      else if( answer._prefix.equals("PORTBLTBOUT") )
      {
        // Bluetooth output always wins when it is non-empty. It is queued after the serial ports,
        // so it replaces a serial port chosen earlier.
        if( !isEmptyOutputMessages(answer._answer) )
        {
          statusBarData.outputMessages = answer._answer;
          statusBarData.outputPort = "dev/blt/b";
        }
      } else if( answer._prefix.equals("PORTSERBOUT") )
      {
        // Serial and modem ports only fill an empty slot, so the first non-empty one in queue
        // order is kept. This needs outputMessages to start as a non-null string.
        if( statusBarData.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer) )
        {
          statusBarData.outputMessages = answer._answer;
          statusBarData.outputPort = "dev/ser/b";
        }
      } else if( answer._prefix.equals("PORTSERCOUT") )
      {
        if( statusBarData.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer) )
        {
          statusBarData.outputMessages = answer._answer;
          statusBarData.outputPort = "dev/ser/c";
        }
      } else if( answer._prefix.equals("PORTSERDOUT") )
      {
        if( statusBarData.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer) )
        {
          statusBarData.outputMessages = answer._answer;
          statusBarData.outputPort = "dev/ser/d";
        }
      } else if( answer._prefix.equals("PORTSERMOUT") )
      {
        if( statusBarData.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer) )
        {
          statusBarData.outputMessages = answer._answer;
          statusBarData.outputPort = "dev/mdm/a";
        }
      } else if( answer._prefix.equals("CURBYTE_A") && !modemAMode.equals("off") )
      {
        statusBarData.modembytes = answer._answer;
      } else if( answer._prefix.equals("CURBYTE_B") && !modemBMode.equals("off") )
      {
        statusBarData.modembytes = answer._answer;
      } else if( answer._prefix.equals("CURBYTE_C") && !modemCMode.equals("off") )
      {
        statusBarData.modembytes = answer._answer;
      } else if( answer._prefix.equals("CURBYTE_BLT") && !modemBMode.equals("off") )
      {
        statusBarData.modembytes = answer._answer;
      } else if( answer._prefix.equals("UHF_RSSI_A") && !modemAMode.equals("off") )
      {
        statusBarData.uhfrssi = answer._answer;
      } else if( answer._prefix.equals("UHF_RSSI_C") && !modemCMode.equals("off") )
      {
        statusBarData.uhfrssi = answer._answer;
      } else if( answer._prefix.equals("UHF_RSSI_BLT") && !modemBMode.equals("off") )
      {
        statusBarData.uhfrssi = answer._answer;
      } else if( answer._prefix.equals("UHF_VSWR_A") && !modemAMode.equals("off") )
      {
        statusBarData.uhfvswr = answer._answer;
      } else if( answer._prefix.equals("VOLTAGE1") )
      {
        try
        {
          statusBarData.voltage = Double.parseDouble(answer._answer);
          // Treats 12 V as full, e.g. 9.0 V gives 75 %. There is no clamping, so 12.6 V gives 105
          // %.
          statusBarData.batteryPercentage = statusBarData.voltage * 100.0 / 12.0;
        } catch(NumberFormatException e)
        {
          // batteryPercentage is left unchanged when parsing fails.
          statusBarData.voltage = 0.0;
        }
      } else if( answer._prefix.equals("VOLTAGE2") )   //for GisMore
      {
        try
        {
          // This answer is a percentage and is scaled to volts, e.g. 80 becomes 9.6 V, which maps
          // back to 80 %.
          statusBarData.voltage = Double.parseDouble(answer._answer);
          //kludge
          statusBarData.voltage = statusBarData.voltage * 12.0 / 100.0;
          statusBarData.batteryPercentage = statusBarData.voltage * 100.0 / 12.0;
        } catch(NumberFormatException e)
        {
          statusBarData.voltage = 0.0;
        }
      } else if( answer._prefix.equals("ISEXTERNAL") )
      {
        try
        {
          // Any positive reading counts as external power. Zero, a negative value or unparsable
          // text counts as none.
          statusBarData.isExternalPower = Double.parseDouble(answer._answer) > 0.0;
        } catch(NumberFormatException e)
        {
          statusBarData.isExternalPower = false;
        }
      } else if( answer._prefix.equals("TEMP") )
      {
        try
        {
          statusBarData.temperature = Double.parseDouble(answer._answer);
        } catch(NumberFormatException e)
        {
          statusBarData.temperature = 0.0;
        }
      } else if( answer._prefix.equals("LOGFILE") )
      {
        // Removes every "/log/" occurrence, e.g. "/log/abc.jps" becomes "abc.jps".
        statusBarData.fileName = answer._answer.replace("/log/", "");
      } else if( answer._prefix.equals("FREEMEMORY") )
      {
        try
        {
          statusBarData.freeMemory = Long.parseLong(answer._answer.trim());
        } catch(NumberFormatException e)
        {
          statusBarData.voltage = 0.0;
        }
      }
    }
    return statusBarData;
  }

  /**
   * Treats an empty answer or one containing "{}" as no messages. A null argument throws.
   */
  public boolean isEmptyOutputMessages(String output)
  {
    if( output.length() == 0 )
      return true;
    return output.indexOf("{}") != -1;
  }

  /**
   * Returns -1 when the command fails or the reply is not an integer.
   */
  public int getMaximumLogFileRate()
  {
    CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/opts/_RAW/cur", "MAXLOGRATE");
    if( answer.isError )
      return -1;

    try
    {
      return Integer.parseInt(answer.answer.trim());
    } catch(NumberFormatException ignored)
    { }

    return -1;  //means error
  }

  /**
   * Does nothing if the work thread has not been created, so the listener is dropped.
   */
  public void setNewEpochListener(NewEpochListener listener)
  {
    if( _threadReceiverWork != null )
      _threadReceiverWork.setNewEpochListener(listener);
  }
  
  public ReceiverWorkThread _threadReceiverWork;

  public CurrentIPAddresses getCurrentIPAddresses()
  {
    ArrayList<ReceiverCommand> commands = new ArrayList<>();

    commands.add(new ReceiverCommand("print,/par/net/stat/if/eth0/addr", "IP_ETH0"));
    commands.add(new ReceiverCommand("print,/par/net/stat/if/wlan0/addr", "IP_WLAN0"));
    // On these models the eth1 address is reported as gprsIP.
    if( isOmega() || isTriumph3() )
      commands.add(new ReceiverCommand("print,/par/net/stat/if/eth1/addr", "IP_PPP0"));  //the IP_PPP0 key is reused for eth1
    else
     commands.add(new ReceiverCommand("print,/par/net/stat/if/ppp0/addr", "IP_PPP0"));

    ArrayList<CommandAndAnswer> applicationAnswers =
        sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "START");

    CurrentIPAddresses result = new CurrentIPAddresses();

    for(CommandAndAnswer answer : applicationAnswers)
    {
      // Missing or errored answers leave the matching address at its CurrentIPAddresses default.
      if( !answer.isError && answer._prefix.equals("IP_ETH0") )
        result.lanIP = answer._answer.trim();
      if( !answer.isError && answer._prefix.equals("IP_WLAN0") )
        result.wlanIP = answer._answer.trim();
      if( !answer.isError && answer._prefix.equals("IP_PPP0") )
        result.gprsIP = answer._answer.trim();
    }

    return result;

  }

  //////////////////////////////Base station////////////////////////////////////////////////////////

  public RCVBaseParameters getRCVBaseParameters()
  {
    // Empty or errored replies keep the RCVBaseParameters defaults. Index 0-4 of each corrections
    // array maps to port letters a-e, so both arrays need at least five slots.
    RCVBaseParameters rcvBaseParameters = new RCVBaseParameters();

    //Receiver Base TCP

    CommandAnswer answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcp/port", "RCVBPORT");
    //corrections port
    if( !answer.isError )
      if( answer.answer != null && answer.answer.length() > 0 )
        rcvBaseParameters.tcp_networkPort = answer.answer;

    //corrections password
    answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/passwd", "RCVBPASS");
    if( !answer.isError )
      if( answer.answer != null && answer.answer.length() > 0 )
        rcvBaseParameters.tcp_password = answer.answer;

    //corrections to TCP serial A-E

    //0 - A, ..., 4 - E
    rcvBaseParameters.tcp_corrections[0] = getPortOutput("dev/tcp/a");
    rcvBaseParameters.tcp_corrections[1] = getPortOutput("dev/tcp/b");
    rcvBaseParameters.tcp_corrections[2] = getPortOutput("dev/tcp/c");
    rcvBaseParameters.tcp_corrections[3] = getPortOutput("dev/tcp/d");
    rcvBaseParameters.tcp_corrections[4] = getPortOutput("dev/tcp/e");

    //receiver Base TCPO

    //corrections out port
    answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpo/port", "RCVBPORTO");
    if( !answer.isError )
      if( answer.answer != null && answer.answer.length() > 0 )
        rcvBaseParameters.tcpo_networkPort = answer.answer;

    rcvBaseParameters.tcpo_corrections[0] = getPortOutput("dev/tcpo/a");
    rcvBaseParameters.tcpo_corrections[1] = getPortOutput("dev/tcpo/b");
    rcvBaseParameters.tcpo_corrections[2] = getPortOutput("dev/tcpo/c");
    rcvBaseParameters.tcpo_corrections[3] = getPortOutput("dev/tcpo/d");
    rcvBaseParameters.tcpo_corrections[4] = getPortOutput("dev/tcpo/e");

    rcvBaseParameters._nethub = getRCVParameters();
    // NetHub counts as on only with a non-empty password and a login of at least two characters.
    rcvBaseParameters._nethub_on = rcvBaseParameters._nethub.password != null
        && rcvBaseParameters._nethub.password.length() > 0
        && rcvBaseParameters._nethub.login != null
        && rcvBaseParameters._nethub.login.length() > 1;

    rcvBaseParameters._ntripserver = getNtripServerParameters();
    // The NTRIP server counts as on only with a non-empty password, and a user and mount point of
    // at least two characters each.
    rcvBaseParameters._ntripserver_on = rcvBaseParameters._ntripserver._password != null
        && rcvBaseParameters._ntripserver._password.length() > 0
        && rcvBaseParameters._ntripserver._user != null
        && rcvBaseParameters._ntripserver._user.length() > 1
        && rcvBaseParameters._ntripserver._mount_point != null
        && rcvBaseParameters._ntripserver._mount_point.length() > 1;

    return rcvBaseParameters;
  }

  /**
   * Returns false for null input or if any queued command answers with an error. Only the password
   * is sent in quotes.
   */
  public boolean setRCVBaseParameters(RCVBaseParameters rcvb)
  {
    boolean result = true;

    if( rcvb == null )
      return false;

    ArrayList<ReceiverCommand> commands = new ArrayList<>();

    //tcp
    if( rcvb.tcp_corrections != null && rcvb.tcp_on )
    {
      //corrections port
      commands.add(new ReceiverCommand("set,/par/net/tcp/port," + rcvb.tcp_networkPort, "TCPPORT"));
      //corrections password
      commands.add(new ReceiverCommand("set,/par/net/passwd,\"" + rcvb.tcp_password + "\"", "TCPPASS"));

      //remove and reapply serial corrections
      char tcpLett = 'a';
      // One letter per array slot starting at 'a': five entries map to a-e, and a sixth would
      // address 'f'.
      for(String correction : rcvb.tcp_corrections)
      {
        // Each port is cleared before it is enabled, so a null or empty entry leaves that port
        // with no output.
        commands.add(new ReceiverCommand("dm,/dev/tcp/" + tcpLett, "DM_TCP" + tcpLett));
        if( correction != null && correction.length() > 0 )
          commands.add(new ReceiverCommand("em,/dev/tcp/" + tcpLett + "," + correction, "EM_TCP" + tcpLett));
        tcpLett++;
      }
    }

    //tcpo
    if( rcvb.tcpo_corrections != null && rcvb.tcpo_on )
    {
      //corrections out port
      commands.add(new ReceiverCommand("set,/par/net/tcpo/port," + rcvb.tcpo_networkPort, "TCPOPORT"));

      //remove and reapply TCPO corrections
      char tcpoLett = 'a';
      for(String correction : rcvb.tcpo_corrections)
      {
        commands.add(new ReceiverCommand("dm,/dev/tcpo/" + tcpoLett, "DM_TCPO" + tcpoLett));
        if( correction != null && correction.length() > 0 )
          commands.add(new ReceiverCommand("em,/dev/tcpo/" + tcpoLett + "," + correction, "EM_TCPO" + tcpoLett));
        tcpoLett++;
      }
    }

    ArrayList<CommandAndAnswer> applicationAnswers =
        sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "EM_TCP_TCPO");
    for(CommandAndAnswer answer : applicationAnswers)
    {
      if( answer.isError )
        result = false;
    }

    return result;
  }

  public boolean emWrappedCorrections(String correction)
  {
    CommandAnswer answer = sendCommandAndReceiveAnswer("print,/cur/term", "GETCURTERM");
    if( answer.isError )
      return false;

    // curTerm is never positive, e.g. port 3 gives -4, and port -5 gives 4, which is flipped to
    // -4.
    int curTerm = -1 - stringToAIMPort(answer.answer.trim());
    if( curTerm > 0 )
      curTerm = -curTerm;

    String tenSource = String.format(":{10,0,%d}", curTerm);
    String oneSource = String.format(":{1,0,%d}", curTerm);

    // ":10" must be replaced before ":1". In the reverse order, ":10" would turn into the ":1"
    // source followed by "0".
    String command = "em,," + RTKBaseParameters.getCorrectionString(RTKBaseParameters.getCorrectionPosition(correction))
        .replace(":10", tenSource)
        .replace(":1", oneSource);
    answer = sendCommandAndReceiveAnswer(command, "EM_WRAPPED");

    return !answer.isError;
  }

  public boolean dmWrappedCorrections()
  {
    CommandAnswer answer;

    answer = sendCommandAndReceiveAnswer("dm,,rtcm3", "DM_RTCM3");
    CommandAnswer answer2 = sendCommandAndReceiveAnswer("dm,,cmr", "DM_CMR");
    CommandAnswer answer3 = sendCommandAndReceiveAnswer("dm,,rtcm", "DM_RTCM");

    // All three disables are always sent. The result is true if at least one succeeded.
    return !answer.isError || !answer2.isError || !answer3.isError;
  }

  /**
   * Returns false when no work thread exists.
   */
  public boolean getAllCorrections(ArrayList<ReceiverMessage_WR> answers)
  {
    if( _threadReceiverWork != null )
      return _threadReceiverWork.getAllCorrections(answers);
    return false;
  }

  /**
   * Returns 0.0 when the command fails or the reply is not a number.
   */
  public double getRTKRate()
  {
    String command = "print,/par/pos/pd/period";

    CommandAnswer answer = sendCommandAndReceiveAnswer(command, "GETRTKRATE");
    double rate = 0.0;
    if( !answer.isError )
    {
      try
      {
        rate = Double.parseDouble(answer.answer);
      } catch(NumberFormatException ignored)
      {
      }
    }

    return rate;
  }

  public boolean setRTKRate(double rate)
  {
    boolean result;

    Locale enLocale = Locale.US;

    // Locale.US keeps a decimal point, e.g. 0.5 is sent as "0.50" and not "0,50".
    String command = String.format(enLocale, "set,/par/pos/pd/period,%.2f", rate);
    CommandAnswer answer = sendCommandAndReceiveAnswer(command, "RTKRATE");
    result = !answer.isError;

    // Synchro is turned off only for rates below 1.0 on hardware that supports upsampling. Its
    // answer is ignored, so the result reflects the period command alone.
    command = String.format(enLocale, "set,/par/pos/pd/synchro,%s",
        rate < 1.0 && isUpsamplingHardwareOK() ? "off" : "on");
    sendCommandAndReceiveAnswer(command, "RTKSYNCRO");

    return result;
  }

  /**
   * The result is cached after the first call, including a false result from a failed query.
   * Resetting _isUpsamplingAsked forces the receiver to be asked again.
   */
  public boolean isUpsamplingHardwareOK()
  {
    if( _isUpsamplingAsked )
      return _isUpsamplingCompatible;

    _isUpsamplingAsked = true;

    _isUpsamplingCompatible = false;

    CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/pd/ver", "IS_V6");
    if( !answer.isError )
    {
      int hv = 0;
      try
      {
        hv = Integer.parseInt(answer.answer);
      } catch(NumberFormatException ignored)
      { }
      // A version reply that cannot be parsed leaves hv at 0 and counts as compatible. Only
      // version 3 or higher is checked against the board list.
      if( hv >= 3 )
      {
        //these boards do not support upsampling

        String board = getReceiverBoard();
        if(
            board != null
                && (
                board.equals("TRIUMPH_1M_1")
                    || board.equals("TRIUMPH_1M_2")
                    || board.equals("TRIUMPH2_1")
                    || board.equals("TRIUMPH2_2")
                    || board.equals("TRIUMPH2_3")
            )
        )
          _isUpsamplingCompatible = false;
        else
          _isUpsamplingCompatible = true;

      } else
        _isUpsamplingCompatible = true;
    }
    return _isUpsamplingCompatible;
  }

  public boolean _isUpsamplingAsked;
  public boolean _isUpsamplingCompatible;

  /**
   * Without isInternal the letter is 'd'. Internal modems use 'a' on Triumph3 and 'c' otherwise.
   */
  public char modemChar(boolean isInternal)
  {
    int letter = (int) 'd';
    if( isInternal )
      if( isTriumph3() )
        letter = (int) 'a';
      else
        letter = (int) 'c';
    // Triumph2 always maps to 'b', whatever isInternal is.
    if( isTriumph2() )
      letter = (int) 'b';
    return (char) letter;
  }

  /**
   * A non-internal modem always gets the Bluetooth setup. Internal modems are chosen by model.
   */
  public DaisyModeStartData modemDaisyChainData(boolean isInternal)
  {
    DaisyModeStartData data;
    if( isInternal )
      if( isSigma() )
        data = DaisyModeStartData.initForInternalModemSigma();
      else if( isOmega() || isTriumph3() )
        data = DaisyModeStartData.initForInternalModemOmega();
      else
        data = DaisyModeStartData.initForInternalModemTriumph();
    else
      data = DaisyModeStartData.initForBluetoothModem();
    return data;
  }

}
