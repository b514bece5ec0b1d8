/*
 * Holds object storage settings as public static fields for callers to read. The endpoint is
 * resolved once, when the class loads.
 */
package com.brivibex.caiyuntong.model;

/**
 * 阿里云OSS配置
 */
public class OSSConfigure {
    // 服务地址，可用系统属性 caiyuntong.oss.endpoint 改写
    public static String endpoint = System.getProperty("caiyuntong.oss.endpoint", "http://oss-cn-beijing.aliyuncs.com");
    // 占位的密钥，不是真实值
    public static String accessKeyId = "YOUR_ACCESS_KEY_ID";
    public static String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    public static String bucketName = "caiyuntong";
}
