package com.cylemex.android.carter.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具。
 */
public final class MyMD5Utils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private MyMD5Utils() {
    }

    /**
     * 返回 UTF-8 字节的 MD5，32 位小写十六进制。例如 "" 得到 "d41d8cd98f00b204e9800998ecf8427e"。
     * null 按 "" 计算。
     */
    public static String md5Hex(String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            char[] out = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                out[i * 2] = HEX_DIGITS[(hash[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX_DIGITS[hash[i] & 0x0F];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
