/*
 * Shows one circle's id and name and either joins the current user to it or opens its chat. The
 * intent's flag sets the button's first label, and onClick picks the action by reading that label
 * back. A join runs AddCircleTask off the main thread: it sends a fixed-layout request over TCP
 * and posts a result code to uIhandler. On success uIhandler records the circle locally and
 * relabels the button, so the next click opens the chat.
 */
package cn.mitenix.kartor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.ToastUtils;

import java.util.Arrays;
import cn.mitenix.kartor.comm.Command;

public class FriendsCircleAddActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backBt;
	private Button addFriendBtn;
	
	
	private TextView gId;
	private TextView gName;
	private BlockDialog dialog;
	/**
	 * Read from the "flag" intent extra, default 0; only ADDED_CIRCLE changes the starting label.
	 */
	private int flag;
	private String togId;
	private String togName;

	private Handler uIhandler;
	private static final int ADD_CIRCLE_BACK = 1;
	/**
	 * When the intent's flag equals this value, the user is already in the circle, so the button
	 * starts as "send message" rather than "join".
	 */
	private static final int ADDED_CIRCLE = 11;
	/**
	 * The bare circle id parsed from the gId label in initDate; the success branch saves this to
	 * the local circle table.
	 */
	private String groupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_cirle_add);
		
		initView();
		initDate();

		// Runs on the main looper, so the dialog, toasts and button can be changed here. msg.obj
		// carries addCircle's code: 0 joined, -1 request failed with an exception, -2 server
		// refused.
		uIhandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case ADD_CIRCLE_BACK:
					dialog.dismiss();
					if ((Integer) msg.obj == 0) {
						ToastUtils.showPromptOkShort(FriendsCircleAddActivity.this, "成功加入圈子");
						
						// 将群插入到 Circle表中
						DbUtilsFriends.saveCircle(mUserId, groupId);
						// 发消息，加入Ok
						addFriendBtn.setText(R.string.send_msg);
						
					} else if ((Integer) msg.obj == -1) {
						ToastUtils.showPromptException(FriendsCircleAddActivity.this);
					} else {
						ToastUtils.showPromptFail(FriendsCircleAddActivity.this);
					}
					break;
					
				default:
					break;
				}
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		});

	}

	void initView() {
		backBt = (ImageButton) findViewById(R.id.back_btn);
		addFriendBtn = (Button)findViewById(R.id.add_friend_btn);
		gId = (TextView)findViewById(R.id.g_id);
		gName = (TextView)findViewById(R.id.g_name);
		
		dialog = new BlockDialog(this);
		backBt.setOnClickListener(this);
		addFriendBtn.setOnClickListener(this);
	}
	
	void initDate() {
		Intent intent = getIntent();

		togId = intent.getStringExtra("gId");
		togName = intent.getStringExtra("gName");
		flag = intent.getIntExtra("flag", 0);
		if (flag == ADDED_CIRCLE) {
			gId.setText("圈子号：" + togId);
			gName.setText(togName);
			addFriendBtn.setText(getResources().getString(R.string.send_msg));
		} else {
			gId.setText("圈子号：" + togId);
			gName.setText(togName);
			addFriendBtn.setText(getResources().getString(R.string.friends_add_cirle));
		}
		
		// Drops the four-character "圈子号：" prefix written above; for example "圈子号：1234" has length
		// 8 and substring(4, 8) gives "1234".
		groupId = gId.getText().toString().trim().substring(4, gId.length());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_btn) {
			finish();
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		} else if (id == R.id.add_friend_btn) {
			// 进入聊天页面
			if (addFriendBtn.getText().toString().trim().equals(getResources().getString(R.string.friends_add_cirle))) {
				// Reached only while the label is still the join text; a successful join changes
				// it to send_msg, so later clicks take the chat branch below.
				dialog.show();
				new AddCircleTask().execute(gId.getText().toString().trim());
			} else {
				ActivityNav.startCircleChatPage(mActivity, togId, togName, 2);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	}

	class AddCircleTask extends AsyncTask<Object, Object, Object> {

		/**
		 * Returns 0 when the server's first body byte is anything but 1, -2 when it is 1, and -1
		 * when sending or parsing throws.
		 */
		private int addCircle(String groupId) {
			int readFtpFile = -1;
			cn.mitenix.kartor.message.Message addCircleMeg = new cn.mitenix.kartor.message.Message();
			// Request body is 50 bytes: the user id zero-padded to 34 bytes, then the group id
			// zero-padded to 16.
			byte[] tagGroupAddMemberReq = new byte[50];
			
			byte[] uIdSend = new byte[34];
			Arrays.fill(uIdSend, (byte) 0);
			byte[] uIdSendBytes = mUserId.getBytes();
			// The id's bytes must fit in 34; a longer id makes arraycopy throw, and this happens
			// outside the try block.
			System.arraycopy(uIdSendBytes, 0, uIdSend, 0, uIdSendBytes.length);
			System.arraycopy(uIdSend, 0, tagGroupAddMemberReq, 0, 34);
			
			byte[] gIdSend = new byte[16];
			Arrays.fill(gIdSend, (byte) 0);
			byte[] gIdBytes = groupId.getBytes();
			System.arraycopy(gIdBytes, 0, gIdSend, 0, gIdBytes.length);
			System.arraycopy(gIdSend, 0, tagGroupAddMemberReq, 34, 16);
			
			addCircleMeg.setBody(tagGroupAddMemberReq);
			addCircleMeg.setMsgID(Command.MSG_CP_GROUP_ADD_USER);// 0x5B
			byte[] packet = addCircleMeg.toBytes();

			byte[] bytes = null;
			try {
				bytes = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS).send(true, packet);
				cn.mitenix.kartor.message.Message messageBack = MessageUtil.toObject(bytes);
				readFtpFile = ((messageBack.getBody()[0] == 1) ? -2 : 0);
			} catch (Exception e) {
			  e.printStackTrace();
				readFtpFile = -1;
			} 
			return readFtpFile;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The task receives the full label text, so it strips the same four-character prefix
			// as initDate.
			String groupId = params[0].toString().substring(4,
					gId.length());
			int r = addCircle(groupId);
			// The result reaches the UI through uIhandler rather than onPostExecute.
			uIhandler.obtainMessage(ADD_CIRCLE_BACK, r).sendToTarget();
			return r;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}
	}

}
