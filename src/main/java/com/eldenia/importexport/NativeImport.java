/*
 * Loads the same native importexport library as the exporter and exposes one native import call,
 * which takes a file name and a format number. isLibraryLoadedOK reports whether the load
 * succeeded.
 */
package com.eldenia.importexport;

public class NativeImport
{
    public boolean _isLibraryLoadedOK;

    public NativeImport()
    {
        _isLibraryLoadedOK = false;
        try
        {
            System.loadLibrary("importexport");
            _isLibraryLoadedOK = true;
        }
        catch (UnsatisfiedLinkError ulerr)
        {
            ulerr.printStackTrace();
            _isLibraryLoadedOK = false;
        }
    }

    public native int makeImport(String sFilename, int nFormat);
    public boolean isLibraryLoadedOK() { return _isLibraryLoadedOK; }
}
