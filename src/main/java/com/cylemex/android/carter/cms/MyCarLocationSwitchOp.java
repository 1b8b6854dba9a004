/*
 * Asks the CMS server to change a car's location setting by sending the stored user id, the car id
 * and the mup value as JSON. createRequestData picks message id 188, or 1191 for the user type
 * checked through UserData, and packs the body with CmsUtils. onHandleResponse turns the reply's
 * ret into a Result.
 */
package com.cylemex.android.carter.cms;

import android.content.Context;

import cn.obnotra.iov.app.sys.UserData;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import org.json.JSONObject;
import org.json.JSONStringer;

public final class MyCarLocationSwitchOp extends
		CmsSocketResultOperation<MyCarLocationSwitchOp.Result> {
	private final Context mContext;
	private final String mCarId;
	private final int mMup;

	public MyCarLocationSwitchOp(final Context context, String carId, int mup,
			CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		mContext = context;
		mCarId = carId;
		mMup = mup;
	}

	@Override
	protected byte[] createRequestData() throws Exception {
		JSONStringer jsonMsg = new JSONStringer();
		jsonMsg.object();
		jsonMsg.key("uid");
		jsonMsg.value(SharedPreferencesUtils.getUserId(mContext));
		jsonMsg.key("cid");
		jsonMsg.value(mCarId);
		jsonMsg.key("mup");
		// mMup is forwarded unchanged; no range is checked here.
		jsonMsg.value(mMup);
		jsonMsg.endObject();

		String msgSrr = jsonMsg.toString();
		int msgId = 188;// 车辆位置开关
		if (UserData.getInstance(mContext).isTypePingAn()) {// 平安车辆位置开关
			msgId = 1191;
		}
		byte[] data = CmsUtils.createStringRequestPacket(msgId, msgSrr);
		return data;
	}

	@Override
	protected void onHandleResponse(byte[] data) throws Exception {
		if (data != null) {
			Message revMsg = MessageUtil.toObject(data);
			byte[] byteMsg = revMsg.getBody();
			String strBody = new String(byteMsg, "UTF-8");
			JSONObject jsonObject = new JSONObject(strBody);
			Result result = new Result();
			// getInt throws when ret is absent, which skips both setResult and the success flag.
			result.ret = jsonObject.getInt("ret");
			
			setResult(result);
			// Success is flagged for any parsed reply whatever ret holds, so callers must read
			// Result.ret to know whether the switch took effect.
			getOperationResult().isSuccess = true;
		}
	}

	public static class Result {
		public int ret;
	}
}
