/*
 * Keeps pending requests in a map keyed by request ID and mirrors it to a text file with one
 * "id,path,date" line per entry. The file is rewritten in full after every add, remove or prune.
 * The constructor loads the file, and a missing or unreadable file leaves the map empty.
 */
package com.eldenia.opusprocess;

import com.eldenia.utils.TextFile;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OPUSProcessDatabase {

    /**
     * Each key equals its entry's OPID.
     */
    public Map<String, OPUSProcessFile> _databasedic = new HashMap<String, OPUSProcessFile>();
    public File _filename;

    public OPUSProcessDatabase(File filename) {
        this._filename = filename;
        load();
    }

    public boolean isEmpty() {
        if (_databasedic == null)
            return true;
        return _databasedic.isEmpty();
    }

    /**
     * Entries that are null or have a null ID are rejected with false. An existing entry with the
     * same ID is replaced.
     */
    public boolean add(OPUSProcessFile pfile) {
        if (pfile == null || pfile.OPID == null)
            return false;
        if (_databasedic.containsKey(pfile.OPID))
            _databasedic.remove(pfile.OPID);
        _databasedic.put(pfile.OPID, pfile);

        save();
        return true;
    }

    /**
     * The file is rewritten even when the ID was not present.
     */
    public void removeById(String id) {
        if (id == null)
            return;
        _databasedic.remove(id);
        save();
    }

    public OPUSProcessFile find(String id) {
        return _databasedic.get(id);
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat instances are not thread-safe.
     */
    public SimpleDateFormat dateFormater() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    /**
     * A path containing a comma produces more than three fields, and load then skips that line.
     * Returns the result of the file write.
     */
    public boolean save() {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat df = dateFormater();

        Collection<OPUSProcessFile> values = _databasedic.values();
        for (OPUSProcessFile pf : values) {
            sb.append(pf.OPID);
            sb.append(",");
            sb.append(pf.jpsfile.getAbsolutePath());
            sb.append(",");
            sb.append(df.format(pf.date));
            sb.append("\n");
        }

        return TextFile.saveTextFile(_filename, sb.toString());
    }

    /**
     * Returns false and keeps the current map when the file is missing or unreadable; otherwise
     * the map is replaced wholesale. Lines without exactly three fields are skipped, and an
     * unparsable date is stored as null.
     */
    public boolean load() {
        Map<String, OPUSProcessFile> dbases = null;

        if (_filename == null || !_filename.exists())
            return false;

        TextFile tf = new TextFile();
        if (tf.readTextFile(_filename)) {
            dbases = new HashMap<String, OPUSProcessFile>();

            String[] lines = tf.getString().split("\\\n");
            SimpleDateFormat df = dateFormater();

            for (String line : lines) {
                String[] parts = line.split("\\,");
                // id, file path, date as written by save()
                if (parts.length == 3) {
                    OPUSProcessFile pf = new OPUSProcessFile();
                    pf.OPID = parts[0];
                    pf.jpsfile = new File(parts[1]);
                    try {
                        pf.date = df.parse(parts[2]);
                    } catch (ParseException e) {
                        pf.date = null;
                        e.printStackTrace();
                    }

                    // If the same ID appears on several lines, the last one wins.
                    dbases.put(pf.OPID, pf);
                }
            }

            this._databasedic = dbases;
        }

        return (dbases != null);
    }

    /**
     * Removes entries older than a week, which is 604800 seconds. An entry 8 days old gives 691200
     * seconds and is dropped. Each removal goes through the values view, which also removes the
     * map entry. The scan breaks at once and restarts, so iteration never continues over a changed
     * collection. The file is saved once, and only if something was removed.
     */
    public void removeOldRequests() {
        boolean found;
        boolean wasfound = false;

        do {
            found = true;
            Date today = new Date();
            Collection<OPUSProcessFile> values = _databasedic.values();
            for (OPUSProcessFile pf : values) {
                long minutes = today.getTime() - pf.date.getTime();
                if ((minutes / 1000L) > 60L * 60L * 24L * 7L) { // A week
                    values.remove(pf);
                    wasfound = true;
                    found = false;
                    break;
                }
            }
        } while (!found);
        if (wasfound)
            save();
    }
}
