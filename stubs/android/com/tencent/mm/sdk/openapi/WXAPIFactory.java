// Stand-in for the old WeChat SDK's WXAPIFactory (no registry serves it): makes an IWXAPI for the WeChat of this machine (installed, timeline API 0x21020001) that registers the app id, keeps each accepted share request (lastSentReq) and hands a response carried by an intent to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class WXAPIFactory {

	// the API level of the WeChat that stands in here: the first that shares to the timeline
	private static final int SUPPORT_API = 0x21020001;

	private static BaseReq sLastSentReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(appId);
	}

	/** The last request WeChat accepted, or null. */
	public static BaseReq lastSentReq() {
		return sLastSentReq;
	}

	private static final class WXApi implements IWXAPI {

		private final String mAppId;
		private String mRegisteredAppId;

		WXApi(String appId) {
			mAppId = appId;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return SUPPORT_API;
		}

		@Override
		public boolean registerApp(String appId) {
			if (TextUtils.isEmpty(appId) || (!TextUtils.isEmpty(mAppId) && !mAppId.equals(appId))) {
				return false;
			}
			mRegisteredAppId = appId;
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent != null ? intent.getExtras() : null;
			if (extras == null || handler == null) {
				return false;
			}
			if (extras.getInt(BaseResp.KEY_COMMAND_TYPE, 0) == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.fromBundle(extras);
				handler.onResp(resp);
				return true;
			}
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (mRegisteredAppId == null || req == null || !req.checkArgs()) {
				return false;
			}
			sLastSentReq = req;
			return true;
		}
	}
}
