/*
 * Pairs a dataset name with a list of points of any element type.
 */
package com.eldenia.importexport;

import java.util.List;

public class ExportDataset
{
    public String name;
    public List<?> points;

    public ExportDataset(String vName, List<?> vPoints)
    {
        name = vName;
        points = vPoints;
    }
}
