/*
 * Requests a user's profile by uid and parses the reply body with UserInfo.parseJson into the
 * result. The message type depends on the UserData singleton for the stored Context. It is 1205
 * when that type check returns true and 181 otherwise, so the same JSON body goes to one of two
 * request types.
 */
package com.cylemex.android.carter.cms;

import android.content.Context;

import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.user.UserInfo;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import org.json.JSONStringer;

public final class UserInfoDetailOp extends CmsSocketResultOperation<UserInfo> {
	private String userId;
	private final Context mContext;
	
	public UserInfoDetailOp(Context cont, String uid, CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		userId = uid;
		mContext = cont;
	}
	
	 @Override
	    protected byte[] createRequestData() throws Exception {
		    JSONStringer json = new JSONStringer();
			json.object();
			json.key("uid");       json.value(userId);
			json.endObject();
			String jsonStr = json.toString();
			int msgType = 0;
			if( UserData.getInstance(mContext).isTypePingAn() ){
				msgType = 1205;
			}
			else{
				msgType = 181;
			}
		    return CmsUtils.createStringRequestPacket(msgType, jsonStr);
	    }

	    @Override
	    protected void onHandleResponse(byte[] data) throws Exception {
		    if (data != null) {
		    	Message msg = MessageUtil.toObject(data);
			    String jsonStr = new String(msg.getBody(), "UTF-8");
			    // Whatever parseJson returns is stored as the result, and isSuccess is set either
			    // way.
			    UserInfo userInfo = UserInfo.parseJson(jsonStr);
				this.setResult(userInfo);
			    this.getOperationResult().isSuccess = true;
			}
	    }
}
