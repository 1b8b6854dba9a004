/*
 * Edits the mmsg field of the UserInfo passed in the intent. It pre-fills the input, shows a clear
 * button while text is present, and on confirm stores the text in UserData's temporary user info
 * before closing.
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
public class UserInfoWeixinEditActivity extends BaseActivity {

	@ViewById(resName = "user_info_update_weixin_et")
	EditText contentInput;

	@ViewById(resName = "edit_text_clear_btn")
	ImageButton clearBtn;

	String content;
	UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_update_weixin);
		// The "userInfo" extra is required, since its mmsg value is read straight away.
		userInfo = (UserInfo) getIntent().getSerializableExtra(
				"userInfo");
		contentInput.setText(userInfo.getMmsg());
		setupBackBtn();
		setHeader(getString(R.string.user_info_update_weixin_title));
	}

	/**
	 * The clear button is gone for empty text and visible otherwise.
	 */
	@TextChange(resName = "user_info_update_weixin_et")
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
	 * No validation is done: any text, including an empty string, replaces mmsg.
	 */
	@Click(resName = "activity_right_btn")
	void completeClick() {
		content = contentInput.getText().toString();
		userInfo.setMmsg(content);
		UserData.getInstance(mActivity).updateTempUserInfo(userInfo);
		finish();
	}
}
