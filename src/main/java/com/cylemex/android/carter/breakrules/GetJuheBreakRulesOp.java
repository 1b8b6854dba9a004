/*
 * Queries traffic violations for one vehicle from a violation-lookup web service and converts the
 * list in the reply through BreakInfo.parseData. BreakRulesQueryBean carries the city, the hphm
 * value and three optional values, and each optional value is added to the URL only when its flag
 * is set. The handler flags success when resultcode is "200" and parseData returns a non-null
 * list.
 */
package com.cylemex.android.carter.breakrules;

import cn.mitenix.kartor.domain.BreakInfo;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.HttpOperation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public final class GetJuheBreakRulesOp extends HttpOperation {

    /**
     * hpzl is fixed at 02 for every request, while getUrl replaces city, hphm and key.
     */
    private final static String URI = "http://v.juhe.cn/wz/query?dtype=json&city=@city&hphm=@hphm&hpzl=02&key=@key";

    private ArrayList<BreakInfo> mData;

    public ArrayList<BreakInfo> getData() {
        return mData;
    }

    public GetJuheBreakRulesOp(BreakRulesQueryBean queryBean, IHttpOperationListener listener) {
        super(getUrl(queryBean), HttpGet.METHOD_NAME, listener, null);
    }


    /**
     * Each value is URL-encoded before it is inserted. For example, with only isNeedEngineNo set,
     * the URL gets &engineno= followed by the encoded value, and classno and registno are left out
     * whatever those fields hold.
     */
    private static String getUrl(BreakRulesQueryBean bean) {
        String resultUrl = URI.replace("@city", encodeParam(bean.city)).replace("@hphm", encodeParam(bean.hphm))
                .replace("@key", "YOUR_JUHE_BREAK_RULES_KEY");
        if (bean.isNeedClassNo) {
            resultUrl = resultUrl + "&classno=" + encodeParam(bean.classno);
        }
        if (bean.isNeedRegistNo) {
            resultUrl = resultUrl + "&registno=" + encodeParam(bean.registno);
        }
        if (bean.isNeedEngineNo) {
            resultUrl = resultUrl + "&engineno=" + encodeParam(bean.engineno);
        }
        return resultUrl;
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
            BreakRulesData breakRulesData = (BreakRulesData) MyJsonUtils.jsonToBean(result, BreakRulesData.class);
            // resultcode is held as a String, so it is compared with the text "200". Any other
            // code leaves mData unchanged and isSuccess unset, and no exception is thrown.
            if ("200".equals(breakRulesData.resultcode)) {
                mData = BreakInfo.parseData(breakRulesData.result.lists);
                if (mData != null) {
                    mOperationResult.isSuccess = true;
                }
            }
        } else {
            throw new Exception("发生服务器错误：" + response.getStatusLine().getReasonPhrase());
        }
    }

    @Override
    protected HttpEntity createHttpRequestEntity() throws Exception {
        return null;
    }

    /**
     * Filled by the caller before construction. getUrl always reads city and hphm, and reads each
     * optional value only when its matching isNeed flag is true.
     */
    public static final class BreakRulesQueryBean {

        public String city;

        public String hphm;

        public boolean isNeedClassNo;

        public String classno;

        public boolean isNeedRegistNo;

        public String registno;

        public boolean isNeedEngineNo;

        public String engineno;

    }

    public static final class BreakRulesData {
        public String resultcode;
        public String reason;
        public BreakRulesResultData result;
    }

    public static final class BreakRulesResultData {
        public BreakRulesItemData[] lists;
    }

    public static final class BreakRulesItemData {
        public String date;
        public String area;
        public String act;
        public String code;
        public String fen;
        public String money;
    }
}
