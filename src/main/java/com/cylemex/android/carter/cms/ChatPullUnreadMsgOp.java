/*
 * Pulls a user's unread chat messages from the CMS server. setParams must supply the user id
 * before the request is built, because createRequestData embeds mUserId in a one-key JSON body;
 * the message id is chosen by the UserData user type. The reply yields the message list, built by
 * ChatMeg.getMsgList with the same user id, plus a flag telling whether more messages remain.
 * onReset clears both the id and the flag so the instance can be reused.
 */
package com.cylemex.android.carter.cms;

import android.content.Context;

import cn.obnotra.iov.app.sys.UserData;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public final class ChatPullUnreadMsgOp extends CmsSocketResultOperation<ArrayList<ChatMeg>> {
    private final Context mContext;
    private String mUserId;
    private boolean mHasMoreMsg;

    public ChatPullUnreadMsgOp(final Context context, final CmsSocketOperationListener listener) {
        super(listener);
        mContext = context;
    }

    public void setParams(final String userId) {
        mUserId = userId;
    }

    public boolean hasMoreMsg() {
        return mHasMoreMsg;
    }

    @Override
    protected void onReset() {
        super.onReset();
        mUserId = null;
        mHasMoreMsg = false;
    }

    @Override
    protected byte[] createRequestData() throws Exception {
        Message friendMsg = new Message();
        String requestStr = "{\"uid\":\"" + mUserId + "\"}";
        byte[] requestBytes = new byte[requestStr.getBytes().length];
        Arrays.fill(requestBytes, (byte) 0);
        byte[] bytesSend = requestStr.getBytes();
        System.arraycopy(bytesSend, 0, requestBytes, 0, requestStr.getBytes().length);
        friendMsg.setBody(requestBytes);
        int msgId;
        // 0x48d is used when UserData reports that user type, and 0x8d otherwise.
        if (UserData.getInstance(mContext).isTypePingAn()) {
            msgId = 0x48d;
        } else {
            msgId = 0x8d;
        }
        friendMsg.setMsgID(msgId);
        byte[] packetFriend = friendMsg.toBytes();
        return packetFriend;
    }

    @Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        if (responseData != null) {
            Message messageBack = MessageUtil.toObject(responseData);
            String json = new String(messageBack.getBody(), "UTF-8");

            JSONObject jsonObj = new JSONObject(json);
            // isa defaults to -1 when absent, so only an explicit 0 means more messages are
            // waiting. For example, isa 1 and a missing key both leave hasMoreMsg false.
            final int hasMoreMsg = jsonObj.optInt("isa", -1);
            mHasMoreMsg = hasMoreMsg == 0;

            String msgString = jsonObj.optString("msgs");

            setResult(ChatMeg.getMsgList(msgString, mUserId));

            // Success is set for any non-null reply that parses as JSON, even when msgs is missing
            // and optString yields an empty string.
            getOperationResult().isSuccess = true;
        }
    }
}
