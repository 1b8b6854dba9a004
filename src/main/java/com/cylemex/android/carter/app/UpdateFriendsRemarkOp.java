/*
 * Sends a POST that updates the remark one user has set for a friend. The three constructor
 * arguments are kept in final fields and used only when createHttpRequestEntity builds the JSON
 * body. The response handler parses the reply into ResultData. Success here only means the reply
 * parsed, because ret is not checked, so callers must read getData().ret themselves.
 */
package com.cylemex.android.carter.app;

import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.network.http.entity.Utf8JsonEntity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONStringer;

/**
 * 调接口，更新好友备注
 */
public class UpdateFriendsRemarkOp extends HttpOperation {

    public static final class ResultData {
        /**
         * Filled straight from the reply; this class never interprets its value.
         */
        public int ret;
    }

    private ResultData mData;

    public ResultData getData() {
        return mData;
    }

    private final String mUserId;
    private final String mFriendUserId;
    private final String mFriendRemark;

    public UpdateFriendsRemarkOp(IHttpOperationListener listener,
                                 String originuserId, String friendsUserId, String remark) {
        super(WebUrlConfig.UPDATE_FRIENDS_REMARK, HttpPost.METHOD_NAME, listener, null);
        System.out.println("请求数据======" + WebUrlConfig.UPDATE_FRIENDS_REMARK);
        mUserId = originuserId;
        mFriendUserId = friendsUserId;
        mFriendRemark = remark;
    }

    @Override
    protected void onHandleHttpResponse(HttpResponse response) throws Exception {
        try {
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                System.out.println("返回数据=======" + result);
                mData = (ResultData) MyJsonUtils.jsonToBean(result, ResultData.class);

                if (mData != null) {
                    mOperationResult.isSuccess = true;
                } else {
                    throw new Exception("解析数据失败：" + result);
                }
            } else {
                throw new Exception("发生服务器错误：" + response.getStatusLine().getReasonPhrase());
            }

        } catch (Exception e) {
            // Rethrows unchanged, so both the parse failure and the server error reach the caller
            // as they were thrown.
            throw e;
        }
    }

    @Override
    protected HttpEntity createHttpRequestEntity() throws Exception {
        // The body has the shape {"uid":userId,"fid":friendUserId,"des":remark}, with the keys
        // written in that order and the string wrapped in Utf8JsonEntity.
        JSONStringer js = new JSONStringer();
        js.object();
        js.key("uid");
        js.value(mUserId);
        js.key("fid");
        js.value(mFriendUserId);
        js.key("des");
        js.value(mFriendRemark);
        js.endObject();
        return new Utf8JsonEntity(js.toString());
    }

}
