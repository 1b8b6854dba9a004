/*
 * Shows the about screen: a header, the app name with its version and build environment, an update
 * status line, and links to version update, the welcome screen and the protocol page. onCreate
 * sets the layout, header and protocol text. afertViews fills in the version, and onResume checks
 * the update status again each time the screen comes back to the front.
 */
package cn.obnotra.iov.app.more;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.config.EnvType;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.util.AppStringUtils;
import cn.mitenix.kartor.activity.VersionUpdateActivity_;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MoreAboutActivity extends BaseActivity {

	@ViewById(resName = "more_about_version")
	TextView mVersionTv;
	@ViewById(resName = "more_about_protocol")
	TextView mProtocoloView;
	@ViewById(resName = "more_update_info")
	TextView mUpdateInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the view calls below, which use fields bound from this layout.
		setContentView(R.layout.more_about_activity);

		setupBackBtn();
		setHeader(AppStringUtils.formatAppName(mResources,
				R.string.more_item_about));
		mProtocoloView.setText(String.format(
				getString(R.string.more_about_protocol_tv),
				getString(R.string.app_name)));
	}

	@AfterViews
	void afertViews() {

		String versonName = "";
		try {
			// A failed package lookup is ignored and leaves the version empty, so only the app
			// name and any environment suffix are shown.
			versonName = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (Exception e) {
		}
		// Non-release builds get an environment suffix; for example, versionName 2.1.0 under TEST
		// shows as the app name followed by 2.1.0 test.
		if (Configs.ENV != EnvType.RELEASE) {
			if (Configs.ENV == EnvType.RELEASE_LOG) {
				versonName += " release_log";
			} else if (Configs.ENV == EnvType.TEST) {
				versonName += " test";
			} else if (Configs.ENV == EnvType.TRIAL) {
				versonName += " trial";
			} else if (Configs.ENV == EnvType.DEV) {
				versonName += " dev";
			}else{
				versonName += " unknown";
			}
		}
		mVersionTv.setText(getString(R.string.app_name) + " " + versonName);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, so the status line is current after returning from the update
		// screen.
		checkUpdate();
	}

	private void checkUpdate() {
		try {
			int currVersionCode = mActivity.getPackageManager()
					.getPackageInfo(mActivity.getPackageName(),
							PackageManager.GET_CONFIGURATIONS).versionCode;
			// The installed versionCode is compared with the latest code kept in shared
			// preferences, and a lower installed code means an update is offered; any failure
			// leaves the text as it was.
			if (currVersionCode < SharedPreferencesUtils
					.getLatestVersonCode(mActivity)) {
				mUpdateInfoView.setText("有新版本可更新");
			} else {
				mUpdateInfoView.setText("已是最新版本");
			}
		} catch (Exception e) {
		}

	}

	@Click(resName = "activity_back_btn")
	void back() {
		finish();
	}

	@Click(resName = "more_about_update")
	void toUpdate() {
		Intent intent = new Intent(mActivity, VersionUpdateActivity_.class);
		startActivity(intent);
	}

	@Click(resName = "more_about_welcome")
	void toWelcome() {
		ActivityNav.startWelcome(mActivity);
	}

	@Click(resName = "more_about_protocol")
	void toProtocol() {
		ActivityNav.startMoreAboutClause(mActivity);
	}
}
