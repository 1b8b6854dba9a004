/*
 * Sends {"uid": userId} with message type 180 and turns the UTF-8 JSON reply into a MoreSetBean,
 * which becomes the result.
 */
package com.cylemex.android.carter.cms;

import cn.obnotra.iov.app.more.MoreSetBean;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import org.json.JSONStringer;

public final class MoreRescueOp extends CmsSocketResultOperation<MoreSetBean> {
	private final String mUserId;

	public MoreRescueOp(String userId, CmsSocketOperationListener listener) {
		super(listener);
		mUserId = userId;
	}

	@Override
	protected byte[] createRequestData() throws Exception {
		JSONStringer j = new JSONStringer();
		j.object();
		j.key("uid");
		j.value(mUserId);
		j.endObject();
		String content = j.toString();
		return CmsUtils.createStringRequestPacket(180,
				content);
	}

	@Override
	protected void onHandleResponse(byte[] responseData) throws Exception {
		if (responseData != null) {
                Message queryContrailBack = MessageUtil.toObject(responseData);
                String json = new String(queryContrailBack.getBody(), "UTF-8");
                MoreSetBean bean = MoreSetBean.parseJson(json);
                // The bean is stored and success is set for every non-null response, even when
                // parseJson returns null. Listeners should therefore check the result itself.
                setResult(bean);
                getOperationResult().isSuccess = true;
            }
	}
}
