/*
 * Holds three IP address strings, one per network kind, each empty by default.
 */
package com.eldenia.communication;

public class CurrentIPAddresses {

    public String lanIP="";
    public String wlanIP="";
    public String gprsIP="";

}
