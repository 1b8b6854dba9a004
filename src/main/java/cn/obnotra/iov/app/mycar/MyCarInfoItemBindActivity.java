/*
 * Edits the machine number and serial of the car held in CarData's temp slot. The temp car is read
 * in onCreate and both fields are filled once the views are bound; a QR scan result replaces only
 * the machine number field. completeClick writes both values back to the temp slot, while back
 * leaves it unchanged.
 */
package cn.obnotra.iov.app.mycar;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.CarData;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.Utils;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "mycar_info_item_binding")
public class MyCarInfoItemBindActivity extends BaseActivity {

	//views
	@ViewById(resName = "mycar_info_item_vehicle_machine_num_edit") EditText vehicleMachineNumEdit;
	@ViewById(resName = "mycar_info_item_serial_num_edit") EditText vehicleSerialNumEdit;

	private static final int REQUEST_CODE_CAPTURE_QR_CODE = 102;
	/**
	 * The shared temp car that the edit screen seeded; it is changed in place and then stored
	 * again.
	 */
	private MyCarBean mMyCarBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMyCarBean = CarData.getInstance(mActivity).getTempCarData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}

	@AfterViews
	void initComponent() {
		setupBackBtn();
		setHeader(R.string.mycar_info_machine_binding);

		vehicleMachineNumEdit.setText(mMyCarBean.getMid());
		vehicleSerialNumEdit.setText(mMyCarBean.getChk());

	}

	@Click(resName = "mycar_info_item_two_dimension_code_btn")
	void imgBtnListener() {
		ActivityNav.startCaptureCode(mActivity, REQUEST_CODE_CAPTURE_QR_CODE);
	}

	@Click(resName = "activity_back_btn")
	void backBtn() {
		this.finish();
	}

	@Click(resName = "activity_right_btn")
	void completeClick() {
		String strMid = vehicleMachineNumEdit.getText().toString().trim();

		// Clearing the machine number also clears the serial, so a serial is never stored without
		// a machine.
		if (Utils.isStrEmpty(strMid)) {
			vehicleSerialNumEdit.setText("");
		}

		// Using Locale.ENGLISH keeps the uppercase conversion the same on devices with other
		// default locales.
		strMid = strMid.toUpperCase(Locale.ENGLISH);
		mMyCarBean.setMid(strMid);
		mMyCarBean.setChk(vehicleSerialNumEdit.getText().toString());
		// The edit screen reloads the temp slot in onResume, so these values show there; nothing
		// reaches the server until that screen saves.
		CarData.getInstance(mActivity).updateTempCarData(mMyCarBean);
		this.finish();

	}

	@OnActivityResult(REQUEST_CODE_CAPTURE_QR_CODE)
	void onResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// The scanned text only fills the field; it is stored when the user taps complete.
			String mVIN = bundle.getString("RESULT_KEY_TEXT");
			vehicleMachineNumEdit.setText(mVIN);
		}
	}

}
