/*
 * Deletes one car track on the CMS server by sending the track id as gid, together with mid, in a
 * JSON body under message id 0x89. The reply's ret must be the integer 0 for the operation to
 * succeed; a null reply or any other value leaves it failed.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import org.json.JSONObject;
import org.json.JSONStringer;

public final class DelCarTrackOp extends CmsSocketOperation {
    private final String mTrackId;
    private final String mMid;

    public DelCarTrackOp(final String trackId, final String mid, final CmsSocketOperationListener listener) {
        super(listener);

        mTrackId = trackId;
        mMid = mid;
    }

    @Override
    protected byte[] createRequestData() throws Exception {
        JSONStringer stringer = new JSONStringer();
        stringer.object();

        stringer.key("gid");
        stringer.value(mTrackId);

        stringer.key("mid");
        stringer.value(mMid);

        stringer.endObject();

        String requestData = stringer.toString();
        return CmsUtils.createStringRequestPacket(0x89, requestData);
    }

    @Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        boolean isSuccess = false;
        if (responseData != null) {
            Message messageBack = MessageUtil.toObject(responseData);
            String json = new String(messageBack.getBody(), "UTF-8");
            JSONObject transferResultObj = new JSONObject(json);
            // getInt accepts a number or a numeric string. A missing ret throws out of this
            // method, whereas AppTongJiFirstUseOp catches that case.
            int resultStr = transferResultObj.getInt("ret");
            if (resultStr == 0) {
                isSuccess = true;
            }
        }
        getOperationResult().isSuccess = isSuccess;
    }

    /**
     * Nothing to clear, since both fields are final and set in the constructor.
     */
    @Override
    protected void onReset() {
    }
}
