// Stand-in for the vendor's native coordinate transformation engine (libcstranslib): runs the
// chain of models of a JCS transformation XML in Java (projections through proj4j) and builds
// transformation lists from the CS database (geodata/CoordinateSystemDB.db3).
package com.eldenia.cstranslib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.proj.Projection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Turns transformation XML into a Chain: parse wraps the text in one root element and picks a
 * TRANSFORM, then chainOf maps each child element to a Step by tag name, nesting JOINT_ADAPTER
 * children; an unknown tag or any parse error gives null. A chain result with a NaN value, or an
 * infinite first or second value, becomes null. fetchTransList reads the target's base system,
 * ellipsoid and projection values and writes one TRANSFORM per seven-parameter transformation to
 * or from WGS 84, marking the first as selected; it returns an empty string when nothing matches
 * or a query fails.
 */
public class CSTransEngine {

    /** One model of the chain: forward and inverse on (x, y, z); null when it can't be done. */
    public interface Step {
        double[] fwd(double[] p);
        double[] inv(double[] p);
    }

    /** Steps applied in order; a step with forward="false" runs inverted. */
    public static class Chain implements Step {
        public final List<Step> steps = new ArrayList<>();
        public final List<Boolean> dirs = new ArrayList<>();

        public double[] fwd(double[] p) {
            for (int i = 0; i < steps.size() && p != null; i++)
                p = dirs.get(i) ? steps.get(i).fwd(p) : steps.get(i).inv(p);
            return valid(p) ? p : null;
        }

        public double[] inv(double[] p) {
            for (int i = steps.size() - 1; i >= 0 && p != null; i--)
                p = dirs.get(i) ? steps.get(i).inv(p) : steps.get(i).fwd(p);
            return valid(p) ? p : null;
        }

        static boolean valid(double[] p) {
            return p != null && !Double.isNaN(p[0]) && !Double.isNaN(p[1]) && !Double.isNaN(p[2])
                    && !Double.isInfinite(p[0]) && !Double.isInfinite(p[1]);
        }
    }

    static class Identity implements Step {
        public double[] fwd(double[] p) { return p.clone(); }
        public double[] inv(double[] p) { return p.clone(); }
    }

    /** Geocentric (X, Y, Z) to geodetic (lat, lon rad, h) on an ellipsoid. */
    static class Geodetic implements Step {
        final double a, f, pm;
        Geodetic(double a, double f, double pm) { this.a = a; this.f = f; this.pm = pm; }
        public double[] fwd(double[] p) {
            double[] g = toGeodetic(p, a, f);
            g[1] -= pm;
            return g;
        }
        public double[] inv(double[] p) { return toGeocentric(new double[] { p[0], p[1] + pm, p[2] }, a, f); }
    }

    /** Position vector 7 parameter transformation between the geodetic coordinates of two ellipsoids. */
    static class Helmert implements Step {
        final double as, fs, at, ft, dx, dy, dz, rx, ry, rz, ds;
        Helmert(Element e) {
            as = num(e, "PAR_SEMI_MAJOR_AXIS_SOURCE", 6378137); fs = num(e, "PAR_FLATTENING_SOURCE", 1 / 298.257223563);
            at = num(e, "PAR_SEMI_MAJOR_AXIS_TARGET", as); ft = num(e, "PAR_FLATTENING_TARGET", fs);
            dx = num(e, "PAR_X_AXIS_TRANSLATION", 0); dy = num(e, "PAR_Y_AXIS_TRANSLATION", 0); dz = num(e, "PAR_Z_AXIS_TRANSLATION", 0);
            rx = num(e, "PAR_X_AXIS_ROTATION", 0); ry = num(e, "PAR_Y_AXIS_ROTATION", 0); rz = num(e, "PAR_Z_AXIS_ROTATION", 0);
            ds = num(e, "PAR_SCALE_DIFFERENCE", 0);
        }
        double[] shift(double[] c, double k) {
            double s = 1 + k * ds * 1e-6;
            double x = c[0], y = c[1], z = c[2];
            return new double[] { k * dx + s * (x - k * rz * y + k * ry * z),
                    k * dy + s * (k * rz * x + y - k * rx * z),
                    k * dz + s * (-k * ry * x + k * rx * y + z) };
        }
        public double[] fwd(double[] p) { return toGeodetic(shift(toGeocentric(p, as, fs), 1), at, ft); }
        public double[] inv(double[] p) { return toGeodetic(shift(toGeocentric(p, at, ft), -1), as, fs); }
    }

    /** Map projection: geodetic (lat, lon rad, h) to grid (north, east, h), done by proj4j. */
    static class MapProjection implements Step {
        final Projection proj;
        MapProjection(String proj4) {
            this.proj = new CRSFactory().createFromParameters("JCS", proj4).getProjection();
        }
        public double[] fwd(double[] p) {
            ProjCoordinate out = new ProjCoordinate();
            proj.project(new ProjCoordinate(Math.toDegrees(p[1]), Math.toDegrees(p[0])), out);
            return new double[] { out.y, out.x, p[2] };
        }
        public double[] inv(double[] p) {
            ProjCoordinate out = new ProjCoordinate();
            proj.inverseProject(new ProjCoordinate(p[1], p[0]), out);
            return new double[] { Math.toRadians(out.y), Math.toRadians(out.x), p[2] };
        }
    }

    /** Plane similarity and vertical inclined plane: grid to grid. */
    static class PlaneLocalization implements Step {
        final double tn, te, rot, s, vo, in, ie, on, oe;
        PlaneLocalization(Element e) {
            tn = num(e, "PAR_NORTHING_OFFSET", 0); te = num(e, "PAR_EASTING_OFFSET", 0);
            rot = num(e, "PAR_ROTATION_ANGLE_OF_SOURCE_COORDINATE_REFERENCE_SYSTEM_AXES", 0);
            s = 1 + num(e, "PAR_SCALE_DIFFERENCE", 0); vo = num(e, "PAR_VERTICAL_OFFSET", 0);
            in = num(e, "PAR_INCLINATION_IN_NORTHING", 0); ie = num(e, "PAR_INCLINATION_IN_EASTING", 0);
            on = num(e, "PAR_ORDINATE_1_OF_EVALUATION_POINT", 0); oe = num(e, "PAR_ORDINATE_2_OF_EVALUATION_POINT", 0);
        }
        public double[] fwd(double[] p) {
            double c = Math.cos(rot), sn = Math.sin(rot);
            return new double[] { tn + s * (c * p[0] - sn * p[1]), te + s * (c * p[1] + sn * p[0]),
                    p[2] + vo + in * (p[0] - on) + ie * (p[1] - oe) };
        }
        public double[] inv(double[] p) {
            double c = Math.cos(rot), sn = Math.sin(rot);
            double dn = (p[0] - tn) / s, de = (p[1] - te) / s;
            double n = c * dn + sn * de, e = c * de - sn * dn;
            return new double[] { n, e, p[2] - vo - in * (n - on) - ie * (e - oe) };
        }
    }

    static double num(Element e, String name, double def) {
        String v = e.getAttribute(name);
        if (v == null || v.trim().length() == 0) return def;
        try { return Double.parseDouble(v.trim()); } catch (NumberFormatException ex) { return def; }
    }

    static double[] toGeocentric(double[] g, double a, double f) {
        double e2 = f * (2 - f);
        double sl = Math.sin(g[0]), n = a / Math.sqrt(1 - e2 * sl * sl);
        return new double[] { (n + g[2]) * Math.cos(g[0]) * Math.cos(g[1]), (n + g[2]) * Math.cos(g[0]) * Math.sin(g[1]),
                (n * (1 - e2) + g[2]) * sl };
    }

    static double[] toGeodetic(double[] c, double a, double f) {
        double e2 = f * (2 - f);
        double p = Math.hypot(c[0], c[1]);
        double lon = Math.atan2(c[1], c[0]);
        double lat = Math.atan2(c[2], p * (1 - e2)), h = 0;
        for (int i = 0; i < 10; i++) {
            double sl = Math.sin(lat), n = a / Math.sqrt(1 - e2 * sl * sl);
            h = p / Math.cos(lat) - n;
            lat = Math.atan2(c[2], p * (1 - e2 * n / (n + h)));
        }
        return new double[] { lat, lon, h };
    }

    /** Builds the chain of the selected (else the first) TRANSFORM of a JCS XML, or of bare model elements. */
    public static Chain parse(String xml) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            String body = xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(("<R>" + body + "</R>").getBytes("UTF-8")));
            NodeList transforms = doc.getElementsByTagName("TRANSFORM");
            Element root = doc.getDocumentElement();
            for (int i = 0; i < transforms.getLength(); i++) {
                Element t = (Element) transforms.item(i);
                if (i == 0 || t.getAttribute("selected").contains("true")) root = t;
                // a TRANSFORM wrapping a whole TRANSFORM_LIST (a localization over a grid) uses the inner selected one
                if (t.getAttribute("selected").contains("true") && t.getElementsByTagName("TRANSFORM").getLength() == 0) break;
            }
            return chainOf(root);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static Chain chainOf(Element parent) {
        Chain chain = new Chain();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;
            Element e = (Element) n;
            Step s = stepOf(e);
            if (s == null) return null;
            chain.steps.add(s);
            chain.dirs.add(!"false".equals(e.getAttribute("forward")));
        }
        return chain;
    }

    static Step stepOf(Element e) {
        String m = e.getTagName();
        double a = num(e, "PAR_SEMI_MAJOR_AXIS", 6378137), fl = num(e, "PAR_FLATTENING", 1 / 298.257223563);
        // proj4j takes the ellipsoid as +a/+b (it mishandles +rf)
        String ell = String.format(Locale.US, " +a=%.6f +b=%.9f +units=m +no_defs", a, a * (1 - fl));
        double lat0 = Math.toDegrees(num(e, "PAR_LATITUDE_OF_NATURAL_ORIGIN", num(e, "PAR_LATITUDE_OF_FALSE_ORIGIN", 0)));
        double lon0 = Math.toDegrees(num(e, "PAR_LONGITUDE_OF_NATURAL_ORIGIN", num(e, "PAR_LONGITUDE_OF_FALSE_ORIGIN", 0)));
        double k = num(e, "PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN", 1);
        double fe = num(e, "PAR_FALSE_EASTING", num(e, "PAR_EASTING_AT_FALSE_ORIGIN", 0));
        double fn = num(e, "PAR_FALSE_NORTHING", num(e, "PAR_NORTHING_AT_FALSE_ORIGIN", 0));
        String common = String.format(Locale.US, " +lat_0=%.12f +lon_0=%.12f +x_0=%.4f +y_0=%.4f", lat0, lon0, fe, fn);
        switch (m) {
            case "MPR_TRANSVERSE_MERCATOR":
                return new MapProjection("+proj=tmerc" + common + String.format(Locale.US, " +k=%.12f", k) + ell);
            case "MPR_OBLIQUE_STEREOGRAPHIC":
                return new MapProjection("+proj=sterea" + common + String.format(Locale.US, " +k=%.12f", k) + ell);
            case "MPR_MERCATOR_1SP":
                return new MapProjection("+proj=merc" + common + String.format(Locale.US, " +k=%.12f", k) + ell);
            case "MPR_LAMBERT_CONIC_CONFORMAL_2SP":
                return new MapProjection("+proj=lcc" + common + String.format(Locale.US, " +lat_1=%.12f +lat_2=%.12f",
                        Math.toDegrees(num(e, "PAR_LATITUDE_OF_1ST_STANDARD_PARALLEL", 0)),
                        Math.toDegrees(num(e, "PAR_LATITUDE_OF_2ND_STANDARD_PARALLEL", 0))) + ell);
            case "MDL_GEODETIC":
                return new Geodetic(a, fl, num(e, "PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE", 0));
            case "MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION":
                return new Helmert(e);
            case "MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION":
                return new PlaneLocalization(e);
            case "JOINT_ADAPTER":
                return chainOf(e);
            // No geoid grids or plate-motion models here: heights and epochs pass unchanged.
            case "GEOID_ADAPTER":
            case "MDL_HTDP":
            case "MDL_VELOCITY_GRID":
                return new Identity();
            default:
                if (m.startsWith("MDL_GEOID")) return new Identity();
                return null;
        }
    }

    /**
     * Transformation list from WGS 84 to the target system of the CS database: one TRANSFORM per
     * datum transformation of the target's base system (the first selected), followed by its projection.
     */
    public static String fetchTransList(String dbPath, String targetId, String targetZn, String targetVsId,
                                        String targetVsZn, String language, double epoch) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery("SELECT BaseSystemID, ProjectionID, EllipsoidID FROM CoordinateSystems WHERE CoordinateSystemID=? AND CoordinateSystemZN=?",
                    new String[] { targetId, targetZn == null ? "" : targetZn });
            if (!c.moveToFirst()) { c.close(); return ""; }
            String base = c.getString(0), prj = c.getString(1), ellId = c.getString(2);
            c.close();
            if (base == null || base.length() == 0) base = targetId;
            double[] ell = { 6378137, 1 / 298.257223563 };
            c = db.rawQuery("SELECT SemiMajorAxis, Flattening FROM Ellipsoids WHERE EllipsoidID=?", new String[] { ellId == null ? "" : ellId });
            if (c.moveToFirst()) { ell[0] = c.getDouble(0); ell[1] = c.getDouble(1); }
            c.close();
            String name = localized(db, targetId) + (targetZn != null && targetZn.length() > 0 ? " / " + localized(db, targetZn) : "");

            String projXml = "";
            if (prj != null && prj.length() > 0) {
                c = db.rawQuery("SELECT TransformationModelID, TransformationParameterID, DoubleValue FROM TransformationValues WHERE TransformationID=?", new String[] { prj });
                StringBuilder sb = new StringBuilder();
                String model = null;
                while (c.moveToNext()) {
                    model = c.getString(0);
                    sb.append(' ').append(c.getString(1)).append("=\"").append(c.getDouble(2)).append('"');
                }
                c.close();
                if (model != null)
                    projXml = "\t\t<" + model + sb + " PAR_SEMI_MAJOR_AXIS=\"" + ell[0] + "\" PAR_FLATTENING=\"" + ell[1]
                            + "\" PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE=\"0\" forward=\"true\"/>\n";
            }

            ArrayList<String[]> transforms = new ArrayList<>();
            if ("CSG_WGS_84".equals(base)) {
                transforms.add(new String[] { "WGS 84", "" });
            } else {
                c = db.rawQuery("SELECT T.TransformationID, T.SourceCoordinateSystemID FROM Transformations T WHERE ((T.SourceCoordinateSystemID='CSG_WGS_84' AND T.TargetCoordinateSystemID=?) OR (T.SourceCoordinateSystemID=? AND T.TargetCoordinateSystemID='CSG_WGS_84')) AND T.TransformationModelID='MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION'",
                        new String[] { base, base });
                while (c.moveToNext()) {
                    String tid = c.getString(0);
                    boolean fromWgs = "CSG_WGS_84".equals(c.getString(1));
                    HashMap<String, Double> v = new HashMap<>();
                    Cursor cv = db.rawQuery("SELECT TransformationParameterID, DoubleValue FROM TransformationValues WHERE TransformationID=?", new String[] { tid });
                    while (cv.moveToNext()) v.put(cv.getString(0), cv.getDouble(1));
                    cv.close();
                    double w0 = 6378137, w1 = 1 / 298.257223563;
                    String x = "\t\t<MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION"
                            + " PAR_SEMI_MAJOR_AXIS_SOURCE=\"" + (fromWgs ? w0 : ell[0]) + "\" PAR_SEMI_MAJOR_AXIS_TARGET=\"" + (fromWgs ? ell[0] : w0)
                            + "\" PAR_FLATTENING_SOURCE=\"" + (fromWgs ? w1 : ell[1]) + "\" PAR_FLATTENING_TARGET=\"" + (fromWgs ? ell[1] : w1) + "\"";
                    for (String k : v.keySet()) x += " " + k + "=\"" + v.get(k) + "\"";
                    x += " forward=\"" + fromWgs + "\"/>\n";
                    transforms.add(new String[] { localized(db, tid), x });
                }
                c.close();
                if (transforms.isEmpty()) return "";
            }

            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n");
            xml.append("<TRANSFORM_LIST\n\tSOURCE_COORDINATE_SYSTEM_NAME=\"WGS 84\"\n\tSOURCE_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"\n\tSOURCE_COORDINATE_SYSTEM_ZN=\"\"\n")
               .append("\tSOURCE_VERTICAL_SYSTEM_ID=\"\"\n\tSOURCE_VERTICAL_SYSTEM_ZN=\"\"\n")
               .append("\tTARGET_COORDINATE_SYSTEM_NAME=\"").append(name).append("\"\n")
               .append("\tTARGET_COORDINATE_SYSTEM_ID=\"").append(targetId).append("\"\n")
               .append("\tTARGET_COORDINATE_SYSTEM_ZN=\"").append(targetZn == null ? "" : targetZn).append("\"\n")
               .append("\tTARGET_VERTICAL_SYSTEM_ID=\"").append(targetVsId == null ? "" : targetVsId).append("\"\n")
               .append("\tTARGET_VERTICAL_SYSTEM_ZN=\"").append(targetVsZn == null ? "" : targetVsZn).append("\"\n")
               .append("\tLANGUAGE_ID=\"").append(language == null ? "" : language).append("\"\n")
               .append("\tEPOCH=\"").append(String.format(Locale.US, "%.2f", epoch)).append("\"\n>\n");
            for (int i = 0; i < transforms.size(); i++) {
                xml.append("\t<TRANSFORM NAME=\"").append(name).append(" to WGS 84 / ").append(transforms.get(i)[0])
                   .append("\" selected=\"").append(i == 0).append("\">\n")
                   .append(transforms.get(i)[1]).append(projXml).append("\t</TRANSFORM>\n");
            }
            xml.append("</TRANSFORM_LIST>\n");
            return xml.toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (db != null) db.close();
        }
    }

    static String localized(SQLiteDatabase db, String id) {
        Cursor c = db.rawQuery("SELECT LocalizedName FROM LocalizedNames WHERE ObjectID=?", new String[] { id });
        String s = c.moveToFirst() ? c.getString(0) : id;
        c.close();
        return s;
    }
}
