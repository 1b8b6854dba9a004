package cn.obnotra.iov.app.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.mitenix.kartor.activity.adapter.MessageDetailAdapter;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.domain.MessageContentBean;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.MyJsonUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.cms.CmsUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemindDetailActivity extends Activity {

	public static final String PARAM_MESSAGE_TITLE = "title";

	public static final String PARAM_MESSAGE_ID = "mid";

	public static final int GET_MESSAGE_DETAIL = 1;

	public static final int GET_MESSAGE_DETAIL_BACK = 2;

	private PullToRefreshListView detailListView;

	private MessageDetailAdapter detailAdapter;

	private String messageId;

	private String messageName;

	private BlockDialog dialog;

	private List<MessageContentBean> messageList;

	private String userId;

	private MyHandlerThread handlerThread;

	private Handler myHandler;

	private Handler uIhandler;

	private String pak;

	private ImageButton backBtn;

	private TextView title;

	private Context mContext;

	private boolean isSuccess;

	private boolean isFirstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		setContentView(R.layout.activity_message_detail);

		Intent intent = getIntent();

		messageId = intent.getStringExtra(PARAM_MESSAGE_ID);
		messageName = intent.getStringExtra(PARAM_MESSAGE_TITLE);

		initView();

		uIhandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {

				case GET_MESSAGE_DETAIL_BACK:

					dialog.dismiss();

					if ((Integer) msg.obj == 0) {

						isSuccess = true;

						List<MessageContentBean> list = (ArrayList<MessageContentBean>) msg
								.getData().getSerializable("list");

						messageList.clear();

						messageList.addAll(list);

						detailAdapter = new MessageDetailAdapter(messageList,
								RemindDetailActivity.this);

						detailListView.setAdapter(detailAdapter);

					} else if ((Integer) msg.obj == -1) {
						ToastUtils.showPromptException(mContext);
					} else {
						ToastUtils.showPromptFail(mContext);
					}

					if (!isFirstLoad) {
						detailListView.onRefreshComplete();
					} else {
						isFirstLoad = false;
					}
					break;
				}

				return true;
			}
		});

		initData();

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				if (messageId != null) {
					bundle.putString("mid", messageId);
				}

				intent.putExtras(bundle);

				if (isSuccess) {
					setResult(RESULT_OK, intent);
				} else {
					setResult(RESULT_FIRST_USER, intent);
				}

				finish();
			}
		});

	}

	private void initView() {

		detailListView = (PullToRefreshListView) findViewById(R.id.lv_message_detail);

		detailListView.setShowIndicator(false);

		detailListView.setScrollingWhileRefreshingEnabled(true);

		detailListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = "最后更新："
								+ DateUtils.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						myHandler.obtainMessage(GET_MESSAGE_DETAIL)
								.sendToTarget();
					}
				});

		backBtn = (ImageButton) findViewById(R.id.back);

		title = (TextView) findViewById(R.id.title_tv);
		title.setText(messageName);

	}

	private void initData() {

		isFirstLoad = true;

		dialog = new BlockDialog(this, "加载中...");
		dialog.show();

		messageList = new ArrayList<MessageContentBean>();

		userId = SharedPreferencesUtils.getUserId(this);

		handlerThread = new MyHandlerThread("GetBandMachineListThread");
		handlerThread.start();
		myHandler = new Handler(handlerThread.getLooper(), handlerThread);

		try {
			this.pak = mContext.getPackageName();

		} catch (Exception e) {

			e.printStackTrace();
		}

		myHandler.obtainMessage(GET_MESSAGE_DETAIL).sendToTarget();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			if (messageId != null) {
				bundle.putString("mid", messageId);
			}

			intent.putExtras(bundle);

			if (isSuccess) {
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_FIRST_USER, intent);
			}

			finish();

		} else {

			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onDestroy() {
		if (handlerThread != null) {
			handlerThread.quit();
		}
		super.onDestroy();
	}

	private class MyHandlerThread extends HandlerThread implements Handler.Callback {

		public MyHandlerThread(String name) {
			super(name);
		}

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

			case GET_MESSAGE_DETAIL:

				Map<String, Object> param = new HashMap<String, Object>();

				param.put("uid", userId);
				param.put("mid", Integer.valueOf(messageId));
				param.put("pak", pak);

				byte[] requestPacket = CmsUtils.createStringRequestPacket(
						159, param);

				try {

					TCPUtil util = new TCPUtil(Configs.SERVER_ADDRESS_CMS,
							Configs.SERVER_PORT_CMS);

					byte[] response = util.send(true, requestPacket);

					cn.mitenix.kartor.message.Message message = MessageUtil.toObject(response);

					byte[] body = message.getBody();

					String bodyString = new String(body, "UTF-8");

					if (MyJsonUtils.isJsonString(bodyString)) {

						ArrayList<MessageContentBean> list = MessageContentBean
								.getMessageDetailBeanList(bodyString);

						if (list == null) {
							uIhandler.obtainMessage(GET_MESSAGE_DETAIL_BACK,
									-2).sendToTarget();
						} else {
							Message uMmessage = uIhandler.obtainMessage(
									GET_MESSAGE_DETAIL_BACK, 0);
							Bundle bundle = new Bundle();
							bundle.putSerializable("list", list);
							uMmessage.setData(bundle);
							uMmessage.sendToTarget();
						}

					} else {
						uIhandler.obtainMessage(GET_MESSAGE_DETAIL_BACK, -2)
								.sendToTarget();
					}

				} catch (Exception e) {
					uIhandler.obtainMessage(GET_MESSAGE_DETAIL_BACK, -1)
							.sendToTarget();
					e.printStackTrace();
				}

				break;

			}

			return true;
		}
	}

}
