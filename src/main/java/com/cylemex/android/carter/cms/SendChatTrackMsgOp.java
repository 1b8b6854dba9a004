/*
 * Sends a track chat message (type 4) and, on success, stores a local copy in the chat database.
 * createRequestData nests two JSON objects: the inner one holds mid and the start and end times,
 * and it is placed as a string in the outer msg field next to the mode, receiver, sender and type,
 * all under message id 88. The inner string is kept in mMsgSrr and saved by onHandleResponse as
 * the message text, so a reply must be handled by the same instance that built the request.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import org.json.JSONStringer;

public final class SendChatTrackMsgOp extends
		CmsSocketResultOperation<ChatMeg> {
	private final int mTrackStartTime;
	private final int mTrackEndTime;
	private final String mMid;
	private final int mChatMode;
	private String mMsgSrr;
	private final String mSendId;
	private final String mReceiveId;
	private final String mReceiveNickname;
	private final int mChatType;
	/**
	 * Stays -1 until a reply is handled; after that it holds the first body byte, as returned by
	 * getResultCode.
	 */
	private int mResultCode = -1;

	public SendChatTrackMsgOp(String sendId, String receiveId,
			String receiveNickname, int mTrackStartTime, int mTrackEndTime,
			String mMid, int chatMode,
			CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		this.mTrackStartTime = mTrackStartTime;
		this.mTrackEndTime = mTrackEndTime;
		this.mMid = mMid;
		this.mChatMode = chatMode;
		this.mSendId = sendId;
		this.mReceiveId = receiveId;
		this.mReceiveNickname = receiveNickname;
		mChatType = 4;// 消息类型为轨迹
	}

	public int getResultCode() {
		return mResultCode;
	}

	@Override
	protected byte[] createRequestData() throws Exception {
		JSONStringer jsonMsg = new JSONStringer();
		jsonMsg.object();
		jsonMsg.key("mid");
		jsonMsg.value(mMid);
		jsonMsg.key("sti");
		jsonMsg.value(mTrackStartTime);
		jsonMsg.key("eti");
		jsonMsg.value(mTrackEndTime);
		jsonMsg.endObject();

		String msgSrr = jsonMsg.toString();

		JSONStringer jsonMsg2 = new JSONStringer();
		jsonMsg2.object();
		jsonMsg2.key("flg");
		jsonMsg2.value(mChatMode);
		jsonMsg2.key("rid");
		jsonMsg2.value(mReceiveId);
		jsonMsg2.key("uid");
		jsonMsg2.value(mSendId);
		jsonMsg2.key("typ");
		jsonMsg2.value(mChatType);
		jsonMsg2.key("msg");
		// The inner object goes in as an escaped string value, not as a nested JSON object.
		jsonMsg2.value(msgSrr);
		jsonMsg2.endObject();

		String msgSrr2 = jsonMsg2.toString();
		mMsgSrr = msgSrr;
		byte[] data = CmsUtils
				.createStringRequestPacket(88, msgSrr2);
		return data;
	}

	@Override
	protected void onHandleResponse(byte[] data) throws Exception {
		boolean isSuccess = false;
		Message revMsg = MessageUtil.toObject(data);
		byte[] byteMsg = revMsg.getBody();
		// Only the first byte of the body is read as the result code, and only 0 counts as
		// success.
		mResultCode = byteMsg[0];

		if (mResultCode == 0) {// 成功,构建本地聊天数据
			ChatMeg meg = new ChatMeg();
			meg.setSendTime(Utils.getCurrentTimeSS());
			meg.setMsg(mMsgSrr);
			meg.setTyp(mChatType);
			meg.setMyUserId(mSendId);
			meg.setFrom(1);// 自己发的
			meg.setIsRead(1);// 已读
			// Mode 1 addresses one user through mReceiveId. Any other mode treats mReceiveId and
			// mReceiveNickname as the group id and group name, and sets flg to 2.
			if (mChatMode == 1) {// 私聊
				meg.setuId(mReceiveId);
				meg.setuName("");
				meg.setgId("0");
				meg.setgName("0");
				meg.setNickName(mReceiveNickname);
				meg.setFlg(1);
			} else {
				meg.setuId("");
				meg.setuName("");
				meg.setgId(mReceiveId);
				meg.setgName(mReceiveNickname);
				meg.setNickName("");
				meg.setFlg(2);
			}
			meg.setIsPlayed(1);// 设置成已播放
			// The message is written to the database before setResult, so the stored copy exists
			// by the time the result is set.
			DbUtilsChat.save(meg);
			
			setResult(meg);

			isSuccess = true;
		}
		getOperationResult().isSuccess = isSuccess;
	}
}
