/*
 * Registers a new account on the CMS server. createRequestData sends the account name, password,
 * nickname, mInvatation and the app's package name as JSON under message id 186, with pvc, city
 * and tel always empty and sys fixed at 2. onHandleResponse reads ret into a RegisterResult and,
 * when ret is 0, also reads the new uid.
 */
package com.cylemex.android.carter.cms;

import android.content.Context;

import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import org.json.JSONObject;
import org.json.JSONStringer;

public final class RegisterKatorOp extends
		CmsSocketResultOperation<RegisterKatorOp.RegisterResult> {
	private Context mContext;
	private final String mAccountName;
	private final String mNickName;
	private final String mPassword;
	private final String mInvatation;

	public RegisterKatorOp(final Context context, String accountName,
			String nickName, String password, String invatation,
			CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		mContext = context;
		mAccountName = accountName;
		mNickName = nickName;
		mPassword = password;
		mInvatation = invatation;
	}

	@Override
	protected byte[] createRequestData() throws Exception {
		JSONStringer jsonMsg = new JSONStringer();
		jsonMsg.object();
		jsonMsg.key("una");
		jsonMsg.value(mAccountName);
		jsonMsg.key("pwd");
		jsonMsg.value(mPassword);
		jsonMsg.key("nna");
		jsonMsg.value(mNickName);
		jsonMsg.key("pvc");
		jsonMsg.value("");
		jsonMsg.key("city");
		jsonMsg.value("");
		jsonMsg.key("tel");
		jsonMsg.value("");
		jsonMsg.key("ivc");
		jsonMsg.value(mInvatation);
		jsonMsg.key("pak");
		// pak is taken from mContext at build time, not from a constructor argument as in the
		// other operations that send a package name.
		jsonMsg.value(mContext.getPackageName());
		jsonMsg.key("sys");
		jsonMsg.value(2);
		jsonMsg.endObject();

		String msgSrr = jsonMsg.toString();
		byte[] data = CmsUtils.createStringRequestPacket(
				186, msgSrr);
		return data;
	}

	@Override
	protected void onHandleResponse(byte[] data) throws Exception {
		if (data != null) {
			Message revMsg = MessageUtil.toObject(data);
			byte[] byteMsg = revMsg.getBody();
			String strBody = new String(byteMsg, "UTF-8");
			JSONObject jsonObject = new JSONObject(strBody);
			RegisterResult registerResult = new RegisterResult();
			registerResult.ret = jsonObject.getInt("ret");
			if (registerResult.ret == 0) {
				// When ret is 0 but uid is missing, getString throws and no result is set. When
				// ret is non-zero, uid stays null.
				registerResult.uid = jsonObject.getString("uid");
			}
			setResult(registerResult);
			// The flag only says the reply parsed; registration went through only when ret is 0.
			getOperationResult().isSuccess = true;
		}
	}

	public static class RegisterResult {
		public int ret;
		/** 返回的用户id */
		public String uid;
	}
}
