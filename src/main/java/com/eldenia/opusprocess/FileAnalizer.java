/*
 * Routes a file to an antenna parser by name: ".jps" names go to the JPS reader, and names whose
 * first "O" is their last character go to the RINEX reader. Null or empty files and all other
 * names give null.
 */
package com.eldenia.opusprocess;

import java.io.File;

public class FileAnalizer {
    public RawFileInfo extractAntennaFromFile(File file, OpusProcessListener listener) {
        if(file == null || file.length() == 0)
            return null;
        String fn = file.getName();
        if(fn.indexOf(".jps")>0)
            return new FileAnalizerJPS().extractAntennaFromJPSFile(file, listener);
        if(fn.indexOf("O") == fn.length() -1){
            return new FileAnalizerRinex().extractAntennaFromRinexOFile(file, listener);
        }
        return null;
    }
}
