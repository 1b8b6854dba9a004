/*
 * Sends an HTTP GET to the Baidu weather endpoint for a longitude/latitude pair and parses the
 * reply into a WeatherBean through WeatherBean.parseBaiduJsonString. getData exposes that
 * WeatherBean once the operation completes. The map SDK key from Configs serves as the access key.
 */
package com.cylemex.android.carter.weather;

import android.util.Log;

import cn.mitenix.kartor.config.Configs;

import com.cylemex.android.carter.network.HttpOperation;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public final class GetWeatherDataBaiduOperation extends HttpOperation {

    private static final boolean DEBUG_ENABLED = true;
    private static final String URI = "http://api.map.baidu.com/telematics/v3/weather?location=@lng,@lat&output=json&ak=@key";

    private WeatherBean mData;

    private static String buildTag() {
        final String tag = GetWeatherDataBaiduOperation.class.getSimpleName();
        return tag;
    }

    public WeatherBean getData() {
        return mData;
    }

    /**
     * Coordinates go in as lng,lat in that order, using Double's default text form; 116.4 and 39.9
     * give location=116.4,39.9.
     */
    public GetWeatherDataBaiduOperation(double lng, double lat, IHttpOperationListener listener) {
        super(URI.replace("@lng", String.valueOf(lng))
                .replace("@lat", String.valueOf(lat))
                .replace("@key", Configs.BAIDU_MAP_SDK_KEY), "GET", listener, null);
    }

    @Override
    protected void onHandleHttpResponse(final HttpResponse response)
            throws Exception {
        // Every failure is logged and rethrown so the base operation sees it. isSuccess becomes
        // true only after a non-null parse.
        try {
            if (response.getStatusLine().getStatusCode() == 200) {
                final String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                Log.d(buildTag(), "result:" + result);

                mData = WeatherBean.parseBaiduJsonString(result);

                // parseBaiduJsonString returns null when status is not "success" or the JSON
                // cannot be mapped, so that case becomes an exception carrying the raw body.
                if (mData == null) {
                    throw new Exception("解析数据失败：" + result);
                }

                mOperationResult.isSuccess = true;
            } else {
                throw new Exception("发生服务器错误："
                        + response.getStatusLine().getReasonPhrase());
            }
        } catch (Exception e) {
            Log.e(buildTag(), "Exception", e);
            throw e;
        }

    }

    @Override
    protected HttpEntity createHttpRequestEntity() throws Exception {
        return null;
    }
}
