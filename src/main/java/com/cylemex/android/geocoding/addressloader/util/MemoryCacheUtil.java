package com.cylemex.android.geocoding.addressloader.util;

import com.cylemex.android.util.location.CoordinateType;

import java.util.Locale;

/**
 * 地址缓存的 key。
 */
public final class MemoryCacheUtil {

    private MemoryCacheUtil() {
    }

    /**
     * 由坐标系名称和保留 5 位小数（约 1 米）的纬度、经度组成。例如
     * (29.563201, 106.551234, WGS84_LL) 得到 "wgs84ll_29.56320_106.55123"。
     * 这个 key 同时用作内存缓存的 key 和地址表 geocoding_address 的 location_key。
     */
    public static String generateKey(double lat, double lng, CoordinateType coordinateType) {
        return coordinateType.getName() + "_" + String.format(Locale.ENGLISH, "%.5f_%.5f", lat, lng);
    }
}
