// Stand-in for the native "importexport" library (libimportexport) behind NativeImport.makeImport: a
// Robolectric shadow of NativeImport (registered in robolectric.properties). Like the library it converts
// the chosen file into <file>.pnts (lines name,x,y,z[,code]) that JavadImport reads, and answers 4 on success. It reads
// the plain text point formats of the import menu in their simplest form, the ones NativeDXFExport
// writes: PNEZ comma text (format 0), NetCAD NCN (3: name E N H [code]), MapInfo MIF/MID (4: Point E N,
// name, code and height from the .mid columns), KML (6: placemarks, WGS84), LandXML (7: CgPoint "N E Z"),
// Leica GSI-8/16 (10: words 11, 81, 82, 83, 71), Sokkia SDR33 (11: 08 coordinate records, 4/10 or 16
// character fields) and Carlson RW5 (12: SP records). Binary files (ESRI SHP, MapInfo TAB) and the other
// formats (Credo, RossReestr) are reported as not available, as is a file it can't read (no point read).
package com.eldenia.importexport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeImport.class, isInAndroidSdk = false)
public class ShadowNativeImport
{
    public static final int IMPORT_OK = 4;
    public static final int FORMAT_NOT_AVAILABLE = -1;
    public static final int FILE_ERROR = -2;

    @Implementation
    public int makeImport(String sFilename, int nFormat)
    {
        ArrayList<String> points = new ArrayList<>();
        try {
            switch (nFormat) {
                case 0: readPNEZ(sFilename, points); break;
                case 3: readNCN(sFilename, points); break;
                case 4: readMIF(sFilename, points); break;
                case 6: readKML(sFilename, points); break;
                case 7: readLandXML(sFilename, points); break;
                case 10: readGSI(sFilename, points); break;
                case 11: readSDR(sFilename, points); break;
                case 12: readRW5(sFilename, points); break;
                default:
                    System.err.println("importexport stand-in: import format " + nFormat + " is not available");
                    return FORMAT_NOT_AVAILABLE;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return FILE_ERROR;
        } catch (Exception e) {
            // not a file of this format (binary MapInfo TAB, XML that does not parse ...)
            System.err.println("importexport stand-in: " + sFilename + " is not readable as format " + nFormat + ": " + e);
            return FORMAT_NOT_AVAILABLE;
        }
        // A file that parsed but yielded no point answers FORMAT_NOT_AVAILABLE, and no .pnts file
        // is written.
        if (points.isEmpty()) {
            System.err.println("importexport stand-in: " + sFilename + " holds no point readable as format " + nFormat);
            return FORMAT_NOT_AVAILABLE;
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(sFilename + ".pnts")))) {
            for (String p : points) out.println(p);
        } catch (IOException e) {
            e.printStackTrace();
            return FILE_ERROR;
        }
        return IMPORT_OK;
    }

    /** A .pnts line: name,N,E,H[,code]. */
    static String point(String name, double n, double e, double h, String code)
    {
        String line = name.trim() + "," + n + "," + e + "," + h;
        return code == null || code.trim().isEmpty() ? line : line + "," + code.trim();
    }

    static List<String> lines(String file) throws IOException
    {
        return Files.readAllLines(new File(file).toPath(), StandardCharsets.ISO_8859_1);
    }

    static void readPNEZ(String file, List<String> points) throws IOException
    {
        for (String line : lines(file)) {
            String[] f = line.trim().split("\\s*,\\s*");
            // P,N,E,Z[,D...]: lines whose coordinates are not numbers (headers) are skipped.
            if (f.length < 4 || f[0].isEmpty() || !isNumber(f[1]) || !isNumber(f[2]) || !isNumber(f[3]))
                continue;
            points.add(String.join(",", f));
        }
    }

    static void readNCN(String file, List<String> points) throws IOException
    {
        for (String line : lines(file)) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 4 || !isNumber(f[1]) || !isNumber(f[2]) || !isNumber(f[3])) continue;
            // NCN columns are name E N H, so fields 2 and 1 are swapped into N, E order.
            points.add(point(f[0], Double.parseDouble(f[2]), Double.parseDouble(f[1]), Double.parseDouble(f[3]),
                    f.length > 4 ? f[4] : ""));
        }
    }

    static void readMIF(String file, List<String> points) throws IOException
    {
        List<String> mif = lines(file);
        File midFile = new File(file.substring(0, file.length() - 4) + (file.endsWith(".MIF") ? ".MID" : ".mid"));
        List<String> mid = midFile.exists() ? lines(midFile.getPath()) : new ArrayList<>();
        ArrayList<String> columns = new ArrayList<>();
        int i = 0, object = -1;
        String delimiter = "\t";
        for (; i < mif.size() && !mif.get(i).trim().equalsIgnoreCase("data"); i++) {
            String[] f = mif.get(i).trim().split("\\s+");
            if (f[0].equalsIgnoreCase("delimiter") && f.length > 1) delimiter = f[1].replace("\"", "");
            if (f[0].equalsIgnoreCase("columns"))
                for (int c = 0; c < Integer.parseInt(f[1]); c++) columns.add(mif.get(++i).trim().split("\\s+")[0].toLowerCase());
        }
        if (i == mif.size()) throw new IllegalArgumentException("no Data section");
        for (i++; i < mif.size(); i++) {
            String[] f = mif.get(i).trim().split("\\s+");
            if (f[0].matches("(?i)point|line|pline|region|text|arc|ellipse|rect|roundrect|multipoint|collection")) object++;
            if (!f[0].equalsIgnoreCase("point") || f.length < 3) continue;
            // object counts every graphic object from 0, so the k-th object takes row k of the
            // .mid; without such a row the name falls back to P(k+1) and the height to 0.
            String[] row = object < mid.size() ? mid.get(object).split(java.util.regex.Pattern.quote(delimiter), -1) : new String[0];
            String name = column(row, columns, "name", "P" + (object + 1)), height = column(row, columns, "height", "0");
            points.add(point(name, Double.parseDouble(f[2]), Double.parseDouble(f[1]),
                    isNumber(height) ? Double.parseDouble(height) : 0, column(row, columns, "code", "")));
        }
    }

    static String column(String[] row, List<String> columns, String name, String missing)
    {
        int c = columns.indexOf(name);
        if (c < 0 || c >= row.length) return missing;
        String v = row[c].trim();
        return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1).replace("\"\"", "\"") : v;
    }

    static Document xml(String file) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
    }

    static String child(Element e, String tag)
    {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() > 0 ? l.item(0).getTextContent().trim() : "";
    }

    static void readKML(String file, List<String> points) throws Exception
    {
        NodeList marks = xml(file).getElementsByTagName("Placemark");
        for (int i = 0; i < marks.getLength(); i++) {
            Element m = (Element) marks.item(i);
            if (m.getElementsByTagName("Point").getLength() == 0) continue;
            String[] c = child((Element) m.getElementsByTagName("Point").item(0), "coordinates").split("\\s*,\\s*");
            if (c.length < 2) continue;
            points.add(point(child(m, "name"), Double.parseDouble(c[1]), Double.parseDouble(c[0]),
                    c.length > 2 ? Double.parseDouble(c[2]) : 0, child(m, "description")));
        }
    }

    static void readLandXML(String file, List<String> points) throws Exception
    {
        NodeList cg = xml(file).getElementsByTagName("CgPoint");
        for (int i = 0; i < cg.getLength(); i++) {
            Element p = (Element) cg.item(i);
            String[] c = p.getTextContent().trim().split("\\s+");
            if (c.length < 2 || !isNumber(c[0]) || !isNumber(c[1])) continue;
            points.add(point(p.getAttribute("name"), Double.parseDouble(c[0]), Double.parseDouble(c[1]),
                    c.length > 2 ? Double.parseDouble(c[2]) : 0, p.getAttribute("code")));
        }
    }

    static void readGSI(String file, List<String> points) throws IOException
    {
        for (String line : lines(file)) {
            String name = null, code = "";
            double[] enh = new double[3];
            for (String word : line.trim().split("\\s+")) {
                if (word.startsWith("*")) word = word.substring(1);
                if (word.length() < 8) continue;
                String wi = word.substring(0, 2), data = word.substring(7);
                if (wi.equals("11")) name = data.replaceFirst("^0+(?=.)", "");
                else if (wi.equals("71")) code = data.replaceFirst("^0+(?=.)", "");
                else if (wi.equals("81") || wi.equals("82") || wi.equals("83")) {
                    // Character 5 is the unit digit and character 6 the sign; for example
                    // 81..00+0000000001234567 has unit 0, which the default branch divides by 1000
                    // to give 1234.567. Word 81 fills enh[0] (E), 82 fills enh[1] (N) and 83 fills
                    // enh[2] (H).
                    double v = Long.parseLong(data) * (word.charAt(6) == '-' ? -1 : 1);
                    switch (word.charAt(5)) {
                        case '1': v = v / 1000 * 0.3048; break;
                        case '6': v /= 10000; break;
                        case '7': v = v / 10000 * 0.3048; break;
                        case '8': v /= 100000; break;
                        default: v /= 1000; break;
                    }
                    enh[wi.charAt(1) - '1'] = v;
                }
            }
            if (name != null) points.add(point(name, enh[1], enh[0], enh[2], code));
        }
    }

    static void readSDR(String file, List<String> points) throws IOException
    {
        for (String line : lines(file)) {
            if (!line.startsWith("08")) continue;
            // 16-character fields, or the short form: point 4, coordinates 10, code 16
            boolean wide = line.length() >= 4 + 16 * 4;
            int p = wide ? 16 : 4, w = wide ? 16 : 10;
            String name = field(line, 4, p), n = field(line, 4 + p, w), e = field(line, 4 + p + w, w),
                    h = field(line, 4 + p + 2 * w, w);
            if (!isNumber(n) || !isNumber(e)) continue;
            points.add(point(name, Double.parseDouble(n), Double.parseDouble(e), isNumber(h) ? Double.parseDouble(h) : 0,
                    field(line, 4 + p + 3 * w, 16)));
        }
    }

    static String field(String line, int from, int width)
    {
        return from >= line.length() ? "" : line.substring(from, Math.min(line.length(), from + width)).trim();
    }

    static void readRW5(String file, List<String> points) throws IOException
    {
        for (String line : lines(file)) {
            if (!line.startsWith("SP,")) continue;
            String name = "", n = "", e = "", h = "0", code = "";
            for (String f : line.split(",")) {
                if (f.startsWith("PN")) name = f.substring(2);
                else if (f.startsWith("N ")) n = f.substring(2).trim();
                else if (f.startsWith("E ")) e = f.substring(2).trim();
                else if (f.startsWith("EL")) h = f.substring(2).trim();
                else if (f.startsWith("--")) code = f.substring(2);
            }
            if (isNumber(n) && isNumber(e))
                points.add(point(name, Double.parseDouble(n), Double.parseDouble(e), isNumber(h) ? Double.parseDouble(h) : 0, code));
        }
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
}
