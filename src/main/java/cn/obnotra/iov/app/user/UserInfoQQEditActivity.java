/*
 * Edits the QQ field of a UserInfo passed in through the intent. The field is pre-filled, and a
 * clear button is shown only while the input has text. Tapping the header's right button writes
 * the text into the temporary user info held by UserData and closes the screen.
 */
package cn.obnotra.iov.app.user;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.util.Utils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class UserInfoQQEditActivity extends BaseActivity {

    @ViewById(resName = "user_info_update_qq_et")
    EditText contentInput;

    @ViewById(resName = "edit_text_clear_btn")
    ImageButton clearBtn;

    String content;
    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_update_qq);
        // The caller must pass a UserInfo under the key "userInfo"; the next line dereferences it.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        contentInput.setText(userInfo.getQq());
        setupBackBtn();
        setHeader(getString(R.string.user_info_update_qq_title));
    }

    /**
     * Runs on every text change, so the clear button tracks the input: it is gone for an empty
     * string and visible otherwise.
     */
    @TextChange(resName = "user_info_update_qq_et")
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

    /**
     * Any text is stored as-is, including an empty string, which clears the field. The value is
     * only written to UserData's temporary copy.
     */
    @Click(resName = "activity_right_btn")
    void completeClick() {
        content = contentInput.getText().toString();
        userInfo.setQq(content);
        UserData.getInstance(mActivity).updateTempUserInfo(userInfo);
        finish();
    }
}
