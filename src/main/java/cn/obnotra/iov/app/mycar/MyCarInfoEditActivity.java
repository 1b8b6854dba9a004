/*
 * Edits the details of one stored car and sends them to the server, or deletes the car. onCreate
 * looks up the stored copy of the car passed under "carInfo" and places it in CarData's temp slot.
 * Each onResume reloads that temp car and refreshes the fields that other screens change, so edits
 * from screens such as the binding screen show on return. initViews fills the editable fields
 * once. saveBtn copies them into the working car, may ask for confirmation when the bound machine
 * changes, and saveData sends it with MyCarEditOp; delCarInfo removes the car with MyCarDeleteOp.
 */
package cn.obnotra.iov.app.mycar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.CarData;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.ui.DateActionSheetDialog;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.obnotra.iov.app.ui.image.CircularImage;
import cn.obnotra.iov.app.util.MyDateUtils;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.cms.MyCarDeleteOp;
import com.cylemex.android.carter.cms.MyCarEditOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.util.MyTextUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "mycar_info_edit_activity")
public class MyCarInfoEditActivity extends BaseActivity {

	//views
	@ViewById(resName = "mycar_info_edit_cancel_btn") TextView cancelBtn;
	@ViewById(resName = "mycar_info_edit_save_btn") TextView saveBtn;
	@ViewById(resName = "mycar_info_vehicle_icon_tv") CircularImage carImage;
	@ViewById(resName = "mycar_info_machine_binding_tv") TextView vehicleBinding;
	@ViewById(resName = "mycar_info_vehicle_alias_tv") EditText vehicleAlias;
	@ViewById(resName = "mycar_info_vehicle_model_tv") TextView vehicleModelShow;
	@ViewById(resName = "mycar_info_car_num_tv") TextView vehicleNumber;
	@ViewById(resName = "mycar_info_vehicle_on_time_tv") TextView vehicleOnTime;
	@ViewById(resName = "mycar_info_engine_no_tv") EditText vehicleEngineNum;
	@ViewById(resName = "mycar_info_record_num_tv") EditText vehicleRecordNum;
	@ViewById(resName = "mycar_info_insurance_company_tv") EditText insuranceCompanyName;
	@ViewById(resName = "mycar_info_first_insure_time_tv") TextView firstInsureTime;
	@ViewById(resName = "mycar_info_last_maintenance_mileage_tv") EditText LastMaintenanceMileage;
	@ViewById(resName = "mycar_info_VIN_tv") TextView vehicleFrameNum;
	@ViewById(resName = "mycar_info_next_maintenance_mileage_tv") EditText NextMaintenanceMileage;
	@ViewById(resName = "mycar_info_delete_btn") Button deleteBtn;

	/**
	 * Picker for the registration date; it only writes the label, and saveBtn converts the label
	 * back into a time.
	 */
	DateActionSheetDialog shangHuDateActionSheet;// 上户日期
	DateActionSheetDialog insureDateActionSheet;// 首次投保日期

	/**
	 * The car exactly as received in the intent; it is only read here. Its binding state is the
	 * "before edit" baseline for saveBtn and deleteBtn, and its tmp value gates plate editing.
	 */
	private MyCarBean carBean;
	/**
	 * The working copy that every edit goes into; onResume replaces it with the temp car from
	 * CarData.
	 */
	private MyCarBean mMyCarBean;

	/**
	 * Request code for the car type chooser; onResult only handles results carrying this code.
	 */
	private static final int REQUEST_CODE_CAR_TYPE_CHOOSE = 101;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra leaves carBean null, and the getCid call on the next line then throws.
		carBean = (MyCarBean) getIntent().getSerializableExtra("carInfo");
		mMyCarBean = CarData.getInstance(mActivity).getCar(carBean.getCid());
		// Seeding the temp slot lets child screens start from this car's current values.
		CarData.getInstance(mActivity).updateTempCarData(mMyCarBean);
		mBlockDialog = new BlockDialog(mActivity);
		mBlockDialog.setCancelable(false);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).resetViewBeforeLoading(true).build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
		// Reloading picks up changes child screens wrote to the temp slot. Text typed into the
		// EditTexts is not lost, because it is copied into the car only at save time.
		mMyCarBean = CarData.getInstance(mActivity).getTempCarData();
		setViews();
	}

	@AfterViews
	void initViews() {

		shangHuDateActionSheet = new DateActionSheetDialog(mActivity, 1970, 1, 2, 2038, 1, 18);
		shangHuDateActionSheet.setOnDoneListener(new DateActionSheetDialog.OnDoneListener() {

			@Override
			public void onDone(int year, int month, int dayOfMonth) {
				// The picked date is only shown here; the car is updated from the label when the
				// user saves.
				String nowDate = MyDateUtils.carDateFormat(year, month, dayOfMonth);
				vehicleOnTime.setText(nowDate);
			}
		});

		insureDateActionSheet = new DateActionSheetDialog(mActivity, 1970, 1, 2, 2038, 1, 18);
		insureDateActionSheet.setOnDoneListener(new DateActionSheetDialog.OnDoneListener() {

			@Override
			public void onDone(int year, int month, int dayOfMonth) {
				String nowDate = MyDateUtils.carDateFormat(year, month, dayOfMonth);
				firstInsureTime.setText(nowDate);
			}
		});

		if (MyTextUtils.isNotBlank(mMyCarBean.getIcon()))
			imageLoader.displayImage(mMyCarBean.getIcon(), carImage, options);

		vehicleAlias.setText(mMyCarBean.getAli());
		vehicleEngineNum.setText(mMyCarBean.getEno());
		vehicleRecordNum.setText(mMyCarBean.getDno());
		// A stored "-1" means no mileage and shows as an empty field; saveBtn turns an empty field
		// back into "-1".
		LastMaintenanceMileage.setText("-1".equals(mMyCarBean.getLst()) ? "" : mMyCarBean.getLst());
		NextMaintenanceMileage.setText("-1".equals(mMyCarBean.getNxt()) ? "" : mMyCarBean.getNxt());
		insuranceCompanyName.setText(mMyCarBean.getIns());
		String lti = mMyCarBean.getLti();
		// An empty or "0" timestamp means no date, so the label is cleared. Otherwise the
		// formatted string is split on "-" and only a three-part result presets the picker and
		// label. For example, "2015-06-01" gives 2015, 6, 1.
		if (!Utils.isStrEmpty(lti) && !"0".equals(lti)) {
			String ltiDateStr = MyDateUtils.timestampToCarDateString(Long.parseLong(lti));
			String[] dateArr = ltiDateStr.split("-");
			if (dateArr.length == 3) {
				shangHuDateActionSheet.setNowDate(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]),
						Integer.parseInt(dateArr[2]));
				vehicleOnTime.setText(ltiDateStr);
			}

		} else {
			vehicleOnTime.setText("");
		}

		String bti = mMyCarBean.getBti();
		if (!Utils.isStrEmpty(bti) && !"0".equals(bti)) {
			String btiDateStr = MyDateUtils.timestampToCarDateString(Long.parseLong(bti));
			String[] dateArr = btiDateStr.split("-");

			if (dateArr.length == 3) {
				insureDateActionSheet.setNowDate(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]),
						Integer.parseInt(dateArr[2]));
				firstInsureTime.setText(btiDateStr);
			}

		} else {
			firstInsureTime.setText("");
		}

		setViews();
	}

	/**
	 * Shows only the fields edited on other screens, so it is called both here and on every
	 * resume.
	 */
	void setViews() {
		vehicleModelShow.setText(mMyCarBean.getCna());
		vehicleNumber.setText(mMyCarBean.getPla());
		vehicleFrameNum.setText(mMyCarBean.getVin());
		vehicleBinding.setText(mMyCarBean.getMid());
	}

	@Click(resName = "mycar_info_edit_cancel_btn")
	void cancelBtn() {
		finish();
	}

	@Click(resName = "mycar_info_edit_save_btn")
	void saveBtn() {
		// Every field is copied into the working car before the binding check, so saving from the
		// confirmation dialog sends the same values.
		mMyCarBean.setAli(vehicleAlias.getText().toString().trim());
		mMyCarBean.setEno(vehicleEngineNum.getText().toString().trim());
		mMyCarBean.setDno(vehicleRecordNum.getText().toString().trim());

		Integer ltiTime = MyDateUtils.getCarTime(vehicleOnTime.getText().toString());
		mMyCarBean.setLti(String.valueOf(ltiTime));

		String shangcibaoyanglcStr = LastMaintenanceMileage.getText().toString().trim();
		// A value is kept only if it parses to a positive int. For example, "1500" is stored as
		// is, while "" or "0" store "-1". Integer.parseInt throws on text that is not a whole
		// number within int range.
		if (!Utils.isStrEmpty(shangcibaoyanglcStr) && Integer.parseInt(shangcibaoyanglcStr) > 0) {
			mMyCarBean.setLst(shangcibaoyanglcStr);
		} else {
			mMyCarBean.setLst("-1");
		}

		String xiacibaoyanglcStr = NextMaintenanceMileage.getText().toString().trim();
		if (!Utils.isStrEmpty(xiacibaoyanglcStr) && Integer.parseInt(xiacibaoyanglcStr) > 0) {
			mMyCarBean.setNxt(xiacibaoyanglcStr);
		} else {
			mMyCarBean.setNxt("-1");
		}

		mMyCarBean.setIns(insuranceCompanyName.getText().toString().trim());

		Integer btiTime = MyDateUtils.getCarTime(firstInsureTime.getText().toString());
		mMyCarBean.setBti(String.valueOf(btiTime));

		// The comparison is against the pre-edit car. If it had a machine and the working copy now
		// has none or a different mid, saving waits for confirmation; otherwise it saves at once.
		if (carBean.hasBoundMachine()) {//edit之前有绑定车机
			if (!mMyCarBean.hasBoundMachine()) {//edit之后无绑定车机
				setDialogShow("是否解绑车机？");
				return;
			}
			if (!mMyCarBean.getMid().equals(carBean.getMid())) {//edit之后绑定新车机
				setDialogShow("是否重新绑定新车机？");
				return;
			}
		}

		saveData();
	}

	void setDialogShow(String content) {
		DialogUtils.showAlertDialogChoose(mActivity, getString(R.string.tip), content,
				getString(R.string.cancle), getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// The negative button saves and then falls through to dismiss, while the
						// positive button only dismisses. Which label each button carries is set
						// by DialogUtils.
						switch (which) {
						case DialogInterface.BUTTON_NEGATIVE:
							saveData();
							// falls through to dismiss
						case DialogInterface.BUTTON_POSITIVE:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}

				});
	}

	void saveData() {
		// This dialog was made non-cancelable in onCreate, so input stays blocked until the
		// operation's callback dismisses it.
		mBlockDialog.show();
		new MyCarEditOp(mActivity, mMyCarBean, new CmsSocketOperation.CmsSocketOperationListener() {
			@Override
			public void onOperationComplete(CmsSocketOperation operation) {
				mBlockDialog.dismiss();
				// isSuccess covers the request itself; the server's own result code is then
				// handled by onEditCarInfoSuccess.
				if (operation.getOperationResult().isSuccess) {
					onEditCarInfoSuccess(((MyCarEditOp) operation).getResult());
				} else {
					DialogUtils.showExceptionAlertDialog(mActivity);
				}
			}
		}).startThreaded();
	}

	@Click(resName = "mycar_info_delete_btn")
	void deleteBtn() {
		// A car with a bound machine cannot be deleted from here; only a prompt is shown.
		if (carBean.hasBoundMachine()) {
			DialogUtils.showOkAlertDialog(mActivity, getString(R.string.mycar_info_edit_delete_prompt));
		} else {
			DialogUtils.showAlertDialogChoose(mActivity, getString(R.string.tip),
					getString(R.string.mycar_info_delete_btn_prompt), getString(R.string.cancle),
					getString(R.string.del_tv), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							switch (which) {
							// Same button handling as in setDialogShow: the negative button
							// deletes and then dismisses.
							case DialogInterface.BUTTON_NEGATIVE:
								delCarInfo();
								// falls through to dismiss
							case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();
								break;
							default:
								break;
							}
						}

					});
		}
	}

	void delCarInfo() {
		mBlockDialog.show();
		// The car is identified by the working copy's mid and cid, so a machine changed on the
		// binding screen but not yet saved is what gets sent.
		new MyCarDeleteOp(mActivity, mMyCarBean.getMid(), mMyCarBean.getCid(), new CmsSocketOperation.CmsSocketOperationListener() {
			@Override
			public void onOperationComplete(final CmsSocketOperation operation) {
				mBlockDialog.dismiss();
				if (operation.getOperationResult().isSuccess) {
					int result = ((MyCarDeleteOp) operation).getResult();
					// Only result 0 counts as deleted. The car is then removed from CarData and
					// the car list opens before this screen finishes; any other value shows an
					// error prompt and keeps the screen.
					if (result == 0) {
						ToastUtils.showPromptAlertShort(mActivity, "删除成功");
						CarData.getInstance(mActivity).delCar(mMyCarBean.getCid());
						ActivityNav.startMyCarList(mActivity);
						finish();
					} else {
						DialogUtils.showOkAlertDialog(mActivity, getString(R.string.mycar_info_error_prompt));
					}
				} else {
					DialogUtils.showExceptionAlertDialog(mActivity);
				}
			}
		}).startThreaded();
	}

	@Click(resName = "mycar_info_vehicle_model_layout")
	void updateVehicleModel() {
		ActivityNav.startCarTypeChoose(mActivity, REQUEST_CODE_CAR_TYPE_CHOOSE);
	}

	@Click(resName = "mycar_info_car_num_layout")
	void updateVehicleNum() {
		// When tmp is 0 the plate cannot be changed and only a prompt appears.
		if (carBean.getTmp() == 0) {
			DialogUtils.showOkAlertDialog(mActivity, getString(R.string.mycar_info_edit_car_num_prompt));
		} else {
			ActivityNav.startCarNumAdd(mActivity);
		}
	}

	@Click(resName = "mycar_info_VIN_layout")
	void updateVIN() {
		ActivityNav.startCarVinUpdate(mActivity);
	}

	@Click(resName = "mycar_info_vehicle_on_time_layout")
	void updateOnTime() {

		String bth = vehicleOnTime.getText().toString();
		// The label is parsed back into the picker so it opens on the shown date; an empty label
		// leaves the picker on its last date.
		if (!Utils.isStrEmpty(bth) && !"0".equals(bth)) {
			String[] dateArr = bth.split("-");
			shangHuDateActionSheet.setNowDate(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]),
					Integer.parseInt(dateArr[2]));
		}
		shangHuDateActionSheet.show();
	}

	@Click(resName = "mycar_info_first_insure_time_layout")
	void updateFirstInsureTime() {
		String bth = firstInsureTime.getText().toString();

		if (!Utils.isStrEmpty(bth) && !"0".equals(bth)) {
			String[] dateArr = bth.split("-");
			insureDateActionSheet.setNowDate(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]),
					Integer.parseInt(dateArr[2]));
		}
		insureDateActionSheet.show();
	}

	@Click(resName = "mycar_info_machine_binding_layout")
	void updateBindingStatus() {
		ActivityNav.startCarBinding(mActivity);
	}

	void onEditCarInfoSuccess(MyCarEditOp.EditCarResult result) {
		// Code 0 saves locally and finishes. Codes 1, 2 and 3 to 5 each show their own prompt, and
		// 100 shows the exception dialog. Any other value shows nothing and the screen stays open.
		switch (result.ret) {
		case 0:
			ToastUtils.showPromptAlertShort(mActivity, "保存成功");
			// The local cache is updated only after the server accepts the edit, so a rejected
			// save leaves the stored car as it was.
			CarData.getInstance(mActivity).updateCar(mMyCarBean);
			UserData.getInstance(mActivity).setUserType(result.userType);
			finish();
			break;

		case 1:
			DialogUtils.showOkAlertDialog(mActivity, getString(R.string.mycar_info_error_prompt));
			break;

		case 2:
			DialogUtils.showOkAlertDialog(mActivity, getString(R.string.mycar_info_car_num_exist_tip));
			break;

		case 3:
		case 4:
		case 5:
			DialogUtils.showOkAlertDialog(mActivity, getString(R.string.mycar_info_car_machine_error_prompt));
			break;

		case 100:
			DialogUtils.showExceptionAlertDialog(mActivity);
			break;
		}
	}

	@OnActivityResult(REQUEST_CODE_CAR_TYPE_CHOOSE)
	void onResult(int resultCode, Intent data) {
		// A cancelled chooser leaves the car unchanged. Otherwise the model id, model name, type
		// name and brand image path all replace the car's values.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String mModelId = bundle.getString("mModelId");
			mMyCarBean.setCty(mModelId);
			String mModelName = bundle.getString("mModelName");
			mMyCarBean.setCna(mModelName);
			String mTypeName = bundle.getString("mTypeName");
			mMyCarBean.setTpn(mTypeName);
			String mBrandPath = bundle.getString("mBrandPath");
			mMyCarBean.setIcon(mBrandPath);

			// A blank image path keeps the image already shown.
			if (MyTextUtils.isNotBlank(mMyCarBean.getIcon()))
				imageLoader.displayImage(mMyCarBean.getIcon(), carImage, options);
		}
	}

}
