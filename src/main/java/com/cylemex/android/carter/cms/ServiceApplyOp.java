/*
 * Builds a JSON request from a ServiceApplyCmsDTO, wraps it through CmsUtils as a type 1174 string
 * packet, and turns the reply body into an ApplyResult. The base class drives the exchange.
 * createRequestData supplies the bytes to send. onHandleResponse receives the raw reply and
 * records its outcome with setResult and the isSuccess flag.
 */
package com.cylemex.android.carter.cms;

import cn.obnotra.iov.app.service.ServiceApplyCmsDTO;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import org.json.JSONObject;
import org.json.JSONStringer;

public final class ServiceApplyOp extends CmsSocketResultOperation<ServiceApplyOp.ApplyResult> {
	private ServiceApplyCmsDTO mApplyCmsDto;
	
	/**
	 * Reply holder; oid is filled only when ret is 0 and otherwise stays null.
	 */
	public static class ApplyResult{
		public String oid;
		public int ret;
	}
	
	public ServiceApplyOp(ServiceApplyCmsDTO applyCmsDto, CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		mApplyCmsDto = applyCmsDto;
	}
	
	 @Override
	    protected byte[] createRequestData() throws Exception {
		    JSONStringer json = new JSONStringer();
		    json.object();
		    json.key("uid");            json.value(mApplyCmsDto.uid);
		    json.key("mid");            json.value(mApplyCmsDto.mid);
		    json.key("cid");            json.value(mApplyCmsDto.cid);
		    // The value is passed through Integer.valueOf, so sid is written as a JSON number.
		    json.key("sid");            json.value(Integer.valueOf(mApplyCmsDto.sid));
		    json.key("cnt");            json.value("");
		    json.key("mod");            json.value(1L);
		    
		    // Seconds since the epoch, narrowed to int so the field is written as a JSON integer.
		    long date = System.currentTimeMillis() / 1000;
		    json.key("date");           json.value(Long.valueOf(date).intValue());
		    // These three, like cnt and mod above, are constants rather than values taken from the
		    // DTO.
		    json.key("gpsv");           json.value(0L);
		    json.key("obdv");           json.value(0L);
		    json.key("telv");           json.value(0L);
		    json.key("addc");           json.value(mApplyCmsDto.addc);
		    json.key("latc");           json.value(mApplyCmsDto.latc);
		    json.key("lngc");           json.value(mApplyCmsDto.lngc);
		    json.key("addp");           json.value(mApplyCmsDto.addp);
		    json.key("latp");           json.value(mApplyCmsDto.latp);
		    json.key("lngp");           json.value(mApplyCmsDto.lngp);
		    json.key("tel");            json.value(mApplyCmsDto.tel);
		    json.endObject();
		    
		    String jsonStr = json.toString();
		    return CmsUtils.createStringRequestPacket(1174, jsonStr);
	    }

	    @Override
	    protected void onHandleResponse(byte[] data) throws Exception {
		    // A null reply leaves the result unset and isSuccess untouched.
		    if (data != null) {
		    	Message msg = MessageUtil.toObject(data);
			    String jsonStr = new String(msg.getBody(), "UTF-8");
			    JSONObject newJsonObj = new JSONObject(jsonStr);
			    
			    ApplyResult regResult = new ApplyResult();
			    regResult.ret = newJsonObj.getInt("ret");
			    // getString throws JSONException if a zero ret arrives without oid, so the
			    // operation fails rather than returning a result that lacks it.
			    if( regResult.ret == 0 )
			    	regResult.oid  = newJsonObj.getString("oid");
			    
			    this.setResult(regResult);
			    // isSuccess only marks that a reply was parsed. A nonzero ret still counts as
			    // success here, so callers must check ret themselves.
			    this.getOperationResult().isSuccess = true;
			}
	    }
}
