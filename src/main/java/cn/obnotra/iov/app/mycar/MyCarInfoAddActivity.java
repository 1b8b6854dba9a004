/*
 * Screen for entering a new car and sending it to the server. onCreate stores a fresh MyCarBean in
 * CarData as the temporary car, and every onResume, including after returning from a child screen,
 * reads the temporary car back and shows its model, plate, VIN and device fields. The two date
 * dialogs write the chosen dates into text views. The add button copies the form into the bean,
 * validates it, and sends it with MyCarAddOp on a background thread while a non-cancelable block
 * dialog is shown. The server's ret code then picks the outcome: 0 stores the car in CarData,
 * updates the user type and closes with RESULT_OK; the other handled codes show a message.
 */
package cn.obnotra.iov.app.mycar;

import android.content.Intent;
import android.os.Bundle;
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
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.cms.MyCarAddOp;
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

/**
 * 添加车辆基本信息
 * 
 */
@EActivity(resName = "mycar_info_add_activity")
public class MyCarInfoAddActivity extends BaseActivity {
	private static final int REQUEST_CODE_CAR_TYPE_CHOOSE = 101;
	private MyCarBean mMyCarBean;
	
	private String mUid;

	@ViewById(resName = "mycar_info_vehicle_icon_tv")
	CircularImage carImage;

	@ViewById(resName = "mycar_info_vehicle_model_tv")
	TextView vehicleModelShow;
	@ViewById(resName = "mycar_info_car_num_tv")
	TextView vehicleNumber;
	@ViewById(resName = "mycar_info_VIN_tv")
	TextView vehicleFrameNum;
	@ViewById(resName = "mycar_info_machine_binding_tv")
	TextView vehicleBinding;
	@ViewById(resName = "mycar_info_vehicle_on_time_tv")
	TextView vehicleOnTime;
	@ViewById(resName = "mycar_info_first_insure_time_tv")
	TextView firstInsureTime;

	@ViewById(resName = "mycar_info_vehicle_alias_tv")
	EditText vehicleAlias;
	@ViewById(resName = "mycar_info_engine_no_tv")
	EditText vehicleEngineNum;
	@ViewById(resName = "mycar_info_record_num_tv")
	EditText vehicleRecordNum;
	@ViewById(resName = "mycar_info_last_maintenance_mileage_tv")
	EditText LastMaintenanceMileage;
	@ViewById(resName = "mycar_info_next_maintenance_mileage_tv")
	EditText NextMaintenanceMileage;
	@ViewById(resName = "mycar_info_insurance_company_tv")
	EditText insuranceCompanyName;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();// imageLoader显示圆角图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMyCarBean = new MyCarBean();
		// Registers the new bean as the shared temporary car; onResume replaces mMyCarBean with
		// getTempCarData(), so this must run first, and the lifecycle guarantees onCreate runs
		// before onResume.
		CarData.getInstance(mActivity).updateTempCarData(mMyCarBean);
		
		// The user id comes from the "userId" extra and falls back to the stored id when that
		// extra is empty; it is sent with the add request.
		mUid = getIntent().getStringExtra("userId");
		if(Utils.isStrEmpty(mUid)){
			mUid = SharedPreferencesUtils.getUserId(mActivity);
		}
		
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.resetViewBeforeLoading(true)
				.build();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Turns off the transition animation when the screen is shown again.
		overridePendingTransition(0, 0);
		
		//从子界面返回到主界面
		mMyCarBean = CarData.getInstance(mActivity).getTempCarData();
		
		setViews();
	}

    /**
     * Shows only the fields kept in the bean; the alias, engine number, mileage and insurance
     * inputs are read straight from their EditTexts in addInfoBtn.
     */
    protected void setViews() {
        vehicleModelShow.setText(mMyCarBean.getCna());
        vehicleNumber.setText(mMyCarBean.getPla());
        vehicleFrameNum.setText(mMyCarBean.getVin());
        vehicleBinding.setText(mMyCarBean.getMid());
    }

	@AfterViews
	void init() {
		
		setupBackBtn();
		setHeader(R.string.setting_my_car);
		
		mBlockDialog = new BlockDialog(mActivity);
		mBlockDialog.setCancelable(false);
		
		// Both dialogs start at 1970, 2, 1 until the click handlers preset them from the bean; a
		// picked date only goes into the text view and reaches the bean through getCarTime in
		// addInfoBtn.
		shangHuDateActionSheet = new DateActionSheetDialog(mActivity, 1970,
				2, 1);
		shangHuDateActionSheet.setOnDoneListener(new DateActionSheetDialog.OnDoneListener() {
			@Override
			public void onDone(int year, int month, int dayOfMonth) {
				String nowDate = MyDateUtils.carDateFormat(year, month, dayOfMonth);
				vehicleOnTime.setText(nowDate);
			}
		});
		insureDateActionSheet= new DateActionSheetDialog(mActivity, 1970,
				2, 1);
		insureDateActionSheet.setOnDoneListener(new DateActionSheetDialog.OnDoneListener() {
			@Override
			public void onDone(int year, int month, int dayOfMonth) {
				String nowDate = MyDateUtils.carDateFormat(year, month, dayOfMonth);

				firstInsureTime.setText(nowDate);
			}
		});
	}
	DateActionSheetDialog shangHuDateActionSheet;
	DateActionSheetDialog insureDateActionSheet;

	@Click(resName = "mycar_info_vehicle_model_layout")
	void updateVehicleModel() {
		// 选择车型
		ActivityNav.startCarTypeChoose(mActivity, REQUEST_CODE_CAR_TYPE_CHOOSE);
	}

	@Click(resName = "mycar_info_car_num_layout")
	void updateVehicleNum() {
		//车牌号
		ActivityNav.startCarNumAdd(mActivity);
	}

	@Click(resName = "mycar_info_VIN_layout")
	void updateVIN() {
		//车架号
		ActivityNav.startCarVinUpdate(mActivity);
	}

	@Click(resName = "mycar_info_vehicle_on_time_layout")
	void updateOnTime() {
		//上路时间
		// 设置时间为之前已经设置的
		String lti = mMyCarBean.getLti();
		// An empty value or "0" means no date is set, and the dialog keeps its initial date. A
		// stored value is year-month-day split on '-'. The dialog takes the month as stored (1-12).
		// Integer.parseInt throws NumberFormatException on a part that is not an int.
		if(!Utils.isStrEmpty(lti) && !"0".equals(lti)){
			String[] dateArr = lti.split("-");
			if(dateArr.length==3){
				shangHuDateActionSheet.setNowDate(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]));
			}
		}
		shangHuDateActionSheet.show();
	}

	@Click(resName = "mycar_info_first_insure_time_layout")
	void updateFirstInsureTime() {
		// 设置时间为之前已经设置的
		String lti = mMyCarBean.getBti();
		// Same parsing as updateOnTime, but from the bean's Bti value (held in a variable named
		// lti); "0" or empty leaves the dialog's current date.
		if(!Utils.isStrEmpty(lti) && !"0".equals(lti)){
			String[] dateArr = lti.split("-");
			if(dateArr.length==3){
				insureDateActionSheet.setNowDate(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]));
			}
		}
		insureDateActionSheet.show();
	}
	
	@Click(resName = "mycar_info_machine_binding_layout")
	void updateBindingStatus() {
		ActivityNav.startCarBinding(mActivity);
	}

	@Click(resName = "mycar_info_add_btn")
	void addInfoBtn() {
		//添加
		String carType = vehicleModelShow.getText().toString();		
		// Checks the model text that setViews fills from getCna, which onResult sets after a model
		// is picked.
		if(Utils.isStrEmpty(carType)){
			DialogUtils.showOkAlertDialog(this, getString(R.string.mycar_info_vehicle_model_default)+"！");
			return;
		}

		// The plate is copied into the bean before the check, so the bean value is what gets
		// tested.
		mMyCarBean.setPla(vehicleNumber.getText().toString());
		if (Utils.isStrEmpty(mMyCarBean.getPla())) {
			DialogUtils.showOkAlertDialog(MyCarInfoAddActivity.this,getString(R.string.mycar_info_car_num_null_tip));
			return;
		}

		mMyCarBean.setVin(vehicleFrameNum.getText().toString());
        mMyCarBean.setAli(vehicleAlias.getText().toString().trim());
        mMyCarBean.setEno(vehicleEngineNum.getText().toString().trim());
        mMyCarBean.setDno(vehicleRecordNum.getText().toString().trim());

        // Both dates are turned from displayed text into an Integer by getCarTime and stored in
        // the bean as its string form.
        Integer ltiTime = MyDateUtils.getCarTime(vehicleOnTime.getText().toString());
        mMyCarBean.setLti(String.valueOf(ltiTime));
        //上次里程
        String shangcibaoyanglcStr = LastMaintenanceMileage.getText().toString().trim();
        // An empty or non-positive mileage is stored as "-1", e.g. "0" gives "-1" and "15000"
        // stays "15000"; the text must parse as an int, or Integer.parseInt throws
        // NumberFormatException.
        if (Utils.isStrEmpty(shangcibaoyanglcStr) || Integer.parseInt(shangcibaoyanglcStr) <= 0) {
            mMyCarBean.setLst("-1");
        } else {
            mMyCarBean.setLst(shangcibaoyanglcStr);
        }
        //下次里程
        String xiacibaoyanglcStr = NextMaintenanceMileage.getText().toString().trim();
        if (Utils.isStrEmpty(xiacibaoyanglcStr) || Integer.parseInt(xiacibaoyanglcStr) <= 0) {
            mMyCarBean.setNxt("-1");
        } else {
            mMyCarBean.setNxt(xiacibaoyanglcStr);
        }
        //保险公司
        mMyCarBean.setIns(insuranceCompanyName.getText().toString().trim());

        Integer btiTime = MyDateUtils.getCarTime(firstInsureTime.getText().toString());
        mMyCarBean.setBti(String.valueOf(btiTime));

        // The 20-character limits are checked after every field has been copied, so a rejected
        // submit leaves the edited values in the bean.
        if (mMyCarBean.getEno().length() > 20) {
            DialogUtils.showOkAlertDialog(mActivity, "发动机号输入过长");
            return;
        }
        if (mMyCarBean.getDno().length() > 20) {
            DialogUtils.showOkAlertDialog(mActivity, "车辆档案号输入过长");
            return;
        }
		
		// Set non-cancelable in init; the listener dismisses it first, whatever the result.
		mBlockDialog.show();
		new MyCarAddOp(mActivity, mMyCarBean, mUid,new CmsSocketOperation.CmsSocketOperationListener() {
			@Override
			public void onOperationComplete(CmsSocketOperation op) {
				mBlockDialog.dismiss();

				// isSuccess reports whether the operation itself completed; the server's own
				// answer is in the result's ret code, which onUpdateCarInfoSuccess handles.
				if(op.getOperationResult().isSuccess){
					onUpdateCarInfoSuccess(((MyCarAddOp)op).getResult());
				}else{
					DialogUtils.showExceptionAlertDialog(mActivity);
				}
			}
		}).startThreaded();
	}
	
	void onUpdateCarInfoSuccess(MyCarAddOp.AddCarResult result) {
		// ret codes: 0 added, 100 exception dialog, 1 operation failed, 2 plate already
		// registered, 3 to 5 device number error; any other code leaves the screen unchanged with
		// no message.
		switch (result.ret) {
		case 0:
			ToastUtils.showPromptAlertShort(mActivity,"添加成功");
			
			//添加
			mMyCarBean.setCid(result.cid);
			mMyCarBean.setMup(1);// 把圆形头像设为彩色
			
			// 添加到列表
			CarData.getInstance(mActivity).addCar(mMyCarBean);
			
			// 更新用户类型
			UserData.getInstance(mActivity).setUserType(result.userType);
			
			// RESULT_OK tells the calling screen that a car was added.
			setResult(RESULT_OK);
			finish();
			break;
		case 100:
			DialogUtils.showExceptionAlertDialog(mActivity);
			break;
		case 1:
			// 操作失败
			DialogUtils.showOkAlertDialog(mActivity, getString(R.string.mycar_info_error_prompt));
			break;
		case 2:
			// 车牌号已存在
			DialogUtils.showOkAlertDialog(mActivity, getString(R.string.mycar_info_car_num_exist_tip));
			break;
		case 3:
		case 4:
		case 5:
			// 设备号错误
			DialogUtils.showOkAlertDialog(mActivity, getString(R.string.mycar_info_car_machine_error_prompt));
			break;
		default:
			break;
		}
	}

	@OnActivityResult(REQUEST_CODE_CAR_TYPE_CHOOSE)
	void onResult(int resultCode, Intent data) {
		// Only a successful pick copies the model id, model name, type name and brand icon path
		// into the bean; a cancelled pick leaves the bean unchanged.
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
			
			// The brand icon is loaded only when its path is not blank; otherwise the head image
			// keeps whatever it showed before.
			if(MyTextUtils.isNotBlank(mMyCarBean.getIcon())){
				imageLoader.displayImage(mMyCarBean.getIcon(), carImage, options);
			}
		}
	}
}
