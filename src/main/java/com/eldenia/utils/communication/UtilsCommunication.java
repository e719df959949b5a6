/*
 * Static holders, shared process-wide, for the communication provider and the rangefinder.
 * setRangefinderDataListener forwards a listener to the current rangefinder and does nothing if
 * none is registered, so setRangefinder must be called first.
 */
package com.eldenia.utils.communication;

public class UtilsCommunication {
    public static CommunicationInterface g_instance = null;
    public static UtilsRangefinder g_rangefinder = null;

    public static void setCommunication(CommunicationInterface instance){
        g_instance = instance;
    }

    public static CommunicationInterface getCommunication(){
        return g_instance;
    }

    public static void setRangefinder(UtilsRangefinder rangefinder){
        g_rangefinder = rangefinder;
    }

    public static void setRangefinderDataListener(RangefinderListener rangefinder) {
        if (g_rangefinder != null) {
            g_rangefinder.setRangefinderDataListener(rangefinder);
        }
    }
}
