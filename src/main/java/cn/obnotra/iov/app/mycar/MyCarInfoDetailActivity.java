/*
 * Shows one car's stored details and live location, and lets the user turn the car's
 * location-upload flag on or off on the server. The car is looked up by id when the activity is
 * created and read again from CarData on each resume, after which setView fills every field. While
 * the activity is resumed, a local broadcast receiver listens for the car-status service's action
 * and refreshes the location line. onPause cancels the service schedule and unregisters the
 * receiver. Tapping the switch flips the flag on the bean at once and sends MyCarLocationSwitchOp
 * on a worker thread. If the call fails or returns ret 1, the value saved in mCarMup is put back.
 */
package cn.obnotra.iov.app.mycar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.CarData;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.obnotra.iov.app.ui.image.CircularImage;
import cn.obnotra.iov.app.util.MyDateUtils;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.cms.GetCarStatusDataOp;
import com.cylemex.android.carter.cms.MyCarLocationSwitchOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.service.GetCarStatusDataService;
import com.cylemex.android.carter.util.MyTextUtils;
import com.cylemex.android.geocoding.addressloader.AddressLoader;
import com.cylemex.android.util.location.CoordinateType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "mycar_info_detail_activity")
public class MyCarInfoDetailActivity extends BaseActivity {

    /**
     * The car on screen, read again from CarData by cid in onResume so that edits made on other
     * screens appear here; every view-filling method reads this field.
     */
    private MyCarBean mMyCarBean;

    @ViewById(resName = "mycar_info_vehicle_icon_tv")
    CircularImage carImage;
    @ViewById(resName = "mycar_info_car_type_tv")
    TextView vehicleTypeShow;
    @ViewById(resName = "mycar_info_car_num_tv")
    TextView vehicleNumber;
    @ViewById(resName = "mycar_info_location_tv")
    TextView vehicleLocation;
    @ViewById(resName = "mycar_info_vehicle_model_tv")
    TextView vehicleModelShow;
    @ViewById(resName = "mycar_info_VIN_tv")
    TextView vehicleFrameNum;
    @ViewById(resName = "mycar_info_vehicle_alias_tv")
    TextView vehicleAlias;
    @ViewById(resName = "mycar_info_engine_no_tv")
    TextView vehicleEngineNum;
    @ViewById(resName = "mycar_info_record_num_tv")
    TextView vehicleRecordNum;
    @ViewById(resName = "mycar_info_current_mileage_tv")
    TextView vehicleCurrentMileage;
    @ViewById(resName = "mycar_info_last_maintenance_mileage_tv")
    TextView LastMaintenanceMileage;
    @ViewById(resName = "mycar_info_next_maintenance_mileage_tv")
    TextView NextMaintenanceMileage;
    @ViewById(resName = "mycar_info_insurance_company_tv")
    TextView insuranceCompanyName;
    @ViewById(resName = "mycar_info_vehicle_on_time_tv")
    TextView vehicleOnTime;
    @ViewById(resName = "mycar_info_first_insure_time_tv")
    TextView firstInsureTime;
    @ViewById(resName = "mycar_info_machine_binding_tv")
    TextView vehicleBinding;
    @ViewById(resName = "mycar_info_open_location_btn")
    Button locationBtn;
    @ViewById(resName = "mycar_info_edit_btn")
    TextView editBtn;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Last flag value known to be stored, taken in setView and advanced only when the server
     * accepts with ret 0. switchLocation changes the bean first, so both failure paths restore
     * from this copy.
     */
    private int mCarMup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run here, because onResume reads mMyCarBean's cid and would fail without a bean.
        getIntentData();

        // Images are cached in memory and on disk and stretched to the view's exact size. The view
        // is cleared before each load, so the previous image does not stay visible while a new one
        // loads.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .resetViewBeforeLoading(true)
                .build();

        // One shared modal wait dialog: switchLocation shows it, and the operation callback
        // dismisses it.
        mBlockDialog = new BlockDialog(mActivity, mResources.getString(R.string.please_wait));
    }

    @Override
    protected void onResume() {
        super.onResume();

        overridePendingTransition(0, 0);

        // The cid is taken from the previous bean, so the car chosen through the intent stays the
        // same across resumes.
        mMyCarBean = CarData.getInstance(mActivity).getCar(mMyCarBean.getCid());

        // The receiver is registered before the service is rescheduled, so a broadcast from the
        // rescheduled service can reach it.
        setReceiver(true);
        GetCarStatusDataService.actionReschedule(mActivity);

        setView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Status polling runs only while this screen is resumed and is paired with
        // actionReschedule in onResume.
        GetCarStatusDataService.actionCancel(mActivity);

        setReceiver(false);
    }

    private void getIntentData() {
        // The extra supplies only the cid; all displayed values come from the copy held in
        // CarData.
        MyCarBean carBean = (MyCarBean) getIntent().getSerializableExtra("carInfo");
        mMyCarBean = CarData.getInstance(mActivity).getCar(carBean.getCid());
    }

    @AfterViews
    void initView() {
        setupBackBtn();
    }

    /**
     * true registers mBroadcastReceiver for the status service's action, and false unregisters the
     * same instance, so the two calls must stay paired.
     */
    private void setReceiver(boolean isRegister) {

        if (isRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(GetCarStatusDataService.getBroadcastAction());
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mBroadcastReceiver,
                    new IntentFilter(filter));
        } else {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mBroadcastReceiver);
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            try {
                // Only the status service's action refreshes the location; any exception thrown
                // during the refresh is caught here.
                if (GetCarStatusDataService.getBroadcastAction().equals(action)) {
                    updateCarLocation();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Starts from the bean's stored coordinates and replaces them with the latest status data for
     * this cid when that data exists. For example, with no status data, the bean's own lat and lng
     * are turned into an address.
     */
    void updateCarLocation() {

        GetCarStatusDataOp.CarStatusData carStatusData = CarData.getInstance(mActivity).getCarStatusData();

        double lat = mMyCarBean.getLat();
        double lng = mMyCarBean.getLng();
        boolean isRunning = false;
        if (carStatusData != null) {
            GetCarStatusDataOp.CarStatusData.CarLocation carLoc = carStatusData.getCarLocation(mMyCarBean.getCid());
            if (carLoc != null) {
                lat = carLoc.lat;
                lng = carLoc.lng;
                isRunning = carLoc.isRunning();
            }
        }

        // A car reported as running gets a fixed label. Otherwise AddressLoader resolves the WGS84
        // coordinates into an address and writes it into vehicleLocation.
        if (isRunning) {
            vehicleLocation.setText("行驶中...");
        } else {
            AddressLoader.getInstance().displayAddress(lat, lng, CoordinateType.WGS84_LL,
                    vehicleLocation);
        }
    }

    void setView() {
        // A blank icon URL skips loading, so carImage keeps whatever it already shows.
        if (MyTextUtils.isNotBlank(mMyCarBean.getIcon())) {
            imageLoader.displayImage(mMyCarBean.getIcon(), carImage, options);
        }
        vehicleTypeShow.setText(mMyCarBean.getTpn());
        vehicleNumber.setText(mMyCarBean.getPla());
        updateCarLocation();
        vehicleModelShow.setText(mMyCarBean.getCna());
        vehicleFrameNum.setText(mMyCarBean.getVin());
        vehicleAlias.setText(mMyCarBean.getAli());
        vehicleEngineNum.setText(mMyCarBean.getEno());
        vehicleRecordNum.setText(mMyCarBean.getDno());
        vehicleCurrentMileage.setText(mMyCarBean.getMile() + "");
        // An empty value or "-1" clears the field; any other value gets the unit appended, so
        // "5000" is shown as "5000公里".
        if (Utils.isStrEmpty(mMyCarBean.getLst()) || "-1".equals(mMyCarBean.getLst())) {
            LastMaintenanceMileage.setText("");
        } else {
            LastMaintenanceMileage.setText(mMyCarBean.getLst() + "公里");
        }
        if (Utils.isStrEmpty(mMyCarBean.getNxt()) || "-1".equals(mMyCarBean.getNxt())) {
            NextMaintenanceMileage.setText("");
        } else {
            NextMaintenanceMileage.setText(mMyCarBean.getNxt() + "公里");
        }
        insuranceCompanyName.setText(mMyCarBean.getIns());

        String lti = mMyCarBean.getLti();
        // An empty value or "0" clears the field; anything else is parsed as a long timestamp and
        // formatted. A non-numeric string makes Long.parseLong throw NumberFormatException.
        if (Utils.isStrEmpty(lti) || "0".equals(lti)) {
            vehicleOnTime.setText("");
        } else {
            String ltiDateStr = MyDateUtils.timestampToCarDateString(Long.parseLong(lti));
            vehicleOnTime.setText(ltiDateStr);
        }
        String bti = mMyCarBean.getBti();
        if (Utils.isStrEmpty(bti) || "0".equals(bti)) {
            firstInsureTime.setText("");
        } else {
            String btiDateStr = MyDateUtils.timestampToCarDateString(Long.parseLong(bti));
            firstInsureTime.setText(btiDateStr);
        }
        // Shows the bound machine id, or a fixed unbound label when no machine is bound.
        vehicleBinding.setText(mMyCarBean.hasBoundMachine() ? mMyCarBean.getMid() : "未绑定");

        // Records the stored flag as the restore point before any toggle can change it.
        mCarMup = mMyCarBean.getMup();
        setSwitchLocation();
    }

    /**
     * Keeps the button background in step with the bean's flag; it is used both when the view is
     * filled and when a toggle is rolled back.
     */
    void setSwitchLocation() {
        if (mMyCarBean.isMup()) {
            locationBtn.setBackgroundResource(R.drawable.on_btn_bg);
        } else {
            locationBtn.setBackgroundResource(R.drawable.off_btn_bg);
        }
    }

    @Click(resName = "mycar_info_edit_btn")
    void editBtn() {
        // The current bean is passed to the edit screen, and onResume reads the car again from
        // CarData when the user returns.
        ActivityNav.startCarEdit(mActivity, mMyCarBean);
    }

    @Click(resName = "mycar_info_open_location_btn")
    void switchLocation() {
        mBlockDialog.show();
        // The wait dialog cannot be cancelled, so it stays up until the operation callback
        // dismisses it.
        mBlockDialog.setCancelable(false);

        // The flag flips before the server replies. For example, if isMup is true, mup becomes 0
        // and the off background is shown immediately.
        if (mMyCarBean.isMup()) {
            mMyCarBean.setMup(0);
            locationBtn.setBackgroundResource(R.drawable.off_btn_bg);
        } else {
            mMyCarBean.setMup(1);
            locationBtn.setBackgroundResource(R.drawable.on_btn_bg);
        }

        // Sends the cid and the already-flipped mup value.
        MyCarLocationSwitchOp op = new MyCarLocationSwitchOp(mActivity, mMyCarBean.getCid(),
                mMyCarBean.getMup(),
                new CmsSocketOperation.CmsSocketOperationListener() {

                    @Override
                    public void onOperationComplete(CmsSocketOperation operation) {
                        // The dialog is dismissed first, whatever the outcome.
                        mBlockDialog.dismiss();

                        // A failed operation shows a generic alert and rolls the flag and button
                        // back to mCarMup.
                        if (operation.getOperationResult().isSuccess) {
                            onSwitchSuccess(((MyCarLocationSwitchOp) operation).getResult());
                        } else {
                            DialogUtils.showExceptionAlertDialog(mActivity);

                            // restore
                            mMyCarBean.setMup(mCarMup);
                            setSwitchLocation();
                        }
                    }

                });
        op.startThreaded();
    }

    void onSwitchSuccess(MyCarLocationSwitchOp.Result result) {
        // The server's ret code decides the outcome. With 0, the flipped bean is saved into
        // CarData and becomes the new restore point. With 1, an error prompt is shown and the flag
        // and button are rolled back to mCarMup.
        switch (result.ret) {
            case 0:
                CarData carData = CarData.getInstance(mActivity);
                carData.updateCar(mMyCarBean);
                mCarMup = mMyCarBean.getMup();
                break;

            case 1:
                DialogUtils.showOkAlertDialog(mActivity,
                        getString(R.string.mycar_info_error_prompt));

                // restore
                mMyCarBean.setMup(mCarMup);
                setSwitchLocation();
                break;
        }
    }
}
