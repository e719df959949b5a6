/*
 * Holds NTRIP client connection settings as public strings; all are empty by default except the
 * reference frame.
 */
package com.eldenia.communication;

public class NtripParameters {
    public String ipAddress;        // default is ""
    public String networkPort;        // default is ""
    public String mountPoint;        // default is ""
    public String login;            // default is ""
    public String password;            // default is ""
    public String gga;                // default is ""
    public String refframe;            // Reference frame default is  "WGS84(ITRF2008)"

    public NtripParameters()
    {
        ipAddress = "";
        networkPort = "";
        mountPoint = "";
        login = "";
        password = "";
        gga = "";
        refframe = "WGS84(ITRF2008)";
    }

    public boolean isIP()
    {
        int len = ipAddress.length();
        char ch;
        for(int i = 0; i < len; i++)
        {
            ch = ipAddress.charAt(i);
            if(ch == '.')
                continue;
            if((ch < '0') || (ch > '9'))
                return false;
        }
        return true;
    }
}
