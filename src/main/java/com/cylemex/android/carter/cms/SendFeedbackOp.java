/*
 * Submits user feedback as JSON under message id 153 and reports only a success flag, taken from
 * the reply's ret. Exceptions while building the body or parsing the reply are caught, which
 * leaves an empty body or a false flag.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import java.util.Date;

import org.json.JSONObject;
import org.json.JSONStringer;

public final class SendFeedbackOp extends CmsSocketOperation {
	private String mUserId;
	private String mInfo;
	private String mItemId;
	private String mVer;

	public SendFeedbackOp(String userId, String info, String itemId,
			String ver, CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		mUserId = userId;
		// A null info is sent as an empty string; the other fields go out as given.
		mInfo = info == null ? "" : info;
		mItemId = itemId;
		mVer = ver;
	}

	@Override
	protected void onReset() {
	}

	@Override
	protected byte[] createRequestData() throws Exception {
		JSONStringer jsonMsg = new JSONStringer();
		String msgSrr = "";
		try {
			jsonMsg.object();
			jsonMsg.key("uid");
			jsonMsg.value(mUserId);
			jsonMsg.key("date");
			// The date is the current time in whole seconds since the epoch; integer division
			// drops the milliseconds, so 5999 ms becomes 5.
			jsonMsg.value(new Date().getTime() / 1000);
			jsonMsg.key("info");
			jsonMsg.value(mInfo);
			jsonMsg.key("item");
			jsonMsg.value(mItemId);
			jsonMsg.key("sys");
			jsonMsg.value(2);
			jsonMsg.key("ver");
			jsonMsg.value(mVer);
			jsonMsg.endObject();

			msgSrr = jsonMsg.toString();

		} catch (Exception e) {
		}
		byte[] data = CmsUtils.createStringRequestPacket(
				153, msgSrr);
		return data;
	}

	@Override
	protected void onHandleResponse(byte[] data) throws Exception {
		boolean isSuccess = false;
		if (data != null) {
			try {
				Message revMsg = MessageUtil.toObject(data);
				byte[] byteMsg = revMsg.getBody();
				String strBody = new String(byteMsg, "UTF-8");
				JSONObject jsonObject = new JSONObject(strBody);
				Object ret = jsonObject.get("ret");
				// ret is matched by its text, so 0 and "0" both count as success. Any other value,
				// a missing ret or null data leaves the flag false.
				if ("0".equals(String.valueOf(ret))) {
					isSuccess = true;
				}
			} catch (Exception e) {
			}
		}
		getOperationResult().isSuccess = isSuccess;
	}
}
