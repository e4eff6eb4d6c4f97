/*
 * Pairs a snapshot path with a thumbnail that stays null until a caller sets it, and a selection
 * flag; nothing here loads, scales or recycles the Bitmap.
 */
package com.tg.chainstore.entity;

import android.graphics.Bitmap;

/**
 * A snapshot file with its thumbnail (null until loaded) and its selection state.
 */
public class ImageInfo {
    private String path;
    private long lastModifyTime;
    private Bitmap image;
    /**
     * Starts false, so a new entry is unselected until setCheck(true) is called.
     */
    private boolean check;

    public Bitmap getImage() {
        return image;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
