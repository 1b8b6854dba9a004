/*
 * Shows the share menu for one recorded track and sends it by SMS, to in-app friends or circles,
 * or to a WeChat chat or timeline. onCreate copies the track data from the launching Intent into
 * fields, and onClick routes each tapped row, with every share route first refusing demo vehicles
 * with a toast. The raw startTime and endTime go into the track link and are forwarded to the
 * chooser screens. The display strings startTimes, endTimes and the two places only feed the
 * WeChat message text built in shareContent.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.ShareWXFriendsUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;

public class ShareItemizeActivity extends Activity implements View.OnClickListener {
	/** 从朋友 */
	public static final String SHARE_FRIEND = "from";
	/** 从朋友圈 */
	public static final String SHARE_CIRCLE = "from";

	private String startTime;
	private String endTime;
	private String trackPlaceBegin;
	private String trackPlaceEnd;
	private Context mContext;
	private String startTimes;
	private String endTimes;
	private MyCarBean mMyCarBean;
	private RelativeLayout shareSMS;
	private RelativeLayout shareFrinds;
	private RelativeLayout shareCircle;
	private ImageButton back;
	private RelativeLayout shareWeChatFriend;
	private RelativeLayout shareWeChatCircle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_itemize);

		mContext = this;

		// The caller must supply a "bean" extra holding the MyCarBean, since every share route
		// calls isDemo on it; a missing string extra leaves its field null.
		Intent intent = getIntent();
		startTime = intent.getStringExtra("startTime");
		endTime = intent.getStringExtra("endTime");
		startTimes = intent.getStringExtra("startTimes");
		endTimes = intent.getStringExtra("endTimes");
		trackPlaceBegin = intent.getStringExtra("trackPlaceBegin");
		trackPlaceEnd = intent.getStringExtra("trackPlaceEnd");
		mMyCarBean = (MyCarBean) intent.getSerializableExtra("bean");

		shareSMS = (RelativeLayout) findViewById(R.id.share_sms);
		shareWeChatFriend = (RelativeLayout) findViewById(R.id.share_wechat_friend);
		shareWeChatCircle = (RelativeLayout) findViewById(R.id.share_wechat_circle);
		shareFrinds = (RelativeLayout) findViewById(R.id.share_frinds);
		shareCircle = (RelativeLayout) findViewById(R.id.share_circle);
		back = (ImageButton) findViewById(R.id.back_btn);

		shareFrinds.setOnClickListener(this);
		shareSMS.setOnClickListener(this);
		shareWeChatFriend.setOnClickListener(this);
		shareWeChatCircle.setOnClickListener(this);
		shareCircle.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_sms: // 短信分享
			if (mMyCarBean.isDemo()) {
				ToastUtils.showPromptAlertShort(mContext, "演示车辆不能分享轨迹");
			} else {
				SharedPreferencesUtils.getUserId(mContext);
				// The link is the configured base followed by m (the vehicle mid), s and e; with
				// mid 7, startTime 100 and endTime 200 the appended part is m=7&s=100&e=200.
				String url = WebUrlConfig.SEND_TRACK_WITH_SMS_URL + "m="
						+ mMyCarBean.getMid() + "&s=" + startTime + "&e="
						+ endTime;
				Log.e("body", url);
				// ACTION_SENDTO with a bare smsto: URI opens a messaging app with no recipient
				// filled in, and the sms_body extra pre-fills the link as the message text.
				Uri smsToUri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", url);
				startActivity(intent);
			}
			break;
		case R.id.share_frinds: // 分享给朋友
			if (mMyCarBean.isDemo()) {
				ToastUtils.showPromptAlertShort(mContext, "演示车辆不能分享轨迹");
			} else {
				Intent intent = new Intent();
				intent.setClass(this, ChooseShareFriendActivity.class);
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				intent.putExtra("bean", mMyCarBean);
				// The from extra tells the chooser screen which activity opened it; the circle
				// route below sends the same value.
				intent.putExtra("from", "ShareItemizeActivity");
				startActivity(intent);
			}
			break;
		case R.id.share_circle: // 分享到圈子
			if (mMyCarBean.isDemo()) {
				ToastUtils.showPromptAlertShort(mContext, "演示车辆不能分享轨迹");
			} else {
				Intent intent = new Intent();
				intent.setClass(this, ChooseShareCircleActivity.class);
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				intent.putExtra("bean", mMyCarBean);
				intent.putExtra("from", "ShareItemizeActivity");
				startActivity(intent);
			}
			break;
		case R.id.share_wechat_friend: // 分享微信朋友
			// The flag reaches handShareContent as addToTimeline: false here for the friend row,
			// true for the circle row below.
			shareContent(false);
            break;
		case R.id.share_wechat_circle:
			shareContent(true);
			break;
		case R.id.back_btn: // 取消
			finish();
			break;
		}
	}

    /**
     * Builds the same track link as the SMS route plus a title and a two-line text, then passes
     * them to ShareWXFriendsUtils, calling regToWx on every share right before handShareContent.
     */
    private void shareContent(boolean addToTimeline) {
        if (mMyCarBean.isDemo()) {
            ToastUtils.showPromptAlertShort(mContext, "演示车辆不能分享轨迹");
        } else {
            String url = WebUrlConfig.SEND_TRACK_WITH_SMS_URL + "m=" + mMyCarBean.getMid() + "&s=" + startTime + "&e=" + endTime;

            // A missing or "--" value becomes 未知, and the field keeps that replacement, so a
            // second share from this screen reuses the already-filled text.
            if (endTimes == null || endTimes.equals("--")) {
                endTimes = "未知";
            }
            if (startTimes == null || startTimes.equals("--")) {
                startTimes = "未知";
            }
            if (trackPlaceEnd == null || trackPlaceEnd.equals("--")) {
                trackPlaceEnd = "未知";
            }
            if (trackPlaceBegin == null || trackPlaceBegin.equals("--")) {
                trackPlaceBegin = "未知";
            }
            // For example startTimes 08:00, endTimes 09:30 and places A and B give 08:00——09:30 on
            // the first line and 从A到B on the second.
            String content = startTimes + "——" + endTimes + "\n" + "从" + trackPlaceBegin + "到" + trackPlaceEnd;
            String appName = getString(R.string.app_name);
            String title = "#" + appName + "轨迹分享#";

            ShareWXFriendsUtils.regToWx(mContext);
            ShareWXFriendsUtils.handShareContent(mContext, title, url,
                    content, addToTimeline);
        }
    }
}
