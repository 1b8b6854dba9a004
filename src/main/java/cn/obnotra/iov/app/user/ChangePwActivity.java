/*
 * Password-change screen: onCreate binds the views, reads the stored user id, builds a
 * non-cancelable blocking dialog and attaches one click listener to the back and save buttons.
 * Save trims the three fields and checks them in order: current password present, new password at
 * least six bytes, confirmation equal. Only when all three pass does it show the dialog and start
 * a ChangePasswordOp. The operation's callback closes the dialog, then either finishes the screen
 * or shows an alert chosen from the result.
 */
package cn.obnotra.iov.app.user;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.DigitsUtils;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.obnotra.iov.app.util.AppStringUtils;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.app.ChangePasswordOp;
import com.cylemex.android.carter.network.HttpOperation;

public class ChangePwActivity extends BaseActivity{
	
	private static final String LOGTAG = "ChangePwActivity";
	
	private ImageButton backBtn;
	private TextView saveBt;
	
	private EditText oldPw;
	private EditText newPw;
	private EditText newPwConfirm;
	private BlockDialog dialog;
	private TextView dialogTv;
	private String oldPwStr;
	private String newPwStr;
	private String newPwConfirmStr;
	private Context mContext;
	
	private ViewListener viewListener;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOGTAG, "onCreate()");
		
		mContext = this;
		
		setContentView(R.layout.activity_change_pw);
		// initView must run before addViewListener, because it assigns backBtn and saveBt, which
		// the listener is then attached to; initData creates the dialog that the save path shows.
		initView();
		initData();
		setHeader(R.string.user_info_update_pwd_title);
		viewListener = new ViewListener();
		addViewListener();
	}

	/**
	 * Shared by both buttons and dispatched on the clicked view's id.
	 */
	private class ViewListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.activity_back_btn) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			} else if (id == R.id.activity_right_btn) {
				// Trimming means a field of only spaces counts as empty, and surrounding spaces
				// are never sent.
				oldPwStr = oldPw.getText().toString().trim();
				newPwStr = newPw.getText().toString().trim();
				newPwConfirmStr = newPwConfirm.getText().toString().trim();
				if(Utils.isStrEmpty(oldPwStr)){
					DialogUtils.showOkAlertDialog(mActivity,"请输入当前密码");
				}else if(newPwStr.getBytes().length < 6){
					DialogUtils.showOkAlertDialog(
							mContext, 
							AppStringUtils.formatAppName(
									mResources, 
									R.string.user_password_error_tip));
				}else if(!newPwStr.equals(newPwConfirmStr)){
					DialogUtils.showOkAlertDialog(mActivity,"输入的新密码不一致");
				}else{
					// The message view is rewritten before each show; the dialog cannot be
					// cancelled by the user, so it stays up until the callback dismisses it.
					dialogTv.setText("密码修改中,请稍等...");
					dialog.show();
					ChangePasswordOp op = new ChangePasswordOp(mUserId, oldPwStr, newPwStr, 
							new HttpOperation.IHttpOperationListener() {
						
						@Override
						public void onHttpOperationComplete(HttpOperation operation) {
							// Dismissed before branching so the dialog closes on both success and
							// failure.
							dialog.dismiss();
							if(operation.getOperationResult().isSuccess){
								ToastUtils.showPromptOkShort(mActivity,"修改密码成功");
								finish();
							}else{
								// The cast to ChangePasswordOp reads its specific result, which
								// separates a wrong current password from any other failure.
								ChangePasswordOp.OpResult resultObj = ((ChangePasswordOp)operation).getResult();
								if(resultObj.isOldPwdError()){
									DialogUtils.showOkAlertDialog(mActivity,"当前密码输入错误");
								}else{
									DialogUtils.showExceptionAlertDialog(mActivity);
								}
							}
						}
					});
	        		op.startThreaded();
				}
			}
		}
	}
	
	private void addViewListener(){
		backBtn.setOnClickListener(viewListener);
		saveBt.setOnClickListener(viewListener);
	}
 
	private void initView() {
		backBtn = (ImageButton)findViewById(R.id.activity_back_btn);
		oldPw = (EditText)findViewById(R.id.old_pw_edit_tv);
		newPw = (EditText)findViewById(R.id.new_pw_edit_tv);
		newPwConfirm = (EditText)findViewById(R.id.new_pw_confirm_edit_tv);
		
		DigitsUtils.setPasswordDigits(oldPw);
		DigitsUtils.setPasswordDigits(newPw);
		DigitsUtils.setPasswordDigits(newPwConfirm);
		saveBt = (TextView) findViewById(R.id.activity_right_btn);
	}
	
	private View getView(Class tag) {
		return null;
	}
	
	private void initData(){
		userId = SharedPreferencesUtils.getUserId(this);
		dialog = new BlockDialog(this);
		dialog.setCancelable(false);
		// The message TextView inside the dialog's layout, kept so the save path can set its text.
		dialogTv = (TextView)dialog.findViewById(R.id.message);
	}

	@Override
	protected void onPause() {
		Log.i(LOGTAG, "onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i(LOGTAG, "onResume()");
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.i(LOGTAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(LOGTAG, "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the on-screen back button with the same slide animation; returning true consumes
		// the key so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
