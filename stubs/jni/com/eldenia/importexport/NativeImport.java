// Stand-in for the native "importexport" library (libimportexport) behind NativeImport.makeImport.
// It replaces src/main/java/com/eldenia/importexport/NativeImport.java in the build (kept under stubs/jni/
// so that the pom exclude of that file does not match it). Like the library it converts the chosen file
// into <file>.pnts (lines name,x,y,z[,code[,description]]) that JavadImport reads, and answers 4 on
// success. It converts only the plainest format, the PNEZ comma text file (format 0); every other
// format is reported as not available.
package com.eldenia.importexport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class NativeImport
{
    public static final int IMPORT_OK = 4;
    public static final int FORMAT_NOT_AVAILABLE = -1;
    public static final int FILE_ERROR = -2;

    public boolean _isLibraryLoadedOK = true;

    public int makeImport(String sFilename, int nFormat)
    {
        if (nFormat != 0) {
            System.err.println("importexport stand-in: import format " + nFormat + " is not available");
            return FORMAT_NOT_AVAILABLE;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(sFilename));
             PrintWriter out = new PrintWriter(new FileWriter(new File(sFilename + ".pnts")))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.trim().split("\\s*,\\s*");
                // P,N,E,Z[,D...]: lines whose coordinates are not numbers (headers) are skipped.
                if (f.length < 4 || f[0].isEmpty() || !isNumber(f[1]) || !isNumber(f[2]) || !isNumber(f[3]))
                    continue;
                out.println(String.join(",", f));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return FILE_ERROR;
        }
        return IMPORT_OK;
    }

    public static boolean isNumber(String s)
    {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isLibraryLoadedOK() { return _isLibraryLoadedOK; }
}
