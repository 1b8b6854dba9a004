/*
 * Immutable record of what one address load-and-display task needs: coordinates and their type,
 * the target text wrapper, display options, the memory cache key and a lock. AddressLoader takes
 * the lock from the engine by cache key, so tasks for the same key get it from the same lookup.
 */
package com.cylemex.android.geocoding.addressloader;

import com.cylemex.android.util.location.CoordinateType;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 地址信息加载信息。 数据类
 */
final class AddressLoadingInfo {

    final double lat;
    final double lng;
    final CoordinateType coordinateType;
    final TextAware textAware;
    final DisplayAddressOptions options;
    final ReentrantLock loadFromUriLock;
    final String memoryCacheKey;


    public AddressLoadingInfo(double lat, double lng, CoordinateType coordinateType, TextAware textAware, String memoryCacheKey, DisplayAddressOptions options, ReentrantLock loadFromUriLock) {
        this.lat = lat;
        this.lng = lng;
        this.coordinateType = coordinateType;
        this.textAware = textAware;
        this.options = options;
        this.loadFromUriLock = loadFromUriLock;
        this.memoryCacheKey = memoryCacheKey;
    }
}
