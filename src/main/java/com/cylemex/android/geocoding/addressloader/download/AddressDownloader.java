/*
 * Contract for resolving a coordinate pair, its coordinate type and an optional extra object into
 * a geocoded address record, signalling I/O failure with IOException.
 */
package com.cylemex.android.geocoding.addressloader.download;

import cn.mitenix.kartor.db.table.GeocodingAddressTable;

import com.cylemex.android.util.location.CoordinateType;

import java.io.IOException;

/**
 * 地址下载器
 */
public interface AddressDownloader {

    GeocodingAddressTable.GeocodingAddressDO getAddressData(double lat, double lng, CoordinateType coordinateType, Object extra) throws IOException;

}
