/*
 * Requests details for one sid and oid pair with a type 1196 string packet and maps the reply to a
 * DetailResult. sta is required. dna and dtel are optional and stay null when the reply omits
 * them.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import org.json.JSONObject;
import org.json.JSONStringer;

public final class ServiceDetailOp extends CmsSocketResultOperation<ServiceDetailOp.DetailResult> {
	/**
	 * status is filled from the reply key sta, not a key named status.
	 */
	public static class DetailResult{
		public int status;
		public String dna;
		public String dtel;
	}
	
	private String mServiceId;
	private String mOrderId;
	
	public ServiceDetailOp(final String serviceId, final String orderId, CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		mServiceId = serviceId;
		mOrderId = orderId;
	}
	
	 @Override
	    protected byte[] createRequestData() throws Exception {
		    JSONStringer json = new JSONStringer();
		    json.object();
		    // Same numeric parse as the other service operations; a non-numeric id throws
		    // NumberFormatException.
		    json.key("sid");            json.value(Integer.valueOf(mServiceId));
		    json.key("oid");            json.value(mOrderId);

		    json.endObject();
		    
		    String jsonStr = json.toString();
		    return CmsUtils.createStringRequestPacket(1196, jsonStr);
	    }

	    @Override
	    protected void onHandleResponse(byte[] data) throws Exception {
		    // A null reply leaves both the result and isSuccess as they were.
		    if (data != null) {
		    	Message msg = MessageUtil.toObject(data);
			    String jsonStr = new String(msg.getBody(), "UTF-8");
			    JSONObject newJsonObj = new JSONObject(jsonStr);
			    
			    DetailResult regResult = new DetailResult();
				// getInt throws JSONException if sta is missing, so a reply without it produces no
				// result.
				regResult.status = newJsonObj.getInt("sta");
				if( newJsonObj.has("dna") )
					regResult.dna = newJsonObj.getString("dna");
				if( newJsonObj.has("dtel") )
					regResult.dtel = newJsonObj.getString("dtel");
				
				this.setResult(regResult);
			    this.getOperationResult().isSuccess = true;
			}
	    }
}
