package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;

import net.sourceforge.pinyin4j.PinyinHelper;

/** Stand-in for EaseUI's EaseCommonUtils (HuanXin chat UI kit, not served here). */
public class EaseCommonUtils {

    /** 消息摘要：文本消息为其文字，其他类型为空串 */
    public static String getMessageDigest(EMMessage message, Context context) {
        // Non-text messages give an empty digest here, unlike EaseUI, which returns a bracketed
        // type label such as for pictures or voice.
        if (message.getType() == EMMessage.Type.TXT) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        }
        return "";
    }

    /** 按昵称（无昵称时按账号）的首字母（汉字取拼音首字母）设置分组字母，其他字符为 "#" */
    public static void setUserInitialLetter(EaseUser user) {
        String name = user.getNick();
        String letter = "#";
        if (name != null && name.length() > 0) {
            char c = name.charAt(0);
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0) {
                c = pinyin[0].charAt(0);
            }
            c = Character.toUpperCase(c);
            if (c >= 'A' && c <= 'Z') {
                letter = String.valueOf(c);
            }
        }
        user.setInitialLetter(letter);
    }
}
