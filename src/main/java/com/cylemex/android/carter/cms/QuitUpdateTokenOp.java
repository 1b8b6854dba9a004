/*
 * Sends the user id and package name under message id 160 and reports only a success flag, with no
 * result object. Exceptions raised while building the JSON or parsing the reply are caught inside
 * each method. onReset clears both fields.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import org.json.JSONObject;
import org.json.JSONStringer;

public final class QuitUpdateTokenOp extends CmsSocketOperation {
	private String mUserId;
	private String mPackageName;

	public QuitUpdateTokenOp(String userId, String packageName,
			CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		mUserId = userId;
		mPackageName = packageName;
	}

	@Override
	protected void onReset() {
		mUserId = null;
		mPackageName = null;
	}

	@Override
	protected byte[] createRequestData() throws Exception {
		JSONStringer jsonMsg = new JSONStringer();
		// If building the JSON throws, this empty string is what gets packed and sent.
		String msgSrr = "";
		try {
			jsonMsg.object();
			jsonMsg.key("uid");
			jsonMsg.value(mUserId);
			jsonMsg.key("pak");
			jsonMsg.value(mPackageName);
			jsonMsg.endObject();

			msgSrr = jsonMsg.toString();
		} catch (Exception e) {
		}
		byte[] data = CmsUtils.createStringRequestPacket(
				160, msgSrr);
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
				// ret is compared as text, so both the number 0 and the string "0" count as
				// success.
				if ("0".equals(String.valueOf(ret))) {
					isSuccess = true;
				}
			} catch (Exception e) {
			}
		}
		// The flag is written on every call: it is false for null data, a missing ret or any parse
		// error.
		getOperationResult().isSuccess = isSuccess;
	}
}
