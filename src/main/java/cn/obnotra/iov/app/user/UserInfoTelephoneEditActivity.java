/*
 * Edits the telephone field of a UserInfo received through the intent, in the same way as the
 * other single-field editors. It pre-fills the input and toggles a clear button with the text.
 * When the edit is confirmed, the number is validated before it is stored in UserData's temporary
 * user info and the screen closes.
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
public class UserInfoTelephoneEditActivity extends BaseActivity {

	@ViewById(resName = "user_info_update_telephone_et")
	EditText contentInput;

	@ViewById(resName = "edit_text_clear_btn")
	ImageButton clearBtn;

	String content;
	UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_update_telephone);
		// Requires a UserInfo extra under "userInfo"; the next line reads its telephone without a
		// null check.
		userInfo = (UserInfo) getIntent().getSerializableExtra(
				"userInfo");
		contentInput.setText(userInfo.getTel());
		setupBackBtn();
		setHeader(getString(R.string.user_info_update_telephone_title));
	}

	/**
	 * Shows the clear button only while the input is non-empty.
	 */
	@TextChange(resName = "user_info_update_telephone_et")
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
		// An empty value is accepted so the number can be removed. A non-empty value must pass
		// checkMobile; otherwise an alert is shown and the screen stays open with userInfo
		// untouched.
		if (!Utils.isStrEmpty(content)
				&& !MyRegExUtils.checkMobile(content)) {
			DialogUtils.showOkAlertDialog(mActivity, mResources.getString(R.string.user_telephone_error_tip));
			return;
		}
		userInfo.setTel(content);
		UserData.getInstance(mActivity).updateTempUserInfo(userInfo);
		finish();
	}
}
