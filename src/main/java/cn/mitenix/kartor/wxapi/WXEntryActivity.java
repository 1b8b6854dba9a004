/*
 * Activity that passes its launching intent to ShareWXFriendsUtils.handleIntent with itself as the
 * event handler, then turns each share response's error code into a toast and closes.
 */
package cn.mitenix.kartor.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import cn.mitenix.kartor.util.ShareWXFriendsUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = WXEntryActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareWXFriendsUtils.handleIntent(getIntent(), this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Success, cancel and denial each get their own toast style and text; any other code goes
		// to default and shows the success-style toast with its own text.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			String result = "发送成功";
			ToastUtils.showPromptOkShort(this, result);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			String result2 = "发送取消";
			ToastUtils.showPromptAlertShort(this, result2);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			String result3 = "发送被拒绝";
			ToastUtils.showPromptErrorShort(this, result3);
			break;
		default:
			String result4 = "发送返回";
			ToastUtils.showPromptOkShort(this, result4);
			break;
		}
		// Closes after every response, whatever its code.
		finish();
	}
}
