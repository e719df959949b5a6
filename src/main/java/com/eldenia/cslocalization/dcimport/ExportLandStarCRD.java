/*
 * Writes a localization to a binary file of tagged values nested in braces. doLocalizationExport
 * sets the shared fields, opens the stream and runs doExport. doExport writes the header, then the
 * Datum, Coordinate System and Geoid sections, then walks the identical points with cancel checks.
 * It ends with the footer, which closes the three braces the header opened. Named values use small
 * writers: a name is 'i' plus a one-byte length and the text. A string value adds 'S', an integer
 * 'l' plus four big-endian bytes, a double 'D' plus eight bytes, and byte arrays sit between '['
 * and ']'.
 */
package com.eldenia.cslocalization.dcimport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ExportLandStarCRD {
    public ProgressListenerImportExport _prgCB;
    public DCLocalization _project;
    public FileOutputStream _file;
    /**
     * Four-byte buffer shared by writeInt and writeLong, created on first use.
     */
    public ByteBuffer _int_buf;
    /**
     * Eight-byte buffer for writeDouble, created on first use.
     */
    public ByteBuffer _double_buf;
    /**
     * One-byte array reused by every writeByte call.
     */
    public byte[] _byte_buf = new byte[1];

    public boolean doLocalizationExport(String fileFullName, DCLocalization project, ProgressListenerImportExport prgCB){
        _prgCB=prgCB;
        _project=project;
        _file=null;
        boolean bOK=true;
        String errorMsg=null;

        try {
            // Opening creates or truncates the file. If opening fails, the catch handles it and
            // doExport does not run.
            _file = new FileOutputStream(fileFullName);

            bOK = doExport();
            if(!bOK)
                errorMsg="Canceled by user";
        } catch (Exception e) {
            bOK=false;
            errorMsg=e.getMessage();
        }

        if(_file!=null) {
            try {
                // A close failure marks the export failed, and its message replaces any earlier
                // one.
                _file.close();
            } catch (Exception e) {
                bOK = false;
                errorMsg = e.getMessage();
            }
        }

        // The listener hears the outcome on success, cancel and error alike.
        if(_prgCB!=null){
            File file=new File(fileFullName);
            _prgCB.onExportFinish(bOK, errorMsg, file);
        }

        return bOK;
    }

    public boolean doExport() throws IOException {
        if(!checkProgress(1))
            return false;

        // The sections go out in this order inside the braces the header left open, and
        // writeFooter closes them.
        writeHeader();
        writeDatum();
        writeCoordinateSystem();
        writeGeoid();

        // If a cancel is seen here, the point loop is skipped and the check at 95 then decides
        // whether to stop.
        if(checkProgress(2))
        {
            for(DCIdenticalPoint pt:_project.identicalPoints)
            {
                writeIdenticalPoint(pt);
                if(!checkProgress(90))
                    return false;
            }
        }

        if(!checkProgress(95))
            return false;

        writeFooter();

        return true;
    }

    public boolean writeHeader() throws IOException {
        String manufacturer = "CHC Geomatics Office";
        int version = 66304;

        // The file starts with an untagged four-letter marker and a raw 4-byte int, then '{' opens
        // the top level. The root and CRSTree names each open one more level.
        writeString("JBUH");
        writeInt(1);
        writeString("{");
        writeBValueS("A", manufacturer);
        writeBValueL("V", (long)version);
        writeBString("root");
        writeString("{");
        writeBString("CRSTree");
        writeString("{");
        return true;
    }

    public boolean writeDatum() throws IOException {
        writeBString("Datum");
        writeString("{");
        writeBValueS("datumName", "");
        writeSrcEllipsoid();
        writeDstEllipsoid();
        writeDatumTrans();
        writeString("}");
        return true;
    }

    public boolean writeSrcEllipsoid() throws IOException {
        writeBString("SrcEllipsoid");
        writeString("{");
        // Both ellipsoid blocks carry the same fixed index and name, with the axis and inverse
        // flattening taken from ellipsoidParameters[0] and [1].
        writeBValueL("ellipsoidIndex", 12345L);
        writeBValueS("ellipsoidName", "WGS84");
        writeBValueD("semiMajor", _project.ellipsoidParameters[0]);
        writeBValueD("invFlattening", _project.ellipsoidParameters[1]);
        writeString("}");
        return true;
    }

    public boolean writeDstEllipsoid() throws IOException {
        writeBString("DstEllipsoid");
        writeString("{");
        writeBValueL("ellipsoidIndex", 12345L);
        writeBValueS("ellipsoidName", "WGS84");
        writeBValueD("semiMajor", _project.ellipsoidParameters[0]);
        writeBValueD("invFlattening", _project.ellipsoidParameters[1]);
        writeString("}");
        return true;
    }

    public boolean writeDatumTrans() throws IOException {
        writeBString("DatumTrans");
        writeString("{");
        writeBValueL("datumTransMethod", 1L);
        // The seven datum values go out in the dx, dy, dz, rx, ry, rz, scale order of the datum
        // array.
        writeBValueD("datumDx", _project.datum[0]);
        writeBValueD("datumDy", _project.datum[1]);
        writeBValueD("datumDz", _project.datum[2]);
        writeBValueD("datumRx", _project.datum[3]);
        writeBValueD("datumRy", _project.datum[4]);
        writeBValueD("datumRz", _project.datum[5]);
        writeBValueD("datumDk", _project.datum[6]);
        writeString("}");
        return true;
    }

    public boolean writeCoordinateSystem() throws IOException {
        writeBString("Coordinate System");
        writeString("{");
        writeBValueS("crsName", "");
        writeBValueL("isNorthPositive", 1L);
        writeBValueL("isEastPositive", 1L);
        writeProjection();
        writeHorizAdjustment();
        writeVertAdjustment();
        writeString("}");
        return true;
    }

    public boolean writeProjection() throws IOException {
        writeBString("Projection");
        writeString("{");
        writeBValueL("projMethod", 0L);
        // Projection values come from fixed slots: [8] for lon0, [7] for lat0, [10] and [11] for
        // north0 and east0, and [1] for scale. Slots [1], [10] and [11] also feed the adjustment
        // blocks.
        writeBValueD("lon0", _project.projectionParameters[8]);
        writeBValueD("lat0", _project.projectionParameters[7]);
        writeBValueD("north0",_project.projectionParameters[10]);
        writeBValueD("east0", _project.projectionParameters[11]);
        writeBValueD("scale", _project.projectionParameters[1]);
        writeBValueD("stdLat1", 0.0);
        writeBValueD("stdLat2", 0.0);
        writeBValueD("phi1", 0.0);
        writeBValueD("phi2", 0.0);
        writeBValueL("zone", 1L);
        writeBValueL("override", 0L);
        writeBValueD("projHeight", 0.0);
        writeBValueD("avgLat", 0.0);
        writeString("}");
        return true;
    }

    public boolean writeVertAdjustment() throws IOException {
        writeBString("vertlAdjustment");
        writeString("{");
        writeBValueL("vertlMethod", 0L);
        // Coefficients A to C take slots [4] to [6], and slots [5] and [6] are written again as
        // the north and east slopes. Slots [10], [11] and [12] give the origin and height offset.
        writeBValueD("vertlCoeffA", _project.projectionParameters[4]);
        writeBValueD("vertlCoeffB", _project.projectionParameters[5]);
        writeBValueD("vertlCoeffC", _project.projectionParameters[6]);
        writeBValueD("vertlCoeffD", 0.0);
        writeBValueD("vertlCoeffE", 0.0);
        writeBValueD("vertlCoeffF", 0.0);
        writeBValueD("vertlOrigX", _project.projectionParameters[10]);
        writeBValueD("vertlOrigY", _project.projectionParameters[11]);
        writeBValueD("vertlDeltH", _project.projectionParameters[12]);
        writeBValueD("vertlSlpNorth", _project.projectionParameters[5]);
        writeBValueD("vertlSlpEast", _project.projectionParameters[6]);
        writeString("}");
        return true;
    }

    public boolean writeHorizAdjustment() throws IOException {
        writeBString("HorizAdjustment");
        writeString("{");
        writeBValueL("horizMethod", 0L);
        // The origin comes from slots [10] and [11], the shifts from [2] and [3], the rotation
        // from [0] and the scale from [1].
        writeBValueD("horizOrigX", _project.projectionParameters[10]);
        writeBValueD("horizOrigY", _project.projectionParameters[11]);
        writeBValueD("horizDeltX", _project.projectionParameters[2]);
        writeBValueD("horizDeltY", _project.projectionParameters[3]);
        writeBValueD("horizRatate", _project.projectionParameters[0]);
        writeBValueD("horizScale", _project.projectionParameters[1]);
        writeString("}");
        return true;
    }

    public boolean writeGeoid() throws IOException {
        writeBString("Geoid");
        writeString("{");
        writeBValueL("geoidModel", 0L);
        writeBValueL("geoidRows", 0L);
        writeBValueL("geoidCols", 0L);
        writeBValueD("geoidMinLat", 0.0);
        writeBValueD("geoidMaxLat", 0.0);
        writeBValueD("geoidMinLon", 0.0);
        writeBValueD("geoidMaxLon", 0.0);
        writeBValueD("geoidResLat", 0.0);
        // The four zero flag bytes become '[', then 'C' and 0 four times, then ']', ten bytes in
        // all. The null buffer gives only '[' and ']'.
        writeBValueArray("geoidFlag", new byte[]{0, 0, 0, 0});
        writeBValueArray("geoidBuffer", (byte[])null);
        writeBValueS("geoidFile", "");
        writeString("}");
        return true;
    }

    public boolean writeFooter() throws IOException {
        // The three closing braces match the '{' written after the marker, after root and after
        // CRSTree.
        writeString("}}}");

        return true;
    }

    public boolean writeIdenticalPoint(DCIdenticalPoint identicalPoint) throws IOException {

        // Each lookup takes the first point whose name matches and skips null entries.
        DCPoint gpsPoint=null;
        for (DCPoint pt:_project.gpsPoints){
            if(pt==null)
                continue;
            if(pt.name!=null && pt.name.equals(identicalPoint.gpsPointName)){
                gpsPoint=pt;
                break;
            }
        }

        DCPoint gridPoint=null;
        for (DCPoint pt:_project.gridPoints){
            if(pt==null)
                continue;
            if(pt.name!=null && pt.name.equals(identicalPoint.gridPointName)){
                gridPoint=pt;
                break;
            }
        }

        // A pair whose GPS or grid point is missing is passed over, and the loop goes on.
        if(gpsPoint==null || gridPoint==null)
            return true;

        DCIdenticalPoint.EControlType type=identicalPoint.type;
        // eHorizontalAndVertical gives Yes for both flags, while eCheck and eNoControl give No for
        // both.
        String useHorizontal=(type==DCIdenticalPoint.EControlType.eHorizontal
                || type==DCIdenticalPoint.EControlType.eHorizontalAndVertical) ? "Yes" : "No";
        String useVertical=(type==DCIdenticalPoint.EControlType.eVertical
                || type==DCIdenticalPoint.EControlType.eHorizontalAndVertical) ? "Yes" : "No";

        String link=String.format(
                "\t\t\t<record id=\"%1$s\">\n" +
                        "\t\t\t\t<value name=\"Lat\" value=\"%2$.12f\"/>\n" +
                        "\t\t\t\t<value name=\"Lon\" value=\"%3$.12f\"/>\n" +
                        "\t\t\t\t<value name=\"Ellipsoid_Elv\" value=\"%4$.5f\"/>\n" +
                        "\t\t\t\t<value name=\"Geoid_Separation\" value=\"%5$.3f\"/>\n" +
                        "\t\t\t\t<value name=\"Local_X\" value=\"%6$.5f\"/>\n" +
                        "\t\t\t\t<value name=\"Local_Y\" value=\"%7$.5f\"/>\n" +
                        "\t\t\t\t<value name=\"Local_Z\" value=\"%8$.5f\"/>\n" +
                        "\t\t\t\t<value name=\"HRMS\" value=\"%9$.5f\"/>\n" +
                        "\t\t\t\t<value name=\"VRMS\" value=\"%10$.5f\"/>\n" +
                        "\t\t\t\t<value name=\"Use_Horizontal\" value=\"%11$s\"/>\n" +
                        "\t\t\t\t<value name=\"Use_Vertical\" value=\"%12$s\"/>\n" +
                        "\t\t\t\t<value name=\"Description\" value=\"%13$s\"/>\n" +
                        "\t\t\t</record>\n",
                identicalPoint.gridPointName,
                gpsPoint.x,//lat
                gpsPoint.y,//long
                gpsPoint.h,//ellips
                0.0,//separation, no geoid model is written
                gridPoint.x,
                gridPoint.y,
                gridPoint.h,
                identicalPoint.hrms,
                identicalPoint.vrms,
                useHorizontal,
                useVertical,
                identicalPoint.gpsPointName);

        return true;
    }

    public void writeString(String str) throws IOException {
        // Writes raw bytes in the platform's default charset with no tag or length. It is used for
        // tag letters, braces and the leading marker.
        _file.write(str.getBytes());
    }

    public void writeInt(int d) throws IOException {
        if(_int_buf==null)
            _int_buf=ByteBuffer.allocate(4);

        // putInt advances the position, so the position is reset to 0 each time; otherwise the
        // second call would overflow the four-byte buffer. ByteBuffer is big-endian by default, so
        // 1 is written as 00 00 00 01.
        _int_buf.position(0);
        _int_buf.putInt(d);
        _file.write(_int_buf.array());
    }

    public void writeLong(long d) throws IOException {
        if(_int_buf==null)
            _int_buf=ByteBuffer.allocate(4);//long values are stored as 4 bytes in this format

        _int_buf.position(0);
        // Only the low 32 bits survive the cast, so values beyond the int range wrap. For example,
        // 1L is written as 00 00 00 01.
        _int_buf.putInt((int)d);
        _file.write(_int_buf.array());
    }

    public void writeDouble(double d) throws IOException {
        if(_double_buf==null)
            _double_buf=ByteBuffer.allocate(8);

        // The position is reset for reuse as in writeInt, and the double goes out as its eight
        // IEEE 754 bytes, big-endian.
        _double_buf.position(0);
        _double_buf.putDouble(d);
        _file.write(_double_buf.array());
    }

    public void writeByte(byte b) throws IOException {
        _byte_buf[0] = b;
        _file.write(_byte_buf);
    }

    public void writeBString(String sValue) throws IOException {
        writeString("i");
        // The length is a single byte counting characters, so only its low 8 bits are kept. For
        // example, writeBString("root") writes 'i', 4, then root, six bytes in all.
        writeByte((byte)sValue.length());
        writeString(sValue);
    }

    public void writeBLong(long lValue) throws IOException {
        writeString("l");
        writeLong(lValue);
    }

    public void writeBDouble(double dValue) throws IOException {
        writeString("D");
        writeDouble(dValue);
    }

    public void writeBValueS(String sName, String sValue) throws IOException {
        writeBString(sName);
        // A string value is the name entry, an 'S' tag, then the value as a second 'i'-prefixed
        // entry.
        writeString("S");
        writeBString(sValue);
    }

    public void writeBValueL(String sName, long lValue) throws IOException {
        writeBString(sName);
        // For example, writeBValueL("zone", 1) writes 'i', 4, zone, 'l', then 00 00 00 01, eleven
        // bytes in all.
        writeBLong(lValue);
    }

    public void writeBValueD(String sName, double dValue) throws IOException {
        // For example, a double named scale takes 'i', 5, scale, 'D' and eight value bytes,
        // sixteen bytes in all.
        writeBString(sName);
        writeBDouble(dValue);
    }

    public void writeBValueArray(String sName, byte[] data) throws IOException {
        writeBString(sName);
        writeString("[");
        // Null and empty arrays both give only '[' and ']'. Otherwise each byte is preceded by a
        // 'C' tag.
        if(data!=null && data.length>0) {
            for (byte val: data){
                writeString("C");
                writeByte(val);
            }
        }
        writeString("]");
    }

    public boolean checkProgress(int percent)
    {
        // Returns false only when a listener exists and reports a cancel.
        if(_prgCB!=null){
            if(_prgCB.isCanceled())
                return false;
        }
        return true;
    }
}
