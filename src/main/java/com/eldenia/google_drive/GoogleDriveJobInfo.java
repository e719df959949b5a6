package com.eldenia.google_drive;

import com.eldenia.utils.map.Boundary;

import java.io.Serializable;

/**
 * Summary of one remote job folder, built by getJobInfo. Fields keep these defaults when the
 * matching remote file is absent.
 */
public class GoogleDriveJobInfo implements Serializable  {
    private static final long serialVersionUID = 4L;

    public long filesize = 0;
    public String filetime = "";
    public String name;
    public boolean selected = true;
    public String comment;

    public Boundary boundary = new Boundary();
    public int numberOfSurveyPoints = 0;
    public int numberOfDesignPoints = 0;
    public int numberOfTSPoints = 0;

    public String cs;
}
