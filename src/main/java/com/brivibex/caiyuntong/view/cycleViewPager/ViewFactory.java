/*
 * Builds one carousel page: an ImageView cropped to fill its bounds, into which Glide loads the
 * image at url asynchronously, so the view is returned before the image arrives.
 */
package com.brivibex.caiyuntong.view.cycleViewPager;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 轮播图的图片视图
 */
public class ViewFactory {

    /** 新建一个 ImageView，用 Glide 加载 url */
    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(url).into(imageView);
        return imageView;
    }
}
