/*
 * Holds one listed file's name, path and modification time; setters store values as given, with no
 * checks or derived fields.
 */
package com.tg.chainstore.entity;

/**
 * A file in the user's folder: name, path and last-modified time.
 */
public class FileInfo {
    private String name;
    private String path;
    /**
     * A long, wide enough for a millisecond timestamp; it reads 0 until set.
     */
    private long lastModified;

    public long getLastModified() {
        return lastModified;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
