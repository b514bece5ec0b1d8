/*
 * Groups one folder's ImageBean list with its name and a count that starts at zero.
 */
package com.brivibex.caiyuntong.view.ywhzCheckPhoto;

import com.brivibex.caiyuntong.bean.ImageBean;

import java.util.List;

/**
 * 封装图片文件夹
 *
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageBean> imageList;
}
