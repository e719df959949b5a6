/*
 * Settings for starting daisy mode: a receiver port path, baud rate, control and wrapping flags
 * and the target device. The static factories return a new object each time; they set the same
 * baud rate and flags as the field defaults and differ only in receiverPort. None of them changes
 * device, so every factory result keeps VS.
 */
package com.eldenia.communication;

public class DaisyModeStartData
{
    /**
     * Default port used by a plain constructor call; each factory replaces it with its own path.
     */
    public String receiverPort="dev/ser/c";
    /**
     * Every factory sets this same value again, so it stays 115200 in all shown paths.
     */
    public int baudRate=115200;
    public boolean isFullControl=true; //if full control - switch off only from VS command, if false - switch off after any data sending
    public boolean isWrapped=false; 	//send data not wrapped with #AT+OUTPUT commands
    public boolean isRTSCTS=false;    //VS will use RTS/CTS
    public DaisyModeDevice device=DaisyModeDevice.VS;

    public enum DaisyModeDevice {
        RADIO, VS
    }

    /**
     * Same as a default object except for the port path.
     */
    public static DaisyModeStartData initForInternalModemTriumph()
    {
        DaisyModeStartData result=new DaisyModeStartData();
        result.receiverPort="dev/ser/d";
        result.baudRate=115200;
        result.isWrapped=false;
        result.isFullControl=true;
        result.isRTSCTS=false;
        return result;
    }

    public static DaisyModeStartData initForInternalModemSigma()
    {
        DaisyModeStartData result=new DaisyModeStartData();
        result.receiverPort="dev/ser/b";
        result.baudRate=115200;
        result.isWrapped=false;
        result.isFullControl=true;
        result.isRTSCTS=false;
        return result;
    }

    public static DaisyModeStartData initForInternalModemOmega()
    {
        DaisyModeStartData result=new DaisyModeStartData();
        // Unlike the others, this port path has the "mdm" segment rather than "ser" or "blt".
        result.receiverPort="dev/mdm/a";
        result.baudRate=115200;
        result.isWrapped=false;
        result.isRTSCTS=false;
        result.isFullControl=true;
        return result;
    }

    public static DaisyModeStartData initForBluetoothModem()
    {
        DaisyModeStartData result=new DaisyModeStartData();
        // Only the port differs from the internal modem factories.
        result.receiverPort="dev/blt/b";
        result.baudRate=115200;
        result.isWrapped=false;
        result.isFullControl=true;
        result.isRTSCTS=false;
        return result;
    }

}
