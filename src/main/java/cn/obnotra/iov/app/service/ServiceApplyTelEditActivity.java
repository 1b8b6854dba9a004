/*
 * Edits a phone number passed in as the "applyTel" extra and returns it under the same key with
 * RESULT_OK. The clear button shows only while the field has text. Completing accepts an empty
 * entry or one that passes MyRegExUtils.checkMobile; any other entry shows an error alert and
 * keeps the screen open.
 */
package cn.obnotra.iov.app.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.obnotra.iov.app.util.MyRegExUtils;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.util.Utils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ServiceApplyTelEditActivity extends BaseActivity{
	@ViewById(resName="user_info_update_telephone_et") EditText contentInput;
	@ViewById(resName="edit_text_clear_btn") ImageButton clearBtn;
	String content;
	String telephone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_update_telephone);
		telephone = getIntent().getStringExtra("applyTel");
		if (!Utils.isStrEmpty(telephone)){
			// Prefilling the field fires contentChange, so the clear button already shows for an
			// existing number.
			contentInput.setText(telephone);
		}
		setupBackBtn();
		setHeader(getString(R.string.user_info_update_telephone_title));
	}
	
	@TextChange(resName="user_info_update_telephone_et") void contentChange(CharSequence content){
		if (!Utils.isStrEmpty(content.toString())){
			ViewUtils.visible(clearBtn);
		}else{
			ViewUtils.gone(clearBtn);
		}
	}
	
	@Click(resName="edit_text_clear_btn") void clearContent(){
		contentInput.setText("");
	}
	
	@Click(resName="activity_right_btn") void completeClick(){
		content = contentInput.getText().toString();
		// An empty entry skips validation and is returned as the empty string.
		if(!Utils.isStrEmpty(content)){
			if (!MyRegExUtils.checkMobile(content)){
				DialogUtils.showOkAlertDialog(mActivity, mResources.getString(R.string.user_telephone_error_tip));
				return;
			}
		}
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("applyTel", content);
		intent.putExtras(data);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
