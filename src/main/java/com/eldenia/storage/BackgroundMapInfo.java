/*
 * Holds map background settings as public fields with inline defaults; the constructor sets
 * nothing further, so a new instance carries exactly those defaults.
 */
package com.eldenia.storage;

public class BackgroundMapInfo {
    public int provider = 0;
    public String filename_tile = "";
    public String filename_dwg = "";
    public int background_dwg = 0;
    public String googleMapBackgroundType = "MAP";
    public boolean disableClustering = false;
    public int osmMapBackgroundType = 0;
    public String mapBoxMapBackground = "MAP";
    public int nobackgroundType = 2;
    public boolean textNames = true;
    public boolean textCodes = false;
    public boolean textHeights = false;

    public BackgroundMapInfo(){
    }
}
