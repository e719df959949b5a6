// Stand-in for ODA Teigha's DWG/DXF JNI binding (com.opendesign.android, libteigha_jni), which is not
// served. No native library is shipped, so loadedLibrary stays NONE: the drawing, map and import calls
// stay native and throw UnsatisfiedLinkError, exactly as the real binding does when its library is not
// loaded (the app checks loadedLibrary / catches that error). The export calls (init, createExportFile,
// export*, saveDatabase) are Java: they collect the drawing of a .dxf file and write it as ASCII DXF
// through the importexport stand-in's DXF writer (ShadowNativeDXFExport); a .dwg (binary) file is refused.
package com.opendesign.android;

import com.eldenia.importexport.NativeDXFExport;
import com.eldenia.importexport.ShadowNativeDXFExport;

import java.util.HashMap;

public class TeighaDWGJni {
    public enum LIBRARY { NONE, TEIGHA }

    public static LIBRARY loadedLibrary = LIBRARY.NONE;

    /** Drawings being exported, by file name. */
    static final HashMap<String, NativeDXFExport> _exports = new HashMap<>();

    public static void init() {}
    public static native void finit();
    public static native boolean open(String fileName);
    public static native void close();

    public static boolean createExportFile(String fileName) {
        if (!fileName.toLowerCase().endsWith(".dxf")) return false;
        NativeDXFExport dxf = new NativeDXFExport();
        dxf.exportInitDXF(fileName, 0, 0, 0);
        _exports.put(fileName, dxf);
        return true;
    }

    public static boolean saveDatabase(String fileName) {
        NativeDXFExport dxf = _exports.remove(fileName);
        if (dxf == null) return false;
        boolean ok = dxf.exportStartAndNumberOfSteps(ShadowNativeDXFExport.TYPE_DXF, fileName) == 1 && dxf.exportStep() == 1;
        dxf.exportFinish();
        return ok;
    }

    public static void exportPoint(String fileName, double x, double y, double z) {
        NativeDXFExport dxf = _exports.get(fileName);
        if (dxf != null) dxf.exportAddPointToDataset("", "", "", x, y, z, 0);
    }

    public static void exportText(String fileName, String text, double x, double y, double z, double size, String tag) {
        NativeDXFExport dxf = _exports.get(fileName);
        if (dxf != null && text != null && !text.isEmpty()) dxf.exportAddTextToDataset(text, 0, size, x, y, z);
    }

    public static void exportPoly(String fileName, double[] vertices, int[] rgb) {
        NativeDXFExport dxf = _exports.get(fileName);
        if (dxf != null) dxf.exportAddPolylineToDataset("", "", "", 0, vertices);
    }

    public static void export3dPoly(String fileName, double[] vertices, int[] rgb) {
        exportPoly(fileName, vertices, rgb);
    }

    /** A point with up to three attribute lines, one text height apart as the app places its labels. */
    public static void exportSoftdeskBlock(String fileName, double textSize, double x, double y, double z,
                                           String tag1, String text1, String tag2, String text2, String tag3, String text3) {
        exportPoint(fileName, x, y, z);
        exportText(fileName, text1, x, y, z, textSize, tag1);
        exportText(fileName, text2, x, y - 1.2 * textSize, z, textSize, tag2);
        exportText(fileName, text3, x, y - 2.4 * textSize, z, textSize, tag3);
    }

    public static native double[] getModelSpacePoints();
    public static native long[] getModelSpaceLineHandles();
    public static native long[] getModelSpaceBlockRefs();
    public static native long[] getModelSpaceFacesHandles();
    public static native int[] getEntityColor(long handle);
    public static native double[] getEntityVertices(long handle);
    public static native String getBlockRefPointAttribute(long handle);
    public static native double[] getBlockRefPosition(long handle);
    public static native Object[] getLayers();
    public static native void setLayer(long handle, boolean off);

    public static native void setColorMode(int mode);
    public static native void setScreenScale(int px);
    public static native void setCsType(boolean geographical);
    public static native void renderFrame();
    public static native void clearGraphics();
    public static native double getScale();
    public static native double[] convertPointToWorld(float x, float y);
    public static native double[] convertPointToDevice(double x, double y, double z);
    public static native double[] layoutSnap(double x, double y, double z);
    public static native double[] selectLine(double x, double y, double z);
    public static native void addPoly(int id, double[] vertices, int[] rgb);
    public static native void updateItem(long id, String name, double[] coords, int type);
    public static native void updateComplex(int id, double[] coords, int[] rgb, double value, String text);
    public static native void removePoint(long id, int type);
    public static native void removeComplex(long id);
    public static native void setLocationMarker(boolean visible, double x, double y, double z, double angle);
    public static native void setTsLocationMarker(boolean visible, double x1, double y1, double z1, double x2, double y2, double z2, boolean line);
    public static native void setStakeoutInfo(int type, double[] params);
    public static native void moveToLocation(double x, double y, double z);
    public static native void moveToCurrentLocation();
    public static native void viewRegen();
    public static native boolean viewCanRotate();
    public static native void viewRotate(float angle);
    public static native void viewScale(float scale);
    public static native void viewTranslate(float tx, float ty);
    public static native void zoomAll();
    public static native void zoomDrawing();
    public static native void zoomToPoints();
    public static native void zoomToTarget();
    public static native void zoomToBounds(double x1, double y1, double x2, double y2);
}
