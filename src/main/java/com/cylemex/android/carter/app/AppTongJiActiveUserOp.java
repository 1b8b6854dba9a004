/*
 * Reports an active-user event with a single GET request whose query is built entirely in the
 * constructor by substituting placeholders in the configured URL template, and sends no request
 * body. The base HttpOperation runs the request and hands the reply to onHandleHttpResponse. That
 * method checks the status, parses the JSON into OpResult and copies its success flag into the
 * inherited mOperationResult.
 */
package com.cylemex.android.carter.app;

import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.HttpOperation;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public final class AppTongJiActiveUserOp extends HttpOperation {
    /**
     * Reply bean filled by MyJsonUtils.jsonToBean; success means the JSON code field equals 200,
     * which is separate from the HTTP status.
     */
    public static final class OpResult {
        public int code;
        public String msg;

        public boolean isSuccess() {
            return code == 200;
        }
    }

    public AppTongJiActiveUserOp(IHttpOperationListener listener, String uid,
            String packageName, String versionCode, int utp) {
        // Each replace swaps every occurrence of its token, and the @os token is always filled
        // with 2. String.replace throws NullPointerException on a null uid, packageName or
        // versionCode, so callers must pass non-null values.
        super(WebUrlConfig.APP_TONGJI_ACTIVE_USER_URL
                .replace("@uid", uid)
                .replace("@pkg", packageName)
                .replace("@utp", String.valueOf(utp))
                .replace("@os", String.valueOf(2))
                .replace("@ver", versionCode), "GET", listener, null);
    }

    @Override
    protected HttpEntity createHttpRequestEntity() throws Exception {
        // No entity, because the request is a GET.
        return null;
    }

    @Override
    protected void onHandleHttpResponse(HttpResponse response) throws Exception {
        try {
            int statusCode = response.getStatusLine().getStatusCode();
            // Any non-200 HTTP status aborts before the body is read, leaving isSuccess untouched.
            if (statusCode != HttpStatus.SC_OK) {
                throw new Exception("发生服务器错误："
                        + response.getStatusLine().getReasonPhrase());
            }
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            OpResult resultData = (OpResult) MyJsonUtils.jsonToBean(result, OpResult.class);
            if (resultData == null) {
                throw new Exception("解析数据失败：" + result);
            }
            // An HTTP 200 reply whose JSON code is not 200 completes without an exception, with
            // isSuccess false.
            mOperationResult.isSuccess = resultData.isSuccess();
        } catch (Exception e) {
            throw e;
        }
    }

}
