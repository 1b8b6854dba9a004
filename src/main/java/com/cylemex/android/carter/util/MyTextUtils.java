package com.cylemex.android.carter.util;

/**
 * 文本判断工具。null 安全。
 */
public final class MyTextUtils {

    private MyTextUtils() {
    }

    /**
     * null 或长度为 0 时返回 true。" " 不算空。
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * null、长度为 0 或只含空白字符时返回 true。例如 null、""、"  \t" 都是 blank。
     */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        final int length = text.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }
}
