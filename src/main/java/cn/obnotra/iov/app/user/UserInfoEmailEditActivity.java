/*
 * Edits the email of the UserInfo passed as the "userInfo" extra. On confirm, an empty value or
 * one that MyRegExUtils.checkEmail accepts is set on that object, stored as UserData's temporary
 * user info, and the screen finishes, so the profile screen shows it on resume; any other value
 * shows an error dialog and keeps the screen open. The clear button is shown only while the field
 * has text.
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
public class UserInfoEmailEditActivity extends BaseActivity {

    String content;
    UserInfo userInfo;
    @ViewById(resName = "user_info_update_email_et")
    EditText contentInput;
    @ViewById(resName = "edit_text_clear_btn")
    ImageButton clearBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_update_email);

        // The extra must be present, since onCreate reads it at once to fill the field.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");

        contentInput.setText(userInfo.getEml());
        setupBackBtn();
        setHeader(getString(R.string.user_info_update_email_title));
    }

    /**
     * Shows the clear button for non-empty text and hides it with gone when the field is empty.
     */
    @TextChange(resName = "user_info_update_email_et")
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
        // An empty value is accepted so the email can be removed.
        if (Utils.isStrEmpty(content) || MyRegExUtils.checkEmail(content)) {
            userInfo.setEml(content);
            UserData.getInstance(mActivity).updateTempUserInfo(userInfo);
            finish();
        } else {
            DialogUtils.showOkAlertDialog(mActivity,
                    mResources.getString(R.string.user_email_error_tip));
        }
    }
}
