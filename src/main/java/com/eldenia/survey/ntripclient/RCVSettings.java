/*
 * Connection settings whose defaults are an empty address and credentials, port 8011, raw mode on,
 * rtcm3 rover corrections, an empty PELTETRO message set and PELTETRO mount point id -1.
 */
package com.eldenia.survey.ntripclient;

public class RCVSettings {
    public String _address;
    public int _port;
    public String _login;
    public String _password;
    public boolean _raw;
    public String _rover_corrections_type;

    //parameters for PELTETRO message set
    public String _peltetro_message_set;
    public int _peltetro_mount_point_id;

    public RCVSettings() {
        _address = "";
        _port = 8011;
        _login = "";
        _password = "";
        _raw = true;
        _rover_corrections_type = "rtcm3";
        _peltetro_message_set = "";
        _peltetro_mount_point_id = -1;
    }
}
