package com.cylemex.android.util.location;

/**
 * 坐标系类型。名称与百度接口的 coordtype 取值一致，也作为地址缓存表 coordinate_type 列的值。
 */
public enum CoordinateType {
    /** 百度经纬度坐标 */
    BD09_LL("bd09ll"),
    /** 国测局（火星）经纬度坐标 */
    GCJ02_LL("gcj02ll"),
    /** GPS 原始经纬度坐标 */
    WGS84_LL("wgs84ll");

    private final String mName;

    CoordinateType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
