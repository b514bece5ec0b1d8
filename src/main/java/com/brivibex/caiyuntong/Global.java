/*
 * Holds process-wide session state as mutable static fields. They start as empty strings, false or
 * null, and any code may read or overwrite them without synchronization.
 */
package com.brivibex.caiyuntong;

import java.util.List;

public class Global {

    /**
     * An empty string here means no token has been set yet.
     */
    public static String global_token = "";
    public static String global_account = "";
    public static String global_nsrsbh = "";
    public static String global_khbm = "";
    public static String global_dljgbm = "";
    public static String global_appkey = "";
    public static String global_yhmc = "";
    public static String global_id = "";
    public static String global_telephone = "";
    public static String global_gsmc = "";
    public static String global_grtx = "";
    public static String global_khfldm = "";
    public static boolean global_is_sign = false;
    /**
     * This stays null until it is assigned, so callers must check for null before iterating.
     */
    public static List<String> global_image = null;
    public static List<String> global_image_name = null;
    public static boolean isOtherActivity = true;
    //上传数据类型
    //1:Android
    //2:IOS
    public static final String global_sjlx = "1";
}
