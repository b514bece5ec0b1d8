/*
 * Measures and clears the app's cache directories and Glide's image caches. getTotalCacheSize adds
 * up the internal cache and, when external storage is mounted, the external cache, recursing
 * through getFolderSize. It then turns the byte count into a K, M or G label through getFormatSize
 * and scale. The clean methods delete directory contents recursively and keep the directories
 * themselves.
 */
package com.brivibex.caiyuntong.util;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存清理
 */
public class DataCleanManager {

    /**
     * 内部缓存和外部缓存的总大小，如 "1.25M"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // The external cache is counted only when storage is mounted, the same check
        // cleanExternalCache uses.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * 清除Glide图片缓存：内存缓存在当前（主）线程，磁盘缓存在后台线程
     */
    public static void clearImageAllCache(Context context) {
        // The application context keeps the background thread from holding on to an activity.
        final Context appContext = context.getApplicationContext();
        // Glide requires clearMemory on the main thread and clearDiskCache off it, hence the split
        // between this call and the new thread.
        Glide.get(appContext).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(appContext).clearDiskCache();
            }
        }).start();
    }

    /**
     * 清除 /data/data/包名/cache 下的内容
     */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /**
     * 清除外部缓存目录下的内容
     */
    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * 删除目录下的所有文件和子目录，目录本身保留
     */
    public static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                if (item.isDirectory()) {
                    // Subdirectories are emptied first because File.delete fails on a directory
                    // that is not empty.
                    deleteFilesByDirectory(item);
                }
                item.delete();
            }
        }
    }

    private static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] files = file.listFiles();
        // listFiles returns null for a plain file, so that file's own length is the size.
        if (files == null) {
            return file.length();
        }
        for (File item : files) {
            size += item.isDirectory() ? getFolderSize(item) : item.length();
        }
        return size;
    }

    private static String getFormatSize(long size) {
        // Example: 1,310,720 bytes is 1280.0 K, which is 1.25 M, so the result is 1.25M; anything
        // under 1024 bytes prints 0K.
        double kiloByte = size / 1024.0;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return scale(kiloByte) + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return scale(megaByte) + "M";
        }
        return scale(gigaByte) + "G";
    }

    private static String scale(double d) {
        // BigDecimal(double) takes the exact binary value, which is then rounded half up to two
        // decimal places.
        return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
