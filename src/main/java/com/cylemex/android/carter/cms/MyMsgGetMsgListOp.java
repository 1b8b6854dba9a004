/*
 * Fetches a user's message list. The user id and package name go out as JSON under message id 187,
 * and MessageBean.parseJson turns the reply body into MessageDetailBean entries.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.domain.MessageBean;
import cn.mitenix.kartor.domain.MessageDetailBean;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import java.util.ArrayList;

import org.json.JSONStringer;

public final class MyMsgGetMsgListOp extends
		CmsSocketResultOperation<ArrayList<MessageDetailBean>> {
	private String mUserId;
	private String mPackageName;

	public MyMsgGetMsgListOp(String userId, String packageName,
			CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		mUserId = userId;
		mPackageName = packageName;
	}

	@Override
	protected byte[] createRequestData() throws Exception {
		JSONStringer jsonMsg = new JSONStringer();
		jsonMsg.object();
		jsonMsg.key("uid");
		jsonMsg.value(mUserId);
		jsonMsg.key("pak");
		jsonMsg.value(mPackageName);
		jsonMsg.endObject();

		String msgSrr = jsonMsg.toString();
		// SecurityWarnOp builds the same uid/pak body under the same id 187; the two differ only
		// in how they handle the reply.
		byte[] data = CmsUtils.createStringRequestPacket(
				187, msgSrr);
		return data;
	}

	@Override
	protected void onHandleResponse(byte[] data) throws Exception {
		if (data != null) {
			Message revMsg = MessageUtil.toObject(data);
			byte[] byteMsg = revMsg.getBody();
			String strBody = new String(byteMsg, "UTF-8");
			final MessageBean messageBean = MessageBean.parseJson(strBody);
			// A null bean, or one that does not report isSuccess, leaves both the result and the
			// flag untouched, so such a reply looks the same as a null response.
			if (messageBean != null && messageBean.isSuccess()) {
				setResult(messageBean.getmMessageDetailBeanList());
				getOperationResult().isSuccess = true;
			}
		}
	}
}
