/*
 * Shows the friend-verification switch for the current user and lets the user change it on the
 * server. The screen starts with the failure panel showing a disabled loading button, and loadData
 * replaces it with the main layout once the MoreSetBean arrives. A tap flips ifc in the held bean
 * and the switch image right away, then sends the new value. If the request fails, onCheckSetFail
 * uses isFriendCheckOn to return the bean and the switch to where they were.
 */
package cn.obnotra.iov.app.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.mitenix.kartor.util.AccountUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.cms.CommonDualisticOp;
import com.cylemex.android.carter.cms.MoreRescueOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MorePrivateActivity extends BaseActivity {
	@ViewById(resName = "main_layout")
	LinearLayout mainLayout;
	@ViewById(resName = "common_load_page_fail_layout")
	LinearLayout failLayout;
	@ViewById(resName = "refresh_btn")
	Button refreshBtn;
	@ViewById(resName = "more_private_friend_check_btn")
	Button mCheckBtn;
	/**
	 * Settings from the last successful load; it is null until then, and doCheckSetClick ignores
	 * taps while it is null.
	 */
	private MoreSetBean mMoreSetBean;
	/**
	 * Verification state before the latest toggle; the rollback in onCheckSetFail reads it.
	 */
	private boolean isFriendCheckOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_private_activity);
		// The fetch runs through startThreaded; onSuccess or onFail update the views bound by
		// setContentView.
		loadData(mUserId);
	}

	@Click(resName = "activity_back_btn")
	void back() {
		finish();
	}

	@AfterViews
	void afterView() {
		failLayout.setVisibility(View.VISIBLE);
		refreshBtn.setText(mActivity.getResources().getString(
				R.string.loading_tv));
		refreshBtn.setEnabled(false);
	}

	@Click(resName = "refresh_btn")
	void refresh() {
		refreshBtn.setText(mActivity.getResources().getString(
				R.string.loading_tv));
		refreshBtn.setEnabled(false);
		loadData(mUserId);
	}

	@Click(resName = "more_private_friend_check_btn")
	void checkBtnClick() {
		doCheckSetClick();
	}
	
	@Click(resName = "more_private_friend_check_layout")
	void checkLayoutClick() {
		doCheckSetClick();
	}

	/**
	 * Visitors only see the account dialog. Otherwise, for example, a bean that needs verification
	 * gets isFriendCheckOn true and ifc 0, and the switch shows off before the request goes out.
	 */
	private void doCheckSetClick() {
		if (AccountUtils.isVisitorLoginMode(mActivity)) {
			AccountUtils.showDialog(mActivity);
		} else {
			if (mMoreSetBean != null) {
				// Held in the mBlockDialog field because the callback in setCheckBtn dismisses it
				// when the request ends.
				mBlockDialog = new BlockDialog(mActivity, mResources.getString(R.string.please_wait));
				mBlockDialog.show();
				if (mMoreSetBean.isFriendNeedVerify()) {
					isFriendCheckOn = true;
					mMoreSetBean.setIfc(0);
					mCheckBtn.setBackgroundResource(R.drawable.off_btn_bg);
				} else {
					isFriendCheckOn = false;
					mMoreSetBean.setIfc(1);
					mCheckBtn.setBackgroundResource(R.drawable.on_btn_bg);
				}
				setCheckBtn(mMoreSetBean);
			}
		}
	}

	/**
	 * Sends uid and the new ifc as operation 185. A failed operation or a result of 1 both go to
	 * onCheckSetFail; every other result keeps the new value.
	 */
	private void setCheckBtn(MoreSetBean bean) {
		Map<String, Object> mParamMap = new HashMap<String, Object>();
		mParamMap.put("uid", mUserId);
		mParamMap.put("ifc", bean.getIfc());
		new CommonDualisticOp(185, mParamMap,
				true,
				new CmsSocketOperation.CmsSocketOperationListener() {
					@Override
					public void onOperationComplete(
							CmsSocketOperation operation) {
						mBlockDialog.dismiss();
						if (operation.getOperationResult().isSuccess) {
							int result = ((CommonDualisticOp) operation)
									.getResult();
							if (result == 1) {
								onCheckSetFail();
							}
						} else {
							onCheckSetFail();
						}
					}
				}).startThreaded();
	}
	
	/**
	 * Reverses the toggle using the state recorded before it. For example, isFriendCheckOn true
	 * sets ifc back to 1 and shows the switch as on.
	 */
	private void onCheckSetFail() {
		ToastUtils.showPromptErrorShort(mActivity,
				mResources.getString(R.string.more_set_fail_tv));
		if (isFriendCheckOn) {
			mCheckBtn.setBackgroundResource(R.drawable.on_btn_bg);
			mMoreSetBean.setIfc(1);
		} else {
			mCheckBtn.setBackgroundResource(R.drawable.off_btn_bg);
			mMoreSetBean.setIfc(0);
		}
	}

	private void loadData(String userId) {
		new MoreRescueOp(userId, new CmsSocketOperation.CmsSocketOperationListener() {
			@Override
			public void onOperationComplete(CmsSocketOperation operation) {
				if (operation.getOperationResult().isSuccess) {
					MoreSetBean bean = ((MoreRescueOp) operation).getResult();
					onSuccess(bean);
				} else {
					onFail();
				}
			}
		}).startThreaded();
	}

	/**
	 * The switch shows on when the loaded bean needs friend verification.
	 */
	private void onSuccess(MoreSetBean bean) {
		mainLayout.setVisibility(View.VISIBLE);
		failLayout.setVisibility(View.GONE);
		mMoreSetBean = bean;
		if (bean.isFriendNeedVerify()) {
			mCheckBtn.setBackgroundResource(R.drawable.on_btn_bg);
		} else {
			mCheckBtn.setBackgroundResource(R.drawable.off_btn_bg);
		}
	}

	/**
	 * Makes the refresh button usable with the load-failure text; refresh sets it back to loading
	 * and disables it.
	 */
	private void onFail() {
		failLayout.setVisibility(View.VISIBLE);
		refreshBtn.setEnabled(true);
		refreshBtn
				.setText(mResources.getString(R.string.prompt_load_page_fail));
	}

}
