// Stand-in for ODA Teigha's DWG/DXF JNI binding (com.opendesign.android, libteigha_jni), which is not
// served. It declares the native entry points the app calls; no native library is shipped, so
// loadedLibrary stays NONE and any call throws UnsatisfiedLinkError, exactly as the real binding
// does when its library is not loaded. The app checks loadedLibrary / catches that error.
package com.opendesign.android;

public class TeighaDWGJni {
    public enum LIBRARY { NONE, TEIGHA }

    public static LIBRARY loadedLibrary = LIBRARY.NONE;

    public static native void init();
    public static native void finit();
    public static native boolean open(String fileName);
    public static native void close();
    public static native boolean createExportFile(String fileName);
    public static native boolean saveDatabase(String fileName);

    public static native void exportPoint(String fileName, double x, double y, double z);
    public static native void exportText(String fileName, String text, double x, double y, double z, double size, String tag);
    public static native void exportPoly(String fileName, double[] vertices, int[] rgb);
    public static native void export3dPoly(String fileName, double[] vertices, int[] rgb);
    public static native void exportSoftdeskBlock(String fileName, double textSize, double x, double y, double z,
                                                  String tag1, String text1, String tag2, String text2, String tag3, String text3);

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
