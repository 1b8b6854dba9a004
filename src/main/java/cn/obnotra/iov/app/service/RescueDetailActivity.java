/*
 * Shows one service order, passed in as a ServiceApplyWebDTO under the "applyDto" extra, and lets
 * the user confirm it. onCreate stores the extra, and then initViews picks the title and button
 * text by serviceType and starts a ServiceDetailOp request; each pull-down refresh repeats that
 * request. A detail result whose status is neither -1 nor 10 swaps the start views for the end
 * views, fills the driver fields and builds mDetailDto, which a tap on the step-3 address hands to
 * the tracking map. The confirm button sends ServiceConfirmOp and branches on its integer result.
 */
package cn.obnotra.iov.app.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.cms.ServiceConfirmOp;
import com.cylemex.android.carter.cms.ServiceDetailOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.handmark.pulltorefresh.library.PullToRefreshView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "service_rescue_detail")
public class RescueDetailActivity extends BaseFragmentActivity{
	@ViewById(resName="rescue_pull_refresh_v") PullToRefreshView mPullRefreshView;
	@ViewById(resName="rescue_detail_car_num_tv") TextView carNumTv;
	@ViewById(resName="rescue_detail_car_driver_tv") TextView driverNameTv;
	@ViewById(resName="rescue_detail_phone_num_tv") TextView phoneNumberTv;
	@ViewById(resName="rescue_confirm_btn") Button confirmBtn;
	@ViewById(resName="rescue_detail_icon_layout_start") LinearLayout startImg;
	@ViewById(resName="rescue_detail_icon_layout_end") LinearLayout endImg;
	@ViewById(resName="rescue_detail_tv_layout_start") LinearLayout startTv;
	@ViewById(resName="rescue_detail_tv_layout_end") LinearLayout endTv;
	
	/**
	 * Must be non-null before loadingData or confirmBtn run, because both read its serviceid and
	 * oid; initViews alone tolerates null.
	 */
	ServiceApplyWebDTO mApplyWebDto;
	/**
	 * Stays null until a detail result arrives with a status other than -1 and 10, so a tap on
	 * step 3 before then passes null to the map screen.
	 */
	ServiceApplyDetailDTO mDetailDto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called inside onCreate ahead of the view setup that triggers initViews, so the order is
		// already available there.
		getIntentData();
	}
	void getIntentData(){
		mApplyWebDto = (ServiceApplyWebDTO) getIntent().getSerializableExtra("applyDto");
	}
	@AfterViews
	void initViews(){
		setupBackBtn();
		if (mApplyWebDto != null){
			String serviceType = mApplyWebDto.serviceType;
			// A serviceType other than "rescue" or "driving" keeps the layout's default header and
			// button text.
			if ("rescue".equals(serviceType)){
				setHeader(R.string.rescue_title);
				confirmBtn.setText(R.string.rescue_confirm_btn);
			}else if ("driving".equals(serviceType)){
				setHeader(R.string.driving_title);
				confirmBtn.setText(R.string.driver_confirm_btn);
			}
		}
		// The start icon and text show first; onLoadDetailDataSuccess hides them and shows the end
		// pair once a qualifying status arrives.
		ViewUtils.visible(startImg);
		ViewUtils.visible(startTv);
		
		// Shown by confirmBtn while the confirm request runs; since it cannot be cancelled, only
		// the request callback's dismiss closes it.
		mBlockDialog = new BlockDialog(mActivity, "加载中...");
		mBlockDialog.setCancelable(false);		

		// Loads once directly and marks the header as refreshing; onHeaderRefreshComplete in the
		// callback clears that mark on both success and failure.
		loadingData();
		mPullRefreshView.headerRefreshing();
		mPullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				loadingData();
			}
		});
		// Only pull-down refresh is used; pulling up to load more is turned off.
		mPullRefreshView.setEnablePullLoadMoreDataStatus(false);
	}
	// 点步骤3地址
	@Click(resName="rescue_detail_end_tv")
	void step3Listener(){
		ActivityNav.startRescueTrackMap(mActivity, mDetailDto);
	}
	@Click(resName="rescue_detail_phone_num_tv")
	void phoneListener(){
		String tel = phoneNumberTv.getText().toString();
		// Dials whatever text the phone view holds, which is the underlined dtel after a detail
		// load with a non-empty number, otherwise the layout's own text.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}
	@Click(resName="rescue_confirm_btn")
	void confirmBtn(){
		mBlockDialog.show();
		new ServiceConfirmOp(mApplyWebDto.serviceid, mApplyWebDto.oid, new CmsSocketOperation.CmsSocketOperationListener() {
			
			@Override
			public void onOperationComplete(CmsSocketOperation operation) {
				mBlockDialog.dismiss();
				// The confirm result is read only on success; a failed operation gets the generic
				// exception alert instead.
				if (operation.getOperationResult().isSuccess) {
					onConfirmRescueSuccess(((ServiceConfirmOp)operation).getResult());
				}else{
					DialogUtils.showExceptionAlertDialog(mActivity);
				}
			}
		}).startThreaded();
	}
	void loadingData(){
		new ServiceDetailOp(mApplyWebDto.serviceid, mApplyWebDto.oid, new CmsSocketOperation.CmsSocketOperationListener() {
			
			@Override
			public void onOperationComplete(CmsSocketOperation operation) {
				mPullRefreshView.onHeaderRefreshComplete();
				if (operation.getOperationResult().isSuccess){
					onLoadDetailDataSuccess(((ServiceDetailOp)operation).getResult());
				}
				else ToastUtils.showPromptException(mActivity);
			}
		}).startThreaded();
	}
	void onLoadDetailDataSuccess(ServiceDetailOp.DetailResult result){
		if (result.status == -1){ // 请求未提交成功
			DialogUtils.showFailAlertDialog(mActivity);
			return;
		}
		// Status 10 leaves the screen as it is; every other status (after -1 was handled above)
		// fills in the driver details and shows the confirm button.
		switch (result.status) {
		case 10:
			break;
		default:
			ViewUtils.gone(startImg);
			ViewUtils.gone(startTv);
			ViewUtils.visible(endImg);
			ViewUtils.visible(endTv);
			driverNameTv.setText(result.dna);
			String dtel = result.dtel;
			// An empty dtel leaves the phone view with its earlier text instead of setting an
			// empty underline.
			if (!Utils.isStrEmpty(dtel)) {
				SpannableString span = new SpannableString(dtel);
				span.setSpan(new UnderlineSpan(), 0, dtel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				phoneNumberTv.setText(span);
				
			}
			ViewUtils.visible(confirmBtn);
			// Rebuilt on each qualifying load: ids and serviceType come from the order, while dna
			// and dtel come from this result.
			mDetailDto = new ServiceApplyDetailDTO();
			mDetailDto.serviceType = mApplyWebDto.serviceType;
			mDetailDto.serviceid = mApplyWebDto.serviceid;
			mDetailDto.oid = mApplyWebDto.oid;
			mDetailDto.dna = result.dna;
			mDetailDto.dtel = result.dtel;
			break;
		}
		
	}
	void onConfirmRescueSuccess(Integer result){
		// The Integer is unboxed for the switch, and any result other than 0, 1 or 2 shows no
		// dialog at all.
		switch (result) {
		case 0:
			DialogUtils.showAlertDialog(mActivity, getString(R.string.tip), "感谢您使用本次服务，祝您生活愉快。", getString(R.string.confirm),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// Only the positive button opens the service home and finishes this screen;
					// any other button does nothing.
					case DialogInterface.BUTTON_POSITIVE:
						ActivityNav.startServiceHome(mActivity);
						dialog.dismiss();
						finish();
						break;

					default:
						break;
					}
				}
			});
			break;
		case 1:
			DialogUtils.showFailAlertDialog(mActivity);
			break;
		case 2: // 处理中
			DialogUtils.showOkAlertDialog(mActivity, "该订单正在处理中，暂时无法关闭。");
			break;
		}
	}
}
