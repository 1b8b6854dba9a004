/*
 * Main settings menu: each item opens another screen through ActivityNav, and the exit item logs
 * the user out after confirmation. Logout follows a fixed order. First the confirm dialog, then a
 * non-cancelable blocking dialog, then a threaded request that sends the stored user id and
 * package name to the server. Local login state is cleared and home is opened only when that
 * request succeeds.
 */
package cn.obnotra.iov.app.more;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.obnotra.iov.app.util.AppStringUtils;
import cn.mitenix.kartor.activity.BMapApplication;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.cms.QuitUpdateTokenOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MoreMainActivity extends BaseActivity {

	@ViewById(resName = "more_about_item_title_tv")
	TextView aboutAppTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_main_activity);
		// The label text is built from the app name by AppStringUtils, the same call the about
		// screen uses for its header.
		aboutAppTv.setText(AppStringUtils.formatAppName(mResources,
				R.string.more_item_about));
	}

	@Click(resName = "activity_back_btn")
	void back() {
		finish();
	}

	@Click(resName = "more_rescue_item")
	void toMoreRescue() {
		ActivityNav.startMoreRescue(mActivity);
	}

	@Click(resName = "more_private_item")
	void toMorePrivate() {
		ActivityNav.startMorePrivate(mActivity);
	}

	@Click(resName = "more_help_item")
	void toMoreHelpFeedBack() {
		ActivityNav.startMoreHelpFeedBack(mActivity);
	}

	@Click(resName = "more_about_item")
	void toMoreAbout() {
		ActivityNav.startMoreAbout(mActivity);
	}

	@Click(resName = "more_notification_item")
	void toMoreNotification() {
		ActivityNav.startMoreNotification(mActivity);
	}

	@Click(resName = "more_exist_app")
	void existApp() {
		DialogUtils.showAlertDialogChoose(mActivity,
				mResources.getString(R.string.tip),
				mResources.getString(R.string.exist_app_tip),
				mResources.getString(R.string.cancle),
				mResources.getString(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// The negative button starts the logout; the positive one only closes the
						// dialog.
						case DialogInterface.BUTTON_NEGATIVE:// 点击确定
							exit();
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_POSITIVE:// 点击取消
							dialog.dismiss();
							break;
						}
					}
				});
	}

	private void exit() {
		final BlockDialog dialog = new BlockDialog(mActivity,
				mResources.getString(R.string.existing));
		// Not cancelable, so the user cannot back out while the request runs; it is dismissed in
		// the callback whether the request succeeds or fails.
		dialog.setCancelable(false);
		dialog.show();
		new QuitUpdateTokenOp(SharedPreferencesUtils.getUserId(mActivity), mActivity.getPackageName(),
				new CmsSocketOperation.CmsSocketOperationListener() {
					@Override
					public void onOperationComplete(CmsSocketOperation operation) {
						if (dialog != null) {
							dialog.dismiss();
						}

						if (null != mActivity) {
							// Local logout happens only after the server reports success; on
							// failure the user stays logged in and sees an error prompt.
							if (operation.getOperationResult().isSuccess) {
								// Stored login data is cleared first, then the application is told
								// about the logout, then home is opened through startHomeClearTop
								// before this screen finishes.
								SharedPreferencesUtils.logout(mActivity);
								BMapApplication.onUserLogout(mActivity);
								ActivityNav.startHomeClearTop(mActivity);
								finish();
							} else {
								ToastUtils.showPromptException(mActivity);
							}
						}
					}
				}).startThreaded();
	}
}
