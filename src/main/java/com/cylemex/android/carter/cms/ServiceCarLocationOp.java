/*
 * Sends the sid and oid pair as a type 1195 string packet and reads four coordinates from the
 * reply. Success depends on the reply containing lata. If it is there, all four doubles are read
 * into a Result. If not, isSuccess is set false and no result is stored.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import org.json.JSONObject;
import org.json.JSONStringer;

public final class ServiceCarLocationOp extends CmsSocketResultOperation<ServiceCarLocationOp.Result> {
	public static class Result{
		public double lata;
		public double lnga;
		
		public double latp;
		public double lngp;
	}
	
	private String mServiceId;
	private String mOrderId;
	
	public ServiceCarLocationOp(final String serviceId, final String orderId, CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		mServiceId = serviceId;
		mOrderId = orderId;
	}
	
	 @Override
	    protected byte[] createRequestData() throws Exception {
		    JSONStringer json = new JSONStringer();
		    json.object();
		    // Integer.valueOf parses the service id string, so a non-numeric value throws
		    // NumberFormatException before any packet is built.
		    json.key("sid");            json.value(Integer.valueOf(mServiceId));
		    json.key("oid");            json.value(mOrderId);

		    json.endObject();
		    
		    String jsonStr = json.toString();
		    return CmsUtils.createStringRequestPacket(1195, jsonStr);
	    }

	    @Override
	    protected void onHandleResponse(byte[] data) throws Exception {
		    // A null reply sets neither the result nor the flag.
		    if (data != null) {
		    	Message msg = MessageUtil.toObject(data);
			    String jsonStr = new String(msg.getBody(), "UTF-8");
			    JSONObject newJsonObj = new JSONObject(jsonStr);
			    
			    // Only lata is checked. If lnga, latp or lngp is then missing, getDouble throws
			    // JSONException and no result is stored.
			    if( newJsonObj.has("lata") ){
			    	Result regResult = new Result();
					regResult.lata = newJsonObj.getDouble("lata");
					regResult.lnga = newJsonObj.getDouble("lnga");
					regResult.latp = newJsonObj.getDouble("latp");
                    regResult.lngp = newJsonObj.getDouble("lngp");
					
                    this.setResult(regResult);
					this.getOperationResult().isSuccess = true;
				}
			    else{
			    	this.getOperationResult().isSuccess = false;
			    }
			}
	    }
}
