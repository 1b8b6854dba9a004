package cn.mitenix.kartor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具。注意单位：getDate 接收毫秒，其余方法接收秒（服务器时间戳均为秒）。
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * 毫秒时间按 pattern 格式化。例如 (0L, "yyyy年MM月dd日") 在东八区得到 "1970年01月01日"。
     */
    public static String getDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 秒时间戳格式化为 "HH:mm"。
     */
    public static String getHHMM(int seconds) {
        return getDate(seconds * 1000L, "HH:mm");
    }

    /**
     * 秒时间戳是否在今天（本地时区）。
     */
    public static boolean isToday(int seconds) {
        return isSameDay(toCalendar(seconds), Calendar.getInstance());
    }

    /**
     * 聊天列表中的时间显示：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"。
     */
    public static String getDisplayTime(int seconds) {
        final long millis = seconds * 1000L;
        Calendar time = toCalendar(seconds);
        Calendar now = Calendar.getInstance();
        if (isSameDay(time, now)) {
            return getDate(millis, "HH:mm");
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(time, yesterday)) {
            return "昨天 " + getDate(millis, "HH:mm");
        }
        if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return getDate(millis, "MM-dd HH:mm");
        }
        return getDate(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * 两个秒时间戳相差不到一分钟时返回 true（与先后顺序无关）。
     */
    public static boolean isLessOneMinutes(int beforeSeconds, int afterSeconds) {
        return Math.abs((long) afterSeconds - (long) beforeSeconds) < 60L;
    }

    /**
     * 秒时间戳还在将来（晚于现在）时返回 true。
     */
    public static boolean isOverNow(int seconds) {
        return seconds > System.currentTimeMillis() / 1000L;
    }

    /**
     * 秒数格式化为倒计时："mm:ss"，满一小时为 "H:mm:ss"。例如 90 得到 "01:30"，3700 得到 "1:01:40"；负数按 0。
     */
    public static String formatTimeToStr(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, secs);
    }

    private static Calendar toCalendar(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000L);
        return calendar;
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
