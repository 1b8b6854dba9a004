/*
 * Lets the user view and edit the driver license type, number and expiry date on a UserInfo
 * object. init builds an action sheet of license types and a date picker sheet, and onResume then
 * replaces the intent's UserInfo with the temporary copy kept by UserData and redraws the fields
 * through setViews. Type and date choices are written straight into that shared object, while the
 * number is edited in a separate activity that stores its result back into UserData, which the
 * next onResume picks up.
 */
package cn.obnotra.iov.app.user;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.ui.ActionSheetDialog;
import cn.obnotra.iov.app.ui.DateActionSheetDialog;
import cn.obnotra.iov.app.util.MyDateUtils;
import cn.mitenix.kartor.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "user_info_update_driver_license")
public class UserInfoDriverLincenseEditActivity extends BaseActivity {

    @ViewById(resName = "user_info_update_driver_license_type_tv")
    TextView driverLicenseTypeTv;

    @ViewById(resName = "user_info_update_driver_license_num_tv")
    TextView driverLicenseNoTv;

    @ViewById(resName = "user_info_update_driver_license_time_tv")
    TextView driverLicenseTimeTv;

    /**
     * Replaced on each onResume by the temporary copy from UserData; the intent extra set in init
     * is only its first value.
     */
    UserInfo mUserInfo;

    ActionSheetDialog chooseDialog;
    DateActionSheetDialog dateActionSheet;

    @Override
    protected void onResume() {
        super.onResume();
        mUserInfo = UserData.getInstance(mActivity).getTempUserInfo();
        setViews();
    }

    @SuppressWarnings("deprecation")
    @AfterViews
    void init() {
        setupBackBtn();
        setHeader(getString(R.string.user_info_update_driver_license_title));
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");

        // 驾驶证类型
        LayoutInflater inflater = mActivity.getLayoutInflater();
        chooseDialog = new ActionSheetDialog(mActivity);
        View rootView = inflater.inflate(R.layout.my_car_dl_type_action_sheet, null);

        // ChooseBtn
        Button a1Btn = (Button) rootView.findViewById(R.id.user_info_dl_type_A1_btn);

        Button a3Btn = (Button) rootView.findViewById(R.id.user_info_dl_type_A3_btn);

        Button b1Btn = (Button) rootView.findViewById(R.id.user_info_dl_type_B1_btn);

        Button c1Btn = (Button) rootView.findViewById(R.id.user_info_dl_type_C1_btn);

        Button c2Btn = (Button) rootView.findViewById(R.id.user_info_dl_type_C2_btn);

        Button cancelBtn = (Button) rootView.findViewById(R.id.action_sheet_cancel_btn);

        // The cancel button shares this listener; its id matches no branch, so it only dismisses
        // the sheet.
        View.OnClickListener actionClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String type;
                int id = v.getId();
                if (id == R.id.user_info_dl_type_A1_btn) {
                    type = getString(R.string.A1);
                    driverLicenseTypeTv.setText(type);
                    mUserInfo.setLtp(type);
                } else if (id == R.id.user_info_dl_type_A3_btn) {
                    type = getString(R.string.A3);
                    driverLicenseTypeTv.setText(type);
                    mUserInfo.setLtp(type);
                } else if (id == R.id.user_info_dl_type_B1_btn) {
                    type = getString(R.string.B1);
                    driverLicenseTypeTv.setText(type);
                    mUserInfo.setLtp(type);
                } else if (id == R.id.user_info_dl_type_C1_btn) {
                    type = getString(R.string.C1);
                    driverLicenseTypeTv.setText(type);
                    mUserInfo.setLtp(type);
                } else if (id == R.id.user_info_dl_type_C2_btn) {
                    type = getString(R.string.C2);
                    driverLicenseTypeTv.setText(type);
                    mUserInfo.setLtp(type);
                }
                chooseDialog.dismiss();
            }
        };
        a1Btn.setOnClickListener(actionClick);
        a3Btn.setOnClickListener(actionClick);
        b1Btn.setOnClickListener(actionClick);
        c1Btn.setOnClickListener(actionClick);
        c2Btn.setOnClickListener(actionClick);
        cancelBtn.setOnClickListener(actionClick);
        chooseDialog.setContentView(rootView);

        // Starts at the given initial date until setNowDate moves it to the stored or displayed
        // expiry.
        dateActionSheet = new DateActionSheetDialog(mActivity, 1970, 2, 1);
        dateActionSheet.setOnDoneListener(new DateActionSheetDialog.OnDoneListener() {

            @Override
            public void onDone(int year, int month, int dayOfMonth) {
                // The text view shows the formatted date while lti stores the number getUserTime
                // derives from it, as a decimal string; setViews later converts that number back
                // for display.
                String nowDate = MyDateUtils.userBirthdayFormat(year, month, dayOfMonth);
                Integer time = MyDateUtils.getUserTime(nowDate);
                mUserInfo.setLti(String.valueOf(time));
                driverLicenseTimeTv.setText(nowDate);
            }
        });

    }

    void setViews() {
        if (mUserInfo != null) {
            // A missing type or number shows a placeholder string as text, unlike the date, which
            // uses a hint.
            if (!Utils.isStrEmpty(mUserInfo.getLtp())) {
                driverLicenseTypeTv.setText(mUserInfo.getLtp());
            } else {
                driverLicenseTypeTv.setText(getString(R.string.user_not_setting));
            }
            if (!Utils.isStrEmpty(mUserInfo.getLno())) {
                driverLicenseNoTv.setText(mUserInfo.getLno());
            } else {
                driverLicenseNoTv.setText(getString(R.string.user_not_setting));
            }
            String lti = mUserInfo.getLti();
            // An empty lti or "0" means no expiry was set, so only a hint is shown and getText
            // stays empty, which updateDLTime relies on.
            if (Utils.isStrEmpty(lti) || "0".equals(lti)) {
                // 日期未设置
                driverLicenseTimeTv.setHint(getString(R.string.user_not_setting));
            } else {
                String ltiDateStr = MyDateUtils.timestampToUserDateString(Long.parseLong(lti));
                // The date string is expected to split into year, month and day; for example
                // 2020-05-17 gives setNowDate(2020, 5, 17), since parseInt drops the leading zero.
                String[] dateArr = ltiDateStr.split("-");
                dateActionSheet.setNowDate(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]),
                        Integer.parseInt(dateArr[2]));

                driverLicenseTimeTv.setText(ltiDateStr);
            }
        }
    }

    @Click(resName = "user_info_update_driver_license_type")
    void updateDLType() {
        chooseDialog.show();
    }

    @Click(resName = "user_info_update_driver_license_num")
    void updateDLNum() {
        // Passes the current object; the number screen saves its result through UserData rather
        // than into mUserInfo directly.
        ActivityNav.startUpdateDriverLicenseNum(mActivity, mUserInfo);
    }

    @Click(resName = "user_info_update_driver_license_time")
    void updateDLTime() {
        // Reads the displayed date rather than lti; when no date is set the view holds only a
        // hint, so its text is empty and the picker keeps its previous date. Any non-empty text
        // must be a dash-separated date or parseInt throws.
        String lti = driverLicenseTimeTv.getText().toString();
        if (!Utils.isStrEmpty(lti) && !"0".equals(lti)) {
            String[] dateArr = lti.split("-");
            dateActionSheet.setNowDate(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]),
                    Integer.parseInt(dateArr[2]));
        }
        dateActionSheet.show();
    }
}
