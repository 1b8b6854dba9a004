/*
 * Requests a car's state data by car id under message id 138 and parses the reply into a list of
 * CarStateDataBean. A reply is accepted only if MyJsonUtils judges it to be JSON and it is longer
 * than 10 characters.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.domain.CarStateDataBean;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import java.util.ArrayList;

import org.json.JSONStringer;

public final class SecurityDataListOp extends
		CmsSocketResultOperation<ArrayList<CarStateDataBean>> {
	private String mCid;

	public SecurityDataListOp(String cid, CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		mCid = cid;
	}

	@Override
	protected byte[] createRequestData() throws Exception {
		JSONStringer jsonMsg = new JSONStringer();
		jsonMsg.object();
		jsonMsg.key("cid");
		jsonMsg.value(mCid);
		jsonMsg.endObject();

		String msgSrr = jsonMsg.toString();
		byte[] data = CmsUtils.createStringRequestPacket(
				138, msgSrr);
		return data;
	}

	@Override
	protected void onHandleResponse(byte[] data) throws Exception {
		if (data != null) {
			Message revMsg = MessageUtil.toObject(data);
			byte[] byteMsg = revMsg.getBody();
			String strBody = new String(byteMsg, "UTF-8");
			// For example, the 10-character body {"ret":10} fails the length test and sets the
			// flag false even though it is valid JSON. A null response leaves the flag untouched.
			if (MyJsonUtils.isJsonString(strBody) && strBody.length() > 10) {
				setResult(CarStateDataBean.parseJson(strBody));
				getOperationResult().isSuccess = true;
			} else {
				getOperationResult().isSuccess = false;
			}
		}
	}
}
