/*
 * Holds a job's name, instrument and date as plain text fields.
 */
package com.eldenia.cslocalization.dcimport;

public class DCJob {
    public String name;
    public String instrument;
    public String date;
}
