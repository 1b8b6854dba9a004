/*
 * Shares a web page link to the WX app through the IWXAPI SDK. regToWx must run first: it creates
 * the static api, shows a toast and returns false when the app is missing or reports an API level
 * below TIMELINE_SUPPORTED_VERSION, and otherwise registers the app id. handShareContent keeps
 * title, link, text and target in static fields and calls sendReq. sendReq builds a webpage
 * message with a bundled thumbnail and sends it. handleIntent forwards incoming intents to the
 * same api.
 */
package cn.mitenix.kartor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.config.Configs;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class ShareWXFriendsUtils {
  private static IWXAPI api;
  private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
  private static Context mContext;
  public static String shareUrl = null;
  /**
   * True sends to the timeline scene, false to a chat session.
   */
  private static boolean mShare = false;
  public static String shareContent = null;
  public static String shareTitle = null;
	
	public static boolean regToWx(Context c){
		boolean flag = false;
		api = WXAPIFactory.createWXAPI(c, Configs.WEIXIN_APP_ID, true);
		if (!api.isWXAppInstalled()) {
			ToastUtils.showPromptErrorShort(c, "请安装微信后，再分享...");
			return flag;
		}
		int wxSdkVersion = api.getWXAppSupportAPI();
			if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
			ToastUtils.showPromptErrorShort(c, "您当前微信版本过低，不支持分享到微信朋友圈...");
			return flag;
		}
			flag = api.registerApp(Configs.WEIXIN_APP_ID);
			return flag;
	}
	
	public static void handleIntent(Intent intent,IWXAPIEventHandler event){
			api.handleIntent(intent, event);
	}
	
	public static void handShareContent(Context context,
			String mShareTitle ,
			String mUrl,
			String mShareContent,
			boolean share
			) {
			mContext = context;
			shareUrl = mUrl;
			shareContent = mShareContent;
		
			shareTitle = mShareTitle;
			mShare = share;

		// Only a null link is skipped here; sendReq also returns early on an empty one.
		if (shareUrl!=null){
			sendReq();
		}
	}
	
	public static void sendReq(){
		if (TextUtils.isEmpty(shareUrl)) {
			return ;
		}
		String webUrl = shareUrl;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		msg.description = shareContent;
		Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.track_share_img);
		msg.thumbData = ImageUtils.bitmap2Bytes(thumb, Bitmap.CompressFormat.PNG);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id for this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = mShare ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		boolean flag = api.sendReq(req);
		Log.d("ShareWXFriendsUtils", flag+"");
	}
}
