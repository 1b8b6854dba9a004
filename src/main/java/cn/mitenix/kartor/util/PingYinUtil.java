package cn.mitenix.kartor.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）。
 */
public final class PingYinUtil {

    private PingYinUtil() {
    }

    /**
     * 把字符串中的汉字换成小写无声调拼音，其余字符原样保留。多音字取第一个读音。
     * 例如 "张三abc" 得到 "zhangsanabc"。null 得到 ""。
     */
    public static String getPingYin(String input) {
        if (input == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder output = new StringBuilder();
        for (char c : input.trim().toCharArray()) {
            String pinyin = null;
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
                try {
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    if (readings != null && readings.length > 0) {
                        pinyin = readings[0];
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            output.append(pinyin != null ? pinyin : Character.toString(c));
        }
        return output.toString();
    }

    /**
     * 首字的拼音首字母（用于字母索引）：汉字取第一个读音的首字母（小写），ASCII 字符原样返回，
     * 没有读音的字符为 " "。例如 "张三" 得到 "z"，"Tom" 得到 "T"；null 或 "" 得到 " "。
     */
    public static String converterToFirstSpell(String chines) {
        String first = (chines != null && chines.length() > 0) ? chines.substring(0, 1) : " ";
        char c = first.charAt(0);
        if (c <= 128) {
            return first;
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0 && readings[0] != null && readings[0].length() > 0) {
                return Character.toString(readings[0].charAt(0));
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return " ";
    }
}
