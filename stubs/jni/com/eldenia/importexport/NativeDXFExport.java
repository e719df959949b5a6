// Stand-in for the native "importexport" library (libimportexport) behind the NativeDXFExport JNI calls.
// It replaces src/main/java/com/eldenia/importexport/NativeDXFExport.java in the build (kept under
// stubs/jni/ so that the pom exclude of that file does not match it). It collects the datasets the
// callers add and writes the plainest outputs: PNEZ comma text (output type 8: name,N,E,H,code[,comment])
// and an ASCII DXF (type 1: POINT entities with TEXT labels of the init's text fields on one layer per
// dataset, polylines/polygons as 3D POLYLINE). Every other output type is reported as not available
// (no steps, no file). Argument meanings follow the callers (ExportAndReport, CatalogPointsActivity2).
package com.eldenia.importexport;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;

public class NativeDXFExport
{
    public static final int TYPE_DXF = 1, TYPE_PNEZ = 8;

    /** One point, polyline, polygon or text of a dataset. */
    static class Item {
        String layer, name, comment, code;
        double[] xyz;
        boolean isLine, isClosed, isText;
        double textSize;
    }

    public boolean _isLibraryLoadedOK = true;
    ArrayList<Item> _items = new ArrayList<>();
    String _dataset = "0";
    boolean _isDxfInit, _inverseXY;
    int _textField1, _textField2;
    int _type;
    String _file;

    public int exportInitDXF(String sFilename, int nColorMode, int nSplitMode, int precision)
    {
        // called as (job name, inverse XY, text field 1, text field 2)
        _items.clear();
        _isDxfInit = true;
        _inverseXY = nColorMode != 0;
        _textField1 = nSplitMode;
        _textField2 = precision;
        return 1;
    }

    public int exportInit(String sFilename, String exportSurvey, String exportCADMap,
                          String exportBackdrop, String exportTrajectory, String sMapSuffix,
                          String sTrajSuffix, String exportMonuments, String exportBenchmarks,
                          boolean bBinary)
    {
        // called as (job name, version, build date, receiver and controller info, CS id, is geographic)
        _items.clear();
        _isDxfInit = false;
        return 1;
    }

    public int exportAddDataSet(String strDatasetName)
    {
        _dataset = strDatasetName;
        return 1;
    }

    public int exportAddPointToDataset(String strDatasetName, String strPointName, String strPointCode,
                                       double dX, double dY, double dH, int nColor)
    {
        // called as (name, comment, code, N, E, H, fix quality)
        Item it = item(strDatasetName, strPointName, strPointCode, new double[] { dX, dY, dH });
        _items.add(it);
        return 1;
    }

    public int exportAddPolylineToDataset(String pDatasetName, String strPolyLineName,
                                          String strPolyLineCode, int poliLineSize, double[] coordinates)
    {
        Item it = item(pDatasetName, strPolyLineName, strPolyLineCode, coordinates);
        it.isLine = true;
        _items.add(it);
        return 1;
    }

    public int exportAddPolygonToDataset(String pDatasetName, String strPolygonName,
                                         String strPolygonCode, int polygonSize, double[] coordinates)
    {
        Item it = item(pDatasetName, strPolygonName, strPolygonCode, coordinates);
        it.isLine = true;
        it.isClosed = true;
        _items.add(it);
        return 1;
    }

    public int exportAddTextToDataset(String strDatasetName, int nType,
                                      double dX, double dY, double txSize, double txRotation)
    {
        // called as (text, colour, text size, N, E, H)
        Item it = item(strDatasetName, "", "", new double[] { dY, txSize, txRotation });
        it.isText = true;
        it.textSize = dX;
        _items.add(it);
        return 1;
    }

    Item item(String name, String comment, String code, double[] xyz)
    {
        Item it = new Item();
        it.layer = _dataset;
        it.name = name != null ? name : "";
        it.comment = comment != null ? comment : "";
        it.code = code != null ? code : "";
        it.xyz = xyz != null ? xyz : new double[0];
        return it;
    }

    public int exportStartAndNumberOfSteps(int numberOfSteps, String message)
    {
        // called as (output type, output file)
        if (numberOfSteps != TYPE_DXF && numberOfSteps != TYPE_PNEZ) {
            System.err.println("importexport stand-in: export type " + numberOfSteps + " is not available");
            return 0;
        }
        _type = numberOfSteps;
        _file = message;
        return 1;
    }

    public int exportStep()
    {
        try (PrintWriter out = new PrintWriter(new FileWriter(_file))) {
            if (_type == TYPE_PNEZ) writePNEZ(out);
            else writeDXF(out);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    public int exportFinish()
    {
        _items.clear();
        _type = 0;
        return 1;
    }

    static String num(double d) { return String.format(Locale.US, "%.4f", d); }

    void writePNEZ(PrintWriter out)
    {
        for (Item it : _items) {
            if (it.isLine || it.isText || it.xyz.length < 3) continue;
            out.print(it.name + "," + num(it.xyz[0]) + "," + num(it.xyz[1]) + "," + num(it.xyz[2]) + "," + it.code);
            if (!it.comment.isEmpty()) out.print("," + it.comment);
            out.println();
        }
    }

    void writeDXF(PrintWriter out)
    {
        out.print("0\nSECTION\n2\nENTITIES\n");
        for (Item it : _items) {
            if (it.isLine) {
                out.print("0\nPOLYLINE\n8\n" + it.layer + "\n66\n1\n70\n" + (it.isClosed ? 9 : 8) + "\n");
                for (int i = 0; i + 2 < it.xyz.length; i += 3)
                    out.print("0\nVERTEX\n8\n" + it.layer + "\n" + xyz(it.xyz[i], it.xyz[i + 1], it.xyz[i + 2]) + "70\n32\n");
                out.print("0\nSEQEND\n8\n" + it.layer + "\n");
            } else if (it.isText) {
                text(out, it.layer, it.xyz[0], it.xyz[1], it.xyz[2], it.textSize, it.name);
            } else if (it.xyz.length >= 3) {
                out.print("0\nPOINT\n8\n" + it.layer + "\n" + xyz(it.xyz[0], it.xyz[1], it.xyz[2]));
                String t1 = field(it, _textField1), t2 = field(it, _textField2);
                if (!t1.isEmpty()) text(out, it.layer, it.xyz[0], it.xyz[1], it.xyz[2], 1, t1);
                if (!t2.isEmpty()) text(out, it.layer, it.xyz[0] - 1.2, it.xyz[1], it.xyz[2], 1, t2);
            }
        }
        out.print("0\nENDSEC\n0\nEOF\n");
    }

    /** DXF X/Y: N/E, or E/N when the init asked to swap them. */
    String xyz(double n, double e, double h)
    {
        double x = _inverseXY ? e : n, y = _inverseXY ? n : e;
        return "10\n" + num(x) + "\n20\n" + num(y) + "\n30\n" + num(h) + "\n";
    }

    void text(PrintWriter out, String layer, double n, double e, double h, double size, String text)
    {
        out.print("0\nTEXT\n8\n" + layer + "\n" + xyz(n, e, h) + "40\n" + num(size) + "\n1\n" + text + "\n");
    }

    /** Text field of the DXF settings: 1 name, 2 code, 3 description, 4 height. */
    static String field(Item it, int f)
    {
        switch (f) {
            case 1: return it.name;
            case 2: return it.code;
            case 3: return it.comment;
            case 4: return num(it.xyz[2]);
            default: return "";
        }
    }

    public boolean isLibraryLoadedOK() { return _isLibraryLoadedOK; }
}
