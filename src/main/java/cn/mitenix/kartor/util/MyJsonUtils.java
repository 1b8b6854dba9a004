/*
 * Converts objects to and from JSON with one shared Gson that uses the date pattern below, and
 * tests whether text parses as a JSON object or array via org.json.
 */
package cn.mitenix.kartor.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MyJsonUtils {
    private static final String DATA_FORMAT_STRING_DEFAULT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final Gson gson = new GsonBuilder().setDateFormat(
                DATA_FORMAT_STRING_DEFAULT).create();
    
    public static String beanToJson(Object bean) {
        return gson.toJson(bean);
    }
    
    /**
     * 解析json字符串为实体bean
     */
    public static <T> T jsonToBean(String json, Type beanType) throws MyJsonException {
        try{
            //兼容json格式被换行的情况
            if (json.contains("\n") || json.contains("\r")) {
                // Only multi-line text beginning exactly with a brace or bracket is re-serialized
                // through org.json before Gson reads it; leading whitespace skips this step.
                if (json.startsWith("{")) {
                    json = new JSONObject(json).toString();
                } else if (json.startsWith("[")) {
                    json = new JSONArray(json).toString();
                }
            }
            return gson.fromJson(json, beanType);
            
        } catch (Exception e) {
            // Every failure, including a null json, becomes a MyJsonException that drops the
            // original cause.
            throw new MyJsonException();
            
        }
    }

    /**
     * 检查是否为json格式的字符串
     * 
     * @param str
     *            待检查的字符串
     * @return 如果为true, 则是json格式
     */
    public static boolean isJsonString(String str) {
        boolean isJsonString = false;
        try {
            // The array parse is tried only after the object parse throws, so "[1]" is accepted by
            // the second attempt.
            new JSONObject(str);
            isJsonString = true;
        } catch (JSONException e) {
            try {
                new JSONArray(str);
                isJsonString = true;
            } catch (JSONException e1) {
                isJsonString = false;
            }
        }
        return isJsonString;
    }
    
}
