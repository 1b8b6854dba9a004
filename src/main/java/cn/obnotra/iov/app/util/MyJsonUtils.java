/*
 * Wraps the org.json getters for objects and arrays so that a failure returns the caller's default
 * instead of throwing. Every method has the same shape. Any exception is caught, its stack trace
 * is printed and the default is returned: a missing key, an index out of range, a value that
 * cannot be coerced, or a null JSONObject or JSONArray argument (which raises a
 * NullPointerException). Values that org.json can coerce are returned converted rather than
 * replaced by the default.
 */
package cn.obnotra.iov.app.util;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MyJsonUtils {

    /**
     * Only a missing key throws. An explicit JSON null is returned as JSONObject.NULL, not as the
     * default.
     */
    public static Object get(JSONObject jsonObject, String name, Object defaultValue) {
        try {
            return jsonObject.get(name);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * org.json also accepts the strings "true" and "false" in any case; other values give the
     * default.
     */
    public static boolean getBoolean(JSONObject jsonObject, String name, boolean defaultValue) {
        try {
            return jsonObject.getBoolean(name);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static double getDouble(JSONObject jsonObject, String name, double defaultValue) {
        try {
            return jsonObject.getDouble(name);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Numbers are narrowed and numeric strings parsed, so 3.7 or "3.7" yields 3 rather than the
     * default.
     */
    public static int getInt(JSONObject jsonObject, String name, int defaultValue) {
        try {
            return jsonObject.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String name, JSONArray defaultValue) {
        try {
            return jsonObject.getJSONArray(name);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String name, JSONObject defaultValue) {
        try {
            return jsonObject.getJSONObject(name);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Numeric strings are accepted here as well, so "42" yields 42L.
     */
    public static long getLong(JSONObject jsonObject, String name, long defaultValue) {
        try {
            return jsonObject.getLong(name);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Non-string values come back in their string form, so 5 yields "5". In practice the default
     * appears only for a missing key or a null object.
     */
    public static String getString(JSONObject jsonObject, String name, String defaultValue) {
        try {
            return jsonObject.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * The array variants follow the same pattern; an index outside 0..length-1 is caught and
     * yields the default.
     */
    public static Object get(JSONArray jsonArray, int index, Object defaultValue) {
        try {
            return jsonArray.get(index);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static boolean getBoolean(JSONArray jsonArray, int index, boolean defaultValue) {
        try {
            return jsonArray.getBoolean(index);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static double getDouble(JSONArray jsonArray, int index, double defaultValue) {
        try {
            return jsonArray.getDouble(index);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * As with the object variant, 3.7 at the index yields 3.
     */
    public static int getInt(JSONArray jsonArray, int index, int defaultValue) {
        try {
            return jsonArray.getInt(index);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static JSONArray getJSONArray(JSONArray jsonArray, int index, JSONArray defaultValue) {
        try {
            return jsonArray.getJSONArray(index);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static JSONObject getJSONObject(JSONArray jsonArray, int index, JSONObject defaultValue) {
        try {
            return jsonArray.getJSONObject(index);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static long getLong(JSONArray jsonArray, int index, long defaultValue) {
        try {
            return jsonArray.getLong(index);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static String getString(JSONArray jsonArray, int index, String defaultValue) {
        try {
            return jsonArray.getString(index);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
