/*
 * Downloads the list of provinces supported for traffic-violation queries and turns it into
 * BreakRulesProvinceBean objects sorted by province acronym. The reply's result object is keyed by
 * acronym. parseJson collects those keys, renames two of them so they sort under different
 * letters, and sorts them with an English collator. It then looks up each bean under its original
 * key and stores the renamed acronym on it. Success requires a non-empty list, and a resultcode
 * other than 200 yields null without an exception.
 */
package com.cylemex.android.carter.breakrules;

import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.domain.BreakRulesProvinceBean;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.HttpOperation;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class GetJuheBreakRulesCityOp extends HttpOperation {

    private ArrayList<BreakRulesProvinceBean> mData;

    public ArrayList<BreakRulesProvinceBean> getData() {
        return mData;
    }

    public GetJuheBreakRulesCityOp(IHttpOperationListener listener) {
        super(WebUrlConfig.APP_GET_BREAK_RULES_CITY_DATA_URL, HttpGet.METHOD_NAME, listener, null);
    }

    @Override
    protected void onHandleHttpResponse(HttpResponse response) throws Exception {
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            mData = parseJson(result);
            // An empty result object also counts as failure, because the size must be above zero.
            if (mData != null && mData.size() > 0) {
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

    private static ArrayList<BreakRulesProvinceBean> parseJson(String json) {
        ArrayList<BreakRulesProvinceBean> data = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws if resultcode is missing; like any other JSON error here, that
            // exception is wrapped in a RuntimeException below.
            String resultcodeString = jsonObject.getString("resultcode");
            if ("200".equals(resultcodeString)) {
                JSONObject resultObject = jsonObject.getJSONObject("result");
                ArrayList<String> acronymList = new ArrayList<String>();
                Iterator<String> iterator = resultObject.keys();
                while (iterator.hasNext()) {
                    // For example, the keys AH, FB and BJ become AH, HUB and BJ and sort to AH,
                    // BJ, HUB, so the FB entry lands after BJ instead of before it.
                    String tempAcronym = iterator.next();
                    // 排序前先把部分缩写映射：FB -> HUB，XS -> SXI
                    if ("FB".equals(tempAcronym)) {
                        tempAcronym = "HUB";
                    } else if ("XS".equals(tempAcronym)) {
                        tempAcronym = "SXI";
                    }
                    acronymList.add(tempAcronym);
                }
                Collections.sort(acronymList, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        // A new Collator is created for every comparison, and the order follows
                        // English collation rather than raw character codes.
                        Collator collator = Collator.getInstance(Locale.ENGLISH);
                        return collator.compare(lhs, rhs);
                    }
                });
                data = new ArrayList<BreakRulesProvinceBean>(acronymList.size());
                try {
                    // The JSON still uses the original keys, so each renamed acronym is turned
                    // back before getJSONObject; otherwise the lookups for HUB and SXI would
                    // throw.
                    for (String tempAcronym : acronymList) {
                        // 恢复下映射的简称
                        if ("HUB".equals(tempAcronym)) {
                            tempAcronym = "FB";
                        } else if ("SXI".equals(tempAcronym)) {
                            tempAcronym = "XS";
                        }
                        BreakRulesProvinceBean tempBean = (BreakRulesProvinceBean) MyJsonUtils.jsonToBean(resultObject.
                                getJSONObject(tempAcronym).toString(), BreakRulesProvinceBean.class);
                        // 需要手动的设置一下acronym
                        if ("FB".equals(tempAcronym)) {
                            tempAcronym = "HUB";
                        } else if ("XS".equals(tempAcronym)) {
                            tempAcronym = "SXI";
                        }
                        // The stored acronym is the renamed form, so for these two provinces it
                        // differs from the key used in the reply.
                        tempBean.acronym = tempAcronym;
                        data.add(tempBean);
                    }
                } catch (Exception e) {
                    // The outer catch catches this RuntimeException and wraps it once more, so
                    // callers see the JSON error two levels deep.
                    throw new RuntimeException(e);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return data;
    }
}
