/*
 * Holds a weather summary and builds it from one of two text formats. One is a semicolon-separated
 * script-like string read with regular expressions; the other is Baidu weather JSON mapped onto
 * the nested BaiduWeatherData classes. The Baidu path fills per-day arrays where index 0 is the
 * current day, copies that day into weather and temperature, and derives washIndex from the first
 * days' conditions. Both parsers catch every exception and print it instead of throwing.
 */
package com.cylemex.android.carter.weather;

import cn.mitenix.kartor.util.MyJsonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WeatherBean {

    public String cityName;
    public String weather;
    
    /**
     * Holds one entry per forecast day from the Baidu response, at the same indices as
     * temperatures.
     */
    public String[] weathers;
    
    public String temperature;
    public String temperatureHigh;
    public String temperatureLow;
    
    /**
     * Each entry is formatted by BaiduWeatherData.formatTemperature, for example "18℃~24℃".
     */
    public String[] temperatures;
    
    public String washIndex;

    /**
     * Reads only the second ';'-separated segment: the city from w['...'], the condition from s1,
     * the high from t1 and the low from t2. Returns null when there is a single segment, or when
     * t1 or t2 is missing or not an integer, because parseInt then throws.
     */
    public static WeatherBean parseSinaString(String str) {
        WeatherBean weatherBean = null;
        try {
            final String[] weatherData = str.split(";");
            if (weatherData.length > 1) {
                str = weatherData[1];
                final String city = getMatcher("w\\['(.*?)'\\]=", str);
                final String status = getMatcher("s1:'(.*?)',", str);
                final int low = Integer.parseInt(getMatcher("t2:'(.*?)',", str));
                final int high = Integer.parseInt(getMatcher("t1:'(.*?)',", str));

                weatherBean = new WeatherBean();
                weatherBean.cityName = city;
                weatherBean.weather = status;
                weatherBean.temperatureLow = String.valueOf(low);
                weatherBean.temperatureHigh = String.valueOf(high);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return weatherBean;
    }

    /**
     * Reads only results[0]. Returns null when status is not "success" or mapping fails. With an
     * empty weather_data array, reading temperatures[0] throws after the bean exists, so that bean
     * is returned with empty arrays and no current weather.
     */
    public static WeatherBean parseBaiduJsonString(String json) {
        WeatherBean weatherBean = null;
        try {
            final BaiduWeatherData data = (BaiduWeatherData) MyJsonUtils.jsonToBean(json, BaiduWeatherData.class);
            if ("success".equals(data.status)) {
                weatherBean = new WeatherBean();
                weatherBean.cityName = data.results[0].currentCity;

                final BaiduWeatherData.WeatherData[] weathers = data.results[0].weather_data;
                final int length = weathers.length;
                weatherBean.temperatures = new String[length];
                weatherBean.weathers = new String[length];
                for (int i = 0; i < length; i++) {
                    final BaiduWeatherData.WeatherData wd = weathers[i];
                    weatherBean.temperatures[i] = BaiduWeatherData.formatTemperature(wd.temperature);
                    weatherBean.weathers[i] = wd.weather;
                }
                weatherBean.temperature = weatherBean.temperatures[0];
                weatherBean.weather = weatherBean.weathers[0];
                
                // Car washing is not advised if bad weather is expected within the first three days
                final String[] w = weatherBean.weathers;
                // Checks up to three days: five entries check indices 0 to 2, and a single entry
                // checks only index 0. With no entries, washIndex stays null.
                final int validDays = w.length > 3 ? 3 : w.length;
                if (validDays > 0) {
                    weatherBean.washIndex = "适宜";
                    for (int i = 0; i < validDays; i++) {
                        final String weather = w[i];
                        if (weather != null && (weather.contains("雨") || weather.contains("雪")
                                || weather.contains("沙尘") || weather.contains("冰雹"))) {
                            weatherBean.washIndex = "不适宜";
                            break;
                        }
                    }
                }
                
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return weatherBean;
    }

    /**
     * Returns the first capture group of the first match, or null when nothing matches; the
     * pattern is compiled on every call.
     */
    private static String getMatcher(String regex, String source) {
        String result = null;
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(source);
        if (matcher.find()) {
            result = matcher.group(1);
        }
        return result;
    }

    public static final class BaiduWeatherData {
        public int error;
        public String status;
        public String date;
        public BaiduWeatherResult[] results;

        public static final class BaiduWeatherResult {
            public String currentCity;
            public WeatherData[] weather_data;
        }

        public static final class WeatherData {
            public String dayPictureUrl;
            public String nightPictureUrl;
            public String weather;
            public String wind;
            public String temperature;
            public String date;
        }

        /**
         * Treats the first integer found as the maximum and the second as the minimum, and prints
         * the minimum first: "24 ~ 18℃" gives "18℃~24℃". "24℃" alone gives "24℃", because group()
         * throws after the second find fails. Input with no digits is returned unchanged, and null
         * input returns null.
         */
        public static String formatTemperature(String rawTemperature) {
            Integer min = null;
            Integer max = null;
            String formatted = rawTemperature;
            try {
                final Pattern p = Pattern.compile("-?[0-9]+");
                final Matcher m = p.matcher(rawTemperature);
                m.find();
                max = Integer.parseInt(m.group());
                m.find();
                min = Integer.parseInt(m.group());
            } catch (final Exception e) {
                e.printStackTrace();
            }

            if (min != null && max != null) {
                formatted = ((Integer) min) + "℃~" + ((Integer) max) + "℃";
            } else if (max != null) {
                formatted = max + "℃";
            } else if (min != null) {
                formatted = min + "℃";
            }
            return formatted;
        }
    }

}
