/*
 * Reverse-geocodes a longitude/latitude pair into an address through the geocoder endpoint in URI.
 * The request carries the coordinate system and the key from Configs as query parameters. The
 * reply is parsed into the GeocoderAddress bean declared in GetWeatherDataJuheOperation and kept
 * for getData. Success is set only when the parsed status field is 0, and a non-zero status still
 * leaves mData set for inspection.
 */
package com.cylemex.android.carter.app;

import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.weather.GetWeatherDataJuheOperation;
import com.cylemex.android.util.location.CoordinateType;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public final class GetGeocoderAddressOp extends HttpOperation {
    /**
     * Latitude comes before longitude in the location parameter, while the constructor takes lng
     * first.
     */
    private static final String URI = "http://api.map.baidu.com/geocoder/v2/?location=@lat,@lng&coordtype=@coordtype&ak=@key&output=json&pois=0";

    /**
     * Maps the enum to the service's coordtype value, e.g. GCJ02_LL gives gcj02ll. A constant not
     * listed yields an empty string, and a null argument throws NullPointerException at the
     * switch.
     */
    private static String getCoordType(CoordinateType coordinateType) {
        String coordType = "";
        switch (coordinateType) {
        case BD09_LL:
            coordType = "bd09ll";
            break;
        case GCJ02_LL:
            coordType = "gcj02ll";
            break;
        case WGS84_LL:
            coordType = "wgs84ll";
            break;
        }
        return coordType;
    }
    
    private GetWeatherDataJuheOperation.GeocoderAddress mData;
    
    public GetGeocoderAddressOp(double lng, double lat, CoordinateType coordinateType, IHttpOperationListener listener) {
        // Coordinates are formatted by String.valueOf(double), e.g. 116.404 stays 116.404, but
        // values below 0.001 in magnitude switch to exponent form such as 1.0E-4.
        super(URI.replace("@lng", String.valueOf(lng))
                .replace("@lat", String.valueOf(lat))
                .replace("@coordtype", getCoordType(coordinateType))
                .replace("@key", Configs.BAIDU_MAP_SDK_KEY), "GET",
                listener, null);
    }

    public GetWeatherDataJuheOperation.GeocoderAddress getData() {
        return mData;
    }
    
    @Override
    protected void onHandleHttpResponse(HttpResponse response) throws Exception {
        final int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != HttpStatus.SC_OK) {
            throw new Exception("发生服务器错误："
                    + response.getStatusLine().getReasonPhrase());
        }
        // UTF-8 applies only when the entity declares no charset of its own.
        final String result = EntityUtils.toString(response.getEntity(), "UTF-8");
        mData = (GetWeatherDataJuheOperation.GeocoderAddress) MyJsonUtils.jsonToBean(result, GetWeatherDataJuheOperation.GeocoderAddress.class);
        if (mData == null) {
            throw new Exception("解析数据失败：" + result);
        }
        // No try/catch surrounds these checks, so exceptions reach the base class directly, as in
        // the other operations that rethrow.
        if (mData.status == 0) {
            getOperationResult().isSuccess = true;
        }
    }
    
    @Override
    protected HttpEntity createHttpRequestEntity() throws Exception {
        return null;
    }

}
