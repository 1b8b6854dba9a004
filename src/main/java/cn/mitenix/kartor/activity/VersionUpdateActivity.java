/*
 * Shows the latest app version's number, update time and description, and lets the user open its
 * download URL. onCreate shows a blocking dialog and starts a threaded CheckAppUpdateOperation
 * with the user id, installed version code, package name and user type. Its listener closes the
 * dialog and routes to onGetDataSuccess or onGetDataFailed. onGetDataSuccess stores the result,
 * saves the latest code and URL in preferences, and enables the update button only when the
 * installed version code is lower.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.UserData;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.app.CheckAppUpdateOperation;
import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.util.MyTextUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class VersionUpdateActivity extends Activity {

	@ViewById(resName = "version_num")
	TextView versionNum;
	@ViewById(resName = "update_time")
	TextView versionTime;
	@ViewById(resName = "update_txt")
	TextView versionTxt;

	@ViewById(resName = "update_btn")
	Button updateBtn;

	private BlockDialog dialog;
	private Context mContext;

	private CheckAppUpdateOperation.CheckResult mVersionData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_version_update);

		dialog = new BlockDialog(mContext);
		dialog.show();
		
		String userId = SharedPreferencesUtils.getUserId(this);
		// Stays 0 if the package lookup fails, and 0 is then sent in the update check.
		int currVersionCode = 0;
		try {
			currVersionCode = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		int utp = UserData.getInstance(this).getUserType();
		new CheckAppUpdateOperation(new HttpOperation.IHttpOperationListener() {
			@Override
			public void onHttpOperationComplete(HttpOperation op) {
				// The dialog closes on every completion. A result that is not successful shows the
				// failure prompt.
				dialog.dismiss();
				if (op.getOperationResult().isSuccess) {
					try {
						CheckAppUpdateOperation.CheckResult data = ((CheckAppUpdateOperation) op)
								.getData();
						if (data == null) {
							onGetDataFailed();
						} else {
							onGetDataSuccess(data);
						}
					} catch (Exception e) {
						onGetDataFailed();
					}
				} else {
					onGetDataFailed();
				}

			}
		}, userId, currVersionCode, getPackageName(), utp).startThreaded();
	}

	/*--------------------顶部，底部实现----------------------*/
	@Click(resName = "back_btn")
	void backBtn() {
		finish();
	}
	/*--------------------顶部，底部实现结束----------------------*/

	void onGetDataSuccess(CheckAppUpdateOperation.CheckResult data) {
		// Until a successful reply arrives, mVersionData is null; updateBtn then throws inside its
		// try and does nothing.
		mVersionData = data;//更新按钮需要的数据 ...
		
		// 设定标志位,是否能更新.
		boolean hasNewVerson = false;
		int currVersionCode = 0;
		try {
			currVersionCode = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
			
			// A non-numeric ver_code throws before the preferences are saved, leaving hasNewVerson
			// false and the button disabled.
			int latestVersionCode = Integer.parseInt(data.ver_code);
			SharedPreferencesUtils.setLatestVersonCode(mContext, latestVersionCode);// 保存最新版本标志
			SharedPreferencesUtils.setLatestVersonUrl(mContext, data.url);// 保存下载url
			
			// Installed 12 with latest "13" enables the button; latest "12" or lower disables it.
			if (currVersionCode < latestVersionCode) {
				//ver_code 最新版本code
				hasNewVerson = true; // 有新版本
			} else {
				hasNewVerson = false; // 没有新版本
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//有新版本:按钮可用
		if(hasNewVerson){
			updateBtn.setEnabled(true);
			updateBtn.setBackgroundResource(R.drawable.update_button);
		}else{
			updateBtn.setEnabled(false);
			updateBtn.setBackgroundResource(R.drawable.updatted_btn);
		}
		
		// These texts are set even when the version comparison failed.
		versionNum.setText("版本号："+data.ver);
		versionTime.setText("更新时间："+data.utime);
		versionTxt.setText(data.des);
	}

	void onGetDataFailed() {
		ToastUtils.showPromptFail(mContext);
	}

	@Click(resName = "update_btn")
	void updateBtn(){
		try {
			String url = mVersionData.url;
			// A blank URL is ignored; otherwise the URL opens through a chooser in a new task.
			if(MyTextUtils.isNotBlank(url)){
				Intent intent = Intent.createChooser(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url))
						, "请选择");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
			}
		} catch (Exception e) {
		}
	}
}
