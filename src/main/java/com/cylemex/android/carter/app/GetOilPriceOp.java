/*
 * Fetches fuel prices for one province from the URL configured in WebUrlConfig and keeps the msg
 * part of the reply as OilPriceData. The constructor places the URL-encoded province name into the
 * @province placeholder, and the response handler flags success only when ret is 0 and msg is
 * present. Callers then use isValid to decide whether the held data is still usable: it must match
 * the requested province and be dated today.
 */
package com.cylemex.android.carter.app;

import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.HttpOperation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public final class GetOilPriceOp extends HttpOperation {

    private OilPriceData mData;

    public OilPriceData getData() {
        return mData;
    }

    public GetOilPriceOp(String provinceName, IHttpOperationListener listener) {
        // A null provinceName makes encodeParam return null, and String.replace then throws
        // NullPointerException.
        super(WebUrlConfig.PETROL_PRICE_QUERY.replace("@province", encodeParam(provinceName)).replace("@key", ""), HttpGet.METHOD_NAME, listener, null);
    }

    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onHandleHttpResponse(HttpResponse response) throws Exception {
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            OilPriceResult resultData = (OilPriceResult) MyJsonUtils.jsonToBean(result, OilPriceResult.class);
            // A reply that fails to parse or has a non-zero ret leaves mData unchanged and
            // isSuccess unset, and no exception is thrown.
            if (resultData != null && resultData.ret == 0 && resultData.msg != null) {
                mData = resultData.msg;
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

    public static final class OilPriceResult {
        public OilPriceData msg;
        public int ret;
        public String des;
    }

    public static final class OilPriceData {
        public String b90;
        public String b93;
        public String b97;
        public String b0;
        public String time;
        public String province;

        public boolean isValid(String showProvinceName) {
            // Province names are compared exactly and case-sensitively. A null argument returns
            // false before isExpired runs.
            return showProvinceName != null && !isExpired() && showProvinceName.equals(province);
        }

        private boolean isExpired() {
            // 判断数据是否过时：只要不是今天的数据就认为缓存过期了
            if (time != null) {
                Date date = null;
                try {
                    // Formatters are created on each call and are never shared, so no locking is
                    // needed here.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
                    date = format.parse(time);
                } catch (ParseException e) {
                    // On a parse failure date stays null and the method falls through to return
                    // true, so an unreadable timestamp always counts as expired.
                    e.printStackTrace();
                }
                if (date != null) {
                    // Only the day part is compared, so the time of day in the stored timestamp
                    // has no effect, and the data stays valid until the local date changes.
                    SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
                    String now = todayFormat.format(new Date());
                    String then = todayFormat.format(date);
                    return !now.equals(then);
                }
            }
            return true;
        }
    }
}
