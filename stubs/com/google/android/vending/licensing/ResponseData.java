// Stand-in for the LVL class ResponseData (the licence server's signed answer); this host has no licence server, so it stays empty.
package com.google.android.vending.licensing;

public class ResponseData {
}
