/*
 * Converts a Juhe weather JSON response into flat fields for today, the live conditions and the
 * next two days, and reports whether the data is for the current date. parseJson first maps the
 * whole response onto GetJuheWeatherOperation.WeatherData for the today and live values. It then
 * reads the raw "future" object with org.json, because its days are keyed entries rather than an
 * array. parseJson and isTodaysData share one SimpleDateFormat and synchronize on it, since
 * SimpleDateFormat is not thread-safe.
 */
package com.cylemex.android.carter.weather;

import cn.mitenix.kartor.util.MyJsonException;
import cn.mitenix.kartor.util.MyJsonUtils;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public final class WeatherInfo {
    /**
     * Matches the date_y text as year, month and day separated by the 年, 月 and 日 markers; M and d
     * accept one or two digits.
     */
    private static final SimpleDateFormat DATA_FORMAT_TODAY_DAY = new SimpleDateFormat("yyyy年M月d日",
            Locale.getDefault());

    public String cityName;
    public Date todayDay;
    public String todayWeatherStatus;
    public String todayWeatherTemperature;
    public String todayWeek;
    public String todayWashIndex;
    public String shiKuangTemperature;
    public String shiKuangHumidity;
    public String tomorrowWeatherStatus;
    public String tomorrowWeatherTemperature;
    public String tomorrowWeek;
    public String afterTomorrowWeatherStatus;
    public String afterTomorrowWeatherTemperature;
    public String afterTomorrowWeek;

    /**
     * Returns null when the JSON cannot be mapped or resultcode is not "200". cityName comes from
     * the argument, not from the response.
     */
    public static WeatherInfo parseJson(String json, String cityName) {
        WeatherInfo weatherBean = null;
        GetJuheWeatherOperation.WeatherData weatherResult = null;
        try {
            weatherResult = (GetJuheWeatherOperation.WeatherData) MyJsonUtils.jsonToBean(json,
                    GetJuheWeatherOperation.WeatherData.class);
        } catch (MyJsonException e) {
            // ignore
        }

        if (weatherResult != null && "200".equals(weatherResult.resultcode)) {
            weatherBean = new WeatherInfo();
            weatherBean.cityName = cityName;
            // These reads are outside any try, so with resultcode "200" a missing result, sk or
            // today object raises NullPointerException out of this method.
            weatherBean.shiKuangHumidity = weatherResult.result.sk.humidity;
            weatherBean.shiKuangTemperature = weatherResult.result.sk.temp;
            try {
                synchronized (DATA_FORMAT_TODAY_DAY) {
                    weatherBean.todayDay = DATA_FORMAT_TODAY_DAY
                            .parse(weatherResult.result.today.date_y);
                }
            } catch (Exception e) {
            }
            weatherBean.todayWashIndex = weatherResult.result.today.wash_index;
            weatherBean.todayWeatherStatus = weatherResult.result.today.weather;
            weatherBean.todayWeatherTemperature = weatherResult.result.today.temperature;
            weatherBean.todayWeek = weatherResult.result.today.week;

            GetJuheWeatherOperation.FutureData tomorrowBean = null;
            GetJuheWeatherOperation.FutureData atomorrowBean = null;
            try {
                // Future entries are keyed by date; sort the keys to get them in day order
                final JSONObject futureObject = new JSONObject(json)
                        .getJSONObject("result").getJSONObject("future");
                final ArrayList<String> al = new ArrayList<String>();
                final Iterator<String> it = futureObject.keys();
                while (it.hasNext()) {
                    al.add(it.next());
                }
                // After sorting, position 0 is treated as today and skipped, position 1 becomes
                // tomorrow and position 2 the day after; with seven keys, only the second and
                // third are read.
                Collections.sort(al, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return Collator.getInstance(Locale.ENGLISH).compare(lhs, rhs);
                    }
                });

                final int size = al.size();
                for (int i = 0; i < size; i++) {
                    if (i == 1) {
                        tomorrowBean = (GetJuheWeatherOperation.FutureData) MyJsonUtils.jsonToBean(futureObject.getJSONObject(al.get(i))
                                .toString(), GetJuheWeatherOperation.FutureData.class);
                    } else if (i == 2) {
                        atomorrowBean = (GetJuheWeatherOperation.FutureData) MyJsonUtils
                                .jsonToBean(
                                        futureObject.getJSONObject(al.get(i))
                                                .toString(),
                                        GetJuheWeatherOperation.FutureData.class);
                    } else if (i > 2) {
                        break;
                    }
                }
            } catch (Exception e) {
            }
            if (tomorrowBean != null) {
                weatherBean.tomorrowWeatherStatus = tomorrowBean.weather;
                weatherBean.tomorrowWeatherTemperature = tomorrowBean.temperature;
                weatherBean.tomorrowWeek = tomorrowBean.week;
            }
            if (atomorrowBean != null) {
                weatherBean.afterTomorrowWeatherStatus = atomorrowBean.weather;
                weatherBean.afterTomorrowWeatherTemperature = atomorrowBean.temperature;
                weatherBean.afterTomorrowWeek = atomorrowBean.week;
            }
        }

        return weatherBean;
    }

    /**
     * Compares calendar days as formatted text in the default locale and time zone, so any two
     * times on the same day match.
     */
    public boolean isTodaysData() {
        if (todayDay == null) {
            return false;
        } else {
            synchronized (DATA_FORMAT_TODAY_DAY) {
                final String nowDay = DATA_FORMAT_TODAY_DAY.format(new Date());
                final String dataDateString = DATA_FORMAT_TODAY_DAY.format(todayDay);
                return nowDay.equals(dataDateString);
            }
        }
    }

}
