/*
 * Copies a UserInfo into the flat UserUpdateInfo, serialises that with Gson and sends it as a type
 * 1201 or 177 string packet, chosen by the same UserData type check used for profile reads. The
 * reply carries only a ret code. On 0 the UserInfo given to the constructor is handed back as the
 * result; otherwise the result is null. Both public fields are set in the constructor and read
 * later by createRequestData and onHandleResponse.
 */
package com.cylemex.android.carter.cms;

import android.content.Context;

import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.user.UserInfo;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;
import com.google.gson.Gson;

import org.json.JSONObject;

public final class UserInfoUpdateOp extends CmsSocketResultOperation<UserInfo> {
	private final Context mContext;
	public UserUpdateInfo userUpdateInfo;
	public UserInfo userTempInfo;
	
	/**
	 * Gson turns these field names into the JSON keys. By default Gson omits null fields, so
	 * members left unset are not sent.
	 */
	public static final class UserUpdateInfo{
		public String uid;
		public String nna;
		public String sig;
		public Integer sex;
		public String bth;
		public String pvc;
		public String city;
		public String wpvc;
		public String wcity;
		public String tel;
		public String eml;
		public String beml;
		public String btel;
		public String mmsg;
		public String qq;
		public String ltp;
		public String lno;
		public Integer lti;
		public String icon;
	}
	
	public UserInfoUpdateOp(Context cont, UserInfo uinfo, CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		mContext = cont;
		userTempInfo = uinfo;
		userUpdateInfo = new UserUpdateInfo();
		userUpdateInfo.uid = uinfo.getUid();
		userUpdateInfo.nna = uinfo.getNna();
		userUpdateInfo.sig = uinfo.getSig();
		userUpdateInfo.sex = Integer.valueOf(uinfo.getSex());
		userUpdateInfo.bth = uinfo.getBth();
		userUpdateInfo.pvc = uinfo.getPvc();
		userUpdateInfo.city = uinfo.getCity();
		userUpdateInfo.wpvc = uinfo.getWpvc();
		userUpdateInfo.wcity = uinfo.getWcity();
		userUpdateInfo.tel = uinfo.getTel();
		userUpdateInfo.eml = uinfo.getEml();
		// beml and btel are not copied here, so they stay null unless set through the public field
		// before the request is built.
		userUpdateInfo.mmsg = uinfo.getMmsg();
		userUpdateInfo.qq = uinfo.getQq();
		userUpdateInfo.ltp = uinfo.getLtp();
		userUpdateInfo.lno = uinfo.getLno();
		// lti arrives as a string. Empty gives 0, "12" gives 12, and "-3" is clamped to 0. A
		// non-numeric string makes parseInt throw NumberFormatException inside the constructor.
		if( Utils.isStrEmpty(uinfo.getLti()) ){
			userUpdateInfo.lti = 0;
		}
		else{
			userUpdateInfo.lti = Integer.parseInt(uinfo.getLti());
			if( userUpdateInfo.lti < 0 )
				userUpdateInfo.lti = 0;
		}
		userUpdateInfo.icon = uinfo.getIcon();
	}
	
	@Override
    protected byte[] createRequestData() throws Exception {		
		Gson gson = new Gson();
		String jsonStr = gson.toJson(userUpdateInfo);
		
		int msgType = 0;
		if( UserData.getInstance(mContext).isTypePingAn() ){
			msgType = 1201;
		}
		else{
			msgType = 177;
		}
		return CmsUtils.createStringRequestPacket(msgType, jsonStr);
    }
	
	@Override
    protected void onHandleResponse(byte[] data) throws Exception {
	    if (data != null) {
	    	Message msg = MessageUtil.toObject(data);
		    String jsonStr = new String(msg.getBody(), "UTF-8");
		    JSONObject newJsonObj = new JSONObject(jsonStr);
		    
		    int regResult = newJsonObj.getInt("ret");
		    // isSuccess is set for any ret, so callers recognise a rejected update by its null
		    // result.
		    if( regResult == 0 )
		    	this.setResult(userTempInfo);
		    else
		    	this.setResult(null);
		    this.getOperationResult().isSuccess = true;
		}
    }
}
