/*
 * Shows the default car's warning messages and its security data as two pages of a pager. onCreate
 * shows a blocking dialog and calls getWarnData. Its completion callback calls getSecurityData,
 * and that callback (or its early exit when the car has no cid) calls onDataLoaded, so the two
 * requests run one after the other. onDataLoaded builds the pager when either load succeeded;
 * otherwise it shows a fail layout whose refresh button restarts the same chain. The adapter keeps
 * a reference to the warning page fragment so the edit and done buttons can toggle its edit mode.
 */
package cn.obnotra.iov.app.security;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.CarData;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.ui.CustomViewPager;
import cn.mitenix.kartor.domain.CarStateDataBean;
import cn.mitenix.kartor.domain.MessageBean;
import cn.mitenix.kartor.domain.MessageDetailBean;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import com.cylemex.android.carter.cms.SecurityDataListOp;
import com.cylemex.android.carter.cms.SecurityWarnOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SecurityActivity extends BaseFragmentActivity {
	
	
	@ViewById(resName = "secutiry_data_btn")
	Button mSecurityBtn;
	@ViewById(resName = "secutiry_warn_btn")
	Button mWarnBtn;
	@ViewById(resName = "indicator")
	CirclePageIndicator mIndicator;
	@ViewById(resName = "pager")
	CustomViewPager mPager;
	@ViewById(resName = "secutiry_edit_btn")
	TextView mEditBtn;
	@ViewById(resName = "secutiry_done_btn")
	TextView mDoneBtn;
	@ViewById(resName = "secutiry_edit_layout")
	LinearLayout mEditLayout;
	@ViewById(resName = "security_switch_layout")
	LinearLayout mSwitchLayout;
	@ViewById(resName ="common_load_page_fail_layout")
	LinearLayout failLayout;  
	@ViewById(resName ="refresh_btn")
	Button refreshBtn;
	@ViewById(resName ="main_layout")
	LinearLayout mainLayout;  
	
	/**
	 * Filled by the warning request callback and handed to RemindListFragment when the adapter
	 * builds page 0.
	 */
	private ArrayList<MessageDetailBean> mMessageDetailBeanList;
	/**
	 * Filled by the security request callback and handed to SecurityDataFragment when the adapter
	 * builds page 1.
	 */
	private ArrayList<CarStateDataBean> mCarStateDataBeanList;
	/**
	 * Page indices are shared by the switch buttons and the adapter's getItem switch, so the
	 * warning page is always first.
	 */
	private static final int PAGE_INDEX_WARN = 0;
	private static final int PAGE_INDEX_SECURITY= 1;
	
	public static final String PARAM_MY_CAR_BEAN = "bean";

	private BlockDialog mBlockDialog;
	private RemindListFragment mRemindListFragment;
	private MyCarBean mMyCarBean;

	private String mUserId;
	private Context mContext;

	/**
	 * Set by the warning callback and read by onDataLoaded; either flag being true is enough to
	 * show the pager.
	 */
	private boolean loadWarnSuccess;

	/**
	 * Only this flag makes the switch layout visible in onDataLoaded, so a warnings-only load
	 * leaves that layout as the XML defines it.
	 */
	private boolean loadSecuritySuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mUserId = SharedPreferencesUtils.getUserId(mContext); 
		setContentView(R.layout.security_activity); 
		setupMainMenu();
		setRefreshOnDefaultCarChanged(true);
		mBlockDialog = new BlockDialog(mContext,mContext.getResources().getString(R.string.loading_tv));
		mBlockDialog.show();
		// Read before the requests start because getSecurityData needs this car's cid.
		mMyCarBean = CarData.getInstance(mContext).getDefaultCar();
		getWarnData();
	}
	
	@Click(resName = "secutiry_edit_btn")
	void warnEditClick() {
		// mRemindListFragment is assigned by the adapter, so this relies on the pager having
		// already built or restored page 0.
		mRemindListFragment.changEditMode(true);
		mEditBtn.setVisibility(View.GONE);
		mDoneBtn.setVisibility(View.VISIBLE);
	}
	
	@Click(resName = "secutiry_done_btn")
	void warnDoneClick() {
		mRemindListFragment.changEditMode(false);
		mEditBtn.setVisibility(View.VISIBLE);
		mDoneBtn.setVisibility(View.GONE);
	}
	
	@Click(resName = "refresh_btn")
	void  refresh(){
		// The button stays disabled until loadPageFail enables it again; on success the fail
		// layout is hidden instead.
		refreshBtn.setText(mContext.getResources().getString(R.string.loading_tv));
		refreshBtn.setEnabled(false);
		getWarnData();
	}
	
	@Click(resName = "secutiry_warn_btn")
	void switchToWarn() {
		if(mIndicator!=null) {
			mIndicator.setCurrentItem(PAGE_INDEX_WARN);
		}
		mWarnBtn.setBackgroundResource(R.drawable.common_switch_left_selected);
		mWarnBtn.setTextColor(mContext.getResources().getColor(R.color.activity_top_bg));
		mSecurityBtn.setBackgroundResource(R.drawable.common_switch_right_normal);
		mSecurityBtn.setTextColor(mContext.getResources().getColor(R.color.white));
		// The edit controls belong to the warning list, so they show only on that page and are
		// hidden by switchToSecurity.
		mEditLayout.setVisibility(View.VISIBLE);
	}

	@Click(resName = "secutiry_data_btn")
	void switchToSecurity() {
		if(mIndicator!=null) {
			mIndicator.setCurrentItem(PAGE_INDEX_SECURITY);
		}
		mSecurityBtn.setBackgroundResource(R.drawable.common_switch_right_selected);
		mSecurityBtn.setTextColor(mContext.getResources().getColor(R.color.activity_top_bg));
		mWarnBtn.setBackgroundResource(R.drawable.common_switch_left_normal);
		mWarnBtn.setTextColor(mContext.getResources().getColor(R.color.white));
		mEditLayout.setVisibility(View.GONE);
		
	}
	
	@Click(resName = "activity_back_btn")
	void back() {
		finish();
	}
	
	/**
	 * Runs once per load chain, after both flags are settled. For example, warnings ok and
	 * security failed still shows the pager, with page 1 built from the unchanged security list.
	 */
	private void onDataLoaded() {
		mBlockDialog.dismiss();
		if(loadSecuritySuccess||loadWarnSuccess){
			if(loadSecuritySuccess){
				mSwitchLayout.setVisibility(View.VISIBLE);
			}
			mainLayout.setVisibility(View.VISIBLE);
			failLayout.setVisibility(View.GONE);
			refreshBtn.setText(mContext.getResources().getString(R.string.prompt_load_page_fail));
			
			// 加载成功
			int index = mPager.getCurrentItem();
			if(index < 0) 
				index = 0;
			
			// A fresh adapter is created on each load so that newInstance receives the newly
			// fetched lists.
			SecurityPagerAdapter adapter = new SecurityPagerAdapter(getSupportFragmentManager());
			mPager.setAdapter(adapter);
			mIndicator.setViewPager(mPager);
			mIndicator.setCurrentItem(index);
			
			// Page 0 is the warning page, the only one with edit mode; the done button starts
			// hidden in both cases.
			if(index == 0){
				mEditBtn.setVisibility(View.VISIBLE);
				mDoneBtn.setVisibility(View.GONE);
			}else{
				mEditBtn.setVisibility(View.GONE);
				mDoneBtn.setVisibility(View.GONE);
			}
		}else{
			loadPageFail();
		}
	}

	private void loadPageFail() {
		failLayout.setVisibility(View.VISIBLE);
		refreshBtn.setEnabled(true);
		refreshBtn.setText(mContext.getString(R.string.prompt_load_page_fail));
	}

	/**
	 * Sends the user id and package name, then always chains to getSecurityData from the callback,
	 * whatever the result.
	 */
	private void getWarnData() {
		String packageNameString = "";
		try {
			packageNameString = mContext.getPackageName();
		} catch (Exception e) {
			onDataLoaded();
			e.printStackTrace();
		}
		CmsSocketOperation operation = new SecurityWarnOp(mUserId, packageNameString, new CmsSocketOperation.CmsSocketOperationListener() {

			@Override
			public void onOperationComplete(CmsSocketOperation socketOperation) {
				// Both the transport result and the message's own success flag must be true;
				// otherwise the old list is kept and the flag is false.
				if(socketOperation.getOperationResult().isSuccess){
					MessageBean messageBean = ((SecurityWarnOp)socketOperation).getResult();
					if(messageBean.isSuccess()){
						mMessageDetailBeanList = messageBean.getmMessageDetailBeanList();
						loadWarnSuccess = true;
					}else{
						loadWarnSuccess = false;
					}
				}else{
					loadWarnSuccess = false;
				}
				// Called on every outcome so that onDataLoaded is reached exactly through the
				// security step.
				getSecurityData();
			}
		});
		operation.startThreaded();
	}

	private void getSecurityData() {
		// With no default car or an empty cid, no request is sent and the security page counts as
		// failed.
		if (mMyCarBean == null || TextUtils.isEmpty(mMyCarBean.getCid())){
			loadSecuritySuccess = false;
			onDataLoaded();
		}else{
			CmsSocketOperation operation = new SecurityDataListOp(mMyCarBean.getCid(), new CmsSocketOperation.CmsSocketOperationListener() {
				
				@Override
				public void onOperationComplete(CmsSocketOperation op) {
					if(op.getOperationResult().isSuccess){
						mCarStateDataBeanList = (ArrayList) ((SecurityDataListOp) op).getResult();
						// An empty result list counts as a failure, the same as a failed request.
						if(mCarStateDataBeanList != null && mCarStateDataBeanList.size() > 0){
							loadSecuritySuccess = true;
						}else{
							loadSecuritySuccess = false;
						}
					}else{
						loadSecuritySuccess = false;
					}
					onDataLoaded();
				}
			});
			operation.startThreaded();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * A state adapter, so pages may be destroyed and restored from saved state instead of rebuilt
	 * through getItem.
	 */
	private final class SecurityPagerAdapter extends FragmentStatePagerAdapter {
		public SecurityPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case PAGE_INDEX_WARN:
				fragment = RemindListFragment.newInstance(mMessageDetailBeanList);
				// Kept so that warnEditClick and warnDoneClick can switch the list's edit mode.
				mRemindListFragment = (RemindListFragment) fragment;
				break;
			case PAGE_INDEX_SECURITY:
				fragment = SecurityDataFragment.newInstance(mCarStateDataBeanList);
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A restored fragment comes back here without getItem running, so the reference is
			// refreshed on this path too.
			Object item = super.instantiateItem(container, position);
			if (item instanceof RemindListFragment) {
				mRemindListFragment = (RemindListFragment) item;
			}
			return item;
		}
		
		@Override
		public int getCount() {
			// Fixed at two pages, matching the two index constants.
			return 2;
		}
		
				
	}

}
