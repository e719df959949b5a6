/*
 * Holds one pending request: its data file, its ID, its creation time and its reply text. Output
 * file names are built by appending a suffix to the data file's absolute path.
 */
package com.eldenia.opusprocess;

import java.io.File;
import java.util.Date;

public class OPUSProcessFile {
    public enum ProcessType {
        OPUS, DPOS
    }

    public File jpsfile;
    public String OPID;
    public Date date;
    public String message;

    /**
     * For example, "/d/run.jps" with OPUS gives "/d/run.jps.response.opus.html". Any other type,
     * including null, gets the dpos suffix, and a null file gives null.
     */
    public static File getResponseFile(File jpsfile, ProcessType opusdpos) {
        if (jpsfile == null)
            return null;
        String extension = ".response.dpos.html";
        if (opusdpos == ProcessType.OPUS)
            extension = ".response.opus.html";

        return new File(jpsfile.getAbsolutePath() + extension);
    }

    /**
     * Same scheme as getResponseFile, but without the "response" part, for example
     * "/d/run.jps.opus.html".
     */
    public static File getResultFile(File jpsfile, ProcessType opusdpos) {
        if (jpsfile == null)
            return null;
        String extension = ".dpos.html";
        if (opusdpos == ProcessType.OPUS)
            extension = ".opus.html";

        return new File(jpsfile.getAbsolutePath() + extension);
    }
}
