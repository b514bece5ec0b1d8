package com.brivibex.caiyuntong.view.ywhzCheckPhoto;

import com.brivibex.caiyuntong.bean.ImageBean;

import java.util.ArrayList;

/**
 * 已选择的图片（拍照和相册选的），业务合作、相册和预览页面共用
 */
public class Bimp {

    public static ArrayList<ImageBean> tempSelectBitmap = new ArrayList<ImageBean>();

    public static ArrayList<ImageBean> getTempSelectBitmap() {
        return tempSelectBitmap;
    }
}
