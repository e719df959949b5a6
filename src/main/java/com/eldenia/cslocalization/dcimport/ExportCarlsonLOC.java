/*
 * Writes a localization's identical points as an XML document, with one record per pair whose GPS
 * and grid points are both found by name. doLocalizationExport stores the project and listener in
 * fields, opens the writer and runs doExport. doExport writes the header, the point records and
 * the footer in that order, asking the listener about cancellation between steps. The file is then
 * closed and the listener told the outcome. The fields hold state for one export at a time, and
 * the write methods rely on doLocalizationExport having set them.
 */
package com.eldenia.cslocalization.dcimport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class ExportCarlsonLOC {
    public ProgressListenerImportExport _prgCB;
    public DCLocalization _project;
    public BufferedWriter _bw;

    public boolean doLocalizationExport(String fileFullName, DCLocalization project, ProgressListenerImportExport prgCB){
        _prgCB=prgCB;
        _project=project;
        _bw=null;
        boolean bOK=true;
        String errorMsg=null;

        try {
            // FileWriter creates or truncates the file. If opening fails, doExport is skipped and
            // the catch reports the error.
            _bw = new BufferedWriter(new FileWriter(fileFullName));

            // A false result comes only from cancellation, because write errors surface as
            // exceptions.
            bOK = doExport();
            if(!bOK)
                errorMsg="Canceled by user";
        } catch (Exception e) {
            bOK=false;
            errorMsg=e.getMessage();
        }

        // Closing also flushes the buffered text. A close failure marks the export failed even if
        // writing succeeded, and its message replaces any earlier one.
        if(_bw!=null) {
            try {
                _bw.close();
            } catch (Exception e) {
                bOK = false;
                errorMsg = e.getMessage();
            }
        }

        // The listener hears the outcome on success, cancel and error alike, together with a File
        // for the target path.
        if(_prgCB!=null){
            File file=new File(fileFullName);
            _prgCB.onExportFinish(bOK, errorMsg, file);
        }

        return bOK;
    }

    public boolean doExport() throws IOException {
        if(!checkProgress(1))
            return false;

        writeHeader();

        if(!checkProgress(2))
            return false;

        // Cancellation is checked after each pair, so a cancel returns before the footer is
        // written.
        for(DCIdenticalPoint pt:_project.identicalPoints)
        {
            writeIdenticalPoint(pt);
            if(!checkProgress(90))
                return false;
        }

        if(!checkProgress(95))
            return false;

        writeFooter();

        return true;
    }

    public boolean writeHeader() throws IOException {
        String header = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n<carlson_xml version=\"1.0\">\n" +
                "\t<table>\n" +
                "\t\t<record id=\"Localization Points\">\n";
        _bw.write(header);

        return true;
    }

    public boolean writeFooter() throws IOException {
        String footer="\t\t</record>\n" +
                "\t</table>\n" +
                "</carlson_xml>\n";
        _bw.write(footer);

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

        // A pair whose GPS or grid point is missing gets no record, and the export goes on.
        if(gpsPoint==null || gridPoint==null)
            return true;

        DCIdenticalPoint.EControlType type=identicalPoint.type;
        // eHorizontalAndVertical gives Yes for both flags, while eCheck and eNoControl give No for
        // both.
        String useHorizontal=(type==DCIdenticalPoint.EControlType.eHorizontal
                || type==DCIdenticalPoint.EControlType.eHorizontalAndVertical) ? "Yes" : "No";
        String useVertical=(type==DCIdenticalPoint.EControlType.eVertical
                || type==DCIdenticalPoint.EControlType.eHorizontalAndVertical) ? "Yes" : "No";

        // Locale.US keeps a dot as the decimal separator. For example, a latitude of 12.5 prints
        // as 12.500000000000 and an HRMS of 0.02 prints as 0.02000. The record id is the grid name
        // and the description is the GPS name, both escaped.
        String link=String.format(Locale.US,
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
                escapeXml(identicalPoint.gridPointName),
                gpsPoint.x,//lat
                gpsPoint.y,//long
                gpsPoint.h,//ellips
                0.0,//geoid
                gridPoint.x,
                gridPoint.y,
                gridPoint.h,
                identicalPoint.hrms,
                identicalPoint.vrms,
                useHorizontal,
                useVertical,
                escapeXml(identicalPoint.gpsPointName));
        _bw.write(link);

        return true;
    }

    //Escapes text for use inside an XML attribute value
    private static String escapeXml(String s)
    {
        if(s==null)
            return null;
        // Ampersands are replaced first so the ampersands of the entities added after them are not
        // escaped again. For example, A&B<1 becomes A&amp;B&lt;1. A null input returns null, which
        // %s prints as the text null.
        return s.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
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
