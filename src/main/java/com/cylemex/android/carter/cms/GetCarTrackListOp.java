/*
 * Lists a car's recorded tracks in a time window by sending uid, mid and the start and end times
 * as JSON under message id 0xa5. The reply body is parsed by TrackIndexBean.parseJson into a list
 * of track entries.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.domain.TrackIndexBean;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import java.util.ArrayList;

import org.json.JSONStringer;

public final class GetCarTrackListOp extends CmsSocketResultOperation<ArrayList<TrackIndexBean>> {
    private final String mUserId;
    private final String mMid;
    /**
     * The start and end times are ints, sent unchanged as the sti and eti numbers, with no check
     * that the start precedes the end.
     */
    private final int mStartTime;
    private final int mEndTime;

    public GetCarTrackListOp(final String userId, final String mid, final int startTime, final int endTime, final CmsSocketOperationListener listener) {
        super(listener);

        mUserId = userId;
        mMid = mid;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    @Override
    protected byte[] createRequestData() throws Exception {
        JSONStringer stringer = new JSONStringer();
        stringer.object();

        stringer.key("uid");
        stringer.value(mUserId);

        stringer.key("mid");
        stringer.value(mMid);

        stringer.key("sti");
        stringer.value(mStartTime);

        stringer.key("eti");
        stringer.value(mEndTime);

        stringer.endObject();

        String requestData = stringer.toString();
        return CmsUtils.createStringRequestPacket(0xa5, requestData);
    }

    @Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        if (responseData != null) {
            Message queryContrailBack = MessageUtil.toObject(responseData);
            String json = new String(queryContrailBack.getBody(), "UTF-8");
            ArrayList<TrackIndexBean> trackIndexBeanList = TrackIndexBean.parseJson(json);
            // The result and success are set only when parseJson returns a list, so a null parse
            // leaves the operation failed with no result.
            if (trackIndexBeanList != null) {
                setResult(trackIndexBeanList);
                getOperationResult().isSuccess = true;
            }
        }
    }
}
