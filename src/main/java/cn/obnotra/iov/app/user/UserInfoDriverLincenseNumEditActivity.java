/*
 * Edits the driver license number: the current value comes from the intent's UserInfo, a clear
 * button appears only while the field has text, and a valid entry is saved into UserData's
 * temporary user info before the screen closes.
 */
package cn.obnotra.iov.app.user;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.obnotra.iov.app.util.MyRegExUtils;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.util.Utils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class UserInfoDriverLincenseNumEditActivity extends BaseActivity {

    @ViewById(resName = "user_info_update_driver_license_num_et")
    EditText contentInput;
    @ViewById(resName = "edit_text_clear_btn")
    ImageButton clearBtn;

    UserInfo userInfo;

    String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here because @EActivity names none, and contentInput can only be used
        // after this call binds the views.
        setContentView(R.layout.user_info_update_driver_license_num);
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        contentInput.setText(userInfo.getLno());

        setupBackBtn();
        setHeader(getString(R.string.user_info_update_driver_license_num_title));
    }

    @TextChange(resName = "user_info_update_driver_license_num_et")
    void contentChange(CharSequence text) {
        if (!Utils.isStrEmpty(text.toString())) {
            ViewUtils.visible(clearBtn);
        } else {
            ViewUtils.gone(clearBtn);
        }
    }

    @Click(resName = "edit_text_clear_btn")
    void clearContent() {
        contentInput.setText("");
    }

    @Click(resName = "activity_right_btn")
    void completeClick() {
        content = contentInput.getText().toString();

        // The pattern describes 18 characters: a six-digit code not starting with 0, a year from
        // 1900 to 2010, month 01 to 12, day 01 to 31, three digits, and a final digit or X.
        String dlNumRegEx = "[1-9][0-9]{5}(19[0-9]{2}|200[0-9]|2010)(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])[0-9]{3}[0-9xX]";
        // An invalid number only shows an alert and keeps the screen open; nothing is saved.
        if (!MyRegExUtils.checkBase(content, dlNumRegEx)) {
            DialogUtils.showOkAlertDialog(mActivity, mResources.getString(R.string.user_driver_license_num_error_tip));
        } else {
            userInfo.setLno(content);
            UserData.getInstance(mActivity).updateTempUserInfo(userInfo);
            finish();
        }
    }
}
