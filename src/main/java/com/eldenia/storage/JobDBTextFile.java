/*
 * Persists a job's records as comma-separated text files in the current job folder and reads them
 * back into objects. For each record type, a toString-style method builds one newline-terminated
 * line. store methods append that line through storeStringToFile, while save methods rewrite a
 * whole file; survey and TS points are first moved to a shared backup name. Loaders read a file
 * line by line and pass each line to a parse method, which matches the writer's field order by
 * index and skips lines starting with '*'. Delete methods put that '*' on the first byte of a
 * line, at a byte offset recorded in filePosition when the file was loaded. Parsing consults _job
 * to resolve RTK bases and selected points, and boundaries passed in are extended with WGS84
 * positions while loading or saving.
 */
package com.eldenia.storage;

import android.util.Log;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.LatLonFormat;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.BoundaryFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The type JobDBTextFile.
 */
public class JobDBTextFile {
    /**
     * Owning job database, used only during parsing: parseSurveyPointFromString looks up RTK bases
     * by GUID or id through it, and parseStakeoutInfoFromString resolves design and survey points
     * by name and type. It is set once by the constructor and dereferenced without a null check,
     * so a JobDBTextFile built with null fails on the first survey point that carries base fields.
     */
    public JobDB _job;

    /**
     * Instantiates a new JobDBTextFile.
     *
     * @param job the job
     */
    public JobDBTextFile(JobDB job) {
        _job = job;
    }

    /**
     * Gets job survey points file name.
     *
     * @return the job survey points file name
     */
    public File getJobSurveyPointsFileName() {
        // The file-name getters below share one pattern: ask FileFunctions for the current job
        // folder and return a child File with a fixed name, or null when no job folder is
        // available. No file is created or checked for existence here, so callers must handle both
        // null and a File that does not exist yet.
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "points.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job intermediate points file name.
     *
     * @return the job intermediate points file name
     */
    public File getJobIntermediatePointsFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "intermediate_points.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job backup file name.
     *
     * @return the job backup file name
     */
    public File getJobBackupFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            // The backup name is shared by saveSurveyPointsToTextFile and saveTSPointsToTextFile,
            // which both rename their current file to it before rewriting. Whichever save runs
            // last therefore overwrites the backup left by the other.
            File filename = new File(job_folder, "points.backup.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job rtk base file name.
     *
     * @return the job rtk base file name
     */
    public File getJobRTKBaseFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "rtkbases.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job boundary file name.
     *
     * @return the job boundary file name
     */
    public File getJobBoundaryFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "boundary.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job ts points file name.
     *
     * @return the job ts points file name
     */
    public File getJobTSPointsFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "tspoints.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job ts stationss file name.
     *
     * @return the job ts stationss file name
     */
    public File getJobTSStationssFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "tsstations.txt");
            return filename;
        } else {
            return null;
        }
    }


    /**
     * Gets job ts boundary file name.
     *
     * @return the job ts boundary file name
     */
    public File getJobTSBoundaryFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "tsboundary.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job design points file name.
     *
     * @return the job design points file name
     */
    public File getJobDesignPointsFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "design_points.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job trajectory file name.
     *
     * @return the job trajectory file name
     */
    public File getJobTrajectoryFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "trajectories.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job stakeout file name.
     *
     * @return the job stakeout file name
     */
    public File getJobStakeoutFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "stakeout.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job complex object file name.
     *
     * @return the job complex object file name
     */
    public File getJobComplexObjectFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            // Complex objects go to polylines.txt as blocks: a header line, one line per vertex,
            // then a blank line. storeComplexObjectToTextFile also uses the current byte length of
            // this file as the new object's dbid.
            File filename = new File(job_folder, "polylines.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job code file name.
     *
     * @return the job code file name
     */
    public File getJobCodeFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "codes.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job gnss receiver file name.
     *
     * @return the job gnss receiver file name
     */
    public File getJobGnssReceiverFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "gnssreceivers.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job correction source file name.
     *
     * @return the job correction source file name
     */
    public File getJobCorrectionSourceFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "correctionsources.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job survey setting file name.
     *
     * @return the job survey setting file name
     */
    public File getJobSurveySettingFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "surveysettings.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Gets job co go file name.
     *
     * @return the job co go file name
     */
    public File getJobCoGoFileName() {
        File job_folder = FileFunctions.getJobFolder();
        if (job_folder != null) {
            File filename = new File(job_folder, "cogo.txt");
            return filename;
        } else {
            return null;
        }
    }

    /**
     * Store string to file boolean.
     *
     * @param string   the string
     * @param filename the filename
     * @return the boolean
     */
    public boolean storeStringToFile(String string, File filename) {
        // Appends the string's bytes, in the platform default charset, to the end of the file and
        // creates the file if it is missing. Returns false for a null file, or when opening or
        // writing throws for any reason (a null string fails at getBytes and is caught the same
        // way). An empty string succeeds without adding bytes, so callers whose serializer
        // returned "" still get true.
        if (filename == null) {
            Log.e("JAVAD", "JobDB.storeStringToFile: filename == null!");
            return false;
        }

        FileOutputStream fileOutput = null;
        boolean result = false;

        try {
            // The second argument selects append mode; without it every call would truncate the
            // file and keep only the last record. The save methods that need a fresh file open
            // their own non-appending stream instead.
            fileOutput = new FileOutputStream(filename, true);
            fileOutput.write(string.getBytes());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Closing in finally releases the descriptor even when write failed; a failure while
            // closing is only printed and does not change the returned result.
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Save job boundary to text file boolean.
     *
     * @param boundary the boundary
     * @return the boolean
     */
    public boolean saveJobBoundaryToTextFile(Boundary boundary) {
        // The job-wide map boundary goes to boundary.txt; whether a null file name from the getter
        // is accepted is decided by BoundaryFile, whose result is returned unchanged.
        File filename = getJobBoundaryFileName();
        return BoundaryFile.saveBoundaryToFile(boundary, filename);
    }

    /**
     * Store ts points boundary to text file boolean.
     *
     * @param ts_boundary the ts boundary
     * @return the boolean
     */
    public boolean saveTSPointsBoundaryToTextFile(Boundary ts_boundary) {
        // Same as the job boundary but for the TS boundary file. loadTSPointsFromTextFile calls
        // this after every load, including when no TS points file exists.
        File filename = getJobTSBoundaryFileName();
        return BoundaryFile.saveBoundaryToFile(ts_boundary, filename);
    }

    /**
     * Store stakeout to text file boolean.
     *
     * @param stakeout the stakeout
     * @return the boolean
     */
    public boolean storeStakeoutToTextFile(StakeoutInfo stakeout) {
        // Appends one stakeout line to stakeout.txt. If stakeoutToString returns "" because the
        // pairing is incomplete, nothing is written but storeStringToFile still reports true.
        boolean result = false;
        String string = stakeoutToString(stakeout);
        File filename = getJobStakeoutFileName();
        if (filename != null) {
            result = storeStringToFile(string, filename);
        } else {
            result = false;
            Log.e("JAVAD", "JobDB.storeStakeout filename == null");
        }
        return result;
    }

    /**
     * Builds "index,designType,designName,surveyType,surveyName". The survey type is always the
     * SURVEY type string, whatever source the survey point came from. For example, index 3 with
     * design "D1" and survey "S1" gives "3,<design type>,D1,<SURVEY type>,S1". The result is ""
     * when the stakeout, its design, the design's data source or the survey is null. Fields are
     * joined without escaping, so parseStakeoutInfoFromString recovers them only when the names
     * contain no comma.
     */
    public String stakeoutToString(final StakeoutInfo stakeout) {
        String result = "";
        boolean success = false;

        success = (stakeout != null) && (stakeout.design != null);
        if (success) {
            if ((stakeout.design.dataSource == null) || (stakeout.survey == null)) {
                result = "";
            } else {
                result = stakeout.index + "," +
                        notNullString(SelectPointDataSource.typeToString(stakeout.design.dataSource.type)) + "," +
                        notNullString(stakeout.design.name) + "," +
                        notNullString(SelectPointDataSource.typeToString(SelectPointDataSource.DataSourceType.SURVEY)) + "," +
                        notNullString(stakeout.survey.name) + "\n";
            }
        }

        return result;
    }

    /**
     * Store complex object to text file boolean.
     *
     * @param co the co
     * @return the boolean
     */
    public boolean storeComplexObjectToTextFile(VSComplexObject co) {
        // Writes one complete block: header, every vertex, then a blank terminator line that
        // loadComplexObjectsFromFile needs to close the object. The method returns true only if
        // all three parts succeeded; a null object returns false before anything is written.
        boolean result = false;
        boolean result_begin = false;
        boolean result_end = false;
        boolean result_vertices = true;

        if (co == null) {
            return false;
        }

        // The dbid is the file's byte length before the header is appended, so it equals the
        // offset where the header begins. For example, a 120-byte file gives dbid 120, and a
        // missing file gives 0 because File.length returns 0 for it. The value is assigned to the
        // caller's object and then written into the header.
        co.dbid = getJobComplexObjectFileName().length();
        result_begin = storeComplexObjectBeginToTextFile(co);

        // The store call sits on the left of && so it runs for every vertex even after an earlier
        // one failed. Swapping the operands would short-circuit and silently drop the remaining
        // vertices.
        for (VSVertex v : co.vertices) {
            result_vertices = storeComlexObjectVertexToTextFile(v) && result_vertices;
        }

        // The terminator is written even when the header or a vertex failed, so the next block
        // appended to the file still starts after a blank line.
        result_end = storeComplexObjectEndToTextFile();
        result = result_begin && result_vertices && result_end;

        return result;
    }

    public boolean storeComplexObjectBeginToTextFile(VSComplexObject co) {
        boolean result = false;
        // The header is "dbid,type" with both values as decimal integers, e.g. "120,2". The loader
        // parses both with Integer.parseInt, and either one falls back to 0 if unreadable.
        String string = String.format("%1$d,%2$d\n", co.dbid, co.type);
        File filename = getJobComplexObjectFileName();
        result = storeStringToFile(string, filename);
        return result;
    }

    /**
     * Writes a nine-field vertex line: WGS84 lat, lon, alt; coordinate-system id; three CWS
     * strings; point type number; point name. Fields without data stay empty. For example, a
     * vertex with only a point reference becomes ",,,<empty id>,,,,<type>,<name>". A null vertex
     * returns false without writing.
     */
    public boolean storeComlexObjectVertexToTextFile(VSVertex v) {
        boolean result = false;
        String wgs_lat = "", wgs_lon = "", wgs_alt = "";
        String cws_1 = "", cws_2 = "", cws_3 = "";
        String point_num = "", point_name = "";
        CSGUID csid = new CSGUID("");

        if (v == null) {
            return false;
        }

        if (v.coordinate != null) {
            // Each conversion below works in place, so two clones are made; one is turned into CWS
            // and the other into WGS84, and v.coordinate is not handed to either conversion.
            Coordinate wgs = v.coordinate.clone();
            Coordinate cws = v.coordinate.clone();
            ConvertAndFormat fc = ConvertAndFormat.getInstance();

            fc.toCWS(cws);
            fc.toWGS84(wgs);

            // Locale.ENGLISH forces '.' as the decimal separator. A comma separator would add
            // extra fields to the line and stop Double.parseDouble in
            // parseComplexObjectVertexFromString from reading the values back. Latitude and
            // longitude keep eight decimals and altitude keeps four.
            wgs_lat = String.format(Locale.ENGLISH, "%.8f", wgs.lat());
            wgs_lon = String.format(Locale.ENGLISH, "%.8f", wgs.lon());
            wgs_alt = String.format(Locale.ENGLISH, "%.4f", wgs.alt());

            String[] strings = fc.coordinateToStrings(cws);

            // If the formatter returns fewer than three strings, the three CWS fields stay empty,
            // and the reader then keeps the WGS84 coordinate instead.
            if (strings.length >= 3) {
                cws_1 = strings[0];
                cws_2 = strings[1];
                cws_3 = strings[2];
            }

            csid = cws.csid;
        }

        if (v.point != null) {
            // The point type is stored as its integer code from vertexPointType2Int;
            // parseComplexObjectVertexFromString maps it back with int2VertexPointType.
            point_num = String.format("%d", VSPointReference.vertexPointType2Int(v.point.pointType));
            point_name = notNullString(v.point.pointName);
        }

        String string = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s\n",
                wgs_lat,
                wgs_lon,
                wgs_alt,
                csid,
                cws_1,
                cws_2,
                cws_3,
                point_num,
                point_name
        );

        File filename = getJobComplexObjectFileName();
        result = storeStringToFile(string, filename);

        return result;
    }

    public boolean storeComplexObjectEndToTextFile() {
        String string = "\n";
        File filename = getJobComplexObjectFileName();
        return storeStringToFile(string, filename);
    }

    /**
     * Delete survey point in text file boolean.
     *
     * @param point the point
     * @return the boolean
     */
    public boolean deleteSurveyPointInTextFile(SurveyObject point) {
        // Soft delete: the first byte of the point's line is overwritten with '*', which
        // parseSurveyPointFromString treats as "skip". The file length and every other line's
        // offset stay unchanged, so other filePosition values remain valid. Returns false for a
        // null point, a negative position, a missing file or an IOException.
        boolean result = false;
        boolean bRollOff = true;

        if ((point == null) || (point.filePosition < 0)) {
            return result;
        }

        File filename = getJobSurveyPointsFileName();
        if (!filename.exists()) {
            return result;
        }

        try {
            RandomAccessFile targetFile = new RandomAccessFile(filename, "rw");

            // Guards against an offset that is not at a line start. When the position is above 0,
            // the byte before it must be '\n'; otherwise nothing is written and false is returned.
            // For example, a line starting at byte 57 is marked only if byte 56 is a newline.
            // Position 0, the first line, is accepted without this check.
            if (point.filePosition > 0) {
                targetFile.seek(point.filePosition - 1);
                bRollOff = (targetFile.read() == '\n');
            }
            if (bRollOff) {
                targetFile.seek(point.filePosition);
                targetFile.writeByte('*');
            }

            targetFile.close();
            result = bRollOff;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Delete survey trajectory in text file boolean.
     *
     * @param point the point
     * @return the boolean
     */
    public boolean deleteSurveyTrajectoryInTextFile(SurveyTrajectory point) {
        // Same soft-delete scheme as deleteSurveyPointInTextFile, applied to trajectories.txt: one
        // '*' on the first byte of the line at the trajectory's filePosition, only if that byte
        // starts a line.
        boolean result = false;
        boolean bRollOff = true;

        if ((point == null) || (point.filePosition < 0)) {
            return result;
        }

        File filename = getJobTrajectoryFileName();
        if (!filename.exists()) {
            return result;
        }

        try {
            RandomAccessFile targetFile = new RandomAccessFile(filename, "rw");

            if (point.filePosition > 0) {
                targetFile.seek(point.filePosition - 1);
                bRollOff = (targetFile.read() == '\n');
            }
            if (bRollOff) {
                targetFile.seek(point.filePosition);
                targetFile.writeByte('*');
            }

            targetFile.close();
            result = bRollOff;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Delete all design points in text file boolean.
     *
     * @return the boolean
     */
    public boolean deleteAllDesignPointsInTextFile() {
        // Moves design_points.txt into the deleted-job folder under the same name, first replacing
        // any earlier copy there. It then creates a new empty design_points.txt by saving an empty
        // list. The result is true only if both the rename and the save succeed. If the rename
        // fails, for example because there was no file, the empty file is still written but false
        // is returned.
        boolean result = false;

        File filename_to = getJobDesignPointsFileName();
        File filename_from = FileFunctions.getDeletedJobFolder();
        filename_from = new File(filename_from, "design_points.txt");

        if (filename_from.exists()) {
            filename_from.delete();
        }

        boolean rename_result = filename_to.renameTo(filename_from);
        boolean delete_result = saveDesignPointsToTextFile(new ArrayList<DesignPoint>());
        result = rename_result && delete_result;

        return result;
    }

    /**
     * Store design point to text file boolean.
     *
     * @param point the point
     * @return the boolean
     */
    public boolean storeDesignPointToTextFile(DesignPoint point) {
        // Appends a single design point line. Unlike saveDesignPointsToTextFile, it leaves
        // existing lines in place, so adding the same point twice produces two lines.
        boolean result = false;
        String string = designPointToString(point);
        File filename = getJobDesignPointsFileName();

        if (filename != null) {
            result = storeStringToFile(string, filename);
        } else {
            result = false;
            Log.e("JAVAD", "JobDB.storePoint filename == null");
        }

        return result;
    }

    /**
     * Produces "name,cws1,cws2,cws3,wgs1,wgs2,wgs3,description,code". wgs is cloned from cws
     * before cws is converted, so both conversions start from the same stored coordinate.
     * parseDesignPointFromString reads back only the name, the CWS fields and fields 7–8. Each
     * coordinate triple is written as three empty fields when the formatter yields fewer than
     * three strings, which keeps description and code at indexes 7 and 8.
     */
    public String designPointToString(final DesignPoint point) {
        ConvertAndFormat fc = ConvertAndFormat.getInstance();
        Coordinate cws = point.getCoordinateClone();
        Coordinate wgs = cws.clone();
        fc.toCWS(cws);
        fc.toWGS84(wgs);
        String[] strings_cws = fc.coordinateToStrings(cws);
        String[] strings_wgs = fc.coordinateToStrings(wgs);
        String result = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s\n",
                notNullString(point.name),
                (((strings_cws != null) && (strings_cws.length > 2)) ? strings_cws[0] : ""),
                (((strings_cws != null) && (strings_cws.length > 2)) ? strings_cws[1] : ""),
                (((strings_cws != null) && (strings_cws.length > 2)) ? strings_cws[2] : ""),
                (((strings_wgs != null) && (strings_wgs.length > 2)) ? strings_wgs[0] : ""),
                (((strings_wgs != null) && (strings_wgs.length > 2)) ? strings_wgs[1] : ""),
                (((strings_wgs != null) && (strings_wgs.length > 2)) ? strings_wgs[2] : ""),
                notNullString(point.description),
                notNullString(point.code)
        );

        return result;
    }

    /**
     * Save design points to text file boolean.
     *
     * @param design_points the design points
     * @return the boolean
     */
    public boolean saveDesignPointsToTextFile(ArrayList<DesignPoint> design_points) {
        // Overwrites design_points.txt with one line per point, with no append and no backup. An
        // empty list leaves an empty file, which deleteAllDesignPointsInTextFile relies on.
        // Returns false for a null list, a null file name or any write error.
        boolean result = false;

        if (design_points == null) {
            return false;
        }

        File filename = getJobDesignPointsFileName();
        if (filename == null) {
            Log.e("JAVAD", "JobDB.storeAllPoints filename == null");
            return false;
        }

        BufferedOutputStream stream = null;

        try {
            stream = new BufferedOutputStream(new FileOutputStream(filename));

            for (final DesignPoint p : design_points) {
                final String str = designPointToString(p);
                stream.write(str.getBytes());
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // BufferedOutputStream flushes its remaining bytes in close, so a failing close can mean
        // the last points never reached the file; the result is turned to false in that case.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Load survey points from text file array list.
     *
     * @param boundary the boundary
     * @return the array list
     */
    public ArrayList<SurveyObject> loadSurveyPointsFromTextFile(Boundary boundary) {
        // Loads points.txt from the current job folder; see the overload for the rules.
        File filename = getJobSurveyPointsFileName();
        return loadSurveyPointsFromTextFile(filename, boundary);
    }

    /**
     * Load survey points from text file array list.
     *
     * @param points_filename the points filename
     * @param boundary        the boundary
     * @return the array list
     */
    public ArrayList<SurveyObject> loadSurveyPointsFromTextFile(File points_filename, Boundary boundary) {
        // Returns an empty list when the file is null or missing, and does not create the file. An
        // IOException stops reading and returns the points parsed so far. When a boundary is
        // given, every parsed point that has a position and a lat/lon coordinate is added to it.
        ArrayList<SurveyObject> points = new ArrayList<SurveyObject>();
        SurveyPoint point;
        String pointline = "";
        RandomAccessFile targetFile = null;

        if (points_filename == null) {
            return points;
        }

        if (!points_filename.exists()) {
            return points;
        }

        if (!points_filename.exists()) {
            TextFile.saveTextFile(points_filename, "");
            return points;
        }

        try {
            // RandomAccessFile is used so getFilePointer, taken before each readLine, gives the
            // byte offset where the line starts. That offset becomes filePosition, which
            // deleteSurveyPointInTextFile later seeks to.
            targetFile = new RandomAccessFile(points_filename, "r");
            long file_length = targetFile.length();
            while (targetFile.getFilePointer() < file_length) {
                long pos = targetFile.getFilePointer();
                pointline = targetFile.readLine();
                point = parseSurveyPointFromString(pointline);
                if (point != null) {
                    point.filePosition = pos;
                    points.add(point);

                    if (boundary != null) {
                        if ((point.position != null) & true) {
                            final Coordinate c = point.position.getCoordinateLatLon();
                            if (c != null) {
                                boundary.addPoint(c.lat(), c.lon(), c.alt());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (targetFile != null) {
            try {
                targetFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return points;
    }

    /**
     * Reads a points.txt line by field index, matching pointToString. The fields are: 0 name, 1–3
     * lat/lon/alt, 7 description, 8 code, 9 solution type, 10–12 rms_h, rms_v, hdop, 13 antenna
     * id, 14 antenna height, 15–16 start and end time, 17 epoch count, 18 satellite counts, 19
     * base id, 20–22 base GUID. CWS fields 4–6 and the optional origin and NEH fields after 22 are
     * not read. Each group is applied only when the line is long enough, so shorter lines parse
     * with defaults. Returns null for null, empty or '*'-marked lines.
     */
    public SurveyPoint parseSurveyPointFromString(String pointline) {
        SurveyPoint point = null;
        if ((pointline != null) && (pointline.length() > 0)) {
            if (pointline.charAt(0) != '*') {
                ConvertAndFormat fc = ConvertAndFormat.getInstance();
                double d_lat;
                double d_lon;
                double d_alt;

                String[] strings = pointline.split("\\,");
                if ((strings != null) && (strings.length > 0)) {
                    point = new SurveyPoint();
                    point.name = strings[0];

                    // Unparsable coordinates become 0.0 instead of rejecting the line. The
                    // position object is created only here, and the later groups that dereference
                    // point.position require more fields than this one, so they never see it null.
                    if (strings.length > 3) {
                        try {
                            d_lat = Double.parseDouble(strings[1]);
                        } catch (NumberFormatException e) {
                            d_lat = 0.0;
                        }

                        try {
                            d_lon = Double.parseDouble(strings[2]);
                        } catch (NumberFormatException e) {
                            d_lon = 0.0;
                        }

                        try {
                            d_alt = Double.parseDouble(strings[3]);
                        } catch (NumberFormatException e) {
                            d_alt = 0.0;
                        }

                        point.position = new GPSEpoch();
                        point.position.setLatLonHgt(d_lat, d_lon, d_alt);
                    }

                    if (strings.length > 8) {
                        point.description = strings[7];
                        point.code = strings[8];
                    }

                    if (strings.length > 9) {
                        point.position.solution_type = GPSEpoch.stringToSolutionType(strings[9]);
                    }

                    // Field 12 holds the value pointToString computes as sqrt(hdop² + vdop²), and
                    // it is loaded into hdop. A point that is written and read back therefore does
                    // not keep its separate hdop and vdop.
                    if (strings.length > 12) {
                        // unparsable values keep the epoch's current value
                        try {
                            point.position.rms_h = Double.parseDouble(strings[10]);
                        } catch (NumberFormatException e) {
                        }

                        try {
                            point.position.rms_v = Double.parseDouble(strings[11]);
                        } catch (NumberFormatException e) {
                        }

                        try {
                            point.position.hdop = Double.parseDouble(strings[12]);
                        } catch (NumberFormatException e) {
                        }
                    }

                    if (strings.length > 14) {
                        point.antenna_id = strings[13];
                        String a_height = strings[14];
                        point.isAntennaHeightSlant = false;

                        // A height of one character or less becomes 0.0 with slant false. Longer
                        // heights may carry an 's' either as a prefix (as pointToString writes it)
                        // or as a suffix; both are stripped and set the slant flag. For example,
                        // "s1.500" becomes slant with "1.500" passed to stringToHeight.
                        if ((a_height != null) && (a_height.length() > 1)) {
                            if (a_height.charAt(0) == 's') {
                                point.isAntennaHeightSlant = true;
                                a_height = a_height.substring(1);
                            }
                            if (a_height.charAt(a_height.length() - 1) == 's') {
                                point.isAntennaHeightSlant = true;
                                a_height = a_height.substring(0, a_height.length() - 1);
                            }

                            point.antenna_height = fc.stringToHeight(a_height);
                        } else {
                            point.antenna_height = 0.0;
                        }
                    }

                    if (strings.length > 16) {
                        point.starttime = strings[15];
                        point.endtime = strings[16];
                    }

                    if (strings.length > 17) {
                        try {
                            point.total_epoch_count = Integer.parseInt(strings[17]);
                        } catch (NumberFormatException e) {
                            point.total_epoch_count = 0;
                        }
                    }

                    if (strings.length > 18) {
                        // Field 18 is split on '+': "12+8+5" sets GPS 12, GLONASS 8 and GAL 5.
                        // "12+8" leaves GAL unchanged, and a value without '+' is ignored
                        // entirely.
                        String[] strings_1 = strings[18].split("\\+");
                        if ((strings_1 != null) && (strings_1.length >= 2) && (point.position != null)) {
                            try {
                                point.position.number_of_GPS = Integer.parseInt(strings_1[0]);
                            } catch (NumberFormatException e) {
                                point.position.number_of_GPS = 0;
                            }
                            try {
                                point.position.number_of_GLONASS = Integer.parseInt(strings_1[1]);
                            } catch (NumberFormatException e) {
                                point.position.number_of_GLONASS = 0;
                            }
                            if (strings_1.length >= 3) {
                                try {
                                    point.position.number_of_GAL = Integer.parseInt(strings_1[2]);
                                } catch (NumberFormatException e) {
                                    point.position.number_of_GAL = 0;
                                }
                            }
                        }
                    }

                    // The base is resolved by GUID first, built from fields 20–22 when all three
                    // parse; if that finds nothing or a field failed, it is looked up by the id in
                    // field 19. A point written without a base has an empty id and "0.0,0.0,0.0",
                    // so it tries the GUID (0, 0, 0) and then id -1.
                    if (strings.length > 22) {
                        long id = -1;
                        boolean no_error = true;

                        try {
                            id = Integer.parseInt(strings[19]);
                        } catch (NumberFormatException e) {
                            id = -1;
                        }

                        try {
                            d_lat = Double.parseDouble(strings[20]);
                        } catch (NumberFormatException e) {
                            d_lat = 0.0;
                            no_error = false;
                        }

                        try {
                            d_lon = Double.parseDouble(strings[21]);
                        } catch (NumberFormatException e) {
                            d_lon = 0.0;
                            no_error = false;
                        }

                        try {
                            d_alt = Double.parseDouble(strings[22]);
                        } catch (NumberFormatException e) {
                            d_alt = 0.0;
                            no_error = false;
                        }

                        if (no_error) {
                            BaseGUID guid = new BaseGUID(d_lat, d_lon, d_alt);
                            point.base = _job.findRTKBaseByGUID(guid);
                        }

                        if (point.base == null) {
                            point.base = _job.findRTKBaseByDbId(id);
                        }
                    }
                }
            }
        }

        return point;
    }

    /**
     * Store survey point to text file boolean.
     *
     * @param point the point
     * @return the boolean
     */
    public boolean storeSurveyPointToTextFile(SurveyPoint point) {
        // Appends the point to points.txt but does not set its filePosition. Offsets become known
        // only when loadSurveyPointsFromTextFile reads the file again.
        boolean result = false;
        String string = pointToString(point);
        File filename = getJobSurveyPointsFileName();
        if (filename != null) {
            result = storeStringToFile(string, filename);
        } else {
            result = false;
            Log.e("JAVAD", "JobDB.storePoint filename == null");
        }

        return result;
    }

    /**
     * Returns "" for a null point or a point without a position. Otherwise it returns one line
     * whose first 23 fields (indexes 0–22) match the indexes read by parseSurveyPointFromString.
     */
    public String pointToString(final SurveyPoint point) {
        String result = "";
        boolean success = false;

        success = !(point == null);
        success = success && !(point.position == null);
        if (!success) {
            return "";
        }

        String sHgt = "", sAnt_id = "", sPoint_name = "", sPoint_desc = "", sSolutions = "";
        String sStartTime = "", sEndTime = "", sNumberOfSats = "";
        String sBase_id = "";
        String sOrigin_lat = "", sOrigin_lon = "", sOrigin_alt = "";
        String sNorth = "", sEast = "", sHeight = "";

        // Three views of one position: a coordinate converted to CWS below, the lat/lon coordinate
        // for fields 1–3, and the NEH grid coordinate for the optional trailing fields.
        Coordinate cws = point.position.getCoordinateClone();
        Coordinate wgs = point.position.getCoordinateLatLon();
        Coordinate neh = point.position.getCoordinateNEH();

        ConvertAndFormat fc = ConvertAndFormat.getInstance();
        // The slant marker goes in front of the formatted height; the parser accepts it there or
        // at the end.
        String slant_sign = point.isAntennaHeightSlant ? "s" : "";
        sHgt = slant_sign + fc.heightToStringWithUnits(point.antenna_height);
        sPoint_name = notNullString(point.name);
        sPoint_desc = notNullString(point.description);
        sSolutions = GPSEpoch.solutionTypeToString(point.position.solution_type);
        sAnt_id = notNullString(point.antenna_id);
        sStartTime = notNullString(point.starttime);
        sEndTime = notNullString(point.endtime);

        String[] strings = null;
        // Doubles are concatenated with Java's own Double.toString, which always uses '.'
        // regardless of locale, so a comma never appears inside the value.
        if (wgs != null) {
            strings = new String[3];
            strings[0] = "" + wgs.lat();
            strings[1] = "" + wgs.lon();
            strings[2] = "" + wgs.alt();
        } else {
            // missing coordinates are written as ", , "
            strings = new String[3];
            strings[0] = "";
            strings[1] = " ";
            strings[2] = " ";
        }
        String sLat = strings[0];
        String sLon = strings[1];
        String sAlt = strings[2];

        strings = null;
        if (cws != null) {
            // The conversion changes cws in place, which is why a separate coordinate was taken
            // for it above.
            fc.toCWS(cws);
            strings = fc.coordinateToStrings(cws);
        } else {
            // missing coordinates are written as ", , "
            strings = new String[3];
            strings[0] = "";
            strings[1] = " ";
            strings[2] = " ";
        }
        String sCWS_x = (((strings != null) && (strings.length > 2)) ? strings[0] : "");
        String sCWS_y = (((strings != null) && (strings.length > 2)) ? strings[1] : "");
        String sCWS_z = (((strings != null) && (strings.length > 2)) ? strings[2] : "");


        // The origin fields carry their own leading comma and are added only when the position has
        // an origin coordinate. Without one, all three stay "" and the line simply ends earlier.
        // Because of this, the NEH fields start at index 23 without an origin and at index 26 with
        // one.
        if (point.position.isHasOriginCoordinate()) {

            LatLonFormat f = new LatLonFormat();
            Coordinate origin_llh = point.position.getOriginCoordinateLatLon();
            sOrigin_lat = "," + CoordinateFormat.latitudeToString(origin_llh.lat(), f);
            sOrigin_lon = "," + CoordinateFormat.longitudeToString(origin_llh.lon(), f);
            sOrigin_alt = "," + CoordinateFormat.lengthToString(origin_llh.alt());

        } else {
            sOrigin_lat = "";
        }

        sNorth = "";
        sEast = "";
        sHeight = "";
        if (neh != null) {
            sNorth = "," + fc.coordinateToString(neh.n());
            sEast = "," + fc.coordinateToString(neh.e());
            sHeight = "," + fc.coordinateToString(neh.h());
        }

        // The combined dilution written in field 12: hdop 0.6 and vdop 0.8 give sqrt(0.36 + 0.64)
        // = 1.0.
        double horp = Math.sqrt(point.position.hdop * point.position.hdop + point.position.vdop * point.position.vdop);
        // Counts are joined with '+', e.g. "12+8+5"; the parser splits field 18 on '+' in the same
        // order.
        sNumberOfSats = "" + point.position.number_of_GPS + "+" + point.position.number_of_GLONASS + "+" + point.position.number_of_GAL;

        sBase_id = "";
        if (point.base != null) {
            sBase_id = "" + point.base.baseid;
        }

        // Without a base, the id field is empty and the base coordinates are written as 0.0, so
        // the field count up to index 22 stays fixed.
        double base_lat = (point.base != null) ? point.base.guid.latitude() : 0.0;
        double base_lon = (point.base != null) ? point.base.guid.longitude() : 0.0;
        double base_alt = (point.base != null) ? point.base.guid.altitude() : 0.0;

        result = sPoint_name + "," +
                //Geodetic
                sLat + "," +
                sLon + "," +
                sAlt + "," +
                //CWS
                sCWS_x + "," +
                sCWS_y + "," +
                sCWS_z + "," +
                //Description
                sPoint_desc + "," +
                //Code
                notNullString(point.code) + "," +
                sSolutions + "," +
                //Horizontal RMS, m
                point.position.rms_h + "," +
                //Vert RMS, m
                point.position.rms_v + "," +
                //SEP
                horp + "," +
                //Antenna ID
                sAnt_id + "," +
                //Antenna Height
                sHgt + "," +
                //Start Time
                sStartTime + "," +
                //End Time
                sEndTime + "," +
                //Number of epochs
                point.total_epoch_count + "," +
                //Number of GPS+GLONASS+Galileo satellites
                sNumberOfSats + "," +
                //Base ID
                sBase_id + "," +
                //Base Latitude
                base_lat + "," +
                //Base Longitude
                base_lon + "," +
                //Base Altitude
                base_alt +
                //Origin coordinate
                sOrigin_lat + sOrigin_lon + sOrigin_alt +
                //Grid coordinate
                sNorth + sEast + sHeight +
                "\n";

        return result;
    }

    /**
     * Store intermediate point to text file boolean.
     *
     * @param point the point
     * @return the boolean
     */
    public boolean storeIntermediatePointToTextFile(SurveyPoint point) {
        // Uses the same line format as points.txt but appends to intermediate_points.txt, with the
        // same null-point behaviour (an empty string appended).
        boolean result = false;
        String string = pointToString(point);
        File filename = getJobIntermediatePointsFileName();
        if (filename != null) {
            result = storeStringToFile(string, filename);
        } else {
            result = false;
            Log.e("JAVAD", "JobDB.storeIntermediatePointToTextFile filename == null");
        }

        return result;
    }

    /**
     * Store ts point to text file boolean.
     *
     * @param point the point
     * @return the boolean
     */
    public boolean storeTSPointToTextFile(TSPoint point) {
        // A point without a coordinate returns false before anything is written. This is why
        // TSPointToString's "" result is never appended through this path.
        boolean result = false;
        Coordinate coordinate = point.getCoordinate();

        if (coordinate == null) {
            return false;
        }

        String string = TSPointToString(point);
        File filename = getJobTSPointsFileName();
        if (filename != null) {
            result = storeStringToFile(string, filename);
        } else {
            result = false;
            Log.e("JAVAD", "JobDB.storeTSPoint filename == null");
        }

        return result;
    }

    /**
     * Builds "name,x,y,z,description,code,mark,prismHeight,instrumentHeight,time," and ends with a
     * comma. String.split drops the trailing empty value, so loadTSPointsFromTextFile sees ten
     * values, indexes 0–9. When the point has no measurement, mark, both heights and time are
     * written empty.
     */
    public String TSPointToString(final TSPoint point) {
        String result = "";
        boolean success = false;

        success = (!(point == null)) && (!(point.getCoordinate() == null));
        if (!success) {
            return "";
        }

        final TSMeasurement measurement = point.measurement;
        String prism_height = "";
        String instrument_height = "";
        String starttime = "";
        String mark = "";
        ConvertAndFormat fc = ConvertAndFormat.getInstance();

        prism_height = (measurement != null) ? fc.heightToStringWithUnits(measurement.mark_height) : "";
        instrument_height = (measurement != null) ? fc.heightToStringWithUnits(measurement.instrument_height) : "";
        starttime = (measurement != null) ? notNullString(measurement.starttime) : "";
        mark = (measurement != null) ? notNullString(measurement.mark) : "";
        // The CWS conversion is applied to the clone, not to the object returned by getCoordinate.
        Coordinate cws = point.getCoordinate().clone();
        fc.toCWS(cws);
        String[] strings = fc.coordinateToStrings(cws);
        String sCWS_x = (((strings != null) && (strings.length > 2)) ? strings[0] : "");
        String sCWS_y = (((strings != null) && (strings.length > 2)) ? strings[1] : "");
        String sCWS_z = (((strings != null) && (strings.length > 2)) ? strings[2] : "");

        result = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,\n",
                notNullString(point.name),
                sCWS_x,
                sCWS_y,
                sCWS_z,
                //Description
                notNullString(point.description),
                //Code
                notNullString(point.code),
                //Mark
                mark,
                //Height above mark
                notNullString(prism_height),
                //Height above instrument
                notNullString(instrument_height),
                //Time stamp
                starttime

        );

        return result;
    }


    /**
     * Store ts station to text file boolean.
     *
     * @param point the point
     * @return the boolean
     */
    public boolean storeTSStationToTextFile(TSStation point) {
        boolean result = false;
        Coordinate coordinate = point.getCoordinate();

        if (coordinate == null) {
            return false;
        }

        String string = TSStationToString(point);
        File filename = getJobTSStationssFileName();
        if (filename != null) {
            result = storeStringToFile(string, filename);
        } else {
            result = false;
            Log.e("JAVAD", "JobDB.storeTSStation filename == null");
        }

        return result;
    }

    /**
     * Same ten-field layout as TSPointToString, used for tsstations.txt. Without a measurement,
     * the heights are formatted from 0 rather than left empty. The coordinate is not checked here;
     * storeTSStationToTextFile returns before calling this when it is null.
     */
    public String TSStationToString(final TSStation point) {
        String result = "";

        if (point == null) {
            return "";
        }

        String prism_height = "";
        String instrument_height = "";
        String starttime = "";
        ConvertAndFormat fc = ConvertAndFormat.getInstance();

        prism_height = fc.heightToStringWithUnits((point.measurement != null) ? point.measurement.mark_height : 0);
        instrument_height = fc.heightToStringWithUnits((point.measurement != null) ? point.measurement.instrument_height : 0);
        starttime = (point.measurement != null) ? point.measurement.starttime : "";
        starttime = notNullString(starttime);
        Coordinate cws = point.getCoordinate().clone();
        fc.toCWS(cws);
        String[] strings = fc.coordinateToStrings(cws);
        String sCWS_x = (((strings != null) && (strings.length > 2)) ? strings[0] : "");
        String sCWS_y = (((strings != null) && (strings.length > 2)) ? strings[1] : "");
        String sCWS_z = (((strings != null) && (strings.length > 2)) ? strings[2] : "");

        result = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,\n",
                notNullString(point.name),
                sCWS_x,
                sCWS_y,
                sCWS_z,
                //Description
                notNullString(point.description),
                //Code
                notNullString(point.code),
                //Mark
                notNullString((point.measurement != null) ? point.measurement.mark : ""),
                //Height above mark
                notNullString(prism_height),
                //Height above instrument
                notNullString(instrument_height),
                //Time stamp
                starttime

        );

        return result;
    }

    /**
     * Save ts points to text file boolean.
     *
     * @param points      the points
     * @param ts_boundary the ts_boundary
     * @return the boolean
     */
    public boolean saveTSPointsToTextFile(ArrayList<TSPoint> points, Boundary ts_boundary) {
        // Rewrites tspoints.txt: any old backup is deleted, the current file is renamed to the
        // backup name, then every point is written to a new file. If deleting or renaming fails,
        // the method returns false and the current file is left untouched. If a write fails
        // afterwards, the previous contents remain under the backup name.
        boolean result = false;

        if (points == null) {
            return false;
        }

        File filename = getJobTSPointsFileName();
        File filenamebackup = getJobBackupFileName();

        if (filename == null) {
            Log.e("JAVAD", "JobDB.saveTSPointsToTextFile filename == null");
            return false;
        }

        if (filenamebackup == null) {
            Log.e("JAVAD", "JobDB.saveTSPointsToTextFile filenamebackup == null");
            return false;
        }

        if (filenamebackup.exists()) {
            if (!filenamebackup.delete()) {
                Log.e("JAVAD", "JobDB.saveTSPointsToTextFile can't delete backup file");
                return false;
            }
        }

        if (filename.exists()) {
            if (!filename.renameTo(filenamebackup)) {
                return false;
            }
        }

        BufferedOutputStream stream = null;

        try {
            stream = new BufferedOutputStream(new FileOutputStream(filename));
            ConvertAndFormat fc = ConvertAndFormat.getInstance();

            for (final TSPoint p : points) {
                final String str = TSPointToString(p);
                stream.write(str.getBytes());

                // Every point must have a coordinate here; the serializer tolerates none, but this
                // clone does not. ts_boundary must be non-null whenever at least one point
                // converts to WGS84.
                Coordinate cws = p.getCoordinate().clone();
                if (fc.toWGS84(cws)) {
                    ts_boundary.addPoint(cws.lat(), cws.lon(), cws.alt());
                }
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Store rtk base to text file boolean.
     *
     * @param base the base
     * @return the boolean
     */
    public boolean storeRTKBaseToTextFile(RTKBase base) {
        boolean result = false;
        String string = rtkBaseToString(base);
        File filename = getJobRTKBaseFileName();
        if (filename != null) {
            result = storeStringToFile(string, filename);
        } else {
            result = false;
            Log.e("JAVAD", "JobDB.storePoint filename == null");
        }

        return result;
    }

    /**
     * Writes fourteen fields: name, id, lat, lon, alt, three CWS values, antenna id, height, data
     * file name, and GUID lat, lon, alt. parserRTKBaseParametersFromString reads the same indexes
     * 0–13. base.guid must be non-null.
     */
    public String rtkBaseToString(final RTKBase base) {
        String result = "";
        ConvertAndFormat fc = ConvertAndFormat.getInstance();

        Coordinate cws = Coordinate.WGS84Coordinate(base.latitude, base.longitude, base.altitude);
        fc.toCWS(cws);
        String[] strings = fc.coordinateToStrings(cws);
        String sCWS_x = (((strings != null) && (strings.length > 2)) ? strings[0] : "");
        String sCWS_y = (((strings != null) && (strings.length > 2)) ? strings[1] : "");
        String sCWS_z = (((strings != null) && (strings.length > 2)) ? strings[2] : "");

        // Slant heights get an 's' suffix, e.g. 1.5 with type 1 becomes "1.5s". The parser
        // recognises 's' only after the first character, so the suffix form matters.
        String height = "" + base.antennaHeight;
        if (base.antennaHeightType == 1) {
            height = height + "s";
        }

        result = base.name +
                "," + base.baseid +
                "," + base.latitude +
                "," + base.longitude +
                "," + base.altitude +
                "," + sCWS_x +
                "," + sCWS_y +
                "," + sCWS_z +
                "," + notNullString(base.antennaID) +
                "," + notNullString(height) +
                "," + base.jpsfilename +
                "," + base.guid.latitude() +
                "," + base.guid.longitude() +
                "," + base.guid.altitude() +
                "\n";

        return result;
    }

    /**
     * Start trajectory in text file
     *
     * @param trajectory the trajectory
     * @return the boolean
     */
    public boolean storeTrajectoryStartToTextFile(SurveyTrajectory trajectory) {
        // Starts a trajectory block in trajectories.txt: a header line with name, description,
        // code, antenna id, height (slant prefix 's'), start time and the base GUID, or "0,0,0"
        // without a base. Callers are expected to follow it with storeTrajectoryEpochToTextFile
        // lines and close it with storeTrajectoryEndToTextFile.
        String string = "";
        boolean result = false;

        if (trajectory == null) {
            return false;
        }

        ConvertAndFormat fc = ConvertAndFormat.getInstance();

        String height = (trajectory.isAntennaHeightSlant ? "s" : "") + fc.heightToStringWithUnits(trajectory.antenna_height);
        String params = "";
        if (trajectory.base != null) {
            params =
                    trajectory.base.guid.latitude() + "," +
                            trajectory.base.guid.longitude() + "," +
                            trajectory.base.guid.altitude();
        } else {
            params = "0,0,0";
        }
        string = notNullString(trajectory.name) + "," +
                notNullString(trajectory.description) + "," +
                notNullString(trajectory.code) + "," +
                notNullString(trajectory.antenna_id) + "," +
                notNullString(height) + "," +
                notNullString(trajectory.starttime) + "," +
                params +
                "\n";

        File filename = getJobTrajectoryFileName();
        if (filename != null) {
            result = storeStringToFile(string, filename);
        } else {
            result = false;
            Log.e("JAVAD", "JobDB.storeTrajectory filename == null");
        }

        return result;
    }

    /**
     * Store trajectory position to text file
     *
     * @param position the position
     * @return the boolean
     */
    public boolean storeTrajectoryEpochToTextFile(GPSEpoch position) {
        // Appends one epoch line: three CWS values, three WGS84 values, solution type, rms_h,
        // rms_v, combined dilution, a timestamp and "GPS+GLONASS" counts, ending with a comma.
        // Galileo is not included here, unlike in points.txt. A null epoch returns false without
        // writing.
        boolean result = false;
        String string = "";

        if (position == null) {
            return false;
        }

        ConvertAndFormat fc = ConvertAndFormat.getInstance();
        String sCWS_x = "", sCWS_y = "", sCWS_z = "";
        String sWGS_lat = "", sWGS_lon = "", sWGS_alt = "";

        // Two clones of the epoch's coordinate are taken so that one can be converted to CWS and
        // the other to WGS84, each in place.
        Coordinate cws = position.getCoordinateClone();
        Coordinate wgs = position.getCoordinateClone();
        fc.toCWS(cws);
        fc.toWGS84(wgs);
        String[] strings = fc.coordinateToStrings(cws);

        sCWS_x = (((strings != null) && (strings.length > 2)) ? strings[0] : "");
        sCWS_y = (((strings != null) && (strings.length > 2)) ? strings[1] : "");
        sCWS_z = (((strings != null) && (strings.length > 2)) ? strings[2] : "");

        strings = fc.coordinateToStrings(wgs);
        sWGS_lat = (((strings != null) && (strings.length > 2)) ? strings[0] : "");
        sWGS_lon = (((strings != null) && (strings.length > 2)) ? strings[1] : "");
        sWGS_alt = (((strings != null) && (strings.length > 2)) ? strings[2] : "");

        double horp = Math.sqrt(position.hdop * position.hdop + position.vdop * position.vdop);
        // The timestamp is the device time when the line is written, not a time read from the
        // epoch.
        String date_time = getTrajectoryDateTimeFormater().format(new Date());

        string = sCWS_x + "," +
                sCWS_y + "," +
                sCWS_z + "," +

                sWGS_lat + "," +
                sWGS_lon + "," +
                sWGS_alt + "," +

                GPSEpoch.solutionTypeToString(position.solution_type) + "," +
                //Horizontal RMS, m
                position.rms_h + "," +
                //Vert RMS, m
                position.rms_v + "," +
                //SEP
                horp + "," +
                //Time stamp
                date_time + "," +
                //Number of satellites
                "" + position.number_of_GPS + "+" + position.number_of_GLONASS + ",\n";

        File filename = getJobTrajectoryFileName();
        if (filename != null) {
            result = storeStringToFile(string, filename);
        } else {
            result = false;
            Log.e("JAVAD", "JobDB.storeTrajectoryPosition filename == null");
        }

        return result;
    }

    /**
     * A new formatter is created on each call; SimpleDateFormat keeps mutable state, so one
     * instance shared across threads could mix up results. The pattern is date and time followed
     * by the zone offset, in English locale.
     */
    public SimpleDateFormat getTrajectoryDateTimeFormater() {
        SimpleDateFormat result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZZ", Locale.ENGLISH);
        return result;
    }

    /**
     * End Trajectory in text file
     *
     * @return the boolean
     */
    public boolean storeTrajectoryEndToTextFile() {
        // The blank line closes the current trajectory block, so the next start header begins a
        // new one.
        boolean result = false;
        String string = "\n";

        File filename = getJobTrajectoryFileName();
        if (filename != null) {
            result = storeStringToFile(string, filename);
        } else {
            result = false;
            Log.e("JAVAD", "JobDB.storeTrajectoryEnd filename == null");
        }

        return result;
    }


    /**
     * Save survey points to text file boolean.
     *
     * @param points      the points
     * @param mapBoundary the map boundary
     * @return the boolean
     */
    public boolean saveSurveyPointsToTextFile(ArrayList<SurveyObject> points, Boundary mapBoundary) {
        // Uses the same backup-then-rewrite sequence as saveTSPointsToTextFile, with the same
        // shared backup name. Only objects whose objectType is OBJECT_POINT are written; any other
        // SurveyObject is left out of the new file. After the rewrite, line offsets change, so
        // filePosition values from an earlier load no longer match. The file must be reloaded
        // before deleteSurveyPointInTextFile is used again.
        boolean result = false;

        if (points == null) {
            return false;
        }

        File filename = getJobSurveyPointsFileName();
        File filenamebackup = getJobBackupFileName();

        if (filename == null) {
            Log.e("JAVAD", "JobDB.storeAllPoints filename == null");
            return false;
        }

        if (filenamebackup == null) {
            Log.e("JAVAD", "JobDB.storeAllPoints filenamebackup == null");
            return false;
        }

        if (filenamebackup.exists()) {
            if (!filenamebackup.delete()) {
                Log.e("JAVAD", "JobDB.storeAllPoints can't delete backup file");
                return false;
            }
        }

        if (filename.exists()) {
            if (!filename.renameTo(filenamebackup)) {
                return false;
            }
        }

        BufferedOutputStream stream = null;

        try {
            stream = new BufferedOutputStream(new FileOutputStream(filename));

            for (SurveyObject p : points) {
                if (p.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                    // The cast relies on OBJECT_POINT meaning the object is a SurveyPoint. The
                    // boundary below uses its lat/lon coordinate, so mapBoundary must be non-null
                    // when any such point has one.
                    SurveyPoint point = (SurveyPoint) p;
                    final String str = pointToString(point);
                    stream.write(str.getBytes());

                    Coordinate wgs = point.position.getCoordinateLatLon();
                    if (wgs != null) {
                        mapBoundary.addPoint(wgs.lat(), wgs.lon(), wgs.alt());
                    }
                }
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Load complex objects from text file array list.
     *
     * @return the array list
     */
    public ArrayList<VSComplexObject> loadComplexObjectsFromTextFile() {
        File filename = getJobComplexObjectFileName();
        return loadComplexObjectsFromFile(filename);
    }

    /**
     * A small state machine. While current_object is null, the next non-empty line is read as a
     * "dbid,type" header; later non-empty lines are vertices; an empty line adds the object to the
     * result and resets the state. For example, "120,2", two vertex lines and a blank line give
     * one object with dbid 120 and two vertices. An object not followed by a blank line at the end
     * of the file is not returned. Unparsable header numbers become 0.
     */
    public ArrayList<VSComplexObject> loadComplexObjectsFromFile(File filename) {
        ArrayList<VSComplexObject> result = new ArrayList<VSComplexObject>();
        String str_vertex = "";
        long file_length = 0 ;
        RandomAccessFile targetFile = null;
        VSComplexObject current_object = null;

        if (filename == null) {
            return result;
        }

        if (!filename.exists()) {
            return result;
        }

        if (!filename.exists()) {
            TextFile.saveTextFile(filename, "");
            return result;
        }

        try {
            targetFile = new RandomAccessFile(filename, "r");
            file_length  = targetFile.length();
            current_object = null;
            while (targetFile.getFilePointer() < file_length) {
                long pos = targetFile.getFilePointer();
                str_vertex = targetFile.readLine();
                if (str_vertex.length() > 0) {
                    if (current_object == null) {
                        current_object = new VSComplexObject();
                        String[] strings = str_vertex.split("\\,");
                        // A header with fewer than two fields still starts an object, with default
                        // dbid and type, so the vertex lines after it are not mistaken for
                        // headers.
                        if (strings.length >= 2) {
                            String id = strings[0];
                            String type = strings[1];
                            int dbid = 0;
                            int objectType = 0;
                            try {
                                dbid = Integer.parseInt(id);
                            } catch (NumberFormatException e) {
                                dbid = 0;
                            }
                            try {
                                objectType = Integer.parseInt(type);
                            } catch (NumberFormatException e) {
                                objectType = 0;
                            }
                            current_object.dbid = dbid;
                            current_object.type = VSComplexObject.int2ComplexObjectType(objectType);
                        }
                    } else {
                        VSVertex vertex = parseComplexObjectVertexFromString(str_vertex);
                        if (vertex != null) {
                            current_object.addVertex(vertex);
                        }
                    }
                } else {
                    if (current_object != null) {
                        result.add(current_object);
                    }
                    current_object = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (targetFile != null) {
            try {
                targetFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Parse complex object vertex from string vs vertex.
     *
     * @param pointline the pointline
     * @return the vertex
     */
    public VSVertex parseComplexObjectVertexFromString(String pointline) {
        // Parses the nine-field vertex line written by storeComlexObjectVertexToTextFile. If the
        // line has more than 7 fields and all three CWS strings are present, a coordinate parsed
        // from them in the current CWS replaces the WGS84 one; the stored id in field 3 is not
        // used. Returns null for empty or '*'-marked lines.
        VSVertex vertex = null;

        if ((pointline == null) || (pointline.length() <= 0)) {
            return null;
        }

        if (pointline.charAt(0) != '*') {
            String[] strings = pointline.split("\\,");
            if (strings.length > 0) {
                vertex = new VSVertex(null);

                if (strings.length > 3) {
                    String sLat = strings[0];
                    String sLon = strings[1];
                    String sAlt = strings[2];

                    if ((sLat.length() > 0) && (sLon.length() > 0) && (sAlt.length() > 0)) {
                        double dLat = 0.0, dLon = 0.0, dAlt = 0.0;

                        try {
                            dLat = Double.parseDouble(sLat);
                        } catch (NumberFormatException e) {
                            dLat = 0.0;
                        }

                        try {
                            dLon = Double.parseDouble(sLon);
                        } catch (NumberFormatException e) {
                            dLon = 0.0;
                        }

                        try {
                            dAlt = Double.parseDouble(sAlt);
                        } catch (NumberFormatException e) {
                            dAlt = 0.0;
                        }

                        vertex.coordinate = Coordinate.WGS84Coordinate(dLat, dLon, dAlt);
                    }
                }

                // String.split drops trailing empty fields. A vertex written with CWS values but
                // no point reference therefore splits into 7 values and skips this branch, keeping
                // the WGS84 coordinate. With a point reference present it splits into 9 values and
                // the CWS coordinate wins.
                if (strings.length > 7) {
                    String cws[] = new String[3];
                    cws[0] = strings[4];
                    cws[1] = strings[5];
                    cws[2] = strings[6];

                    if ((cws[0].length() > 0) && (cws[1].length() > 0) && (cws[2].length() > 0)) {
                        ConvertAndFormat fc = ConvertAndFormat.getInstance();
                        vertex.coordinate = fc.stringsToCoordinate(cws, fc.getCWS().csid);
                    }
                }

                if (strings.length > 8) {
                    String point_num = strings[7];
                    String point_name = strings[8];
                    // The reference is set only when both the type number and the name are
                    // non-empty. An unparsable number maps through int2VertexPointType(0).
                    if ((point_num.length() > 0) && (point_name.length() > 0)) {
                        vertex.point = new VSPointReference();
                        int n = 0;
                        try {
                            n = Integer.parseInt(point_num);
                        } catch (NumberFormatException e) {
                            n = 0;
                        }
                        vertex.point.pointType = VSPointReference.int2VertexPointType(n);
                        vertex.point.pointName = point_name;
                    }
                }
            }
        }

        return vertex;
    }

    /**
     * Load stakout infos from text file array list.
     *
     * @return the array list
     */
    public ArrayList<StakeoutInfo> loadStakoutInfosFromTextFile() {
        // Reads stakeout.txt line by line with RandomAccessFile and records each line's start
        // offset in filePosition, in the same way as survey points. Returns an empty list for a
        // missing file without creating it.
        File filename = getJobStakeoutFileName();
        ArrayList<StakeoutInfo> stakout_infos = new ArrayList<StakeoutInfo>();
        StakeoutInfo stakeout_info = null;

        String pointline = "";
        RandomAccessFile targetFile = null;

        if (filename == null) {
            return stakout_infos;
        }

        if (!filename.exists()) {
            return stakout_infos;
        }

        if (!filename.exists()) {
            TextFile.saveTextFile(filename, "");
            return stakout_infos;
        }

        try {
            targetFile = new RandomAccessFile(filename, "r");
            long file_length = targetFile.length();
            while (targetFile.getFilePointer() < file_length) {
                long pos = targetFile.getFilePointer();
                pointline = targetFile.readLine();

                stakeout_info = parseStakeoutInfoFromString(pointline);
                if (stakeout_info != null) {
                    stakeout_info.filePosition = pos;
                    stakout_infos.add(stakeout_info);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (targetFile != null) {
            try {
                targetFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stakout_infos;
    }

    /**
     * Parse stakeout info from string.
     *
     * @param pointline the pointline
     * @return the stakeout info
     */
    public StakeoutInfo parseStakeoutInfoFromString(String pointline) {
        // Needs at least five fields; a line with fewer, an empty line or a '*'-marked line yields
        // null. An unparsable index becomes -1. Design and survey points are resolved through _job
        // by name and type string, so they exist only if those points are already loaded in the
        // job.
        StakeoutInfo stakout_info = null;

        if ((pointline != null) && (pointline.length() > 0)) {
            if (pointline.charAt(0) != '*') {
                final String[] strings = pointline.split("\\,");
                if ((strings != null) && (strings.length > 0) && (strings.length >= 5)) {
                    stakout_info = new StakeoutInfo();
                    try {
                        stakout_info.index = Integer.parseInt(strings[0]);
                    } catch (NumberFormatException e) {
                        stakout_info.index = -1;
                    }
                    String design_type_str = strings[1];
                    String design_name = strings[2];
                    String survey_type_str = strings[3];
                    String survey_name = strings[4];

                    stakout_info.design = _job.findSelectedPoint(design_name, design_type_str);
                    stakout_info.survey = _job.findSelectedPoint(survey_name, survey_type_str);
                }
            }
        }

        return stakout_info;
    }

    /**
     * Load rtk bases from text file array list.
     *
     * @return the array list
     */
    public ArrayList<RTKBase> loadRTKBasesFromTextFile() {
        File filename = getJobRTKBaseFileName();
        return loadRTKBasesFromTextFile(filename);
    }

    /**
     * Reads the whole file at once and splits it on newline characters, then parses every line.
     * The pattern is an escaped newline, which matches the same character as "\n".
     */
    public ArrayList<RTKBase> loadRTKBasesFromTextFile(File jobfilename) {
        ArrayList<RTKBase> result = new ArrayList<RTKBase>();
        TextFile textFile = null;

        if ((jobfilename == null) || (!jobfilename.exists())) {
            return result;
        }

        textFile = new TextFile();
        if (textFile.readTextFile(jobfilename)) {
            final String[] strings = textFile.getString().split("\\\n");
            RTKBase base = null;
            if (strings != null) {
                for (String pointline : strings) {
                    base = parserRTKBaseParametersFromString(pointline);
                    if (base != null) {
                        result.add(base);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Reads the layout written by rtkBaseToString. Each group needs enough fields: name and id
     * need more than 2, coordinates more than 4, antenna more than 9, data file name more than 10,
     * and GUID more than 13. Unparsable numbers become 0.
     */
    public RTKBase parserRTKBaseParametersFromString(String pointline) {
        RTKBase base = null;
        final String[] strings = pointline.split("\\,");
        if ((strings == null) || (strings.length <= 0)) {
            return null;
        }

        base = new RTKBase();

        if (strings.length > 2) {
            base.name = strings[0];
            try {
                base.baseid = Integer.parseInt(strings[1]);
            } catch (NumberFormatException e) {
                base.baseid = 0;
            }
        }

        if (strings.length > 4) {
            double base_lat = 0.0, base_lon = 0.0, base_alt = 0.0;
            try {
                base_lat = Double.parseDouble(strings[2]);
            } catch (NumberFormatException e) {
                base_lat = 0;
            }

            try {
                base_lon = Double.parseDouble(strings[3]);
            } catch (NumberFormatException e) {
                base_lon = 0.0;
            }

            try {
                base_alt = Double.parseDouble(strings[4]);
            } catch (NumberFormatException e) {
                base_alt = 0.0;
            }

            base.latitude = base_lat;
            base.longitude = base_lon;
            base.altitude = base_alt;

        }

        if (strings.length > 9) {
            base.antennaID = strings[8];
            double a_height = 0.0;
            int a_height_type = 0;

            final String sHeight = strings[9];
            // A height counts as slant only when 's' appears after the first character; every 's'
            // is then removed before parsing. "1.5s" gives 1.5 with type 1. "s1.5" has 's' at
            // index 0, fails to parse as a plain number, and gives 0.0 with type 0. A slant value
            // that fails to parse also resets the type to 0.
            if (sHeight.indexOf("s") > 0) {
                a_height_type = 1;
                final String s = sHeight.replace("s", "");
                try {
                    a_height = Double.parseDouble(s);
                } catch (NumberFormatException e) {
                    a_height = 0.0;
                    a_height_type = 0;
                }
            } else {
                try {
                    a_height = Double.parseDouble(sHeight);
                } catch (NumberFormatException e) {
                    a_height = 0.0;
                }
            }

            base.antennaHeight = a_height;
            base.antennaHeightType = a_height_type;
        }

        if (strings.length > 10) {
            base.jpsfilename = (strings[10]);
        }

        if (strings.length > 13) {
            double guid_latitude = 0.0;
            double guid_longitude = 0.0;
            double guid_altitude = 0.0;

            try {
                guid_latitude = Double.parseDouble(strings[11]);
            } catch (NumberFormatException e) {
                guid_latitude = 0.0;
            }

            try {
                guid_longitude = Double.parseDouble(strings[12]);
            } catch (NumberFormatException e) {
                guid_longitude = 0.0;
            }

            try {
                guid_altitude = Double.parseDouble(strings[13]);
            } catch (NumberFormatException e) {
                guid_altitude = 0.0;
            }

            base.guid = new BaseGUID(guid_latitude, guid_longitude, guid_altitude);
        }

        // When no GUID was stored, or it is empty, the GUID is built from the base's own
        // coordinates. parseSurveyPointFromString can then still match a base by GUID.
        if ((base.guid == null) || (base.guid.isEmpty())) {
            base.guid = new BaseGUID(base.latitude, base.longitude, base.altitude);
        }

        return base;
    }

    /**
     * Load from text files to points and tsboundary.
     *
     * @param ts_boundary the ts boundary
     * @return the array list
     */
    public ArrayList<TSPoint> loadTSPointsFromTextFile(Boundary ts_boundary) {
        // Each line gives a TSPoint with name (0), CWS coordinates (1–3) in the current CWS
        // system, description and code (4–5), mark and heights (6–8), and a time (9) used for both
        // start and end. Lines with three fields or fewer keep a default Coordinate. The boundary
        // is extended with each point's WGS84 position and always saved to tsboundary.txt, even
        // when no points file exists.
        File filename = null;
        ArrayList<TSPoint> points = new ArrayList<TSPoint>();
        TSPoint point = null;
        TextFile textFile = null;
        ConvertAndFormat fc = ConvertAndFormat.getInstance();

        filename = getJobTSPointsFileName();
        if ((filename == null) || !filename.exists()) {
            saveTSPointsBoundaryToTextFile(ts_boundary);
            return points;
        }

        textFile = new TextFile();
        if (!filename.exists()) {
            TextFile.saveTextFile(filename, "");
            return points;
        }
        if (textFile.readTextFile(filename)) {
            final String[] strings = textFile.getString().split("\\\n");
            if (strings != null) {
                for (String pointline : strings) {
                    final String[] lexemes = pointline.split("\\,");

                    if ((lexemes != null) && (lexemes.length > 0)) {
                        point = new TSPoint();

                        point.name = lexemes[0];
                        double d_cws_x = 0.0, d_cws_y = 0, d_cws_z = 0.0;
                        Coordinate cws = new Coordinate();
                        if (lexemes.length > 3) {
                            try {
                                d_cws_x = Double.parseDouble(lexemes[1]);
                            } catch (NumberFormatException e) {
                                d_cws_x = 0.0;
                            }

                            try {
                                d_cws_y = Double.parseDouble(lexemes[2]);
                            } catch (NumberFormatException e) {
                                d_cws_y = 0.0;
                            }

                            try {
                                d_cws_z = Double.parseDouble(lexemes[3]);
                            } catch (NumberFormatException e) {
                                d_cws_z = 0.0;
                            }

                            cws = new Coordinate(fc.getCWS().csid, d_cws_x, d_cws_y, d_cws_z);
                        }

                        if (lexemes.length > 5) {
                            point.description = lexemes[4];
                            point.code = lexemes[5];
                        }

                        if (lexemes.length > 8) {
                            // Fields are written straight into point.measurement, so this depends
                            // on a new TSPoint supplying a measurement object. Heights of one
                            // character or less are stored as 0.0.
                            point.measurement.mark = lexemes[6];
                            String sHeight = lexemes[7];
                            if ((sHeight != null) && (sHeight.length() > 1)) {
                                point.measurement.mark_height = fc.stringToHeight(sHeight);
                            } else {
                                point.measurement.mark_height = 0.0;
                            }

                            sHeight = lexemes[8];
                            if ((sHeight != null) && (sHeight.length() > 1)) {
                                point.measurement.instrument_height = fc.stringToHeight(sHeight);
                            } else {
                                point.measurement.instrument_height = 0.0;
                            }
                        }
                        if (lexemes.length > 9) {
                            point.measurement.starttime = lexemes[9];
                            point.measurement.endtime = lexemes[9];
                        }

                        points.add(point);

                        // The WGS84 conversion runs on a clone, so the coordinate given to
                        // setCoordinates stays in CWS. Points whose conversion fails are still
                        // returned but do not extend the boundary.
                        Coordinate wgs = cws.clone();
                        if (fc.toWGS84(wgs)) {
                            ts_boundary.addPoint(wgs.lat(), wgs.lon(), wgs.alt());
                        }

                        point.setCoordinates(cws);
                    }
                }
            }
        }

        saveTSPointsBoundaryToTextFile(ts_boundary);

        return points;
    }

    /**
     * Load from text files to points and boundary.
     *
     * @param boundary the boundary
     * @return the array list
     */
    public ArrayList<DesignPoint> loadDesignPointsFromTextFile(Boundary boundary) {
        // Reads design_points.txt line by line and keeps every line that parses; no file position
        // is stored on design points. Returns an empty list when the file is missing, without
        // creating it.
        File filename = getJobDesignPointsFileName();
        ArrayList<DesignPoint> design_points = new ArrayList<DesignPoint>();
        DesignPoint point = null;

        String pointline = "";
        RandomAccessFile targetFile = null;

        if (filename == null) {
            return design_points;
        }

        if (!filename.exists()) {
            return design_points;
        }

        if (!filename.exists()) {
            TextFile.saveTextFile(filename, "");
            return design_points;
        }

        try {
            targetFile = new RandomAccessFile(filename, "r");
            long file_length = targetFile.length();
            while (targetFile.getFilePointer() < file_length) {
                long pos = targetFile.getFilePointer();
                pointline = targetFile.readLine();

                point = parseDesignPointFromString(pointline);
                if (point != null) {
                    design_points.add(point);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (targetFile != null) {
            try {
                targetFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return design_points;
    }

    /**
     * Reads the name, the CWS fields 1–3 (interpreted in the current CWS system) and, for lines
     * with more than 8 fields, description and code from 7–8. The WGS84 fields 4–6 that
     * designPointToString writes are not read. Coordinates are set only when stringsToCoordinate
     * returns one.
     */
    public DesignPoint parseDesignPointFromString(String pointline) {
        DesignPoint point = null;

        if ((pointline == null) || (pointline.length() <= 0) || (pointline.charAt(0) == '*')) {
            return null;
        }

        ConvertAndFormat fc = ConvertAndFormat.getInstance();
        CSGUID csid = fc.getCWS().csid;

        final String[] strings = pointline.split("\\,");
        String[] strings_coordinate_string = new String[3];
        if ((strings != null) && (strings.length > 0)) {
            point = new DesignPoint();
            point.name = strings[0];

            if (strings.length > 3) {
                strings_coordinate_string[0] = strings[1];
                strings_coordinate_string[1] = strings[2];
                strings_coordinate_string[2] = strings[3];
                Coordinate cws = fc.stringsToCoordinate(strings_coordinate_string, csid);
                if (cws != null) {
                    Coordinate wgs = cws.clone();
                    fc.toWGS84(wgs);
                    point.setCoordinates(cws);
                }
            }

            if (strings.length > 8) {
                point.description = strings[7];
                point.code = strings[8];
            }
        }

        return point;
    }

    /**
     * Reads the MeasureUnits value from the [Jobs] section of the job's jobinfo.txt, defaulting to
     * the name of METERS. Before reading, an info.txt is renamed to jobinfo.txt when only the old
     * name exists; the rename result is not checked.
     */
    public static String findMeasureUnits(File job_folder) {
        String measure_units = "";

        File filenameold = new File(job_folder, "info.txt");
        File filenamenew = new File(job_folder, "jobinfo.txt");
        if (!filenamenew.exists() && filenameold.exists()) {
            filenameold.renameTo(filenamenew);
        }

        IniFile iniFile = new IniFile();
        iniFile.readIniFile(filenamenew);
        measure_units = iniFile.extractIniValue("Jobs","MeasureUnits", MeasureUnit.METERS().name);

        return measure_units;
    }

    /**
     * Saves the coordinate system XML as "<guid>.jcs" in the job folder, deleting any existing
     * file of that name first. Returns false when the favorite, its id or its guid is null;
     * otherwise returns the result of TextFile.saveTextFile.
     */
    public boolean storeCoordinateSystemFavorite(CSFavorite cs) {
        boolean result = true;

        if ((cs == null) || (cs.csid == null) || (cs.csid.guid == null)) {
            return false;
        }

        File job_folder = FileFunctions.getJobFolder();
        String filename = "" + cs.csid.guid + ".jcs";
        File cs_file = new File(job_folder, filename);

        if (cs_file.exists()) {
            cs_file.delete();
        }

        result = TextFile.saveTextFile(cs_file, cs.xml);

        return result;
    }

    /**
     * Returns true when no "<guid>.jcs" file exists, otherwise the result of deleting it. csid
     * must be non-null.
     */
    public boolean deleteCoordinateSystemFavorite(CSGUID csid) {
        boolean result = true;

        File job_folder = FileFunctions.getJobFolder();
        String filename = "" + csid.guid + ".jcs";
        File cs_file = new File(job_folder, filename);

        if (cs_file.exists()) {
            return cs_file.delete();
        }

        return result;
    }

    /**
     * Finds the coordinate system of the named job through JobDB.findCS and looks for its .jcs
     * file in that job's folder. When the file's XML is non-empty and no favorite with that id
     * exists, or the existing one has different XML, the file is copied into the favorites folder.
     * The favorite entry is then found or added and given the XML and a transformation built from
     * it. The id is returned in every case, including when nothing was copied; cs_favorites must
     * be available once copying starts.
     */
    public CSGUID copyJobJCSXMLToFavorites(String job_name) {
        File jobsFolder = FileFunctions.getJobsFolder();
        File jobFolder = new File(jobsFolder, job_name);
        File cs_folder = FileFunctions.getCSFavoritesFolder();
        CSGUID csid = JobDB.findCS(jobFolder);

        if ((csid != null) && (csid.guid.length() > 0)) {
            String jcs_filename = csid.toString() + ".jcs";
            File jcs_filename_from = new File(jobFolder, jcs_filename);
            File jcs_filename_to = new File(cs_folder, jcs_filename);

            if (jcs_filename_from.exists()) {
                TextFile text_file = new TextFile();
                text_file.readTextFile(jcs_filename_from);
                String xml = text_file.getString();

                CSFavorite new_cs = null;
                CSFavorite old_cs = null;

                CSFavorites cs_favorites = CSFavorites.getInstance();
                if (cs_favorites != null) {
                    old_cs  = cs_favorites.findCSFavorite(csid);
                }

                if ((xml != null) && (xml.length() > 0) && (old_cs == null || !old_cs.xml.equals(xml))) {
                    FileFunctions.copyFile(jcs_filename_from, jcs_filename_to);
                    new_cs = cs_favorites.findOrAddCSFavorite(csid);
                    if (new_cs != null) {
                        new_cs.xml = xml;
                        new_cs.transformation = cs_favorites.createTransBase(xml);
                    }
                }
            }
        }

        return csid;
    }

    /**
     * Close job in text file
     */
    public void closeJobInTextFile() {
    }


    /**
     * Store code to text file boolean.
     *
     * @param code the code
     * @return the boolean
     */
    public boolean storeCodeToTextFile(FeatureCode code) {
        // Appends the serialized code to codes.txt; a code serialized as "" appends nothing and
        // still returns true.
        boolean result = false;
        String string = codeToString(code);
        result = storeStringToFile(string, getJobCodeFileName());

        return result;
    }

    public boolean deleteCodeInTextFile(String codename) {
        // Returns true without touching codes.txt.
        return true;
    }

    public boolean updateCodeUsageToTextFile(String codename) {
        return true;
    }

    public boolean updateCodeInTextFile(String oldcodename, FeatureCode code) {
        // The updated code is appended as a new line; the line written for oldcodename stays in
        // the file.
        return storeCodeToTextFile(code);
    }

    /**
     * Format: dbid, then quoted name and comment, then number and parameter string in one quoted
     * field separated by ", ". For example, dbid 4, name "TREE", empty comment, number 2 and
     * params "X" give "4,'TREE','','2, X'".
     */
    public String codeToString(final FeatureCode code) {
        String result = "";
        boolean success = false;

        success = !((code == null) & (code.name == null));
        if (!success) {
            return "";
        }

        String sParams = code.getFieldString();

        result = String.format("%d,'%s','%s','%d, %s'\n",
                code.dbid,
                notNullString(code.name),
                //Description
                notNullString(code.comment),
                code.number,
                //Parameters
                sParams

        );

        return result;
    }

    /**
     * Returns true when codes.txt is already absent, otherwise the result of deleting it.
     */
    public boolean deleteAllCodesInTextFile() {
        File filename = getJobCodeFileName();
        if (filename.exists()) {
            return filename.delete();
        } else {
            return true;
        }
    }

    /**
     * Store gnss receiver to text file boolean.
     *
     * @param ri the receiver info
     * @return the boolean
     */
    public boolean storeGnssReceiverToTextFile(ReceiverInfo ri) {
        final String string = gnssReceiverToString(ri);
        final File filename = getJobGnssReceiverFileName();

        if (filename != null) {
            return storeStringToFile(string, filename);
        }

        Log.e("JAVAD", "JobDB.storeGnssReceiverToTextFile filename == null");
        return false;
    }

    /**
     * Produces eleven comma-separated fields: dbid, rover flag, id, serial, model, board,
     * firmware, antenna id, Bluetooth address, IP address and port. The rover flag is "1", or " 0"
     * with a leading space.
     */
    public String gnssReceiverToString(final ReceiverInfo ri) {
        boolean success = false;

        success = !((ri == null) & (ri.Id == null));
        if (!success) {
            return "";
        }

        String result = "" + ri.dbid + "," + (ri.isRover ? "1" : " 0") + "," +
                ri.Id + "," + ri.SN + "," + ri.Model + "," + ri.Board + "," + ri.FW + "," +
                ri.antennaId + "," + ri.BTAddress + "," + ri.IPAddress + "," + ri.NetworkPort + "\n";

        return result;
    }

    /**
     * Store correction source to text file boolean.
     *
     * @param csd the correction source
     * @return the boolean
     */
    public boolean storeCorrectionSourceToTextFile(CorrectionSourceDB csd) {
        final String string = correctionSourceToString(csd);
        final File filename = getJobCorrectionSourceFileName();

        if (filename != null) {
            return storeStringToFile(string, filename);
        }

        Log.e("JAVAD", "JobDB.storeCorrectionSourceToTextFile filename == null");
        return false;
    }

    /**
     * Writes "dbid,str", where str is put in as-is after the first comma.
     */
    public String correctionSourceToString(final CorrectionSourceDB csd) {
        boolean success = false;

        success = !((csd == null) & (csd.str == null));
        if (!success) {
            return "";
        }

        String result = String.format("%d,%s\n", csd.dbid, csd.str);
        return result;
    }

    /**
     * Store survey setting file.
     *
     * @param ssd the survey settings
     * @return the boolean
     */
    public boolean storeSurveySettingsToTextFile(SurveySettingsDB ssd) {
        // Appends the settings line to surveysettings.txt, or returns false when no job folder is
        // available.
        final String string = surveySettingsToString(ssd);
        final File filename = getJobSurveySettingFileName();

        if (filename != null) {
            return storeStringToFile(string, filename);
        }

        Log.e("JAVAD", "JobDB.storeCorrectionSourceToTextFile filename == null");
        return false;
    }

    /**
     * Same "dbid,str" layout as correctionSourceToString.
     */
    public String surveySettingsToString(final SurveySettingsDB ssd) {
        boolean success = false;

        success = !((ssd == null) & (ssd.str == null));
        if (!success) {
            return "";
        }

        String result = String.format("%d,%s\n", ssd.dbid, ssd.str);
        return result;
    }

    /**
     * Store cogo data
     *
     * @param cd the cogo data
     * @return the boolean
     */
    public boolean storeCoGoToTextFile(CoGoData cd) {
        // Writes through TextFile.saveTextFile with the job's cogo.txt, not through the append
        // helper storeStringToFile.
        final String string = cogoToString(cd);
        return TextFile.saveTextFile(getJobCoGoFileName(), string);
    }

    public String cogoToString(CoGoData cd) {
        boolean success = false;

        success = !((cd == null) & (cd.design_point == null));
        if (!success) {
            return "";
        }

        // Format: quoted task, point type, point dbid, quoted point name and quoted parameter
        // string, e.g. "'T',1,7,'P7','x'".
        final String string = String.format("'%1$s',%2$d,%3$d,'%4$s','%5$s'\n",
                notNullString(cd.task),
                cd.getPointType(),
                cd.getPointDbid(),
                notNullString(cd.getPointName()),
                notNullString(cd.cogoParamStr)
        );

        return string;
    }

    /**
     * Update trajectory rtk base
     *
     * @param traj     the trajectory
     * @param rtk_base the base
     * @return the boolean
     */
    public boolean updateTrajectoryRTKBaseInTextFile(SurveyTrajectory traj, RTKBase rtk_base) {
        // Returns true without changing trajectories.txt.
        return true;
    }

    /**
     * Delete rtkbase in text file boolean.
     *
     * @param rtk_base the rtk base
     * @return the boolean
     */
    public boolean deleteRTKBaseInTextFile(RTKBase rtk_base) {
        // Returns true without changing rtkbases.txt.
        return true;
    }

    /**
     * Returns the string, or an empty string for null.
     *
     * @param str the str
     * @return the string
     */
    public String notNullString(final String str) {
        return (str == null ? "" : str);
    }

    public boolean storeMediaToTextFile(MediaFileInfo media) {
        // Only reports whether media is non-null; nothing is written to disk.
        if (media != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean storeAntennaToTextFile(AntennaParameters antenna) {
        // The antenna is saved as "<id>.ini" in the antenna job folder, using AntennaDB's
        // serialization; antenna must be non-null.
        final String string = AntennaDB.antennaToString(antenna);
        final File filename = new File(FileFunctions.getAntennaJobFolder(), antenna.id + ".ini");
        return TextFile.saveTextFile(filename, string);
    }

    public boolean deleteComplexObjectInTextFile(VSComplexObject current_object) {
        // Returns true without changing polylines.txt.
        return true;
    }
}
