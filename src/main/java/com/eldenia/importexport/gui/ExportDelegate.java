/*
 * Callback contract for writing datasets to a file in a chosen format with DXF settings, returning
 * a boolean result.
 */
package com.eldenia.importexport.gui;

import com.eldenia.importexport.DXFSettingsData;
import com.eldenia.importexport.ExportDataset;

public interface ExportDelegate {

    public enum ExportFormat {
        UNKNOWN,
        PNEZ,
        ASCII,
        AUTOCAD_DXF,
        AUTOCAD_DWG,
        MAPINFO_MIF,
        MAPINFO_TAB,
        NETCAD,
        GOOGLE,
        TOTS_GSI,
        TOTS_SDR,
        TOTS_RAW,
        TOTS_PNEZ,
        REPORT
    }

    /**
     * The DXF export screen passes AUTOCAD_DXF as the format here.
     */
    public boolean export(ExportDataset[] data, String fileName, ExportFormat format, DXFSettingsData settings);
}
