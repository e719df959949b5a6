/*
 * Builds an HTML localization report for the current project and the active coordinate system,
 * then writes it to two files. saveReportFile assembles the page from separate HTML strings: a
 * file and coordinate-system header, the fixed constraints, the solved parameters, a summary of
 * maximum residuals and a per-point residual list. It then joins them in a fixed order. Values
 * come from the project's parameters and identical points and are formatted through the shared
 * ConvertAndFormat instance. Every label passes through __ for translation. The page is saved in
 * the job folder first and then copied into the favorites folder, both files named after the
 * active system's csid.
 */
package com.eldenia.csgui;

import android.content.pm.PackageInfo;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.storage.exportreport.ExportAndReport;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LocalizationReport {

    /**
     * Used for translation and for the package lookup in getAppVersionInfo. It may be null: __
     * then returns labels unchanged, but the version lookup throws inside its try block and yields
     * an empty string.
     */
    public JavadActivity _context = null;
    /**
     * Must be non-null before saveReportFile runs, because its parameters and identical_points
     * feed every table of the report.
     */
    public LocalizationProject _project = null;

    public LocalizationReport(JavadActivity context, LocalizationProject project){
        _context = context;
        _project = project;
    }

    /**
     * Translation hook for every label in the report. Without a context the English text is used
     * as is, so a report can still be built without translations.
     */
    public String __(String s){
        if( _context == null )
            return s;
        return _context.__(s);
    }

    /**
     * The name is recomputed from the current CWS on each call, so a csid of "Site1" gives
     * "Site1.report.html" in the job folder. Changing the active system between saving and looking
     * up the file yields a different path.
     */
    public static File getReportFileName(){
        CSFavorite csCWS = ConvertAndFormat.getInstance().getCWS();
        return new File( FileFunctions.getJobFolder(), csCWS.csid + ".report.html");
    }

    /**
     * Same file name as getReportFileName, but in the favorites folder. saveReportFile fills this
     * file only by copying the job-folder file.
     */
    public static File getReportFileName2(){
        CSFavorite csCWS = ConvertAndFormat.getInstance().getCWS();
        return new File( FileFunctions.getCSFavoritesFolder(), csCWS.csid + ".report.html");
    }

    /**
     * Builds every table string first, then joins them into one page, fills in the size
     * placeholder, saves the page, and finally copies it. The copy step relies on the save having
     * produced the job-folder file.
     */
    public void saveReportFile() {
        ConvertAndFormat cnvf = ConvertAndFormat.getInstance();
        CSFavorite csCWS = cnvf.getCWS();
        cnvf.getCWSLongCoordinateNames();
        // Resolved before the header is built, because the header shows this file's name.
        File f = getReportFileName();
        // The size cell holds the "$FILESIZE$" marker, because the size is only known once the
        // whole page is assembled. The date uses SimpleDateFormat's default pattern for the
        // default locale. The time zone is shown by its short standard-time name, since false
        // excludes daylight time.
        String sHeader =
                "<table border=\"4\">\n" +
                "<tr>\n" +
                "\t<th>" + __( "Project file data") + "</th>\n" +
                "\t<th>" + __("Coordinate System") + "</th>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "\t<td valign=\"top\">\n" +
                "\t\t<table border=0>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td>"+__( "Name") + ":</td>\n" +
                "\t\t\t<td>"+f.getName() + "</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td>" + __("Size") + ":</td>\n" +
                "\t\t\t<td>$FILESIZE$</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td>" + __("Date" ) + ":</td>\n" +
                "\t\t\t<td>"+(new SimpleDateFormat()).format(new Date())+"</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td>" + __( "Time Zone") +":</td>\n" +
                "\t\t\t<td>"+TimeZone.getDefault().getDisplayName(false,TimeZone.SHORT)+"</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td>" + __( "Description" ) +":</td>\n" +
                "\t\t\t<td></td>\n" +
                "\t\t</tr>\n" +
                "\t\t</table>\n" +
                "\t</td>\n" +
                "\t<td valign=\"top\">\n" +
                "\t\t<table border=0>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td>" + __( "Name") +":</td>\n" +
                "\t\t\t<td>"+csCWS.csid+"</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td>" + __( "System") +":</td>\n" +
                "\t\t\t<td>"+csCWS.targetcs.cs.csID+"</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td>" + __( "Zone") +":</td>\n" +
                "\t\t\t<td>"+csCWS.targetcs.cs.zoneId+"</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td>" + __( "Geoid") +":</td>\n" +
                "\t\t\t<td>"+csCWS.targetcs.vs.csID+"</td>\n" +
                "\t\t</tr>\n" +
                "\t\t</table>\n" +
                "\t</td>\n" +
                "</tr>\n" +
                "</table>\n";

        // Opened here and left open: each fixed parameter group below appends its rows, and the
        // table is closed after the "no constraints" check.
        String sConstrainsTable =
                "<table border=\"4\">\n" +
                "<tr>\n" +
                "\t<th>" + __("Fix Local CS Parameters") + "</th>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "\t<td>\n" +
                "\t<table border=0>\n";
        // Set by any fixed group that adds rows. If it stays false, a single "No contrains" row is
        // added so the inner table is never empty.
        boolean hasConstrains = false;
        // Latitude and longitude of the origin are fixed together, so both rows are added under
        // one flag.
        if( _project.parameters.isFixOriginLatLon()) {
            sConstrainsTable = sConstrainsTable +
                    "\t<tr>\n" +
                    "\t\t<td>" + __( "Latitude Origin") + ":</td>\n" +
                    "\t\t<td>" + (_project.parameters.isFixOriginLatLon()?cnvf.latitudeToString(_project.parameters.getLatitudeOrigin()):"---") +
                    "</td>\n" +
                    "\t</tr>\n" +
                    "\t<tr>\n" +
                    "\t\t<td>" + __("Longitude Origin") +":</td>\n" +
                    "\t\t<td>" + (_project.parameters.isFixOriginLatLon()?cnvf.longitudeToString(_project.parameters.getLongitudeOrigin()):"---") +
                    "</td>\n" +
                    "\t</tr>\n";
            hasConstrains = true;
        }
        // Rotation is held in radians and converted to degrees before formatting, so 0.01 rad
        // prints as roughly 0.573 degrees.
        if( _project.parameters.isFixRotation()) {
            sConstrainsTable = sConstrainsTable +
                    "\t<tr>\n" +
                    "\t\t<td>" + __("Rotation") + ":</td>\n" +
                    "\t\t<td>" + (_project.parameters.isFixRotation()?cnvf.angleToString(DEG2RAD.Rad2Deg(_project.parameters.getRotation())):"---") +
                    "</td>\n" +
                    "\t</tr>\n";
            hasConstrains = true;
        }
        // The stored value is the difference from unity, so the printed scale is that difference
        // plus one: 0.0002 prints as 1.0002.
        if( _project.parameters.isFixScale()) {
            sConstrainsTable = sConstrainsTable +
                    "\t<tr>\n" +
                    "\t\t<td>" + __( "Scale")+":</td>\n" +
                    "\t\t<td>" + (_project.parameters.isFixScale()?(_project.parameters.getScaleDifference() + 1.0):"---") +
                    "</td>\n" +
                    "\t</tr>\n";
            hasConstrains = true;
        }
        // North and east origins are lengths, so they go through heightToStringWithUnits to get
        // the configured length unit.
        if( _project.parameters.isFixOriginNorthEast()) {
            sConstrainsTable = sConstrainsTable +
                    "\t<tr>\n" +
                    "\t\t<td>" + __("North Origin")+":</td>\n" +
                    "\t\t<td>" + (_project.parameters.isFixOriginNorthEast()?cnvf.heightToStringWithUnits(_project.parameters.getNorthOrigin()):"---") +
                    "</td>\n" +
                    "\t</tr>\n" +
                    "\t<tr>\n" +
                    "\t\t<td>"+__("East Origin")+":</td>\n" +
                    "\t\t<td>" + (_project.parameters.isFixOriginNorthEast()?cnvf.heightToStringWithUnits(_project.parameters.getEastOrigin()):"---") +
                    "</td>\n" +
                    "\t</tr>\n";
            hasConstrains = true;
        }
        if( _project.parameters.isFixVerticalOffset()) {
            sConstrainsTable = sConstrainsTable +
                    "\t<tr>\n" +
                    "\t\t<td>"+__("Vertical Offset")+":</td>\n" +
                    "\t\t<td>" + (_project.parameters.isFixVerticalOffset()?cnvf.heightToStringWithUnits(_project.parameters.getVerticalOffset()):"---") +
                    "</td>\n" +
                    "\t</tr>\n";
            hasConstrains = true;
        }
        // The north and east inclinations share one flag and, like rotation, are converted from
        // radians to degrees.
        if( _project.parameters.isFixVerticalInclinations()) {
            sConstrainsTable = sConstrainsTable +
                    "\t<tr>\n" +
                    "\t\t<td>" + __("Vertical Inclination North")+":</td>\n" +
                    "\t\t<td>" + (_project.parameters.isFixVerticalInclinations()?cnvf.angleToString(DEG2RAD.Rad2Deg(_project.parameters.getNorthInclination())):"---") +
                    "</td>\n" +
                    "\t</tr>\n" +
                    "\t<tr>\n" +
                    "\t\t<td>"+__("Vertical Inclination East")+":</td>\n" +
                    "\t\t<td>" + (_project.parameters.isFixVerticalInclinations()?cnvf.angleToString(DEG2RAD.Rad2Deg(_project.parameters.getEastInclination())):"---") +
                    "</td>\n" +
                    "\t</tr>\n";
            hasConstrains = true;
        }
        // Reached only when none of the six fixed flags is set.
        if( !hasConstrains ){
            sConstrainsTable = sConstrainsTable +
                    "<tr>" +
                    "<td>"+__("No contrains")+"</td>" +
                    "</tr>\n";
        }

        // Closes the inner table, the cell, the row and the outer table that were opened when
        // sConstrainsTable was created.
        sConstrainsTable = sConstrainsTable +
                "\t</table>\n" +
                "\t</td>\n" +
                "</tr>\n" +
                "</table>\n";


        // Shows every solved parameter whatever its fixed flag, in three tables: plain, height and
        // origin. Angles are converted from radians to degrees. Scale is shown as difference plus
        // one, and offsets and origins are formatted as lengths with units.
        String sPlainParamsTable =
                "<table border=\"4\">\n" +
                "<tr>\n" +
                "\t<th>"+__("Plain Parameters")+"</th>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "\t<td>\n" +
                "\t<table border=0>\n" +
                "\t<tr>\n" +
                "\t\t<td>"+__("Rotation")+":</td>\n" +
                "\t\t<td>"+cnvf.angleToString(DEG2RAD.Rad2Deg(_project.parameters.getRotation()))+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td>"+__("Scale")+":</td>\n" +
                "\t\t<td>"+(_project.parameters.getScaleDifference() + 1.0)+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td>"+__("North Offset")+":</td>\n" +
                "\t\t<td>"+cnvf.heightToStringWithUnits(_project.parameters.getNorthOffset())+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td>"+__("East Offset")+":</td>\n" +
                "\t\t<td>"+cnvf.heightToStringWithUnits(_project.parameters.getEastOffset())+"</td>\n" +
                "\t</tr>\n" +
                "\t</table>\n" +
                "\t</td>\n" +
                "</tr>\n" +
                "</table>\n" +
                "<table border=\"4\">\n" +
                "<tr>\n" +
                "\t<th>"+__("Height Parameters")+"</th>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "\t<td>\n" +
                "\t<table border=0>\n" +
                "\t\t<td>"+__("Vertical Offset")+":</td>\n" +
                "\t\t<td>"+cnvf.heightToStringWithUnits(_project.parameters.getVerticalOffset())+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td>"+__("Vertical Inclination North")+":</td>\n" +
                "\t\t<td>"+cnvf.angleToString(DEG2RAD.Rad2Deg(_project.parameters.getNorthInclination()))+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td>"+__("Vertical Inclination East")+":</td>\n" +
                "\t\t<td>"+cnvf.angleToString(DEG2RAD.Rad2Deg(_project.parameters.getEastInclination()))+"</td>\n" +
                "\t</tr>\n" +
                "\t</table>\n" +
                "\t</td>\n" +
                "</tr>\n" +
                "</table>\n" +
                "<table border=\"4\">\n" +
                "<tr>\n" +
                "\t<th>"+__("Origin Parameters")+"</th>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "\t<td>\n" +
                "\t<table border=0>\n" +
                "\t<tr>\n" +
                "\t\t<td>"+__("Latitude Origin")+":</td>\n" +
                "\t\t<td>"+cnvf.latitudeToString(_project.parameters.getLatitudeOrigin())+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td>"+__("Longitude Origin")+":</td>\n" +
                "\t\t<td>"+cnvf.longitudeToString(_project.parameters.getLongitudeOrigin())+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td>"+__("North Origin")+":</td>\n" +
                "\t\t<td>"+cnvf.heightToStringWithUnits(_project.parameters.getNorthOrigin())+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td>"+__("East Origin")+":</td>\n" +
                "\t\t<td>"+cnvf.heightToStringWithUnits(_project.parameters.getEastOrigin())+"</td>\n" +
                "\t</tr>\n" +
                "\t</table>\n" +
                "\t</td>\n" +
                "</tr>\n" +
                "</table>\n";


        // Only the header row is written here. The second loop over identical_points appends one
        // row per point, and the table is closed after that loop.
        String sResidualListTable =
                "<table border=4>\n" +
                "<tr>\n" +
                "<th>"+__("Survey Point")+"</th>\n" +
                "<th>"+__("Computed")+"</th>\n" +
                "<th>"+__("Design Point")+"</th>\n" +
                "</tr>\n";

        // The maxima start at 0 and their points at null. The null tests below let the first
        // qualifying point be taken even when its residual is 0.
        double maxPlainResidual = 0.0;
        double maxHeightResidual = 0.0;
        double max3dResidual = 0.0;
        CSIdenticalPoint pPlainPoint = null;
        CSIdenticalPoint pHeightPoint = null;
        CSIdenticalPoint p3dPoint = null;

        // search for the max residuals
        for( CSIdenticalPoint p : _project.identical_points ){
            // skip points without residual
            if( Double.isNaN(p.rx) && Double.isNaN(p.ry) && Double.isNaN(p.rh) )
                continue;
            // For example, rx=3, ry=4, rh=-2 gives a plain residual of 5, a height residual of 2
            // and a 3D residual of sqrt(29), about 5.385. Any NaN component makes the plain or 3D
            // value NaN.
            double plain = Math.sqrt( p.rx*p.rx + p.ry*p.ry );
            double height = Math.abs(p.rh);
            double xyz = Math.sqrt( p.rx*p.rx + p.ry*p.ry + p.rh*p.rh );
            // Only control types enter the maxima: eHorizontal counts for plain only, eVertical
            // for height only, and eHorizontalAndVertical for all three. eCheck and eNoControl
            // points never enter any maximum.
            if( (p.type == CSIdenticalPoint.Type.eHorizontalAndVertical) ||
                    (p.type == CSIdenticalPoint.Type.eHorizontal) ){
                // The null test makes the first qualifying point win even when its residual is 0.
                // A NaN residual never counts, because no comparison with NaN is true.
                if( !Double.isNaN(plain) && ((pPlainPoint == null) || (plain > maxPlainResidual)) ){
                    maxPlainResidual = plain;
                    pPlainPoint = p;
                }
            }
            if( (p.type == CSIdenticalPoint.Type.eHorizontalAndVertical) ||
                    (p.type == CSIdenticalPoint.Type.eVertical) ){
                // Unlike the plain and 3D tests, this one has no NaN check, so whatever height the
                // first vertical point has is taken.
                if( (pHeightPoint == null) || (height > maxHeightResidual) ){
                    maxHeightResidual = height;
                    pHeightPoint = p;
                }
            }
            // The 3D maximum considers only points controlled both horizontally and vertically.
            if( p.type == CSIdenticalPoint.Type.eHorizontalAndVertical ){
                if( !Double.isNaN(xyz) && ((p3dPoint == null) || (xyz > max3dResidual)) ) {
                    max3dResidual = xyz;
                    p3dPoint = p;
                }
            }
        }

        // A maximum that is NaN or not above zero shows as "---". So a project whose qualifying
        // residuals are all exactly 0 also reads "---".
        String sMaxPlainResidual = "---";
        if( !Double.isNaN(maxPlainResidual) && maxPlainResidual > 0 ) {
            sMaxPlainResidual = cnvf.heightToStringWithUnits(maxPlainResidual);
        }
        String sMaxHeightResidual = "---";
        if( !Double.isNaN(maxHeightResidual) && maxHeightResidual > 0 ) {
            sMaxHeightResidual = cnvf.heightToStringWithUnits(maxHeightResidual);
        }
        String sMax3dResidual = "---";
        if( !Double.isNaN(max3dResidual) && max3dResidual > 0 ) {
            sMax3dResidual = cnvf.heightToStringWithUnits(max3dResidual);
        }

        // The point cells use getNameForIdenticalPoint, which returns an empty string when no
        // point qualified for that maximum.
        String sSummaryTable =
                "<table border=4>\n" +
                "<tr>\n" +
                "<th></th>\n" +
                "<th>"+__("Maximum Residuals")+"</th>\n" +
                "<th>"+__("Point")+"</th>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<th>"+__("in plain")+"</th>\n" +
                "<td halign=\"center\">"+sMaxPlainResidual+"</td>\n" +
                "<td>"+getNameForIdenticalPoint( pPlainPoint )+"</th>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<th>"+__("height")+"</th>\n" +
                "<td halign=\"center\">"+sMaxHeightResidual+"</td>\n" +
                "<td>"+getNameForIdenticalPoint( pHeightPoint )+"</th>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<th>"+__("3D")+"</th>\n" +
                "<td halign=\"center\">"+sMax3dResidual+"</td>\n" +
                "<td>"+getNameForIdenticalPoint( p3dPoint )+"</th>\n" +
                "</tr>\n" +
                "</table>\n";

        // create residuals list
        for( CSIdenticalPoint p : _project.identical_points ){
            // Each cell defaults to "---" and keeps it when the data for it is missing or cannot
            // be computed.
            String sSurveyNorth = "---";
            String sSurveyEast = "---";
            String sSurveyHeight = "---";
            String sSurveyPlain = "---";
            String sSurveyHeightResidual = "---";
            String sSurvey3d = "---";
            // toCWS is applied to a clone rather than to p.survey.c itself. If it returns false,
            // the computed north, east and height cells stay "---". The first three strings are
            // taken as north, east and height in that order.
            if( p.survey != null && p.survey.c != null ) {
                Coordinate cnvCoord = p.survey.c.clone();
                if (cnvf.toCWS(cnvCoord)) {
                    String[] strings = cnvf.coordinateToStrings(cnvCoord);
                    sSurveyNorth = strings[0];
                    sSurveyEast = strings[1];
                    sSurveyHeight = strings[2];
                }
            }
            // The plain residual needs both rx and ry. A point with only rh set still gets a
            // height residual but shows "---" for plain.
            if( !Double.isNaN(p.rx) && !Double.isNaN(p.ry)){
                double plain = Math.sqrt( p.rx*p.rx + p.ry*p.ry );
                sSurveyPlain = cnvf.heightToStringWithUnits(plain);
            }
            if( !Double.isNaN(p.rh) ){
                double height = Math.abs(p.rh);
                sSurveyHeightResidual = cnvf.heightToStringWithUnits(height);
            }
            // The 3D value needs all three components, so any NaN component leaves "---".
            if( !Double.isNaN(p.rx) && !Double.isNaN(p.ry) && !Double.isNaN(p.rh)){
                double xyz = Math.sqrt( p.rx*p.rx + p.ry*p.ry + p.rh*p.rh );
                sSurvey3d = cnvf.heightToStringWithUnits(xyz);
            }
            String sPlain;
            String sHeight;
            String s3d;
            // Row visibility by type: eHorizontal shows plain only, eVertical shows height only,
            // eHorizontalAndVertical and eCheck show all three, and eNoControl shows none. This
            // differs from the summary, where check points are shown here but never counted.
            if( (p.type == CSIdenticalPoint.Type.eHorizontal) || (p.type == CSIdenticalPoint.Type.eHorizontalAndVertical) || (p.type == CSIdenticalPoint.Type.eCheck) ){
                sPlain = "\t\t<td><b>"+__("Plain Residual")+"</b></td>\n" +
                        "\t\t<td>"+sSurveyPlain+"</td>";
            } else {
                // Empty cells keep every row at two columns, so the inner table stays aligned for
                // hidden residuals.
                sPlain = "\t\t<td></td>\n" +
                         "\t\t<td></td>";
            }
            if( (p.type == CSIdenticalPoint.Type.eVertical) || (p.type == CSIdenticalPoint.Type.eHorizontalAndVertical) || (p.type == CSIdenticalPoint.Type.eCheck) ){
                sHeight = "\t\t<td><b>"+__("Height Residual")+"</b></td>\n" +
                          "\t\t<td>"+sSurveyHeightResidual+"</td>";
            }else{
                sHeight = "\t\t<td></td>\n" +
                          "\t\t<td></td>";
            }
            if( (p.type == CSIdenticalPoint.Type.eHorizontalAndVertical) || (p.type == CSIdenticalPoint.Type.eCheck)  ){
                s3d = "\t\t<td><b>"+__("Residual 3D")+"</b></td>\n" +
                        "\t\t<td>"+sSurvey3d+"</td>";
            }else{
                s3d = "\t\t<td></td>\n" +
                      "\t\t<td></td>";
            }


            // A missing survey or design side, or its coordinate, shows "---" in its cells.
            sResidualListTable = sResidualListTable +
                "<tr>\n" +
                "<td valign=\"top\">\n" +
                "\t<table>\n" +
                "\t<tr>\n" +
                "\t\t<td><b>"+__("Point")+"</b></td>\n" +
                "\t\t<td>"+(p.survey != null ? p.survey.name : "---")+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td><b>"+__("Latitude")+"</b></td>\n" +
                "\t\t<td>"+(p.survey != null && p.survey.c != null ? cnvf.latitudeToString(p.survey.c.lat()) : "---")+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td><b>"+__("Longitude")+"</b></td>\n" +
                "\t\t<td>"+(p.survey != null && p.survey.c != null ? cnvf.longitudeToString(p.survey.c.lon()) : "---")+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td><b>"+__("Altitude")+"</b></td>\n" +
                "\t\t<td>"+(p.survey != null && p.survey.c != null ? cnvf.heightToStringWithUnits(p.survey.c.alt()) : "---")+"</td>\n" +
                "\t</tr>\n" +
                "\t</table>\n" +
                "</td>\n" +
                "<td valign=\"top\">\n" +
                "\t<table>\n" +
                "\t<tr>\n" +
                "\t\t<td><b>"+__("Point")+"</b></td>\n" +
                "\t\t<td>"+getNameForIdenticalPoint(p)+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td><b>"+__("North")+"</b></td>\n" +
                "\t\t<td>"+sSurveyNorth+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td><b>"+__("East")+"</b></td>\n" +
                "\t\t<td>"+sSurveyEast+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td><b>"+__("Height")+"</b></td>\n" +
                "\t\t<td>"+sSurveyHeight+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                        sPlain +
                "\n\t</tr>\n" +
                "\t<tr>\n" +
                        sHeight +
                "\n\t</tr>\n" +
                "\t<tr>\n" +
                        s3d +
                "\n\t</tr>\n" +
                "\t</table>\n" +
                "</td>\n" +
                "<td valign=\"top\">\n" +
                "\t<table>\n" +
                "\t<tr>\n" +
                "\t\t<td><b>"+__("Point")+"</b></td>\n" +
                "\t\t<td>"+(p.design != null ? p.design.name : "---")+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td><b>"+__("North")+"</b></td>\n" +
                "\t\t<td>"+(p.design != null && p.design.c != null ? cnvf.heightToStringWithUnits(p.design.c.n()) : "---")+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td><b>"+__("East")+"</b></td>\n" +
                "\t\t<td>"+(p.design != null && p.design.c != null ? cnvf.heightToStringWithUnits(p.design.c.e()) : "---")+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td><b>"+__("Height")+"</b></td>\n" +
                "\t\t<td>"+(p.design != null && p.design.c != null ? cnvf.heightToStringWithUnits(p.design.c.h()) : "---")+"</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td><b>"+__("Type")+"</b></td>\n" +
                "\t\t<td>"+typeToString(p.type)+"</td>\n" +
                "\t</tr>\n" +
                "\t</table>\n" +
                "</td>\n" +
                "</tr>\n";
        }
        // Closes the table whose header was written before the maximum search.
        sResidualListTable = sResidualListTable + "</table>\n";

        // The sections appear in this order: header, constraints, the main report heading,
        // parameters, the summary, the residual list, and the version line.
        String sFull = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<style>\n" +
                "body {\n" +
                "\tbackground-color: linen;\n" +
                "}\n" +
                "h1 {\n" +
                "color: maroon;" +
                "margin-left: 40px;\n" +
                "}\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                sHeader +
                "<h2>"+__( "Localization Constrains" )+"</h2>\n" +
                sConstrainsTable +
                "<h1>"+__( "Localization Report" )+"</h1>\n" +
                sPlainParamsTable +
                "<h2>"+__( "Control Point Residuals" )+"</h2>\n" +
                "<h3>"+__( "Summary" )+"</h3>\n"+
                sSummaryTable +
                "<h3>"+__( "Residual List" )+"</h3>\n" +
                sResidualListTable +
                "<br>" +
                "<h3>" + "Javad Mobile Tools " + getAppVersionInfo() + "</h3>\n" +
                "</body>\n" +
                "</html>";
        // The marker is replaced by a size formatted from the page's character count minus four,
        // measured while the marker is still in the string.
        sFull = sFull.replace( "$FILESIZE$", FileTimeAndSizeConversion.formatSizeString( sFull.length()-4 ) );
        // The primary copy is written to the job folder, and the favorites copy is made from it
        // below.
        TextFile.saveTextFile( f, sFull );
        File f2 = getReportFileName2();
        // The copy happens only if the save produced the file. An existing favorites copy is
        // deleted first, so only the fresh report remains there.
        if( f.exists() ) {
            if( f2.exists() )
                f2.delete();
            FileFunctions.copyFile( f, f2 );
        }

    }

    /**
     * Returns "survey - design", for example "P1 - D1". If a side is missing, only its name is
     * left out, so "P1 - " or " - D1" can result. A null point gives an empty string.
     */
    public String getNameForIdenticalPoint( CSIdenticalPoint p ){
        String s="";
        if( p == null )
            return s;
        if( p.survey != null )
            s = p.survey.name;
        s += " - ";
        if( p.design != null )
            s += p.design.name;
        return s;
    }

    /**
     * Maps each point type to a translated label. Any value the switch does not list yields an
     * empty string.
     */
    public String typeToString(CSIdenticalPoint.Type type){
        String s="";
        switch(type){
            case eHorizontalAndVertical:
                s = __("Plain + Height");
                break;
            case eHorizontal:
                s = __("Horizontal only");
                break;
            case eVertical:
                s = __("Vertical only");
                break;
            case eCheck:
                s = __("Check only");
                break;
            case eNoControl:
                s = __("No control");
                break;
        }
        return s;
    }

    /**
     * Reads the installed package's versionName, for example "Version:2.1" if the format is left
     * untranslated. As a side effect it also stores the result in the static
     * ExportAndReport._version.
     */
    public String getAppVersionInfo(){
        String sVersion="";
        try {
            PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            // The second and third format slots are always filled with empty strings, so only
            // versionName adds text after the label.
            sVersion = ExportAndReport._version = String.format(__("Version:%1$s%2$s %3$s"), pInfo.versionName, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sVersion;
    }

}
