/*
 * Parses a text satellite-status sentence into SatelliteInfo records, one per accepted entry.
 * parse checks the text checksum, drops the first five characters, and reads a system tag whose
 * form also tells whether the list holds visible or not-visible satellites. It then hands the rest
 * to splitAnswerMultiLevels and maps each nested entry by position. value and subValue turn entry
 * fields into ints and give 0 for anything missing or unreadable. Subclasses only choose the id,
 * which becomes the prefix of _satsmsg.
 */
package com.eldenia.communication.receivermessages;

import java.util.ArrayList;

/**
 * Satellite info message
 */
public class ReceiverMessage_Satellite extends ReceiverMessage {

    /**
     * Filled by parse. Entries with fewer than five fields are dropped, so the length can be
     * smaller than the number of entries.
     */
    public SatelliteInfo[] _sats;
    /**
     * Holds the message id, the literal "000", then the sentence after its first five characters,
     * tag included.
     */
    public String _satsmsg;

    public ReceiverMessage_Satellite(String msgid) {

        super();
        id = msgid;
    }

    @Override
    public boolean parse(byte[] data) {

        ArrayList<SatelliteInfo> infos = new ArrayList<SatelliteInfo>();

        isOK = checkTextCheckSum(data);
        if (!isOK)
            return false;
        String str = new String(data);
        String partdata1 = str.substring(5);

        // At least ten characters keep both the 8- and the 9-character tag reads below in range.
        isOK = partdata1.length() > 9;
        if (!isOK)
            return false;

        // First try the 8-character visible-list tags such as ",GPSVST,"; the list starts right
        // after the tag.
        String s = partdata1.substring(0, 8);
        String partdata = partdata1.substring(8);

        SatelliteInfo.SatelliteSystem satelliteSystem = SatelliteInfo.SatelliteSystem.EST_UNKNOWN;

        boolean visible = true;
        if (s.equals(",GPSVST,"))
            satelliteSystem = SatelliteInfo.SatelliteSystem.EST_GPS;
        else if (s.equals(",GLSVST,"))
            satelliteSystem = SatelliteInfo.SatelliteSystem.EST_GLONASS;
        else if (s.equals(",ESSVST,"))
            satelliteSystem = SatelliteInfo.SatelliteSystem.EST_GALLILEO;
        else if (s.equals(",WSSVST,"))
            satelliteSystem = SatelliteInfo.SatelliteSystem.EST_SBAS;
        else if (s.equals(",QSSVST,"))
            satelliteSystem = SatelliteInfo.SatelliteSystem.EST_QZSS;
        else if (s.equals(",CSSVST,"))
            satelliteSystem = SatelliteInfo.SatelliteSystem.EST_BEIDOU;

        // With no 8-character match, retry with the 9-character not-visible tags such as
        // ",GPSNVST,", which move the list start on by one.
        if (satelliteSystem == SatelliteInfo.SatelliteSystem.EST_UNKNOWN) {
            s = partdata1.substring(0, 9);
            partdata = partdata1.substring(9);
            if (s.equals(",GPSNVST,"))
                satelliteSystem = SatelliteInfo.SatelliteSystem.EST_GPS;
            else if (s.equals(",GLSNVST,"))
                satelliteSystem = SatelliteInfo.SatelliteSystem.EST_GLONASS;
            else if (s.equals(",ESSNVST,"))
                satelliteSystem = SatelliteInfo.SatelliteSystem.EST_GALLILEO;
            else if (s.equals(",WSSNVST,"))
                satelliteSystem = SatelliteInfo.SatelliteSystem.EST_SBAS;
            else if (s.equals(",QSSNVST,"))
                satelliteSystem = SatelliteInfo.SatelliteSystem.EST_QZSS;
            else if (s.equals(",CSSNVST,"))
                satelliteSystem = SatelliteInfo.SatelliteSystem.EST_BEIDOU;
            // Set even when nothing matched; that case is rejected just below.
            visible = false;
        }

        isOK = satelliteSystem != SatelliteInfo.SatelliteSystem.EST_UNKNOWN
                && partdata.length() > 0;

        if (!isOK)
            return false;

        Object[] array = splitAnswerMultiLevels(partdata);
        for (Object obj : array) {
            if (obj instanceof Object[]) {
                Object[] subarray = (Object[]) obj;

                // Fields by position are svid, a channel number only when the entry has exactly
                // six fields, elevation, azimuth, a nested group of up to six signal values, then
                // status. With five fields status is at index 4; with six it is at 5.
                if (subarray.length >= 5) {
                    SatelliteInfo sat = new SatelliteInfo();
                    sat.ssid = SatelliteInfo.satsys2ssid(satelliteSystem);
                    sat.visible = visible;
                    sat.svid  = (byte)value(subarray[0]);
                    int index = 1;
                    if (subarray.length == 6) {
                        sat.glonumber = value(subarray[index++]);
                    }
                    sat.elevation = value(subarray[index++]);
                    sat.azimuth = value(subarray[index++]);
                    // A missing signal slot, or a group that is not a nested array, gives 0.
                    sat.sn1 = subValue(subarray[index], 0);
                    sat.sn2 = subValue(subarray[index], 1);
                    sat.sn3 = subValue(subarray[index], 2);
                    sat.sn4 = subValue(subarray[index], 3);
                    sat.sn5 = subValue(subarray[index], 4);
                    sat.sn6 = subValue(subarray[index], 5);
                    index++;
                    sat.status = value(subarray[index++]);
                    infos.add(sat);
                }
            }
        }
        _sats  = infos.toArray(new SatelliteInfo[0]);
        _satsmsg = id + "000" + partdata1;

        return isOK;
    }


    /**
     * Returns the integer in a String field. An empty string, a non-String, or text that
     * Integer.parseInt rejects (after printing the stack trace) all give 0.
     */
    public int value(Object obj) {
        if (obj instanceof String) {
            String txt = (String) obj;
            if (txt.length() == 0)
                return 0;
            try {
                return Integer.parseInt(txt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Reads element i of a nested field through value. A non-array field or an index past the end
     * gives 0, so a four-value group yields 0 for i = 4 and 5.
     */
    public int subValue(Object obj, int i) {

        if (obj instanceof Object[]) {
            Object[] array = (Object[]) obj;
            if (i >= array.length)
                return 0;
            return value(array[i]);
            }
        return 0;
        }
}
