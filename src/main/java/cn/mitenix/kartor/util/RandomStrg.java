package cn.mitenix.kartor.util;

import java.security.SecureRandom;

/**
 * 随机字符串生成器。用法：setCharset("0-9")、setLength("6")，再 generateRandomObject()，
 * 用 getRandom() 取结果。
 */
public final class RandomStrg {

    private String mCharset = "a-zA-Z0-9";
    private String mLength = "8";
    private String mRandom;
    private final SecureRandom mRandomGenerator = new SecureRandom();

    /**
     * 字符集描述：区间 "x-y" 与单个字符可以连写，例如 "0-9"、"a-zA-Z0-9"、"ABC_"。
     */
    public void setCharset(String charset) {
        mCharset = charset;
    }

    /**
     * 结果长度，十进制字符串，例如 "6"。
     */
    public void setLength(String length) {
        mLength = length;
    }

    /**
     * 按字符集与长度生成新的随机串。字符集为空或长度不是非负整数时抛出异常，原结果不变。
     */
    public void generateRandomObject() throws Exception {
        char[] chars = expandCharset(mCharset);
        if (chars.length == 0) {
            throw new Exception("字符集为空: " + mCharset);
        }
        int length;
        try {
            length = Integer.parseInt(mLength == null ? "" : mLength.trim());
        } catch (NumberFormatException e) {
            throw new Exception("无效的长度: " + mLength);
        }
        if (length < 0) {
            throw new Exception("无效的长度: " + mLength);
        }
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars[mRandomGenerator.nextInt(chars.length)]);
        }
        mRandom = sb.toString();
    }

    /**
     * 最近一次生成的随机串；尚未生成时为 ""。
     */
    public String getRandom() {
        return mRandom == null ? "" : mRandom;
    }

    private static char[] expandCharset(String charset) {
        StringBuilder sb = new StringBuilder();
        if (charset != null) {
            int i = 0;
            while (i < charset.length()) {
                char c = charset.charAt(i);
                if (i + 2 < charset.length() && charset.charAt(i + 1) == '-' && charset.charAt(i + 2) >= c) {
                    for (char x = c; x <= charset.charAt(i + 2); x++) {
                        sb.append(x);
                    }
                    i += 3;
                } else {
                    sb.append(c);
                    i++;
                }
            }
        }
        return sb.toString().toCharArray();
    }
}
