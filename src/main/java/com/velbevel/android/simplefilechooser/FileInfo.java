package com.velbevel.android.simplefilechooser;

/**
 * One row of the file choosers: a folder, a file or the parent ("..") entry. Folders sort before
 * files, each by name ignoring case.
 */
public class FileInfo implements Comparable<FileInfo> {
    public String name;
    public String data;
    public String path;
    public boolean folder;
    public boolean parent;

    public FileInfo(String n, String d, String p, boolean folder, boolean parent) {
        name = n;
        data = d;
        path = p;
        this.folder = folder;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getPath() {
        return path;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isParent() {
        return parent;
    }

    @Override
    public int compareTo(FileInfo o) {
        if (this.folder != o.folder)
            return this.folder ? -1 : 1;
        return this.name.toLowerCase().compareTo(o.getName().toLowerCase());
    }
}
