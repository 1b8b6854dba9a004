/*
 * Validates strings against regular expressions using whole-string matching. The email and mobile
 * checks only supply fixed patterns to the shared checkBase.
 */
package cn.obnotra.iov.app.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验。所有方法都要求整串匹配，null 不匹配。
 */
public final class MyRegExUtils {

    /** 邮箱：名字@域名.后缀 */
    private static final String REGEX_EMAIL = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
    /** 手机号：1 开头的 11 位数字，第二位 3 至 9 */
    private static final String REGEX_MOBILE = "1[3-9][0-9]{9}";

    private MyRegExUtils() {
    }

    /**
     * input 整串匹配 regex 时返回 true。例如 ("abc123", "[a-z0-9]{6}") 为 true。
     */
    public static boolean checkBase(String input, String regex) {
        // A null on either side returns false instead of throwing.
        if (input == null || regex == null) {
            return false;
        }
        // matches() requires the entire input to fit, unlike find(). The pattern is compiled again
        // on every call.
        return Pattern.compile(regex).matcher(input).matches();
    }

    public static boolean checkEmail(String email) {
        return checkBase(email, REGEX_EMAIL);
    }

    public static boolean checkMobile(String mobile) {
        return checkBase(mobile, REGEX_MOBILE);
    }
}
