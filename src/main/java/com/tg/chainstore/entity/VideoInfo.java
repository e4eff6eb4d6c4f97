/*
 * Describes one recorded video for a list: path, time text, source camera name, an optional
 * thumbnail and a checked flag for multi-select.
 */
package com.tg.chainstore.entity;

import android.graphics.Bitmap;

/**
 * A recorded video file with its time, source camera name, thumbnail and selection state.
 */
public class VideoInfo {
    private String path;
    private String time;
    private String camera;
    /**
     * Null until a caller sets it; nothing here creates or recycles the Bitmap.
     */
    private Bitmap thumbnail;
    /**
     * Starts false; its accessors are getIsChecked and setIsChecked.
     */
    private boolean isChecked;

    public String getCamera() {
        return camera;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getTime() {
        return time;
    }

    public void setCamera(String camera) {
        this.camera = camera;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
