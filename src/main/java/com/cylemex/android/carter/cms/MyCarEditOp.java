/*
 * Sends a car's editable fields to the CMS server and reads back the outcome. createRequestData
 * puts the stored user id and the MyCarBean fields into one JSON object and wraps it into a packet
 * with CmsUtils. onHandleResponse decodes the reply body as UTF-8 JSON into an EditCarResult and
 * hands it to setResult. The bean is read only when the request is built, so the values it holds
 * at that moment are the ones sent.
 */
package com.cylemex.android.carter.cms;

import android.content.Context;

import cn.obnotra.iov.app.sys.UserData;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import org.json.JSONObject;
import org.json.JSONStringer;

public final class MyCarEditOp extends
		CmsSocketResultOperation<MyCarEditOp.EditCarResult> {
	private Context mContext;
	private MyCarBean mMyCarBean;

	/**
	 * The context and bean are kept by reference; none of their values are read until
	 * createRequestData runs.
	 */
	public MyCarEditOp(final Context context, MyCarBean bean,
			CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		mContext = context;
		this.mMyCarBean = bean;
	}

	@Override
	protected byte[] createRequestData() throws Exception {
		JSONStringer jsonMsg = new JSONStringer();
		jsonMsg.object();
		jsonMsg.key("uid");
		jsonMsg.value(SharedPreferencesUtils.getUserId(mContext));
		jsonMsg.key("cid");
		jsonMsg.value(mMyCarBean.getCid());
		jsonMsg.key("cty");
		jsonMsg.value(mMyCarBean.getCty());
		jsonMsg.key("tmp");
		jsonMsg.value(mMyCarBean.getTmp());
		jsonMsg.key("pla");
		jsonMsg.value(mMyCarBean.getPla());
		jsonMsg.key("vin");
		jsonMsg.value(mMyCarBean.getVin());
		jsonMsg.key("eno");
		jsonMsg.value(mMyCarBean.getEno());
		jsonMsg.key("dno");
		jsonMsg.value(mMyCarBean.getDno());
		jsonMsg.key("mid");
		jsonMsg.value(mMyCarBean.getMid());
		jsonMsg.key("chk");
		jsonMsg.value(mMyCarBean.getChk());
		jsonMsg.key("ali");
		jsonMsg.value(mMyCarBean.getAli());
		// 小于0时按0发送
		int lti = 0;
		// A non-numeric lti makes parseInt throw, and the exception leaves createRequestData. For
		// example "-5" is sent as 0, "30" stays 30, and an empty value sends 0.
		if (!Utils.isStrEmpty(mMyCarBean.getLti())) {
			lti = Integer.parseInt(mMyCarBean.getLti());
			if (lti < 0) {
				lti = 0;
			}
		}
		jsonMsg.key("lti");
		jsonMsg.value(lti);
		jsonMsg.key("lst");
		// Unlike lti and bti, lst and nxt are not clamped: "-3" is sent as -3, and only an empty
		// string becomes 0.
		jsonMsg.value(Utils.isStrEmpty(mMyCarBean.getLst()) ? 0 : Integer.valueOf(mMyCarBean.getLst()));
		jsonMsg.key("nxt");
		jsonMsg.value(Utils.isStrEmpty(mMyCarBean.getNxt()) ? 0 : Integer.valueOf(mMyCarBean.getNxt()));
		jsonMsg.key("ins");
		jsonMsg.value(mMyCarBean.getIns());

		
		// 小于0时按0发送
		int bti = 0;
		if (!Utils.isStrEmpty(mMyCarBean.getBti())) {
			bti = Integer.parseInt(mMyCarBean.getBti());
			if (bti < 0) {
				bti = 0;
			}
		}
		jsonMsg.key("bti");
		jsonMsg.value(bti);
		
		jsonMsg.key("sys");
		jsonMsg.value(2);
		jsonMsg.endObject();

		String msgSrr = jsonMsg.toString();
		// The JSON body is the same either way; only the message id changes with the user type
		// reported by UserData.
		int msgId = 183;// 修改车辆
		if (UserData.getInstance(mContext).isTypePingAn()) {// 平安修改车辆
			msgId = 1207;
		}
		byte[] data = CmsUtils.createStringRequestPacket(msgId, msgSrr);
		return data;
	}

	@Override
	protected void onHandleResponse(byte[] data) throws Exception {
		if (data != null) {
			Message revMsg = MessageUtil.toObject(data);
			byte[] byteMsg = revMsg.getBody();
			String strBody = new String(byteMsg, "UTF-8");
			JSONObject jsonObject = new JSONObject(strBody);
			EditCarResult editCarResult = new EditCarResult();
			// getInt throws if ret is missing, so neither setResult nor the success flag is
			// reached.
			editCarResult.ret = jsonObject.getInt("ret");
			// userType is read only when ret is 0. It keeps its default 0 when ret is non-zero or
			// utp is absent.
			if (editCarResult.ret == 0) {
				if (jsonObject.has("utp")) {// 修改成功时返回用户类型
					editCarResult.userType = jsonObject.getInt("utp");
				}
			}
			setResult(editCarResult);
			// The flag means a reply was parsed, not that the edit was accepted, so callers must
			// check ret. A null response sets neither the result nor the flag.
			getOperationResult().isSuccess = true;
		}
	}

	public static class EditCarResult {
		public int ret;
		/** 用户类型 */
		public int userType;
	}
}
