/*
 * Shows the rescue settings: the stored user phone, an on/off switch (swi) and the emergency
 * contact from MoreSetBean. The data comes from MoreRescueOp in the background. Until it arrives,
 * the failure panel shows a disabled loading button; after that, onSuccess fills in the views, or
 * onFail offers a retry. Flipping the switch updates the bean and the image first, then sends tel,
 * lkm and swi together, and reverts if the request fails. The contact is edited in
 * MoreRescueContactsActivity_, which hands back a changed bean through onActivityResult.
 */
package cn.obnotra.iov.app.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.util.AppStringUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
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
public class MoreRescueActivity extends BaseActivity {
	@ViewById(resName = "main_layout")
	LinearLayout mainLayout;
	@ViewById(resName = "common_load_page_fail_layout")
	LinearLayout failLayout;
	@ViewById(resName = "refresh_btn")
	Button refreshBtn;
	@ViewById(resName = "more_rescue_setting_phone_des")
	TextView mPhoneDescTv;
	@ViewById(resName = "more_rescue_tel_tv")
	TextView mTelTv;
	@ViewById(resName = "more_rescue_tel_check_btn")
	Button mTelCheckBtn;
	@ViewById(resName = "more_rescue_contacts_tv")
	TextView mContactsTv;

	/**
	 * Settings from the last load or from the contacts screen; it is null until the first
	 * successful load.
	 */
	private MoreSetBean mMoreRescueBean;
	/**
	 * swi value before the latest toggle, used by onCheckSetFail to undo it.
	 */
	private boolean isOn;
	/**
	 * Request code that onActivityResult matches to results from the contacts screen.
	 */
	private static final int REQUEST_CODE_CONTACTS = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_rescue_activity);
		loadData(mUserId);
		// mPhoneDescTv is usable here because setContentView has just bound the @ViewById fields.
		mPhoneDescTv.setText(AppStringUtils.formatAppName(mResources,
				R.string.more_item_rescue_setting_phone_des));
	}

	@Click(resName = "activity_back_btn")
	void back() {
		finish();
	}

	@Click(resName = "more_rescue_contacts")
	void toRescueContacts() {
		Intent intent = new Intent(mActivity, MoreRescueContactsActivity_.class);
		// Passes the current bean, which is still null if no load has succeeded yet.
		intent.putExtra("moreSetBean", mMoreRescueBean);
		startActivityForResult(intent, REQUEST_CODE_CONTACTS);
	}

	@Click(resName = "more_rescue_tel_check_btn")
	void checkBtnClick() {
		doCheckSetClick();
	}

	@Click(resName = "more_rescue_tel_check_layout")
	void checkLayoutClick() {
		doCheckSetClick();
	}

	@Click(resName = "refresh_btn")
	void refresh() {
		refreshBtn.setText(mActivity.getResources()
				.getString(R.string.loading_tv));
		refreshBtn.setEnabled(false);
		loadData(mUserId);
	}

	@AfterViews
	void afterView() {
		failLayout.setVisibility(View.VISIBLE);
		refreshBtn.setText(mActivity.getResources().getString(
				R.string.loading_tv));
		refreshBtn.setEnabled(false);
	}

	/**
	 * Toggling only needs a loaded bean. Example: with swi on, isOn becomes true, swi becomes 0
	 * and the switch shows off before the request is sent.
	 */
	private void doCheckSetClick() {
		if (mMoreRescueBean != null) {
			mBlockDialog = new BlockDialog(mActivity, mActivity.getString(R.string.please_wait));
			mBlockDialog.show();
			if (mMoreRescueBean.isSwiOn()) {
				isOn = true;
				mMoreRescueBean.setSwi(0);
				mTelCheckBtn.setBackgroundResource(R.drawable.off_btn_bg);
			} else {
				isOn = false;
				mMoreRescueBean.setSwi(1);
				mTelCheckBtn.setBackgroundResource(R.drawable.on_btn_bg);
			}
			setCheckBtn(mMoreRescueBean);
		}
	}

	/**
	 * Sends the contact's tel and lkm along with the new swi as operation 178, so the contact
	 * saved on the server matches the held bean. A failed operation or a result of 1 calls
	 * onCheckSetFail.
	 */
	private void setCheckBtn(MoreSetBean bean) {
		Map<String, Object> mParamMap = new HashMap<String, Object>();
		mParamMap.put("uid", mUserId);
		mParamMap.put("tel", bean.getTel());
		mParamMap.put("lkm", bean.getLkm());
		mParamMap.put("swi", bean.getSwi());
		new CommonDualisticOp(
				178, mParamMap, true,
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
	 * Undoes the toggle after an error prompt. For example, isOn true sets swi back to 1 and shows
	 * the switch as on.
	 */
	private void onCheckSetFail() {
		ToastUtils.showPromptErrorShort(mActivity,
				mResources.getString(R.string.more_set_fail_tv));
		if (isOn) {
			mTelCheckBtn.setBackgroundResource(R.drawable.on_btn_bg);
			mMoreRescueBean.setSwi(1);
		} else {
			mTelCheckBtn.setBackgroundResource(R.drawable.off_btn_bg);
			mMoreRescueBean.setSwi(0);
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

	private void onSuccess(MoreSetBean bean) {
		mainLayout.setVisibility(View.VISIBLE);
		failLayout.setVisibility(View.GONE);
		mMoreRescueBean = bean;
		// The phone line comes from the value stored under "userTel", not from the loaded bean.
		String tel=SharedPreferencesUtils.getString(mActivity, "userTel");
		
		mTelTv.setText(tel);
		
		if (bean.isSwiOn()) {
			mTelCheckBtn.setBackgroundResource(R.drawable.on_btn_bg);
		} else {
			mTelCheckBtn.setBackgroundResource(R.drawable.off_btn_bg);
		}
		// Shows the placeholder text only when both lkm and tel are empty. Otherwise the text is
		// "lkm (tel)", even if one of the two is empty.
		if (TextUtils.isEmpty(bean.getLkm()) && TextUtils.isEmpty(bean.getTel())) {
			mContactsTv.setText("未设置");
		} else {
		mContactsTv.setText(bean.getLkm()
				+ " (" + bean.getTel() + ")");
		}
	}

	private void onFail() {
		failLayout.setVisibility(View.VISIBLE);
		refreshBtn.setEnabled(true);
		refreshBtn
				.setText(mResources.getString(R.string.prompt_load_page_fail));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_CONTACTS:
			if (resultCode == RESULT_OK) {
				// The returned bean replaces the held one, so a later toggle sends the contact
				// that was just edited.
				MoreSetBean bean = (MoreSetBean) data.getExtras()
						.getSerializable("moreSetBean");
				mMoreRescueBean = bean;
				// Here only an empty tel selects the placeholder, and the text has no space before
				// the bracket.
				if (!TextUtils.isEmpty(mMoreRescueBean.getTel())) {
					mContactsTv.setText(mMoreRescueBean.getLkm() + "("
							+ mMoreRescueBean.getTel() + ")");
				} else {
					mContactsTv.setText("未设置");
				}
			}
			break;
		default:
			break;
		}
	}
}
