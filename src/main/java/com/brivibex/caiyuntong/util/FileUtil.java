/*
 * Small file helpers: a name generator, JPEG saving of a Bitmap and deletion of a single file.
 * saveBitmap and deleteFile report failure through a false return value instead of an exception.
 */
package com.brivibex.caiyuntong.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 新文件名：时间加随机数，如 20240301120000123_4567.jpg
     */
    public static String getFileName(String ext) {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        // nextInt(10000) gives 0 to 9999 without zero padding, so the suffix can be one to four
        // digits long.
        return time + "_" + new Random().nextInt(10000) + "." + ext;
    }

    /**
     * 把图片存为JPEG。fileName 为空时 dir 就是完整的文件路径，否则存到 dir/fileName。成功返回true
     */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String fileName) {
        File file = fileName == null || fileName.length() == 0 ? new File(dir) : new File(dir, fileName);
        try {
            File parent = file.getParentFile();
            // Missing parent directories are created first; the result of mkdirs is not checked,
            // so a failure shows up as an exception from FileOutputStream.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the maximum; compress returns false when encoding fails, and that
            // value becomes the result.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件，删除成功返回true
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // The isFile check makes directories and missing paths return false without calling
        // delete.
        return file.isFile() && file.delete();
    }
}
