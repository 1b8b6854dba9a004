/*
 * Holds one track's summary (start and end times and coordinates, mileage, asp, aoi, oil, type,
 * scr, colour, description and a TrackInfo list) and builds a list of these from a JSON reply.
 * parseJson first copies the reply's "idx" object into a string map, then passes that map with
 * each track's "info" string to TrackInfo.getTrackInfoList. setEndTime also records a
 * SystemClock.elapsedRealtime moment, which getLatestEndTime uses to extrapolate the end time
 * forward. Tracks whose type is 0 count as real-time and are always kept; other tracks are
 * filtered by duration and mileage.
 */
package cn.mitenix.kartor.domain;

import android.os.SystemClock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackIndexBean implements Serializable {

    private static final long serialVersionUID = 8140563713428615907L;

    // 活动编号及其他属性
    private String trackId = "";
    // 起始时间
    private int startTime = 0;
    // 起点经度
    private double startLongitude = 0;

    private double startLatitude = 0;

    private double mileage;

    // 终止时间
    private int endTime = 0;

    // 记录终止时间更新时的时间点
    private long endTimeUpdateTime = -1;

    // 终止经度
    private double endLongitude = 0;

    // 终止纬度
    private double endLatitude = 0;

    private double asp = 0;

    private double aoi = 0.0;

    private double oil = 0.0;

    /**
     * This is -1 until setType runs. Only 0 makes isRealTimeTrack true, so a fresh bean counts as
     * not real-time.
     */
    private int type = -1;

    private int scr;

    private int color;

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Starts as an empty list so getInfoList is non-null before parsing; setInfoList replaces the
     * reference.
     */
    private ArrayList<TrackInfo> infoList = new ArrayList<TrackInfo>();

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * Private, so only setEndTime can move the reference point; this keeps it paired with endTime.
     */
    private void setEndTimeUpdateTime() {
        this.endTimeUpdateTime = SystemClock.elapsedRealtime();
    }

    /**
     * Adds the whole seconds elapsed since the last setEndTime to endTime, truncated by the
     * integer division: endTime 3600 read 2500 ms later gives 3602. The result is meaningful only
     * after setEndTime has run, because before that endTimeUpdateTime still holds its initial -1.
     */
    public int getLatestEndTime() {
        long currentTime = SystemClock.elapsedRealtime();
        int latestEndTime = endTime + (int) ((currentTime - endTimeUpdateTime) / 1000);
        return latestEndTime;
    }

    /**
     * The reference time is refreshed on every call, so each parsed bean's extrapolation starts
     * from the moment parseJson set it.
     */
    public void setEndTime(int endTime) {
        this.endTime = endTime;
        setEndTimeUpdateTime();
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public void setEndLongitude(double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public void setEndLatitude(double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public ArrayList<TrackInfo> getInfoList() {
        return infoList;
    }

    public void setInfoList(ArrayList<TrackInfo> infoList) {
        this.infoList = infoList;
    }

    public int getScr() {
        return scr;
    }

    public void setScr(int scr) {
        this.scr = scr;
    }

    public double getAsp() {
        return asp;
    }

    public void setAsp(double asp) {
        this.asp = asp;
    }

    public double getAoi() {
        return aoi;
    }

    public void setAoi(double aoi) {
        this.aoi = aoi;
    }

    public double getOil() {
        return oil;
    }

    public void setOil(double oil) {
        this.oil = oil;
    }

    /**
     * A null string or one shorter than 30 chars gives an empty list. A missing "idx" or "msg", or
     * a missing key in any msg item, makes org.json throw; the exception propagates and the beans
     * built so far are discarded.
     */
    public static ArrayList<TrackIndexBean> parseJson(String json) throws Exception {
        ArrayList<TrackIndexBean> result = new ArrayList<TrackIndexBean>();
        if (json == null || json.length() < 30) {
            return result;
        }
        JSONObject parent = new JSONObject(json);
        JSONObject scoreIdx = parent.getJSONObject("idx");
        Iterator<String> keyIterator = scoreIdx.keys();

        // All tracks in the reply share this one map when their info strings are parsed.
        Map<String, String> scoreIdxMap = new HashMap<String, String>();

        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            String value = scoreIdx.getString(key);
            scoreIdxMap.put(key, value);
        }

        JSONArray array = parent.getJSONArray("msg");
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.getJSONObject(i);

            TrackIndexBean bean = new TrackIndexBean();
            bean.setAsp(jo.getDouble("asp"));
            bean.setAoi(jo.getDouble("aoi"));
            bean.setOil(jo.getDouble("oil"));

            bean.setTrackId(jo.getString("gid"));
            bean.setStartTime(jo.getInt("sti"));
            bean.setEndTime(jo.getInt("eti"));
            bean.setMileage(jo.getDouble("mil"));
            bean.setStartLatitude(jo.getDouble("slat"));
            bean.setStartLongitude(jo.getDouble("slng"));
            bean.setEndLatitude(jo.getDouble("elat"));
            bean.setEndLongitude(jo.getDouble("elng"));
            bean.setType(jo.getInt("typ"));
            bean.setScr(jo.getInt("scr"));
            bean.setDes(jo.getString("des"));
            bean.setColor(jo.getInt("rgb"));
            String infoStr = jo.getString("info");
            ArrayList<TrackInfo> list = TrackInfo.getTrackInfoList(infoStr, scoreIdxMap);
            bean.setInfoList(list);
            // Tracks with typ 0 are kept without checks. Other tracks need endTime minus startTime
            // above 10 and mileage above 0.1: sti 100 and eti 105 is dropped whatever the mileage,
            // while sti 100, eti 200 and mil 0.5 is kept.
            if (bean.isRealTimeTrack()) {
                result.add(bean);
            } else {
                if (bean.getEndTime() - bean.getStartTime() > 10 && bean.getMileage() > 0.1) {
                    result.add(bean);
                }
            }

        }
        return result;
    }

    /**
     * Divides the duration by 60 with truncation: sti 0 and eti 150 give "2", equal times give
     * "0", and an end before the start gives "--".
     */
    public String getTotalTime() {
        int st = getStartTime();
        int et = getEndTime();
        int out = et - st;
        String result = out < 0 ? "--" : out / 60 + "";
        return result;
    }

    public boolean isRealTimeTrack() {
        return getType() == 0;
    }

}
