/*
 * Lets the user rename a circle. The current name comes from the launching intent and fills the
 * edit field. Save rejects an empty name, returns at once if the name is unchanged, and otherwise
 * shows a blocking dialog and posts the new name to a background HandlerThread. That thread builds
 * a 68-byte request, sends it over TCP and, on success, updates the local chat table. It reports
 * an Integer code to the UI-thread handler: 0 means success, -2 failure and -1 an exception. That
 * handler closes the dialog and, on success, returns the new name to the caller with RESULT_OK.
 */
package cn.mitenix.kartor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import java.util.Arrays;
import cn.mitenix.kartor.comm.Command;

/**
 * 修改名称界面
 */
public class CircleEditNameActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private ImageButton backBt;
	private TextView saveBt;
	private EditText amendName;
	private ImageButton clearBtn;
	private BlockDialog dialog;
	/**
	 * Worker thread for the network request; it is started in initData and quit in onDestroy.
	 */
	private MyHandlerThread handlerThread;
	private Handler myHandler;
	/**
	 * Runs on the main thread and receives the worker's result codes, so it is the only place that
	 * touches the dialog and views after a request.
	 */
	private Handler uIhandler;
	private Context mContext;
	private String gId;
	private String gName;

	/**
	 * MODIFY_CIRCLE_NAME goes to the worker and carries the name; MODIFY_CIRCLE_NAME_BACK goes to
	 * the UI handler and carries a result code.
	 */
	private static final int MODIFY_CIRCLE_NAME = 1;
	private static final int MODIFY_CIRCLE_NAME_BACK = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.amend_circle_name);
		initView();
		initData();
		uIhandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// msg.obj is always an Integer here, because the worker is the only sender and
				// always boxes its code.
				int resultWhat = (Integer) msg.obj;
				switch (msg.what) {
				case MODIFY_CIRCLE_NAME_BACK:
					dialog.dismiss();
					Integer resultInt = (Integer) msg.obj;
					if (resultInt == -1) {// 异常
						ToastUtils.showPromptException(mContext);
					} else if (resultInt == -2) {// 修改失败
						ToastUtils.showPromptFail(mContext);
					} else {
						// A code of 0 lands here. The field's text is sent back as typed, not
						// trimmed.
						ToastUtils.showPromptOkShort(
								CircleEditNameActivity.this, "修改成功...");
						Intent callbackIntent = new Intent(
								CircleEditNameActivity.this,
								FriendsCircleDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("gName", amendName.getText()
								.toString());
						callbackIntent.putExtras(bundle);
						setResult(RESULT_OK, callbackIntent);
						finish();
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
					break;
				}
				return false;
			}
		});
	}

	void initView() {
		backBt = (ImageButton) findViewById(R.id.back_btn);
		saveBt = (TextView) findViewById(R.id.circle_save);
		amendName = (EditText) findViewById(R.id.amend_et);
		clearBtn = (ImageButton) findViewById(R.id.friends_remark_clean);

		backBt.setOnClickListener(this);
		saveBt.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		amendName.addTextChangedListener(this);
	}

	void initData() {
		// Shown while a rename request is pending and dismissed when any result code arrives.
		dialog = new BlockDialog(this, mResources.getString(R.string.please_wait));
		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		gName = intent.getStringExtra("gName");

		amendName.setText(gName);
		// Puts the cursor after the preset name so typing appends to it.
		amendName.setSelection(amendName.length());
		handlerThread = new MyHandlerThread("name");
		handlerThread.start();
		// The thread itself is the callback, so handleMessage runs on the worker's looper and
		// never on the main thread.
		myHandler = new Handler(handlerThread.getLooper(), handlerThread);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handlerThread != null) {
			// Quitting the looper drops any request still queued, so a late result is never posted
			// to a finished screen.
			handlerThread.quit();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.back_btn) {
			this.finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		} else if (viewId == R.id.circle_save) {
			// The trimmed name is what gets checked and sent.
			String modifyName = amendName.getText().toString().trim();
			if (modifyName.length() < 1) {
				ToastUtils.showPromptAlertShort(mContext, "请输入圈子名称");
			} else if (modifyName.equals(gName)) {
				Intent callbackIntent = new Intent(
						CircleEditNameActivity.this,
						FriendsCircleDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("gName", amendName.getText().toString());
				callbackIntent.putExtras(bundle);
				setResult(RESULT_OK, callbackIntent);
				finish();
			} else {
				dialog.show();
				myHandler.obtainMessage(MODIFY_CIRCLE_NAME, modifyName)
						.sendToTarget();
			}
		} else if (viewId == R.id.friends_remark_clean) {
			amendName.setText("");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int count) {
		// The clear button shows only when the field has non-whitespace text.
		if (!Utils.isStrEmpty(text.toString().trim())) {
			ViewUtils.visible(clearBtn);
		} else {
			ViewUtils.gone(clearBtn);
		}
	}

	class MyHandlerThread extends HandlerThread implements Handler.Callback {

		public MyHandlerThread(String name) {
			super(name);
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFY_CIRCLE_NAME:
				cn.mitenix.kartor.message.Message message = new cn.mitenix.kartor.message.Message();
				String modifyName = msg.obj.toString();
				// 请求体: 16字节圈子ID + 52字节圈子名称
				byte[] tagChangeGroupNameReq = new byte[68];

				byte[] gIdSend = new byte[16];
				Arrays.fill(gIdSend, (byte) 0);
				// The id is copied at the start and the rest stays zero, padding it to 16 bytes.
				byte[] gIdBytes = gId.getBytes();
				System.arraycopy(gIdBytes, 0, gIdSend, 0, gIdBytes.length);
				System.arraycopy(gIdSend, 0, tagChangeGroupNameReq, 0, 16);
				byte[] gNameSend = new byte[52];
				Arrays.fill(gNameSend, (byte) 0);
				// The limit counts bytes in the default charset, not characters. In UTF-8 a
				// Chinese character takes 3 bytes, so 17 of them (51 bytes) fit and 18 (54 bytes)
				// do not.
				byte[] gNameBytes = modifyName.getBytes();
				// A name that is too long is reported as a plain failure (-2), with no network
				// call.
				if (gNameBytes.length > gNameSend.length) {
					uIhandler.obtainMessage(MODIFY_CIRCLE_NAME_BACK,
							Integer.valueOf(-2)).sendToTarget();
					break;
				}
				System.arraycopy(gNameBytes, 0, gNameSend, 0, gNameBytes.length);
				System.arraycopy(gNameSend, 0, tagChangeGroupNameReq, 16, 52);
				message.setBody(tagChangeGroupNameReq);
				message.setMsgID(Command.MSG_CP_USER_CHANGE_GROUP_NAME);
				byte[] packet = message.toBytes();
				try {
					TCPUtil chatTcpUtil = new TCPUtil(
							Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
					byte[] bytes = chatTcpUtil.send(true, packet);
					cn.mitenix.kartor.message.Message messageBack = MessageUtil
							.toObject(bytes);

					// The first body byte is the server status; 0 means renamed.
					int status = messageBack.getBody()[0];
					if (status == 0) {
						// The UI is told first and the local table is updated afterwards on this
						// thread.
						uIhandler.obtainMessage(MODIFY_CIRCLE_NAME_BACK,
								Integer.valueOf(0)).sendToTarget();
						// 修改本地表
						DbUtilsChat.updataCircleNameById(modifyName, gId);
					} else {
						uIhandler.obtainMessage(MODIFY_CIRCLE_NAME_BACK,
								Integer.valueOf(-2)).sendToTarget();
					}
				} catch (Exception e) {
					// Any exception from connecting, sending, parsing or the database update ends
					// here with code -1.
					uIhandler.obtainMessage(MODIFY_CIRCLE_NAME_BACK,
							Integer.valueOf(-1)).sendToTarget();
					e.printStackTrace();
				}

				break;
			}
			// Returning true marks every message as handled by this callback.
			return true;
		}
	}

}
