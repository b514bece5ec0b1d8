/*
 * Converts Chinese text to toneless lowercase pinyin through pinyin4j, using one shared instance
 * whose output format is set once in the private constructor. getSelling walks the input one char
 * at a time. It appends the first reading for characters pinyin4j knows and the char itself for
 * all others.
 */
package com.brivibex.caiyuntong.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（pinyin4j），多音字取第一个读音
 */
public class CharacterParser {

    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach this
     * instance.
     */
    private static CharacterParser characterParser = new CharacterParser();

    private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static CharacterParser getInstance() {
        return characterParser;
    }

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes the vowel ü as the letter v in the output.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 整句的拼音（小写无声调，如 "北京市" -> "beijingshi"），非汉字原样保留
     */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String[] pinyin = null;
            try {
                // pinyin4j returns null for characters that are not Chinese, such as digits or
                // Latin letters, so these fall to the else branch.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pinyin != null && pinyin.length > 0) {
                // Only index 0 is used when a character has several readings.
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
