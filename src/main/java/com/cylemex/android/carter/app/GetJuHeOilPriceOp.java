/*
 * Fetches per-city fuel prices from an aggregated-data web service and stamps the result with the
 * local day it was fetched. The response handler keeps the inner OilPriceResult only when the
 * reply has resultcode 200 and a non-null data array, and it records today's date in updateTime.
 * isExpired later compares that stamp with the current day, so a cached result counts as stale
 * once the local date changes. Both paths share one static date formatter and lock on it.
 */
package com.cylemex.android.carter.app;

import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.HttpOperation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 聚合数据查询油价接口
 *
 */
public final class GetJuHeOilPriceOp extends HttpOperation {

    private final static String URI = "http://apis.juhe.cn/cnoil/oil_city?key=@key";

    private OilPriceResult mData;

    public OilPriceResult getData() {
        return mData;
    }

    public GetJuHeOilPriceOp(IHttpOperationListener listener) {
        super(URI.replace("@key", "YOUR_JUHE_OIL_KEY"), HttpGet.METHOD_NAME, listener, null);
    }

    @Override
    protected void onHandleHttpResponse(HttpResponse response) throws Exception {
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            OilPriceResponse responseData = (OilPriceResponse) MyJsonUtils.jsonToBean(result, OilPriceResponse.class);
            // If any check fails, including a reply that does not parse, mData is left untouched
            // and isSuccess is not set, and nothing is thrown. Only a non-200 HTTP status throws.
            if (responseData != null && responseData.resultcode == 200 && responseData.result != null &&
                    responseData.result.data != null) {
                mData = responseData.result;
                // SimpleDateFormat is not thread-safe, and this instance is static and shared with
                // isExpired, so every use of it locks on it.
                synchronized (OilPriceResult.DATA_FORMAT_TODAY_DAY) {
                    mData.updateTime = OilPriceResult.DATA_FORMAT_TODAY_DAY.format(new Date());
                }
                mOperationResult.isSuccess = true;
            }
        } else {
            throw new Exception("发生服务器错误：" + response.getStatusLine().getReasonPhrase());
        }
    }

    @Override
    protected HttpEntity createHttpRequestEntity() throws Exception {
        return null;
    }

    public static final class OilPriceResponse {
        public int resultcode;
        public String reason;
        public OilPriceResult result;
    }

    public static final class OilPriceResult {
        /**
         * The pattern yyyy-M-d has no zero padding and no time part, so two stamps are equal
         * exactly when they fall on the same local calendar day.
         */
        public static final SimpleDateFormat DATA_FORMAT_TODAY_DAY = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
        public OilPriceData[] data;
        public String time;

        /**
         * Returns true when no stamp was ever set, for example for a result that never went
         * through onHandleHttpResponse. Otherwise it returns true only when the formatted current
         * day differs from the stamp.
         */
        public boolean isExpired() {
            if (updateTime != null) {
                synchronized (OilPriceResult.DATA_FORMAT_TODAY_DAY) {
                    String now = OilPriceResult.DATA_FORMAT_TODAY_DAY.format(new Date());
                    return !now.equals(updateTime);
                }
            }
            return true;
        }
        public String updateTime;
    }

    public static final class OilPriceData {
        public String city;
        public String b0;
        public String b90;
        public String b93;
        public String b97;
    }
}
