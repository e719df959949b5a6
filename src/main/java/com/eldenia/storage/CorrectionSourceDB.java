/*
 * Pairs a string with its database id, both set once by the constructor.
 */
package com.eldenia.storage;

public class CorrectionSourceDB {
    public String str;
    public long dbid;
    public CorrectionSourceDB(String Astr, long Adbid) {
        str = Astr;
        dbid = Adbid;
    }
}
