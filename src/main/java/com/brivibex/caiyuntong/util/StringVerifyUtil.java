/*
 * Checks user input against a fixed regular expression chosen by a kind key.
 */
package com.brivibex.caiyuntong.util;

/**
 * 输入格式校验
 */
public class StringVerifyUtil {

    /**
     * kind: tel 手机号（11位，1开头）；account 6-20位的纯字母或数字与字母组合；pwd 同时包含数字和字母；
     * nsrsbh 纳税人识别号（15、18或20位数字字母）；name 中文姓名（2-15个汉字，可含·）；
     * sfzh 身份证号（15位数字，或17位数字加数字/X）。其他kind一律不通过
     */
    public static boolean strVerify(String kind, String value) {
        String regex;
        // Switching on a null kind throws NullPointerException.
        switch (kind) {
            case "tel":
                regex = "1[3-9]\\d{9}";
                break;
            case "account":
                // The negative lookahead rejects all-digit input: 123456 fails, while abc123 and
                // abcdef pass.
                regex = "(?![0-9]+$)[A-Za-z0-9]{6,20}";
                break;
            case "pwd":
                regex = "(?=.*[0-9])(?=.*[A-Za-z]).+";
                break;
            case "nsrsbh":
                regex = "[0-9A-Za-z]{15}|[0-9A-Za-z]{18}|[0-9A-Za-z]{20}";
                break;
            case "name":
                regex = "[\\u4e00-\\u9fa5·]{2,15}";
                break;
            case "sfzh":
                // Either 15 digits or 17 digits followed by a check character; the first digit
                // cannot be 0.
                regex = "[1-9]\\d{14}|[1-9]\\d{16}[0-9Xx]";
                break;
            default:
                return false;
        }
        // String.matches requires the whole value to match, so the patterns need no ^ or $
        // anchors; value must not be null.
        return value.matches(regex);
    }
}
