/*
 * Reads and edits INI-style text held in the inherited _ini string. A section is found by its
 * "[name]" header and ends at the first blank line ("\n\n") after it. Keys match only where "key="
 * begins a line. The typed getters all go through extractIniValue. setValue and removeGroup
 * rewrite the string in place and collapse runs of newlines, so sections stay separated by one
 * blank line. Loading and saving are delegated to TextFile.
 */
package com.eldenia.utils;

import java.io.File;
import java.util.ArrayList;

public class IniFile extends TextFile {

    public IniFile() {
        super();
    }

    public IniFile(String filename) {
        super(filename);
    }

    public boolean readIniFile(File f) {
        return readTextFile(f);
    }

    public String extractIniValue(String section, String key, String defValue) {
        // When no text is loaded, the result is "" rather than defValue.
        if (_ini == null) return "";

        int sectionIndex = _ini.indexOf("[" + section + "]");
        if (sectionIndex == -1) return defValue;

        // The key must begin a line. The search starts at the section header and is bounded by
        // the section's end. The value is everything after '=' up to the line's end ("\n" or
        // "\r\n"), untrimmed.
        int keyIndex = _ini.indexOf("\n" + key + "=", sectionIndex);
        if (keyIndex == -1) return defValue;
        int sectionEnd = _ini.indexOf("\n\n", sectionIndex);
        if (sectionEnd != -1 && keyIndex > sectionEnd) return defValue;

        // The offset skips the newline, the key and the '='; with keyIndex 3 and key "k", the
        // value starts at index 6.
        int lineendindex = _ini.indexOf("\n", keyIndex + 1 + key.length() + 1);
        if (lineendindex != -1 && _ini.charAt(lineendindex - 1) == '\r')
            lineendindex--;
        if (lineendindex != -1)
            return _ini.substring(keyIndex + 1 + key.length() + 1, lineendindex);

        return _ini.substring(keyIndex + 1 + key.length() + 1);
    }

    /**
     * A missing key comes back as "", which fails to parse, so both missing and malformed values
     * yield defValue.
     */
    public int extractIniValueInt(String group, String value, int defValue) {
        String s = extractIniValue(group, value, "");
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public double extractIniValueDouble(String group, String value, double defValue) {
        double res = defValue;
        String f = extractIniValue(group, value, "");
        if (f==null || f.length()==0) return defValue;
        // A comma is accepted as the decimal separator, so "3,5" parses as 3.5.
        f = f.trim().replace(",", ".");

        try {
            res = Double.parseDouble(f);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            res = defValue;
        }

        return res;
    }

    public boolean extractIniValueBool(String group, String value, boolean defValue) {
        String s = extractIniValue(group, value, "");
        // Matching is case-sensitive, so "True" or "YES" fall through to defValue.
        if (s.equals("true") || s.equals("yes") || s.equals("1") || s.equals("on"))
            return true;
        if (s.equals("false") || s.equals("no") || s.equals("0") || s.equals("off"))
            return false;
        return defValue;
    }

    /**
     * For an existing section, it edits a copy that runs up to the section's blank line. It
     * replaces the whole "name=..." line or appends a new one, then makes the copy end in one
     * blank line before splicing it back. A missing section is appended at the end of the text.
     */
    public void setValue(String group, String name, String value) {
        if (_ini == null) _ini = "";
        int section_index = _ini.indexOf("[" + group + "]");
        if (section_index != -1) {
            int end_section_index = _ini.indexOf("\n\n", section_index);
            if (end_section_index == -1) end_section_index = _ini.length();
            String sc = _ini.substring(section_index, end_section_index);

            int idx = sc.indexOf("\n" + name + "=");
            if (idx != -1) {
                int end_str_index = sc.indexOf('\n', idx + 1) + 1;
                if (end_str_index == 0)
                    end_str_index = sc.length();
                String s1 = sc.substring(0, idx);
                String s2 = sc.length() > end_str_index ? sc.substring(end_str_index) : "";
                if (s1.length() > 0 && !s1.endsWith("\n"))
                    s1 += "\n";
                sc = s1 + name + "=" + value + "\n" + s2;
                if (sc.length() > 0 && !sc.endsWith("\n"))
                    sc += "\n";
            } else {
                if (sc.length() > 0 && !sc.endsWith("\n"))
                    sc += "\n";
                sc += name + "=" + value + "\n";
            }
            sc = sc.replace("\n\n\n", "");
            if (sc.length() > 0 && !sc.endsWith("\n\n")) {
                if (sc.endsWith("\n"))
                    sc += "\n";
                else
                    sc += "\n\n";
            }
            _ini = _ini.substring(0, section_index) + sc + _ini.substring(end_section_index);
        } else {
            if (_ini.length() > 0 && !_ini.endsWith("\n"))
                _ini += "\n";
            _ini += "[" + group + "]\n";
            _ini += name + "=" + value + "\n\n";
        }

        // One replace pass over "\n\n\n\n" leaves "\n\n\n", so the loop repeats until no triple
        // newline remains.
        while (_ini.indexOf("\n\n\n") != -1) {
            _ini = _ini.replace("\n\n\n", "\n\n");
        }

    }

    public void removeGroup(String groupname) {
        if (_ini == null) return;

        int section_index = _ini.indexOf("[" + groupname + "]");
        if (section_index == -1) return;

        int end_section_index = _ini.indexOf("\n\n", section_index);
        if (end_section_index == -1)
            end_section_index = _ini.length();

        // The cut stops before the section's closing "\n\n", and that leftover blank line merges
        // with the one before it; the loop below collapses the result.
        _ini = _ini.substring(0, section_index) + _ini.substring(end_section_index);

        while (_ini.indexOf("\n\n\n") != -1) {
            _ini = _ini.replace("\n\n\n", "\n\n");
        }

    }

    public boolean saveIniFile(File f, String initext) {
        return saveTextFile(f, initext);
    }

    /**
     * A '[' counts only at the start of the text or right after a newline. Its ']' must sit
     * directly before "\n" or "\r\n", or no newline may follow. For example, "[gps]\r\n" yields
     * "gps".
     */
    public ArrayList<String> enumerateGroups() {
        ArrayList<String> groups = new ArrayList<String>();

        int pos = 0;
        while (pos < _ini.length()) {
            pos = _ini.indexOf("[", pos);
            if (pos == -1) break;
            if (pos != 0 && _ini.charAt(pos - 1) != '\n') { ++pos; continue; }

            int pos_crlf = _ini.indexOf("\n", pos);
            int pos_right_paranthesys = _ini.indexOf("]", pos);

            if (pos_right_paranthesys != -1) {
                if (pos_right_paranthesys + 1 == pos_crlf ||
                        pos_right_paranthesys + 2 == pos_crlf ||
                        pos_crlf == -1) {
                    groups.add(_ini.substring(pos + 1, pos_right_paranthesys));
                }
            }

            if (pos_crlf == -1) break;
            // The scan resumes at the newline, so a '[' on the next line passes the
            // preceding-newline check.
            pos = pos_crlf;
        }

        return groups;
    }

}
