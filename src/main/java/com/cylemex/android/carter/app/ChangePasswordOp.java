/*
 * Changes a user's password by POSTing a JSON object with the user id, old password and new
 * password, then reading the server's numeric ret code. The constructor stores the three values,
 * and createHttpRequestEntity serialises them when the base HttpOperation builds the request.
 * onHandleHttpResponse replaces mOpResult with the parsed reply and mirrors its success into
 * mOperationResult. After completion, getResult lets a caller tell an old-password error apart
 * from other failures.
 */
package com.cylemex.android.carter.app;

import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.network.http.entity.Utf8JsonEntity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONStringer;

public final class ChangePasswordOp extends HttpOperation {
    /**
     * ret starts at -1, so a reply without a ret field reads as neither success nor old-password
     * error; 0 means success and 2 means the old password was rejected.
     */
    public static final class OpResult {
        public int ret = -1;
        
        public boolean isSuccess() {
            return ret == 0;
        }
        
        public boolean isOldPwdError() {
            return ret == 2; 
        }
    }
    
    /**
     * Holds a default OpResult with ret -1 until a reply is parsed, so getResult does not return
     * null before then.
     */
    private OpResult mOpResult = new OpResult();
    
    private final String mUserId;
    private final String mOldPwd;
    private final String mNewPwd;
    
    public OpResult getResult() {
        return mOpResult;
    }
    
    public ChangePasswordOp(String uid, String oldPwd, String newPwd, IHttpOperationListener listener) {
        super(WebUrlConfig.CHANGE_PASSWORD, "POST", listener, null);

        mUserId = uid;
        mOldPwd = oldPwd;
        mNewPwd = newPwd;
    }

    @Override
    protected HttpEntity createHttpRequestEntity() throws Exception {
        // Keys are short: op carries the old password and np the new one, e.g. uid u1, old a, new
        // b gives {"uid":"u1","op":"a","np":"b"}.
        JSONStringer jsonBody = new JSONStringer();
        jsonBody.object();
        {
            jsonBody.key("uid");
            jsonBody.value(mUserId);

            jsonBody.key("op");
            jsonBody.value(mOldPwd);

            jsonBody.key("np");
            jsonBody.value(mNewPwd);
        }
        jsonBody.endObject();

        // Utf8JsonEntity wraps the JSON text as the POST body.
        return new Utf8JsonEntity(jsonBody.toString());
    }

    @Override
    protected void onHandleHttpResponse(HttpResponse response) throws Exception {
        try {
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                throw new Exception("发生服务器错误：" + response.getStatusLine().getReasonPhrase());
            }
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            OpResult resultData = (OpResult) MyJsonUtils.jsonToBean(result, OpResult.class);
            if (resultData == null) {
                throw new Exception("解析数据失败：" + result);
            }
            // A non-200 status or an unparseable body throws before this point, so mOpResult keeps
            // its previous value in those cases.
            mOpResult = resultData;
            mOperationResult.isSuccess = resultData.isSuccess();
        } catch (Exception e) {
            throw e;
        }
    }

}
