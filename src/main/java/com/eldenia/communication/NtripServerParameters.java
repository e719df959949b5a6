/*
 * Holds NTRIP server settings as public strings with preset defaults, including a corrections
 * specification string.
 */
package com.eldenia.communication;

public class NtripServerParameters {
    public String _name = "";
    public String _address = "0.0.0.0";
    public String _port = "2101";
    public String _mount_point = "";
    public String _user = "";
    public String _password = "";
    public String _host = "";
    public String _protocol_version = "1";
    public String _corrections = "rtcm3/{1006:{10,,-1},1008:{10,,-1},1033:{10,,-1},1074:{1,,-1},1084:{1,,-1},1094:{1,,-1},1104:{1,,-1},1114:{1,,-1},1124:{1,,-1}}";

    public boolean isIP()
    {
        int len = _address.length();
        char ch;
        for(int i = 0; i < len; i++)
        {
            ch = _address.charAt(i);
            if(ch == '.')
                continue;
            if((ch < '0') || (ch > '9'))
                return false;
        }
        return true;
    }
}
