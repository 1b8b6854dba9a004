/*
 * Edits the temporary car's VIN by typing or by scanning a barcode. onCreate loads the bean from
 * CarData, and initComponent puts the stored VIN into the edit box once the views are injected.
 * The scan is started with request code 0x67, and its result only fills the edit box.
 * completeClick trims and uppercases the text and stores it with updateTempCarData.
 */
package cn.obnotra.iov.app.mycar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.CarData;
import cn.mitenix.kartor.domain.MyCarBean;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "mycar_info_item_vin")
public class MyCarInfoItemVinActivity extends BaseActivity {

    private static final int REQUEST_CODE_CAPTURE_BAR_CODE = 0x67;

    @ViewById(resName = "mycar_info_item_vin_edit")
    EditText vinEdit;

    private MyCarBean mMyCarBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the @AfterViews method, so the bean is ready when initComponent reads
        // getVin.
        mMyCarBean = CarData.getInstance(mActivity).getTempCarData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }

    @AfterViews
    void initComponent() {
        setHeader(R.string.mycar_info_VIN);
        vinEdit.setText(mMyCarBean.getVin());
    }

    @Click(resName = "activity_back_btn")
    void backBtn() {
        finish();
    }

    @Click(resName = "mycar_info_item_camera_scanner_btn")
    void cameraBtnListener() {
        ActivityNav.startCaptureCode(mActivity, REQUEST_CODE_CAPTURE_BAR_CODE);
    }

    @Click(resName = "activity_right_btn")
    void completeClick() {
        // The text is not validated, so an empty string is stored too.
        String strVIN = vinEdit.getText().toString().trim();
        strVIN = strVIN.toUpperCase(Locale.ENGLISH);
        mMyCarBean.setVin(strVIN);
        CarData.getInstance(mActivity).updateTempCarData(mMyCarBean);
        finish();
    }

    @OnActivityResult(REQUEST_CODE_CAPTURE_BAR_CODE)
    void onResult(int resultCode,Intent data) {
        // A cancelled scan leaves the edit box unchanged; a scanned value is saved only if the
        // user then confirms with completeClick.
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            String mVIN = extras.getString("RESULT_KEY_TEXT");
            vinEdit.setText(mVIN);
        }
    }
}
