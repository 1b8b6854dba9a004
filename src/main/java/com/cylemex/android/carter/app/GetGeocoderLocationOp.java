/*
 * Sends a GET request that asks a geocoding web service for the coordinates of a free-text
 * address, then maps the JSON reply onto GeocoderLocation. The constructor fills the encoded
 * address and the configured key into the URL template, and the request has no body. The response
 * handler parses the reply into mData and flags success only when the service status is 0, after
 * which the result is available through getData().
 */
package com.cylemex.android.carter.app;

import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.HttpOperation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 把地址转换为地图经纬度的操作
 * 
 */
public final class GetGeocoderLocationOp extends HttpOperation {

    private final static String URI = "http://api.map.baidu.com/geocoder/v2/?address=@address&ak=@key&output=json";

    private GeocoderLocation mData;

    public GeocoderLocation getData() {
        return mData;
    }

    public GetGeocoderLocationOp(String address, IHttpOperationListener listener) {
        // The address is URL-encoded first, so "a b" becomes "a+b". A null address makes
        // encodeParam return null, and String.replace then throws NullPointerException.
        super(URI.replace("@address", encodeParam(address)).replace("@key", Configs.BAIDU_MAP_SDK_KEY),
                HttpGet.METHOD_NAME, listener, null);
    }

    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this only turns a checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onHandleHttpResponse(HttpResponse response) throws Exception {
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            mData = (GeocoderLocation) MyJsonUtils.jsonToBean(result, GeocoderLocation.class);
            if (mData != null) {
                // A reply that parses but carries a non-zero status is not treated as an error
                // here: mData keeps the reply and isSuccess is simply not set.
                if (mData.status == 0) {
                    getOperationResult().isSuccess = true;
                }
            } else {
                throw new Exception("解析数据失败：" + result);
            }
        } else {
            throw new Exception("发生服务器错误：" + response.getStatusLine().getReasonPhrase());
        }
    }

    @Override
    protected HttpEntity createHttpRequestEntity() throws Exception {
        return null;
    }

    public static final class GeocoderLocation {
        /**
         * Starts at -1, which differs from the success value 0 checked in onHandleHttpResponse.
         */
        public int status = -1;

        public GetGeocoderLocationOp.GeocoderLocation.Result result;

        public static final class Location {
            public double lat;

            public double lng;
        }

        public static final class Result {
            public int confidence;

            public String level;

            public GetGeocoderLocationOp.GeocoderLocation.Location location;

            public int precise;
        }
    }
}
