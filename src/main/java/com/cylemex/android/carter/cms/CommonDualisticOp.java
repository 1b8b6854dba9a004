/*
 * Generic CMS request that sends a parameter map under a command id chosen by the caller and
 * returns an Integer result. Depending on the flag given to the constructor, the reply is read
 * either as JSON with a ret field or as a single status byte.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import java.util.Map;

import org.json.JSONObject;

public final class CommonDualisticOp extends CmsSocketResultOperation<Integer> {
    private final int mCommandId;
    private final boolean mIsJsonResult;
    private final Map<String, Object> mParamMap;

    public CommonDualisticOp(final int commandId, final Map<String, Object> paramMap,
                             final boolean isJsonResult, final CmsSocketOperationListener listener) {
        super(listener);
        mCommandId = commandId;
        mParamMap = paramMap;
        mIsJsonResult = isJsonResult;
    }

    @Override
    protected byte[] createRequestData() throws Exception {
        return CmsUtils.createStringRequestPacket(mCommandId, mParamMap);
    }

    @Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        if (responseData != null) {
            Message queryContrailBack = MessageUtil.toObject(responseData);

            if (mIsJsonResult) {
                String json = new String(queryContrailBack.getBody(), "UTF-8");
                JSONObject jsonObject = new JSONObject(json);
                // getInt throws if ret is missing or not numeric, and the exception leaves the
                // method before isSuccess is set.
                int ret = jsonObject.getInt("ret");
                setResult(ret);
            } else {
                // The first body byte is sign-extended, so a byte of 0xFF yields -1. An empty body
                // throws ArrayIndexOutOfBoundsException.
                int result = queryContrailBack.getBody()[0];
                setResult(result);
            }
            // isSuccess here only means a reply was parsed. The server's status is the Integer
            // result, which callers must check.
            getOperationResult().isSuccess = true;
        }
    }
}
