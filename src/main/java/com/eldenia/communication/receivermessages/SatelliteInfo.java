/*
 * Holds one satellite's tracking state: system and satellite ids, antenna, visibility, elevation,
 * azimuth, a status code and six sn values. It also converts between integer system ids and the
 * SatelliteSystem enum. satsys() derives the enum from ssid through ssid2satsys. clone builds a
 * new object field by field.
 */
package com.eldenia.communication.receivermessages;

public class SatelliteInfo implements Cloneable {

    public enum SatelliteSystem{
        EST_UNKNOWN,
        EST_GPS,
        EST_GLONASS,
        EST_SBAS,
        EST_GALLILEO,
        EST_QZSS,
        EST_BEIDOU,
        EST_IRNSS
    }


    /**
     * Integer system id. satsys() interprets it through ssid2satsys.
     */
    public int ssid;
    public int svid;
    public int glonumber;
    public char antenna;

    public boolean visible;
    public int elevation;
    public int azimuth;
    public int status;
    public int sn1;
    public int sn2;
    public int sn3;
    public int sn4;
    public int sn5;
    public int sn6;

    public  SatelliteSystem satsys(){
        return ssid2satsys(ssid);
    }


    /**
     * Returns true only when status lies in 0–3, 42–46, 51–58 or 71–79. For example, 3 and 45
     * pass, while 4, 40 and 50 fail.
     */
    public boolean isSatStatusOK()
    {
        //sat is ok and private code is off
        if((status>=0&&status<=3)||(status>=42&&status<=46)||(status>=51&&status<=58)||(status>=71&&status<=79))
            return true;

        return false;
    }

    /**
     * Builds the copy with new and plain field assignments, so it never actually throws the
     * declared exception.
     */
    @Override
    public SatelliteInfo clone() throws CloneNotSupportedException {
        SatelliteInfo ret = new SatelliteInfo();
        ret.ssid = this.ssid ;
        ret.svid = this.svid ;
        ret.antenna = this.antenna;
        ret.visible = this.visible;
        ret.glonumber = this.glonumber;
        ret.elevation = this.elevation;
        ret.azimuth = this.azimuth;
        ret.status = this.status;
        ret.sn1 = this.sn1;
        ret.sn2 = this.sn2;
        ret.sn3 = this.sn3;
        ret.sn4 = this.sn4;
        ret.sn5 = this.sn5;
        ret.sn6 = this.sn6;
        return ret;
    }


    /**
     * Ids 1–7 map to the seven named systems. -1, 0 and every other value fall through to
     * EST_UNKNOWN.
     */
    public static SatelliteSystem ssid2satsys(int ssid)
    {
        switch (ssid)
        {
            case -1: return SatelliteSystem.EST_UNKNOWN;
            case 1: return SatelliteSystem.EST_GPS;
            case 2: return SatelliteSystem.EST_GLONASS;
            case 3: return SatelliteSystem.EST_SBAS;
            case 4: return SatelliteSystem.EST_GALLILEO;
            case 5: return SatelliteSystem.EST_QZSS;
            case 6: return SatelliteSystem.EST_BEIDOU;
            case 7: return SatelliteSystem.EST_IRNSS;
        }
        return SatelliteSystem.EST_UNKNOWN;
    }

    /**
     * This is the inverse for the seven named systems, but EST_UNKNOWN returns 0 rather than -1. A
     * round trip still stays consistent: ssid2satsys(0) also yields EST_UNKNOWN. Passing null
     * throws NullPointerException from the enum switch.
     */
    public static byte satsys2ssid(SatelliteSystem s)
    {
        switch (s)
        {

            case EST_GPS: return 1;
            case EST_GLONASS: return 2;
            case EST_SBAS: return 3;
            case EST_GALLILEO: return 4;
            case EST_QZSS: return 5;
            case EST_BEIDOU: return 6;
            case EST_IRNSS: return 7;
        }
        return 0; //unknown
    }
}
