/*
 * Unbinds a car from the current user. It sends a fixed 102-byte body holding three zero-padded id
 * slots, with a message id chosen by user type. The "ret" code of the first object in the JSON
 * array reply becomes the Integer result.
 */
package com.cylemex.android.carter.cms;

import android.content.Context;

import cn.obnotra.iov.app.sys.UserData;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import java.util.Arrays;

import org.json.JSONArray;

/**
 * 解绑车辆
 *
 */
public final class MyCarDeleteOp extends CmsSocketResultOperation<Integer> {
	private Context mContext;
	private String strMachineId;
	private String strCarId;

	public MyCarDeleteOp(Context context, String strMId, String strCId, CmsSocketOperationListener listener) {
		super(listener);
		mContext = context;
		strMachineId = strMId;
		strCarId = strCId;
	}

	@Override
	protected byte[] createRequestData() throws Exception {
		// 解绑车辆
		Message reBandMeg = new Message();
		// The user id is read from SharedPreferences rather than the constructor, so a non-null id
		// must already be stored there.
		String userId = SharedPreferencesUtils.getUserId(mContext);
		// There are three 34-byte slots: user id at 0–33, machine id at 34–67 and car id at
		// 68–101, so 3 × 34 = 102. An id longer than 34 bytes in the default charset makes
		// arraycopy throw.
		byte[] tagUserRebindReq = new byte[102];
		byte[] uIdSend = new byte[34];
		Arrays.fill(uIdSend, (byte) 0);
		byte[] uIdSendBytes = userId.getBytes();
		System.arraycopy(uIdSendBytes, 0, uIdSend, 0, uIdSendBytes.length);
		System.arraycopy(uIdSend, 0, tagUserRebindReq, 0, 34);
		byte[] mIdSend = new byte[34];
		Arrays.fill(mIdSend, (byte) 0);
		// A null machine id is sent as an all-zero slot.
		if (strMachineId == null) {
			strMachineId = "";
		}
		byte[] mIdSendBytes = strMachineId.getBytes();
		System.arraycopy(mIdSendBytes, 0, mIdSend, 0, mIdSendBytes.length);
		System.arraycopy(mIdSend, 0, tagUserRebindReq, 34, 34);
		byte[] carIdSend = new byte[34];
		Arrays.fill(carIdSend, (byte) 0);
		// The car id has no null fallback, so it must be non-null.
		byte[] carIdBytes = strCarId.getBytes();
		System.arraycopy(carIdBytes, 0, carIdSend, 0, carIdBytes.length);
		System.arraycopy(carIdSend, 0, tagUserRebindReq, 68, 34);
		reBandMeg.setBody(tagUserRebindReq);
		int msgId;
		// Id 1095 is used when isTypePingAn is true, otherwise 71.
		if(UserData.getInstance(mContext).isTypePingAn()){
			msgId = 1095;
		} else {
			msgId = 71;
		}
		reBandMeg.setMsgID(msgId);
		byte[] reBandPacket = reBandMeg.toBytes();
		return reBandPacket;
	}

	@Override
	protected void onHandleResponse(byte[] responseData) throws Exception {
		if (responseData != null) {
			Message queryContrailBack = MessageUtil.toObject(responseData);
			String json = new String(queryContrailBack.getBody(), "UTF-8");
			JSONArray rebandObj = new JSONArray(json);
			// The reply must be a non-empty array, because getJSONObject(0) throws on an empty
			// one. The ret code is passed on as it is, so operation success only means a reply was
			// read.
			int returnCode = rebandObj.getJSONObject(0).getInt("ret");
			//获取ret的值
			setResult(returnCode);
			getOperationResult().isSuccess = true;
		}
	}
}
