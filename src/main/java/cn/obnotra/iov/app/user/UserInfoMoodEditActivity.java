/*
 * Edits the mood text of the UserInfo passed as the "userInfo" extra and stores it as UserData's
 * temporary user info on confirm, with no validation. A counter shows how many of 60 characters
 * remain, formatted through the html_size_red_x string when text is present. The counter view also
 * acts as the clear control.
 */
package cn.obnotra.iov.app.user;

import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.UserData;
import cn.mitenix.kartor.util.Utils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class UserInfoMoodEditActivity extends BaseActivity {

    String content;
    UserInfo userInfo;
    @ViewById(resName = "user_info_update_mood_et")
    EditText contentInput;
    /**
     * The same view is both the remaining-count label and the click target that clears the input.
     */
    @ViewById(resName = "user_info_update_mood_clear_tv")
    TextView sizeLimitTv;

    /**
     * Used only for the counter; nothing in this class stops input past 60, and then the count
     * goes negative, e.g. 65 characters show -5.
     */
    private final static int mMaxNum = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_update_mood);

        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        contentInput.setText(userInfo.getSig());

        setupBackBtn();
        setHeader(getString(R.string.user_info_update_mood_title));
    }

    @TextChange(resName = "user_info_update_mood_et")
    void contentChange(CharSequence text) {
        if (!Utils.isStrEmpty(text.toString())) {
            int textLen = text.length();
            // E.g. 15 typed characters format 45 into the html_size_red_x string.
            String limitStr = String.format(getString(R.string.html_size_red_x),
                    mMaxNum - textLen);
            sizeLimitTv.setText(Html.fromHtml(limitStr));
        } else {
            // With no text the plain maximum 60 is shown without formatting.
            sizeLimitTv.setText(mMaxNum + "");
        }
    }

    @Click(resName = "user_info_update_mood_clear_tv")
    void clearContent() {
        contentInput.setText("");
    }

    @Click(resName = "activity_right_btn")
    void completeClick() {
        content = contentInput.getText().toString();
        userInfo.setSig(content);
        UserData.getInstance(mActivity).updateTempUserInfo(userInfo);
        finish();
    }
}
