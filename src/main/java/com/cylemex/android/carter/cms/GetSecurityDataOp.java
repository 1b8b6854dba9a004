/*
 * Asks for the state of one car by sending {"cid": carId} with message type 138, and decodes the
 * UTF-8 JSON reply into CarStateData. Success is set only when that decoding gives a non-null
 * object.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.domain.CarStateData;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import org.json.JSONStringer;

public final class GetSecurityDataOp extends CmsSocketResultOperation<CarStateData> {
	private String mCid;


	public GetSecurityDataOp(String carId, CmsSocketOperationListener listener) {
		super(listener);
		mCid = carId;
	}

	@Override
	protected byte[] createRequestData() throws Exception {
		JSONStringer j = new JSONStringer();
        j.object();
        j.key("cid");
        j.value(mCid);
        j.endObject();
        String jsonBodyStr = j.toString();
        return CmsUtils.createStringRequestPacket(138, jsonBodyStr);
	}

	@Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        if (responseData != null) {
            Message messageBack = MessageUtil.toObject(responseData);
            String json = new String(messageBack.getBody(), "UTF-8");
            CarStateData carState = CarStateData.parseJson(json);
            // A null response or a null parse result leaves both the result and isSuccess unset.
            if (carState != null) {
                setResult(carState);
                getOperationResult().isSuccess = true;
            }
        }
    }
}
