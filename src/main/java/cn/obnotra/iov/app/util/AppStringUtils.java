/*
 * Formats a string resource whose placeholders are all filled with the app's name.
 */
package cn.obnotra.iov.app.util;

import android.content.res.Resources;

import cn.obnotra.iov.app.R;

public final class AppStringUtils {

    public static String formatAppName(Resources res, int strId) {
        return formatAppName(res, strId, 1);
    }

    /**
     * With count 1 the name is passed once. Otherwise an array of count copies is passed; for
     * example, count 2 fills a template with two %s. A count of 0 passes no arguments, and count
     * must not be negative.
     */
    public static String formatAppName(Resources res, int strId, int count) {
        String appName = res.getString(R.string.app_name);
        if (count != 1) {
            Object[] temp = new Object[count];
            for (int i = 0; i < count; ++i) {
                temp[i] = appName;
            }

            return String.format(res.getString(strId), temp);
        } else {
            return String.format(res.getString(strId), appName);
        }
    }

}
