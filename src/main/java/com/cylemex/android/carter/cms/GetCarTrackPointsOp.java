/*
 * Builds a fixed-layout binary query for one car's track points between a start and an end time,
 * and sends it as a Message with the MSG_CP_QUERY_CONTRAIL id. The reply body is decoded through
 * QueryContrailRetBean into a list of OBDHistoryDataBean. createRequestData and onHandleResponse
 * share only the four constructor fields. The operation counts as successful only when the decoded
 * list is non-null.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.comm.OBDHistoryDataBean;
import cn.mitenix.kartor.comm.QueryContrailRetBean;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.ByteUtil;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import java.util.Arrays;
import java.util.List;
import cn.mitenix.kartor.comm.Command;

public final class GetCarTrackPointsOp extends CmsSocketResultOperation<List<OBDHistoryDataBean>> {
	private final String mUserId;
	private final String mMid;
	private final int mStartTime;
	private final int mEndTime;

	public GetCarTrackPointsOp(String userId, String mid, int st, int et,
			CmsSocketOperationListener listener) {
		super(listener);
		mUserId = userId;
		mMid = mid;
		mStartTime = st;
		mEndTime = et;
	}

    @Override
    protected byte[] createRequestData() throws Exception {
        // 查询轨迹
        Message messageQuery = new Message();
        // The body is 75 bytes: 0–32 hold the user id (33 bytes), 33–66 the machine id (34 bytes),
        // 67–70 the start time and 71–74 the end time, so 33 + 34 + 4 + 4 = 75.
        byte[] tagQueryTrack = new byte[75];
        String userId = mUserId;
        String mid = mMid;
        int st = mStartTime;
        int et = mEndTime;
        byte[] userQuerytTrack = new byte[33];
        Arrays.fill(userQuerytTrack, (byte) 0);
        byte[] userQuerytTrackId = userId.getBytes();
        // The id bytes use the default charset. An id longer than 33 bytes makes arraycopy throw,
        // and a shorter one keeps the zero padding from the fill after it.
        System.arraycopy(userQuerytTrackId, 0, userQuerytTrack, 0, userQuerytTrackId.length);
        System.arraycopy(userQuerytTrack, 0, tagQueryTrack, 0, 33);
        byte[] machineIdSend = new byte[34];
        Arrays.fill(machineIdSend, (byte) 0);
        byte[] machineIdBytes = mid.getBytes();
        // The machine id follows the same rule with a 34-byte slot, so it needs at most 34 bytes.
        System.arraycopy(machineIdBytes, 0, machineIdSend, 0, machineIdBytes.length);
        System.arraycopy(machineIdSend, 0, tagQueryTrack, 33, 34);
        ByteUtil.putInt(tagQueryTrack, st, 67);
        ByteUtil.putInt(tagQueryTrack, et, 71);
        messageQuery.setBody(tagQueryTrack);
        messageQuery.setMsgID(Command.MSG_CP_QUERY_CONTRAIL);
        byte[] packetQueryTrack = messageQuery.toBytes();
        return packetQueryTrack;
    }

    @Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        if (responseData != null) {
            Message queryTrackBack = MessageUtil.toObject(responseData);
            QueryContrailRetBean queryContrailRetBean = new QueryContrailRetBean();
            queryContrailRetBean.toObject(queryTrackBack.getBody());
            // A null list leaves both the result and isSuccess untouched.
            if (queryContrailRetBean.getoBDHistoryDataBeanList() != null) {
                setResult(queryContrailRetBean.getoBDHistoryDataBeanList());
                getOperationResult().isSuccess = true;
            }
        }
    }
}
