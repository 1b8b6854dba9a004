/*
 * Converts between "yyyy-MM-dd" date text and Unix timestamps in seconds, using the device's
 * default time zone. The car and user methods are identical pairs over three shared private
 * helpers, so both kinds of date use the same format. A new SimpleDateFormat is created on every
 * call instead of one being shared.
 */
package cn.obnotra.iov.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期文字与秒时间戳互转。日期文字统一为 "yyyy-MM-dd"（本地时区），月份从 1 开始，
 * 所以结果可以按 "-" 拆成年、月、日三个数字。
 */
public final class MyDateUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private MyDateUtils() {
    }

    /** 车辆日期（上户、首次投保）。例如 (2015, 3, 8) 得到 "2015-03-08"。 */
    public static String carDateFormat(int year, int month, int dayOfMonth) {
        return formatDate(year, month, dayOfMonth);
    }

    /** 用户日期（生日、驾照有效期）。例如 (1990, 1, 1) 得到 "1990-01-01"。 */
    public static String userBirthdayFormat(int year, int month, int dayOfMonth) {
        return formatDate(year, month, dayOfMonth);
    }

    /** 秒时间戳转 "yyyy-MM-dd"。 */
    public static String timestampToCarDateString(long seconds) {
        return timestampToDateString(seconds);
    }

    /** 秒时间戳转 "yyyy-MM-dd"。 */
    public static String timestampToUserDateString(long seconds) {
        return timestampToDateString(seconds);
    }

    /**
     * "yyyy-MM-dd" 当天 0 点的秒时间戳。空白或无法解析的文字得到 0（即“未设置”），不会返回 null。
     */
    public static Integer getCarTime(String date) {
        return parseDate(date);
    }

    /**
     * "yyyy-MM-dd" 当天 0 点的秒时间戳。空白或无法解析的文字得到 0（即“未设置”），不会返回 null。
     */
    public static Integer getUserTime(String date) {
        return parseDate(date);
    }

    private static String formatDate(int year, int month, int dayOfMonth) {
        // This only pads with zeros and does not range-check the values, so (2015, 13, 40) gives
        // "2015-13-40". Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, dayOfMonth);
    }

    private static String timestampToDateString(long seconds) {
        // Seconds are widened to milliseconds with a long multiply. The day shown depends on the
        // default time zone: for example, 0 gives "1970-01-01" in UTC+8.
        return new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH).format(new Date(seconds * 1000L));
    }

    private static Integer parseDate(String date) {
        // Null, empty and whitespace-only text all map to 0 before any parsing happens.
        if (date == null || date.trim().length() == 0) {
            return Integer.valueOf(0);
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
        // Non-lenient parsing rejects out-of-range fields such as "2015-02-30" instead of rolling
        // them into March.
        format.setLenient(false);
        try {
            Date parsed = format.parse(date.trim());
            // Milliseconds are divided down to seconds and cast to int, which gives local midnight
            // of that date. Dates before 1970 give negative values.
            return Integer.valueOf((int) (parsed.getTime() / 1000L));
        } catch (ParseException e) {
            return Integer.valueOf(0);
        }
    }
}
