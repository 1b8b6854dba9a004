/*
 * Fetches meter data for one car by sending the car id as cid in a JSON body under message id
 * 0x7b. The reply body is parsed by MeterBean.parseJson into the result.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.domain.MeterBean;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import org.json.JSONStringer;

public final class GetCarConditionDataOp extends CmsSocketResultOperation<MeterBean> {
    private final String mCid;

    public GetCarConditionDataOp(final String cid, final CmsSocketOperationListener listener) {
        super(listener);
        mCid = cid;
    }

    @Override
    protected byte[] createRequestData() throws Exception {
        JSONStringer stringer = new JSONStringer();
        stringer.object();

        stringer.key("cid");
        stringer.value(mCid);

        stringer.endObject();

        String requestData = stringer.toString();
        return CmsUtils.createStringRequestPacket(0x7b, requestData);
    }

    @Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        if (responseData != null) {
            Message queryContrailBack = MessageUtil.toObject(responseData);
            String json = new String(queryContrailBack.getBody(), "UTF-8");
            setResult(MeterBean.parseJson(json));
            // isSuccess does not depend on what parseJson returned, so listeners should check the
            // result itself.
            getOperationResult().isSuccess = true;
        }
    }
}
