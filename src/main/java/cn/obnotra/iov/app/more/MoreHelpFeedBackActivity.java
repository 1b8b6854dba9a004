/*
 * Collects feedback text and sends it to the server with the user id and the app version. A
 * TextWatcher on the input stores the trimmed text in mContent, which sendFeedBack later submits.
 * The same watcher keeps the remaining-count label and the choice between the grey and active send
 * buttons in step with that text. A blocking dialog covers the screen while the send runs, and the
 * operation's callback dismisses it.
 */
package cn.obnotra.iov.app.more;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.cms.SendFeedbackOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MoreHelpFeedBackActivity extends BaseActivity {

	@ViewById(resName = "more_feedback_clear_tv")
	TextView mClearText;
	@ViewById(resName = "more_feedback_et")
	EditText mContentEditText;
	@ViewById(resName = "more_feedback_send_tv")
	TextView mSendBtn;
	@ViewById(resName = "more_feedback_send_gray_tv")
	TextView mSendGrayBtn;

	/**
	 * Character budget shown in the counter label; clearContent writes the same value as the
	 * literal 150.
	 */
	private final static int mNumber = 150;
	private String mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_help_feedback_activity);
	}

	@AfterViews
	void afterViews() {
		mContentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so input made only of spaces counts as empty and keeps the
				// grey send button.
				mContent = mContentEditText.getText().toString().trim();
				if (!mContent.equals("")) {
					// The label shows the count left; for example, 10 trimmed characters give 140
					// followed by the clear mark.
					mClearText.setText(mNumber - mContent.length() + " ×");
					mSendGrayBtn.setVisibility(View.GONE);
					mSendBtn.setVisibility(View.VISIBLE);
				} else {
					mClearText.setText(mNumber + "");
					mSendGrayBtn.setVisibility(View.VISIBLE);
					mSendBtn.setVisibility(View.GONE);
				}
			}
		});
	}

	@Click(resName = "activity_back_btn")
	void back() {
		finish();
	}

	// 发送服务器请求反馈
	@Click(resName = "more_feedback_send_tv")
	void sendFeedBack() {
		// mBlockDialog is inherited from BaseActivity and is dismissed in the operation callback.
		mBlockDialog = new BlockDialog(mActivity, mResources
				.getString(R.string.sending));
		mBlockDialog.show();
		try {
			// Every v in the version name is removed, not only a leading one; for example, v2.1 is
			// sent as 2.1.
			String versonName = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName
					.replace("v", "");
			String itemId = "0";
			// The request runs on a background thread. The callback checks mActivity before
			// showing a toast, and only a successful send closes the screen.
			new SendFeedbackOp(mUserId, mContent, itemId, versonName,
					new CmsSocketOperation.CmsSocketOperationListener() {

						@Override
						public void onOperationComplete(
								CmsSocketOperation operation) {
							mBlockDialog.dismiss();
							if (null != mActivity) {
								if (operation.getOperationResult().isSuccess) {
									ToastUtils
											.showPromptOkShort(
													mActivity,
													mResources
													.getString(R.string.send_success));
									finish();
								} else {
									ToastUtils.showPromptFail(mActivity);
								}
							}
						}
					}).startThreaded();
		} catch (Exception e) {
		}

	}

	@Click(resName = "more_feedback_clear_tv")
	void clearContent() {
		// Clearing the text fires the watcher, which also resets the label and brings back the
		// grey send button.
		mContentEditText.setText("");
		mClearText.setText("150");
	}
}
