/*
 * Reads an image file in two passes. The first pass reads only its size; the second decodes at a
 * power-of-two sample size, halving until one more halving would drop either side below the
 * screen's.
 */
package com.brivibex.caiyuntong.view.ywhzCheckPhoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * 图片压缩
 */
public class BitmapUtils {

    /** 按屏幕大小缩小采样读取图片，读不到时返回 null */
    public static Bitmap getCompressedBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int sampleSize = 1;
        // 缩小一半后仍不小于屏幕时继续缩小
        while (options.outWidth / (sampleSize * 2) >= dm.widthPixels
                && options.outHeight / (sampleSize * 2) >= dm.heightPixels) {
            // A 4320×7680 image on a 1080×1920 screen passes at 2 and at 4 and fails at 8, so it
            // is decoded at 1080×1920.
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
