/*
 * Sends a user id and three message ids as a type 171 string packet and ignores any reply. It
 * extends CmsSocketOperation directly rather than the result-carrying base class, so it has no
 * result type.
 */
package com.cylemex.android.carter.cms;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.util.MyTextUtils;

import org.json.JSONStringer;

public final class UpdateChatMsgStatusOp extends CmsSocketOperation {
	private String mUserId;
	private String mFriendMsgId;
	private String mCircleMsgId;
	private String mLastMerchantMsgId;

    public UpdateChatMsgStatusOp(String userId, String friendMsgId, String circleMsgId, String lastMerchantMsgId) {
    	super( null, false);
        mUserId = userId;
        // Blank ids are turned into empty strings so the three message-id keys are always sent as
        // strings. The user id is passed through as given.
        mFriendMsgId = (MyTextUtils.isBlank(friendMsgId) ? "" : friendMsgId);
        mCircleMsgId = (MyTextUtils.isBlank(circleMsgId) ? "" : circleMsgId);
        mLastMerchantMsgId = (MyTextUtils.isBlank(lastMerchantMsgId) ? "" : lastMerchantMsgId);
    }

    @Override
    protected void onReset() {
        mUserId = null;
        mFriendMsgId = null;
        mCircleMsgId = null;
        mLastMerchantMsgId = null;
    }

    @Override
    protected byte[] createRequestData() throws Exception {
        JSONStringer json = new JSONStringer();
        String jsonStr = "";
        // If building the JSON throws, the exception is dropped and the packet is built from the
        // empty string set above.
        try{
        	json.object();
	        json.key("uid");            json.value(mUserId);
	        json.key("sid");            json.value(mFriendMsgId);
	        json.key("gid");            json.value(mCircleMsgId);
	        json.key("eid");            json.value(mLastMerchantMsgId);
	        json.endObject();
	        jsonStr = json.toString();
	    }
	    catch(Exception e){
	    }
        return CmsUtils.createStringRequestPacket(171, jsonStr);
    }

    @Override
    protected void onHandleResponse(byte[] data) throws Exception {
    }

}
