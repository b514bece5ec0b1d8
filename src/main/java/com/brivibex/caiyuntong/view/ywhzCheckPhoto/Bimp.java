/*
 * Keeps the selected images in one static list; the getter returns that same list, so a change
 * made through it shows on every screen.
 */
package com.brivibex.caiyuntong.view.ywhzCheckPhoto;

import com.brivibex.caiyuntong.bean.ImageBean;

import java.util.ArrayList;

/**
 * 已选择的图片（拍照和相册选的），业务合作、相册和预览页面共用
 */
public class Bimp {

    public static final int MAX_COUNT = 12; // 业务合作最多 12 张

    public static ArrayList<ImageBean> tempSelectBitmap = new ArrayList<ImageBean>();

    public static ArrayList<ImageBean> getTempSelectBitmap() {
        return tempSelectBitmap;
    }
}
