/*
 * Requests a vehicle condition check. The three ids in OpParams are serialized to JSON by
 * MyJsonUtils and sent as the body of a Message with id Command.MSG_CP_QUERY_SCORE_GRADE. The
 * reply body is parsed into a CarConditionDetectResult, which becomes the operation's result. A
 * ret of 0 marks success, and a ret of 2 sets the flameout flag instead.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.domain.CarConditionDetectResult;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import java.util.Arrays;
import cn.mitenix.kartor.comm.Command;

/**
 * 车辆故障检测操作
 *
 */
public final class CarConditionDetectOp extends CmsSocketResultOperation<CarConditionDetectResult> {
    private final OpParams mParams = new OpParams();
    /**
     * Set only when the reply's ret is 2. This class never clears it, so it stays true on a later
     * run of the same instance.
     */
    private boolean mIsFailedByFlameout;

    public CarConditionDetectOp(final String userId, final String carId, final String mId,
                                final CmsSocketOperationListener listener) {
        super(listener);

        mParams.uid = userId;
        mParams.cid = carId;
        mParams.mid = mId;
    }

    public boolean isFailedByFlameout() {
        return mIsFailedByFlameout;
    }

    @Override
    protected byte[] createRequestData() throws Exception {
        Message msg = new Message();
        String requestStr = MyJsonUtils.beanToJson(mParams);
        // The body is requestStr's bytes in the platform default charset, copied into a
        // zero-filled array of the same length, so the bytes sent equal requestStr.getBytes().
        byte[] requestBytes = new byte[requestStr.getBytes().length];
        Arrays.fill(requestBytes, (byte) 0);
        byte[] bytesSend = requestStr.getBytes();
        System.arraycopy(bytesSend, 0, requestBytes, 0, requestStr.getBytes().length);
        msg.setBody(requestBytes);
        msg.setMsgID(Command.MSG_CP_QUERY_SCORE_GRADE);

        return msg.toBytes();
    }

    @Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        if (responseData != null) {
            Message messageBack = MessageUtil.toObject(responseData);
            String json = new String(messageBack.getBody(), "UTF-8");
            CarConditionDetectResult result = CarConditionDetectResult.parseJsonString(json);
            // setResult runs before the null check, so a null parse result is still stored. Any
            // ret other than 0 or 2 leaves both isSuccess and the flameout flag unchanged.
            setResult(result);
            if (result != null) {
                if (result.ret == 0) {
                    getOperationResult().isSuccess = true;
                } else if (result.ret == 2) {
                    mIsFailedByFlameout = true;
                }
            }
        }
    }

    public static final class OpParams {
        public String uid;
        public String cid;
        public String mid;
    }
}
