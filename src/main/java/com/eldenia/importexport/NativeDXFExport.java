/*
 * Gives Java access to DXF export routines in the native importexport library. The constructor
 * tries to load that library and records the outcome in a flag, which isLibraryLoadedOK reports.
 * Callers should check the flag before using the native methods, because a native method with no
 * loaded library behind it throws UnsatisfiedLinkError.
 */
package com.eldenia.importexport;

public class NativeDXFExport
{
    public boolean _isLibraryLoadedOK;

    public NativeDXFExport()
    {
        _isLibraryLoadedOK = false;
        // A failed load is caught, so the object is still created. In that case the flag stays
        // false and the stack trace is printed.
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

    /**
     * Every native method here returns an int status, and its meaning is defined by the native
     * code.
     */
    public native int exportInitDXF(String sFilename, int nColorMode, int nSplitMode,
                                        int precision);
    public native int exportInit(String sFilename, String exportSurvey, String exportCADMap,
                                    String exportBackdrop, String exportTrajectory, String sMapSuffix,
                                    String sTrajSuffix, String exportMonuments, String exportBenchmarks,
                                    boolean bBinary);

    /**
     * Wrapper for native library
     */
    public native int exportAddDataSet(String strDatasetName);
    public native int exportAddPointToDataset(String strDatasetName, String strPointName, String strPointCode,
                        double dX, double dY, double dH, int nColor);
    /**
     * The coordinates array is passed along with a separate size count.
     */
    public native int exportAddPolylineToDataset(String pDatasetName, String strPolyLineName,
                                               String strPolyLineCode, int poliLineSize, double[] coordinates);
    public native int exportAddPolygonToDataset(String pDatasetName, String strPolygonName,
                                          String strPolygonCode, int polygonSize, double[] coordinates);
    public native int exportAddTextToDataset(String strDatasetName, int nType,
                                               double dX, double dY, double txSize, double txRotation);
    public native int exportFinish();
    public native int exportStartAndNumberOfSteps(int numberOfSteps, String message);
    public native int exportStep();

    public boolean isLibraryLoadedOK() { return _isLibraryLoadedOK; }
}
