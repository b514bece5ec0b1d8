/*
 * Pairs a chosen picture's decoded Bitmap with its local file path. The path starts as an empty
 * string, while the bitmap stays null until a caller sets it.
 */
package com.brivibex.caiyuntong.bean;

import android.graphics.Bitmap;

/**
 * 选中的图片
 */
public class ImageBean {

    private Bitmap bitmap;
    private String path = "";//本地路径

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
