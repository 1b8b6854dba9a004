/*
 * Form for applying for a rescue or driving service for the default car, or for showing an
 * application already made. The service DTO comes from the launching intent; init picks the title
 * from its serviceType and picks detail or apply mode from its status. In apply mode the phone
 * number comes from the user info, the car address is reverse-geocoded from the car's stored
 * coordinates, and a Baidu location client fills in the user's address from its first usable fix.
 * Submit asks for confirmation, then toApply sends a ServiceApplyOp. A ret of 0 switches the
 * screen to detail mode and records the order id, so the next submit opens the detail screen.
 */
package cn.obnotra.iov.app.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.CarData;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.obnotra.iov.app.user.UserInfo;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.AccountUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cylemex.android.carter.cms.ServiceApplyOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.geocoding.addressloader.AddressLoader;
import com.cylemex.android.util.location.CoordinateType;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "service_rescue_apply")
public class RescueApplyActivity extends BaseFragmentActivity {

	@ViewById(resName = "rescue_apply_tel_ll")
	LinearLayout rescueTelLayout;
	@ViewById(resName = "rescue_apply_car_tv")
	TextView rescueCarTv;
	@ViewById(resName = "rescue_apply_tel_tv")
	TextView rescueTelTv;
	@ViewById(resName = "rescue_apply_user_location_tv")
	TextView userLocationTv;
	@ViewById(resName = "rescue_apply_car_location_tv")
	TextView carLocationTv;
	@ViewById(resName = "rescue_apply_submit_btn")
	Button submitBtn;

	@ViewById(resName = "rescue_apply_tel_arrow_v")
	View rescueTelArrowV;

	/**
	 * Captured when the user submits and reused by changeToDetailNow to show what was sent.
	 */
	String applyTelephone;
	String applyUserLocAddr;
	String applyCarLocAddr;

	ServiceApplyWebDTO mApplyWebDto;
	/**
	 * Order id returned by a successful application; it stays empty until then.
	 */
	String oid;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getParames();
	};

	/**
	 * Called from onCreate, so the DTO is loaded before init reads it.
	 */
	void getParames() {
		Intent i = getIntent();
		mApplyWebDto = (ServiceApplyWebDTO) i
				.getSerializableExtra("applyDto");
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before teardown so the listener no longer writes into this
		// activity's views.
		cancelGetDeviceLocation();
		super.onDestroy();
	}

	@AfterViews
	void init() {
		setupBackBtn();
		// With a null DTO, the header keeps its default and neither mode is set up.
		if (mApplyWebDto != null) {

			if ("rescue".equals(mApplyWebDto.serviceType)) {
				setHeader(R.string.rescue_title);
			} else if ("driving".equals(mApplyWebDto.serviceType)) {
				setHeader(R.string.driving_title);
			}
		}

		if (mApplyWebDto != null) {
			// Status "1" means an application already exists.
			if ("1".equals(mApplyWebDto.status)) {// 已申请，加载申请详情
				changeToDetail();
			} else {
				changeToApply();// 未申请
			}
		}

		// Not cancelable, so the dialog shown during the apply request can't be dismissed before
		// the callback.
		mBlockDialog = new BlockDialog(mActivity, "加载中...");
		mBlockDialog.setCancelable(false);
	}

	/**
	 * Fills the read-only view from the DTO: the phone row is no longer clickable, and an empty
	 * address shows the no-position text with its hint cleared.
	 */
	void changeToDetail() {
		rescueTelLayout.setClickable(false);
		ViewUtils.gone(rescueTelArrowV);
		submitBtn.setText(getString(R.string.rescue_applay_look_detail));
		rescueTelTv.setText(mApplyWebDto.phone);
		String paddr = mApplyWebDto.paddr;
		if (!Utils.isStrEmpty(paddr)) {
			userLocationTv.setText(paddr);
		} else {
			userLocationTv.setText(R.string.noposition);
		}

		String caddr = mApplyWebDto.caddr;
		if (!Utils.isStrEmpty(caddr)) {
			carLocationTv.setText(caddr);
		} else {
			carLocationTv.setText(R.string.noposition);
		}

		userLocationTv.setHint("");
		carLocationTv.setHint("");

		MyCarBean myCar = CarData.getInstance(mActivity).getDefaultCar();
		if (myCar != null)
			rescueCarTv.setText(myCar.getPla());
	}

	/**
	 * Same read-only layout as changeToDetail, but filled from the values just submitted instead
	 * of from the DTO.
	 */
	void changeToDetailNow() {
		rescueTelLayout.setClickable(false);
		ViewUtils.gone(rescueTelArrowV);
		submitBtn.setText(getString(R.string.rescue_applay_look_detail));
		rescueTelTv.setText(applyTelephone);
		userLocationTv.setText(applyUserLocAddr);
		carLocationTv.setText(applyCarLocAddr);

		MyCarBean myCar = CarData.getInstance(mActivity).getDefaultCar();
		if (myCar != null)
			rescueCarTv.setText(myCar.getPla());
	}

	/**
	 * Location lookup and the car address are started only when a default car exists; without one,
	 * only the phone and button text are set.
	 */
	void changeToApply() {
		submitBtn.setText(getString(R.string.rescue_applay_submit));
		UserInfo userInfo = UserData.getInstance(mActivity).getUserInfo();
		rescueTelTv.setText(userInfo.getTel());

		MyCarBean myCar = CarData.getInstance(mActivity).getDefaultCar();
		if (myCar != null) {
			rescueCarTv.setText(myCar.getPla());
			startGetDeviceLocation();// 启动定位
			// Stored car coordinates are decoded as WGS84, while device fixes come back as BD09
			// because of the bd09ll option below.
			AddressLoader.getInstance().displayAddress(myCar.getLat(),
					myCar.getLng(), CoordinateType.WGS84_LL, carLocationTv);
		}
	}

	@Click(resName = "rescue_apply_tel_ll")
	void toEditTel() {
		ActivityNav.startServiceApplyTelEdit(mActivity, rescueTelTv.getText()
				.toString());
	}

	/**
	 * 收到电话号码编辑activity的返回
	 * 
	 * @param resultCode
	 * @param data
	 */
	@OnActivityResult(101)
	void onResult(int resultCode, Intent data) {
		// Only RESULT_OK replaces the number; a cancelled edit keeps the current text.
		if (resultCode == RESULT_OK) {
			applyTelephone = data.getExtras().getString("applyTel");
			rescueTelTv.setText(applyTelephone);
		}
	}

	// -------------------------baidu location-----------------------
	private LocationClient mDeviceLocationClient;
	private DeviceLocationListenner mDeviceLocationListener;

	private void startGetDeviceLocation() {
		// Any earlier registration is removed first, so repeated starts don't register the
		// listener twice.
		cancelGetDeviceLocation();
		if (mActivity != null) {
			try {
				// The client and its options are created once and reused: GPS on, bd09ll
				// coordinates, and a 1000 ms scan span, so fixes keep arriving until cancelled.
				if (mDeviceLocationClient == null) {
					mDeviceLocationClient = new LocationClient(mActivity);
					mDeviceLocationClient
							.setAK(Configs.BAIDU_MAP_SDK_KEY);
					LocationClientOption option = new LocationClientOption();
					option.setPriority(2);
					option.setOpenGps(true);
					option.setCoorType("bd09ll");
					option.setScanSpan(1000);
					mDeviceLocationClient.setLocOption(option);
				}
				if (mDeviceLocationListener == null) {
					mDeviceLocationListener = new DeviceLocationListenner();
				}
				mDeviceLocationClient
						.registerLocationListener(mDeviceLocationListener);
				mDeviceLocationClient.start();
				mDeviceLocationClient.requestLocation();
			} catch (Exception e) {
			}
		}
	}

	private void cancelGetDeviceLocation() {
		if (mDeviceLocationClient != null && mDeviceLocationListener != null) {
			try {
				mDeviceLocationClient
						.unRegisterLocationListener(mDeviceLocationListener);
				mDeviceLocationClient.stop();
			} catch (Exception e) {
			}
		}
	}

	public class DeviceLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				// A latitude or longitude below 1 is treated as no fix, for example 0,0, and
				// updates keep coming.
				if (location != null && !(location.getLatitude() < 1)
						&& !(location.getLongitude() < 1)) {
					// 保存最后一次定位点
					SharedPreferencesUtils.setLastLoc(mActivity,
							location.getLatitude(), location.getLongitude());
					// Stops after the first usable fix; one address is enough for the form.
					cancelGetDeviceLocation();
					AddressLoader.getInstance().displayAddress(
							location.getLatitude(), location.getLongitude(),
							CoordinateType.BD09_LL, userLocationTv);

				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// -------------------------to apply-----------------------

	@Click(resName = "rescue_apply_submit_btn")
	void submit() {
		// Visitor accounts only get the login prompt and never reach the request.
		if (AccountUtils.isVisitorLoginMode(mActivity)) {
			// 提示用户未登录
			AccountUtils.showDialog(mActivity);
		} else {
			if (mApplyWebDto == null) {
				return;
			}
			if ("1".equals(mApplyWebDto.status)) { // 已申请，加载申请详情
				// The oid is set only after an application made on this screen; otherwise the DTO
				// is passed on as it was received.
				if (Utils.isStrEmpty(oid)) {
					ActivityNav.startRescueDetail(mActivity, mApplyWebDto);
				} else {
					mApplyWebDto.oid = oid;
					ActivityNav.startRescueDetail(mActivity, mApplyWebDto);
				}
			} else {
				// Read from the text view, so it is either the number from the user info or the
				// edited one.
				applyTelephone = rescueTelTv.getText().toString();
				if (Utils.isStrEmpty(applyTelephone)) {
					DialogUtils.showOkAlertDialog(mActivity, "请填写联系电话");
				} else {
					DialogUtils.showAlertDialogChoose(mActivity,
							getString(R.string.tip),
							getString(R.string.rescue_apply_submit_tip),
							getString(R.string.confirm),
							getString(R.string.cancle), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										toApply();
									}
									dialog.dismiss();
								}
							});
				}
			}
		}
	}

	void toApply() {
		// The address texts are taken from the views as shown, so an address still loading is sent
		// as whatever text is displayed at that moment.
		applyUserLocAddr = userLocationTv.getText().toString();
		applyCarLocAddr = carLocationTv.getText().toString();
		MyCarBean myCar = CarData.getInstance(mActivity).getDefaultCar();
		// The default car is looked up again at send time; without one, the request is not sent.
		if (myCar == null) {
			DialogUtils.showFailAlertDialog(mActivity);
			return;
		}
		ServiceApplyCmsDTO applyCmsDto = new ServiceApplyCmsDTO(
				mApplyWebDto.uid, mApplyWebDto.mid, mApplyWebDto.cid,
				mApplyWebDto.serviceid, applyCarLocAddr, myCar.getLat(),
				myCar.getLng(), applyUserLocAddr, 0.0, 0.0, applyTelephone);

		mBlockDialog.show();
		CmsSocketOperation operation = new ServiceApplyOp(applyCmsDto,
				new CmsSocketOperation.CmsSocketOperationListener() {

					@Override
					public void onOperationComplete(
							CmsSocketOperation operation) {
						// Dismissed before the result is checked, so both the success and failure
						// paths leave the dialog closed.
						mBlockDialog.dismiss();
						if (operation.getOperationResult().isSuccess) {
							ServiceApplyOp.ApplyResult result = ((ServiceApplyOp) operation)
									.getResult();
							onLoadApplyDataSuccess(result);
						} else {
							DialogUtils.showExceptionAlertDialog(mActivity);
						}
					}

				});
		operation.startThreaded();
	}

	void onLoadApplyDataSuccess(ServiceApplyOp.ApplyResult result) {
		// ret 0 is success, 1 failure and 2 a duplicate application; any other value shows
		// nothing.
		switch (result.ret) {
		case 0:// 申请成功
			DialogUtils.showOkAlertDialog(mActivity, "申请成功");
			// Marking the status "1" makes the next submit open the detail screen instead of
			// applying again.
			mApplyWebDto.status = "1";
			oid = result.oid;
			changeToDetailNow();
			break;

		case 1:
			DialogUtils.showFailAlertDialog(mActivity);
			break;

		case 2:
			DialogUtils.showOkAlertDialog(mActivity, "重复预约");
			break;
		}

	}

}
