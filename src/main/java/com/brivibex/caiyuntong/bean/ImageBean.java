package com.brivibex.caiyuntong.bean;

import android.graphics.Bitmap;

/**
 * 一张选中的图片：本地路径和压缩后的图
 */
public class ImageBean {

    private String path;
    private Bitmap bitmap;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
