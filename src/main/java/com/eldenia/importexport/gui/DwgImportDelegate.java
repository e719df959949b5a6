/*
 * Callback contract for importing a drawing file with an inverse-XY flag and an object selector.
 */
package com.eldenia.importexport.gui;

public interface DwgImportDelegate {
    boolean importDwg(String strFilePathName, boolean bInverseXY, int nImportObjs);
}
