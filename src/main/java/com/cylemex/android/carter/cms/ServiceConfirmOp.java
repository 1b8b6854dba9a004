/*
 * Sends sid and oid as a type 1197 string packet and stores the reply's integer ret as the result.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import org.json.JSONObject;
import org.json.JSONStringer;

public final class ServiceConfirmOp extends CmsSocketResultOperation<Integer> {
	private String mServiceId;
	private String mOrderId;
	
	public ServiceConfirmOp(final String serviceId, final String orderId, CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		mServiceId = serviceId;
		mOrderId = orderId;
	}
	
	 @Override
    protected byte[] createRequestData() throws Exception {
	    JSONStringer json = new JSONStringer();
	    json.object();
	    // Parsed from the service id string, so non-numeric input throws NumberFormatException.
	    json.key("sid");            json.value(Integer.valueOf(mServiceId));
	    json.key("oid");            json.value(mOrderId);

	    json.endObject();
	    
	    String jsonStr = json.toString();
	    return CmsUtils.createStringRequestPacket(1197, jsonStr);
    }

    @Override
    protected void onHandleResponse(byte[] data) throws Exception {
	    if (data != null) {
	    	Message msg = MessageUtil.toObject(data);
		    String jsonStr = new String(msg.getBody(), "UTF-8");
		    JSONObject newJsonObj = new JSONObject(jsonStr);
		    
		    // getInt throws JSONException if ret is absent. Any value that is present, zero or
		    // not, is stored unchanged.
		    int regResult = newJsonObj.getInt("ret");
		    
		    this.setResult(regResult);
		    // This marks only that a reply was parsed; what ret means is left to the caller.
		    this.getOperationResult().isSuccess = true;
		}
    }
}
