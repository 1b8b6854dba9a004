/*
 * Sends the user id and the pak value as JSON under message id 187 and hands the whole parsed
 * MessageBean to the caller.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.domain.MessageBean;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import org.json.JSONStringer;

public final class SecurityWarnOp extends
		CmsSocketResultOperation<MessageBean> {
	private final String mUserId;
	private final String mPak;

	public SecurityWarnOp(String userId, String pak,
			CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		mUserId = userId;
		mPak = pak;
	}

	@Override
	protected byte[] createRequestData() throws Exception {
		JSONStringer jsonMsg = new JSONStringer();
		jsonMsg.object();
		jsonMsg.key("uid");
		jsonMsg.value(mUserId);
		jsonMsg.key("pak");
		jsonMsg.value(mPak);
		jsonMsg.endObject();

		String msgSrr = jsonMsg.toString();
		byte[] data = CmsUtils.createStringRequestPacket(187, msgSrr);
		return data;
	}

	@Override
	protected void onHandleResponse(byte[] data) throws Exception {
		if (data != null) {
			Message revMsg = MessageUtil.toObject(data);
			byte[] byteMsg = revMsg.getBody();
			String strBody = new String(byteMsg, "UTF-8");
			// Unlike MyMsgGetMsgListOp, which sends the same request, nothing here checks the
			// bean: whatever parseJson returns becomes the result, and success is flagged without
			// any null or isSuccess check.
			setResult(MessageBean.parseJson(strBody));
			getOperationResult().isSuccess = true;
		}
	}
}
