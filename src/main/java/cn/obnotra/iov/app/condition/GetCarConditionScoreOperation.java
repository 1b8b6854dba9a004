/*
 * Fetches a car condition score with a GET request and parses it into a ScoreBean. The constructor
 * fills the uid and cid into the configured URL template. onHandleHttpResponse rejects non-200
 * responses, logs the body and parses it, and marks the result successful only when parsing yields
 * a bean. Errors are logged and rethrown.
 */
package cn.obnotra.iov.app.condition;

import android.content.Context;
import android.util.Log;

import cn.mitenix.kartor.config.WebUrlConfig;

import com.cylemex.android.carter.network.HttpOperation;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public final class GetCarConditionScoreOperation extends HttpOperation {
    private static final boolean DEBUG_ENABLED = true;

    private static String buildTag() {
        return "GetCarConditionScoreOperation";
    }

    private ScoreBean mData;
    private Context mContext;

    /**
     * Null until a response has been parsed; the fragment's listener reads it after success.
     */
    public ScoreBean getData() {
        return mData;
    }

    public GetCarConditionScoreOperation(IHttpOperationListener listener, String uid, String cid,
                                         Context con) {
        // Plain text substitution of the @uid and @cid placeholders, with no encoding of the
        // values.
        super(WebUrlConfig.GET_CAR_CONDITION_SCORE.replace("@uid", uid)
                .replace("@cid", cid), "GET", listener, null);
        mContext = con;
    }

    @Override
    protected HttpEntity createHttpRequestEntity() throws Exception {
        // A GET request carries no body.
        return null;
    }

    @Override
    protected void onHandleHttpResponse(HttpResponse response) throws Exception {
        try {
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new Exception("发生服务器错误：" + response.getStatusLine().getReasonPhrase());
            }

            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            // The flag is a constant true, so every response body is logged.
            if (DEBUG_ENABLED) {
                Log.d(buildTag(), "result:" + result);
            }

            mData = ScoreBean.getScoreBean(mContext, result);

            if (mData != null) {
                mOperationResult.isSuccess = true;
            } else {
                // A null result counts as a failure, so isSuccess is set only for a parsed bean.
                throw new Exception("解析数据失败：" + result);
            }
        } catch (Exception e) {
            Log.e(buildTag(), "Exception", e);
            // Rethrown after logging so that the failure still leaves this method.
            throw e;
        }
    }
}
