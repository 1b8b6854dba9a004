/*
 * Lets the user edit the temporary car's license plate as either a normal plate (one
 * Chinese-character prefix picked from an action sheet plus six typed letters or digits) or a
 * special free-form plate. onCreate loads the bean from CarData and initComponent picks the layout
 * and fills the fields from the stored plate. The two switch buttons set carNumType, which
 * completeClick reads to choose the submit method that validates the input. A valid submit stores
 * the plate with updateTempCarData and finishes. The temp flag chosen in the sheet is written to
 * the bean at once but only reaches CarData through a later submit.
 */
package cn.obnotra.iov.app.mycar;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.CarData;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.obnotra.iov.app.ui.PlateCityActionSheetDialog;
import cn.obnotra.iov.app.util.MyRegExUtils;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.Utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MyCarInfoItemCarNumActivity extends BaseActivity {

    @ViewById(resName = "mycar_info_item_car_num_temp_tv")
    TextView carNumTypeTv;
    @ViewById(resName = "mycar_info_item_car_city_tv")
    TextView carNumCityTv;
    @ViewById(resName = "mycar_info_item_car_num_edit")
    EditText carNumEt;
    @ViewById(resName = "mycar_info_item_car_num_special_et")
    EditText carNumSpecialEt;
    @ViewById(resName = "mycar_info_item_car_num_normal_layout")
    LinearLayout normalLayout;
    @ViewById(resName = "mycar_info_item_car_num_special_layout")
    LinearLayout specialLayout;
    @ViewById(resName = "mycar_info_item_car_num_normal_btn")
    Button normalBtn;
    @ViewById(resName = "mycar_info_item_car_num_special_btn")
    Button specialBtn;

    /**
     * Temporary car taken from CarData; the sheet callback and both submit methods write into it.
     */
    MyCarBean mCarInfo;
    PlateCityActionSheetDialog plateCityActionSheet;
    // 1 = normal plate, 2 = special plate
    int carNumType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycar_info_item_car_num);
        // The bean must be loaded before initComponent reads getPla, and initComponent touches the
        // injected views, so it runs after setContentView.
        mCarInfo = CarData.getInstance(mActivity).getTempCarData();
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }

    void initComponent() {
        setHeader(R.string.mycar_info_edit_vehicle_number);
        String carNum = mCarInfo.getPla();
        // An empty plate shows the normal layout without restyling the buttons; the field
        // carNumType keeps its default of 1, so completeClick still takes the normal path.
        if (Utils.isStrEmpty(carNum)) {
            ViewUtils.visible(normalLayout);
            ViewUtils.gone(specialLayout);
        } else {
            // isNormalPlate calls substring(0, 1), which would throw on an empty string; the check
            // above keeps empty plates out of this branch.
            if (isNormalPlate(mCarInfo.getPla())) {
                ViewUtils.visible(normalLayout);
                ViewUtils.gone(specialLayout);
                switchToNormal();
                // This local holds the bean's temp flag, where 1 means a temporary plate; it hides
                // the field, which switchToNormal has just set to 1.
                int carNumType = mCarInfo.getTmp();
                if (carNumType == 1) {
                    // temp number
                    ViewUtils.visible(carNumTypeTv);
                    carNumTypeTv.setText(getString(R.string.mycar_info_item_car_num_temp));
                }
                if (!Utils.isStrEmpty(carNum)) {
                    // A stored plate such as 津A1234J is split into the prefix 津 for the city label
                    // and A1234J for the edit box, which is the reverse of the join in
                    // normalPlateSubmit.
                    carNumCityTv.setText(carNum.substring(0, 1));
                    carNumEt.setText(carNum.substring(1));
                }
            } else {
                ViewUtils.gone(normalLayout);
                ViewUtils.visible(specialLayout);
                switchToSpecial();
                if (!Utils.isStrEmpty(carNum)) {
                    carNumSpecialEt.setText(carNum);
                }
            }
        }

        // The sheet is built once per activity; its onDone sets the temp label and the city text
        // and stores the chosen type in the bean.
        plateCityActionSheet = new PlateCityActionSheetDialog(mActivity);
        plateCityActionSheet.setOnDoneListener(new PlateCityActionSheetDialog.OnDoneListener() {

            @Override
            public void onDone(int carNumType, String carNumCity) {
                if (carNumType == 1) {
                    ViewUtils.visible(carNumTypeTv);
                    carNumTypeTv.setText(getString(R.string.mycar_info_item_car_num_temp));
                } else {
                    ViewUtils.gone(carNumTypeTv);
                }
                carNumCityTv.setText(carNumCity);
                // The bean's value changes here, before any submit; it is persisted only when a
                // submit calls updateTempCarData.
                mCarInfo.setTmp(carNumType);
            }
        });
    }

    @Click(resName = "activity_back_btn")
    void backBtn() {
        finish();
    }

    @Click(resName = "mycar_info_item_car_city_layout")
    void setCarNumCity() {
        // The sheet opens on the current temp flag and, when a plate exists, on that plate's first
        // character.
        plateCityActionSheet.setCarNumType(mCarInfo.getTmp());
        if (!Utils.isStrEmpty(mCarInfo.getPla())) {
            plateCityActionSheet.setCarNumCity(mCarInfo.getPla().substring(0, 1));
        }
        plateCityActionSheet.show();
    }

    @Click(resName = "mycar_info_item_car_num_normal_btn")
    void switchToNormal() {
        normalBtn.setBackgroundResource(R.drawable.common_switch_left_selected);
        normalBtn.setTextColor(mActivity.getResources().getColor(R.color.activity_top_bg));
        specialBtn.setBackgroundResource(R.drawable.common_switch_right_normal);
        specialBtn.setTextColor(mActivity.getResources().getColor(R.color.white));
        ViewUtils.visible(normalLayout);
        ViewUtils.gone(specialLayout);
        // This value decides which submit method completeClick calls.
        carNumType = 1;
    }

    @Click(resName = "mycar_info_item_car_num_special_btn")
    void switchToSpecial() {
        normalBtn.setBackgroundResource(R.drawable.common_switch_left_normal);
        normalBtn.setTextColor(mActivity.getResources().getColor(R.color.white));
        specialBtn.setBackgroundResource(R.drawable.common_switch_right_selected);
        specialBtn.setTextColor(mActivity.getResources().getColor(R.color.activity_top_bg));
        ViewUtils.gone(normalLayout);
        ViewUtils.visible(specialLayout);
        carNumType = 2;
    }

    @Click(resName = "activity_right_btn")
    void completeClick() {
        // Any value other than 1 goes to the special path.
        if (carNumType == 1) {
            normalPlateSubmit();
        } else {
            specialPlateSubmit();
        }
    }

    void normalPlateSubmit() {
        String licensePlateStr = carNumEt.getText().toString();
        String carNumCityStr = carNumCityTv.getText().toString();
        // Input is uppercased before the checks so lowercase letters pass the A-Z class;
        // Locale.ENGLISH avoids locale-specific case rules such as the Turkish dotted i.
        licensePlateStr = licensePlateStr.toUpperCase(Locale.ENGLISH);
        if (Utils.isStrEmpty(licensePlateStr)) {
            DialogUtils.showOkAlertDialog(mActivity,
                    mResources.getString(R.string.mycar_info_car_num_null_tip));
        } else {
            String vehicleNoStyle = "^[\u4e00-\u9fa5]{1}[A-Z0-9]{6}$";
            Pattern pattern = Pattern.compile(vehicleNoStyle);
            // 对非法字符串进行判定
            licensePlateStr = carNumCityStr.concat(licensePlateStr);
            Matcher matcher = pattern.matcher(licensePlateStr);
            if (!matcher.matches()) {
                DialogUtils.showOkAlertDialog(mActivity,
                        mResources.getString(R.string.mycar_info_car_num_error_tip));
            } else {
                // The temp flag is left as the sheet last set it; only the plate text is replaced.
                mCarInfo.setPla(licensePlateStr);
                CarData.getInstance(mActivity).updateTempCarData(mCarInfo);
                finish();
            }
        }
    }

    void specialPlateSubmit() {
        String licensePlateStr = carNumSpecialEt.getText().toString();
        licensePlateStr = licensePlateStr.toUpperCase(Locale.ENGLISH);
        if (Utils.isStrEmpty(licensePlateStr)) {
            DialogUtils.showOkAlertDialog(mActivity,
                    mResources.getString(R.string.mycar_info_car_num_null_tip));
        } else {
            // Accepts 4 to 10 characters of any kind except line terminators.
            String vehicleNoStyle = "^.{4,10}$";
            Pattern pattern = Pattern.compile(vehicleNoStyle);
            // 对非法字符串进行判定
            Matcher matcher = pattern.matcher(licensePlateStr);
            if (!matcher.matches()
                    || licensePlateStr.getBytes().length > 20) {
                DialogUtils.showOkAlertDialog(mActivity,
                        mResources.getString(R.string.mycar_info_car_num_error_tip));
            } else {
                mCarInfo.setPla(licensePlateStr);
                // Special plates always clear the temp flag.
                mCarInfo.setTmp(0);
                CarData.getInstance(mActivity).updateTempCarData(mCarInfo);
                finish();
            }
        }
    }

    /** normal plate e.g. 津A1234J */
    boolean isNormalPlate(String licensePlateStr) {
        // Returns true only when MyRegExUtils.checkBase accepts the
        // one-ideograph-plus-six-alphanumerics pattern and the first character appears in the
        // sheet's list of city prefixes; any other non-empty plate is shown in the special layout.
        String cityStr = PlateCityActionSheetDialog.getCarNumCityStr();
        String platePrefix = licensePlateStr.substring(0, 1);
        if (MyRegExUtils.checkBase(licensePlateStr, "[\u4e00-\u9fa5]{1}[A-Z0-9]{6}")
                && cityStr.contains(platePrefix)) {
            return true;
        } else {
            return false;
        }
    }
}
