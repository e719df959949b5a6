// Stand-in for the native "importexport" library (libimportexport) behind the NativeDXFExport JNI calls:
// a Robolectric shadow of NativeDXFExport (registered in robolectric.properties). It collects the datasets the
// callers add and writes the plain text point formats, each in its simplest form (name, coordinates,
// height, code): PNEZ comma text (output types 8 and 0: name,N,E,H,code[,comment]), MapInfo MIF/MID
// (2: Point E N, with name, code and height in the .mid; a .tab file is binary and refused), NetCAD NCN
// (3: name E N H code), KML (4: placemarks of WGS84 points), Leica GSI-16 (5: words 11, 81, 82, 83, 71),
// Sokkia SDR33 (6: 08KI records of 16-character fields), Carlson RW5 (7: SP records), and an ASCII DXF
// (1: POINT entities with TEXT labels of the init's text fields on one layer per dataset,
// polylines/polygons as 3D POLYLINE). Every other output type is reported as not available (no steps, no
// file). Argument meanings follow the callers (ExportAndReport, CatalogPointsActivity2). NativeImport
// reads the same forms back.
package com.eldenia.importexport;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeDXFExport.class, isInAndroidSdk = false)
public class ShadowNativeDXFExport
{
    public static final int TYPE_TS_PNEZ = 0, TYPE_DXF = 1, TYPE_MIF = 2, TYPE_NCN = 3, TYPE_KML = 4,
            TYPE_GSI = 5, TYPE_SDR = 6, TYPE_RW5 = 7, TYPE_PNEZ = 8;

    /** One point, polyline, polygon or text of a dataset. */
    static class Item {
        String layer, name, comment, code;
        double[] xyz;
        boolean isLine, isClosed, isText;
        double textSize;
    }

    ArrayList<Item> _items = new ArrayList<>();
    String _dataset = "0";
    boolean _isDxfInit, _inverseXY;
    int _textField1, _textField2;
    int _type;
    String _file, _jobName = "", _projection = "";

    @Implementation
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

    @Implementation
    public int exportInit(String sFilename, String exportSurvey, String exportCADMap,
                          String exportBackdrop, String exportTrajectory, String sMapSuffix,
                          String sTrajSuffix, String exportMonuments, String exportBenchmarks,
                          boolean bBinary)
    {
        // called as (job name, version, build date, receiver and controller info, CS id or MapInfo
        // projection, is geographic)
        _items.clear();
        _isDxfInit = false;
        _jobName = sFilename != null ? sFilename : "";
        _projection = exportBenchmarks != null ? exportBenchmarks : "";
        return 1;
    }

    @Implementation
    public int exportAddDataSet(String strDatasetName)
    {
        _dataset = strDatasetName;
        return 1;
    }

    @Implementation
    public int exportAddPointToDataset(String strDatasetName, String strPointName, String strPointCode,
                                       double dX, double dY, double dH, int nColor)
    {
        // called as (name, comment, code, N, E, H, fix quality)
        Item it = item(strDatasetName, strPointName, strPointCode, new double[] { dX, dY, dH });
        _items.add(it);
        return 1;
    }

    @Implementation
    public int exportAddPolylineToDataset(String pDatasetName, String strPolyLineName,
                                          String strPolyLineCode, int poliLineSize, double[] coordinates)
    {
        Item it = item(pDatasetName, strPolyLineName, strPolyLineCode, coordinates);
        it.isLine = true;
        _items.add(it);
        return 1;
    }

    @Implementation
    public int exportAddPolygonToDataset(String pDatasetName, String strPolygonName,
                                         String strPolygonCode, int polygonSize, double[] coordinates)
    {
        Item it = item(pDatasetName, strPolygonName, strPolygonCode, coordinates);
        it.isLine = true;
        it.isClosed = true;
        _items.add(it);
        return 1;
    }

    @Implementation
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

    @Implementation
    public int exportStartAndNumberOfSteps(int numberOfSteps, String message)
    {
        // called as (output type, output file)
        if (numberOfSteps < TYPE_TS_PNEZ || numberOfSteps > TYPE_PNEZ
                || numberOfSteps == TYPE_MIF && message.toLowerCase().endsWith(".tab")) {
            System.err.println("importexport stand-in: export type " + numberOfSteps + " is not available for " + message);
            return 0;
        }
        _type = numberOfSteps;
        _file = message;
        return 1;
    }

    @Implementation
    public int exportStep()
    {
        try (PrintWriter out = new PrintWriter(new FileWriter(_file))) {
            switch (_type) {
                case TYPE_DXF: writeDXF(out); break;
                case TYPE_MIF: writeMIF(out); break;
                case TYPE_NCN: writeNCN(out); break;
                case TYPE_KML: writeKML(out); break;
                case TYPE_GSI: writeGSI(out); break;
                case TYPE_SDR: writeSDR(out); break;
                case TYPE_RW5: writeRW5(out); break;
                default: writePNEZ(out); break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    @Implementation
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

    /** The points of the datasets (no lines, no texts). */
    ArrayList<Item> points()
    {
        ArrayList<Item> points = new ArrayList<>();
        for (Item it : _items)
            if (!it.isLine && !it.isText && it.xyz.length >= 3) points.add(it);
        return points;
    }

    /** MapInfo interchange: the .mif holds the points (x = E, y = N), the .mid beside it their name, code and height. */
    void writeMIF(PrintWriter out) throws IOException
    {
        String projection = _projection.isEmpty() || _projection.contains("<") ? "1, 104" : _projection;
        out.print("Version 300\nCharset \"WindowsLatin1\"\nDelimiter \",\"\nCoordSys Earth Projection " + projection
                + "\nColumns 3\n  Name Char(32)\n  Code Char(32)\n  Height Float\nData\n\n");
        String mid = _file.substring(0, _file.length() - 4) + (_file.endsWith(".MIF") ? ".MID" : ".mid");
        try (PrintWriter data = new PrintWriter(new FileWriter(mid))) {
            for (Item it : points()) {
                out.print("Point " + num(it.xyz[1]) + " " + num(it.xyz[0]) + "\n");
                data.print(quoted(it.name) + "," + quoted(it.code) + "," + num(it.xyz[2]) + "\n");
            }
        }
    }

    static String quoted(String s) { return "\"" + s.replace("\"", "\"\"") + "\""; }

    void writeNCN(PrintWriter out)
    {
        for (Item it : points())
            out.print(it.name + " " + num(it.xyz[1]) + " " + num(it.xyz[0]) + " " + num(it.xyz[2])
                    + (it.code.isEmpty() ? "" : " " + it.code) + "\r\n");
    }

    void writeKML(PrintWriter out)
    {
        out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<name>"
                + xml(_jobName) + "</name>\n");
        for (Item it : points())
            out.print("<Placemark><name>" + xml(it.name) + "</name><description>" + xml(it.code)
                    + "</description><Point><coordinates>" + String.format(Locale.US, "%.9f,%.9f,%.4f", it.xyz[1], it.xyz[0], it.xyz[2])
                    + "</coordinates></Point></Placemark>\n");
        out.print("</Document>\n</kml>\n");
    }

    static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** Leica GSI-16: one block per point; coordinates in millimetres (unit digit 0). */
    void writeGSI(PrintWriter out)
    {
        int line = 0;
        for (Item it : points()) {
            out.print(String.format(Locale.US, "*11%04d+%s 81..00%s 82..00%s 83..00%s ", ++line % 10000,
                    gsiText(it.name), gsiMm(it.xyz[1]), gsiMm(it.xyz[0]), gsiMm(it.xyz[2])));
            if (!it.code.isEmpty()) out.print("71....+" + gsiText(it.code) + " ");
            out.print("\r\n");
        }
    }

    static String gsiText(String s)
    {
        if (s.length() > 16) s = s.substring(s.length() - 16);
        return "0000000000000000".substring(s.length()) + s;
    }

    static String gsiMm(double metres)
    {
        long mm = Math.round(metres * 1000);
        return (mm < 0 ? "-" : "+") + String.format(Locale.US, "%016d", Math.abs(mm));
    }

    /** Sokkia SDR33 with 16-character fields: a header and one keyed-in coordinate record (08KI) per point. */
    void writeSDR(PrintWriter out)
    {
        out.print("00NMSDR33 V04-04.02    01-Jan-00 00:00 113111\r\n");
        for (Item it : points())
            out.print(String.format(Locale.US, "08KI%-16.16s%16.4f%16.4f%16.4f%-16.16s\r\n",
                    it.name, it.xyz[0], it.xyz[1], it.xyz[2], it.code));
    }

    /** Carlson RW5: job and mode records (metres), one stored point (SP) per point. */
    void writeRW5(PrintWriter out)
    {
        out.print("JB,NM" + _jobName + "\r\nMO,AD0,UN2,SF1.00000000,EC0,EO0.0,AU0\r\n");
        for (Item it : points())
            out.print("SP,PN" + it.name + ",N " + num(it.xyz[0]) + ",E " + num(it.xyz[1]) + ",EL" + num(it.xyz[2])
                    + ",--" + it.code + "\r\n");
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
}
