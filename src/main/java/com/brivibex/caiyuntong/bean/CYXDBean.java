/*
 * Holds the state of one ID-card photo through capture, crop and upload: the original capture path
 * and Uri, the cropped bitmap, its local file path and the upload file name. The string fields
 * start as empty strings and the Uri and bitmap start as null.
 */
package com.brivibex.caiyuntong.bean;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 财运信贷身份证照片（文件名和路径默认""）
 */
public class CYXDBean {

    private String tempPhoto = "";//拍照原图路径
    private Uri photoUri;//拍照Uri
    /**
     * The bean holds a reference to the bitmap, so the decoded pixels stay in memory as long as
     * the bean is reachable.
     */
    private Bitmap localBitmap;//裁剪后的图片
    private String fileName = "";//上传文件名
    private String localFilePath = "";//裁剪图本地路径

    public String getTempPhoto() {
        return tempPhoto;
    }

    public void setTempPhoto(String tempPhoto) {
        this.tempPhoto = tempPhoto;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public Bitmap getLocalBitmap() {
        return localBitmap;
    }

    public void setLocalBitmap(Bitmap localBitmap) {
        this.localBitmap = localBitmap;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }
}
