/*
 * Turns a JSON array of per-period statistics into beans, and marks on each bean whether it holds
 * the array's largest mil, oil or aoi value or its smallest spe value. parseJson works in two
 * passes: the first builds every bean and tracks the four extremes, and the second compares each
 * bean against those extremes and sets the flags. The type argument picks which CarStatisticsUtils
 * helper turns the day string into the bean's x-axis mark.
 */
package cn.mitenix.kartor.domain;

import cn.mitenix.kartor.util.CarStatisticsUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private double oil;

    private double mil;

    private String day;

    /**
     * Set by parseJson from day; what it means depends on the type passed (month of year, date of
     * month or date of week).
     */
    private int xAxisMark;

    /**
     * Only parseJson's second pass sets this; it is true on every bean whose oil equals the
     * largest oil, so ties mark several beans.
     */
    private boolean isMaxOil;

    public boolean isMaxMil() {
        return isMaxMil;
    }

    public void setMaxMil(boolean isMaxMil) {
        this.isMaxMil = isMaxMil;
    }

    private boolean isMaxMil;

    public double getOil() {
        return oil;
    }

    public void setOil(double oil) {
        this.oil = oil;
    }

    public double getMil() {
        return mil;
    }

    public void setMil(double mil) {
        this.mil = mil;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getxAxisMark() {
        return xAxisMark;
    }

    public void setxAxisMark(int xAxisMark) {
        this.xAxisMark = xAxisMark;
    }

    public boolean isMaxOil() {
        return isMaxOil;
    }

    public void setMaxOil(boolean isMaxOil) {
        this.isMaxOil = isMaxOil;
    }

    public double getSpe() {
        return spe;
    }

    public void setSpe(double spe) {
        this.spe = spe;
    }

    public boolean isMinSpe() {
        return isMinSpe;
    }

    public void setMinSpe(boolean isMinSpe) {
        this.isMinSpe = isMinSpe;
    }

    public boolean isMaxAoi() {
        return isMaxAoi;
    }

    public void setMaxAoi(boolean isMaxAoi) {
        this.isMaxAoi = isMaxAoi;
    }

    private double spe;

    public double getAoi() {
        return aoi;
    }

    public void setAoi(double aoi) {
        this.aoi = aoi;
    }

    private boolean isMinSpe;

    private boolean isMaxAoi;

    private double aoi;

    /**
     * A null string or one shorter than 10 chars gives an empty list. A missing key or a non-array
     * string makes org.json throw, and the exception propagates with no partial list returned.
     */
    public static ArrayList<StatisticsBean> parseJson(String json, int tye) throws Exception {
        ArrayList<StatisticsBean> result = new ArrayList<StatisticsBean>();
        if (json == null || json.length() < 10) {
            return result;
        }
        JSONArray array = new JSONArray(json);
        // The extremes start at the infinities, so the first element always replaces them; with an
        // empty array they stay infinite and no bean is flagged.
        double maxmil = Double.NEGATIVE_INFINITY;
        double maxoil = Double.NEGATIVE_INFINITY;
        double minspe = Double.POSITIVE_INFINITY;
        double maxaoi = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.getJSONObject(i);
            StatisticsBean bean = new StatisticsBean();
            double mil = jo.getDouble("mil");
            // Using >= here and == in the second pass flags every bean sharing the extreme: mil
            // values 5, 8, 8 give maxmil 8 and set isMaxMil on the second and third beans.
            if (mil >= maxmil) {
                maxmil = mil;
            }
            bean.setMil(mil);
            double oil = jo.getDouble("oil");
            if (oil >= maxoil) {
                maxoil = oil;
            }
            bean.setOil(oil);

            double spe = jo.getDouble("spe");
            if (spe <= minspe) {
                minspe = spe;
            }
            bean.setSpe(spe);

            double aoi = jo.getDouble("aoi");
            if (aoi >= maxaoi) {
                maxaoi = aoi;
            }
            bean.setAoi(aoi);
            String day = jo.getString("day");
            bean.setDay(day);
            // 3 maps to month of year, 2 to date of month, and any other value to date of week.
            if (tye == 3) {
                bean.setxAxisMark(CarStatisticsUtils.getMonthOfYear(day));
            } else if (tye == 2) {
                bean.setxAxisMark(CarStatisticsUtils.getDateOfMonth(day));
            } else {
                bean.setxAxisMark(CarStatisticsUtils.getDateOfWeek(day));
            }
            result.add(bean);
        }
        // A second pass is needed because the extremes are only known after every element has been
        // read.
        for (int i = 0; i < result.size(); i++) {
            StatisticsBean bean = result.get(i);
            if (bean.getOil() == maxoil) {
                bean.setMaxOil(true);
            }
            if (bean.getMil() == maxmil) {
                bean.setMaxMil(true);
            }
            if (bean.getSpe() == minspe) {
                bean.setMinSpe(true);
            }
            if (bean.getAoi() == maxaoi) {
                bean.setMaxAoi(true);
            }
        }
        return result;
    }

}
