/*
 * Resolves a coordinate to an address record by running a geocoder HTTP operation and converting
 * its result. getAddressData resets a field, starts the operation, and returns the field. The
 * listener writes the record into that field on success.
 */
package com.cylemex.android.geocoding.addressloader.download;

import android.util.Log;

import cn.mitenix.kartor.db.table.GeocodingAddressTable;

import com.cylemex.android.carter.app.GetGeocoderAddressOp;
import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.weather.GetWeatherDataJuheOperation;
import com.cylemex.android.geocoding.addressloader.AddressLoader;
import com.cylemex.android.util.location.CoordinateType;

import java.io.IOException;

/**
 * 地址下载器 百度版。
 */
public final class BaiduAddressDownloader implements AddressDownloader {

    /**
     * Written only by the listener; null whenever the operation failed, returned no result, or has
     * not called back yet.
     */
    private GeocodingAddressTable.GeocodingAddressDO mAddressData;

    @Override
    public GeocodingAddressTable.GeocodingAddressDO getAddressData(final double lat, final double lng,
                                                                    final CoordinateType coordinateType, Object extra) throws IOException {
        // 结果在回调中写入 mAddressData
        mAddressData = null;
        // The operation's constructor takes longitude before latitude, the reverse of this
        // method's parameters.
        new GetGeocoderAddressOp(lng, lat, coordinateType, new HttpOperation.IHttpOperationListener() {
            @Override
            public void onHttpOperationComplete(HttpOperation operation) {

                // Failed requests and empty results both leave mAddressData null, which the caller
                // receives as "no address".
                if (!operation.getOperationResult().isSuccess) {
                    return;
                }
                GetWeatherDataJuheOperation.GeocoderAddress address = ((GetGeocoderAddressOp) operation).getData();
                if (address == null || address.result == null) {
                    return;
                }

                mAddressData = GeocodingAddressTable.GeocodingAddressDO.createGeocodingAddressDO(lat,
                        lng, coordinateType.getName(), address.result);

                Log.d(AddressLoader.TAG, "从baidu获取到地址数据  位置:（" + lat + ", " + lng + "） 地址:" + GeocodingAddressTable.GeocodingAddressDO.createCarTrackAddress(mAddressData));
            }
        }).start();


        // Returns whatever the listener has stored by the time start() returns, or null if it has
        // stored nothing.
        return mAddressData;
    }
}
