package cn.mitenix.kartor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.mitenix.kartor.activity.adapter.MerchantAdapter;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.domain.MerchantBean;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONStringer;
import cn.mitenix.kartor.comm.Command;

/**
 * 商家列表
 * 
 */
public class MerchantActivity extends BaseActivity {

	private Context mContext;
	private String userId;

	private ListView lv;// 商家列表
	private ImageButton backBtn;// 返回

	private MerchantAdapter adapter;
	private ArrayList<MerchantBean> merchantBeanList;// 商家列表

	private OnMerchantItemClickListener onItemClickListener;// 商家列表 item点击
	private ViewListener viewListener;

	private static final String LOGTAG = "FriendsActivity";
	private MyHandlerThread handlerThread;
	private Handler myHandler;
	private Handler uIhandler;
	private static final int GET_MERCHANT_LIST = 1;
	private static final int GET_MERCHANT_LIST_BACK = 2;
	private boolean isGetDataStart;// 商家列表请求是否开始
	private Handler mUiHandler = new Handler();
	private boolean isGetUnreadMsgStop;// 用于标识 “获取未读消息” 任务的停止。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOGTAG, "onCreate()");

		mContext = this;

		setContentView(R.layout.activity_merchant);
		initView();// 初始化界面
		initData();// 初始化数据

		uIhandler = new Handler(new Handler.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case GET_MERCHANT_LIST_BACK:
					isGetDataStart = false;
					mBlockDialog.dismiss();
					if ((Integer) (msg.obj) == -1) {
						ToastUtils.showPromptException( mContext );
					} else if ((Integer) (msg.obj) == -2) {
						ToastUtils.showPromptFail(mContext);
					} else {
						ArrayList<MerchantBean> list = (ArrayList<MerchantBean>) msg
								.getData().getSerializable("list");

						merchantBeanList.clear();
						merchantBeanList.addAll(list);
						adapter = new MerchantAdapter(merchantBeanList,
								MerchantActivity.this);
						lv.setAdapter(adapter);
						
						launchTask();
					}
					break;
				}

				return false;
			}
		});
		
		addViewListener();// 添加界面监听
	}

	private void launchTask() {
		isGetUnreadMsgStop = false;
		mUiHandler.post(mGetUnreadMsgRunnable);
		
	}

	Runnable mGetUnreadMsgRunnable = new Runnable() {
		@Override
		public void run() {

			if (merchantBeanList != null && merchantBeanList.size() != 0) {

				for (int i = 0; i < merchantBeanList.size(); i++) {// 查询未读消息

					MerchantBean friend = merchantBeanList.get(i);
					String friendId = friend.getId();
					int unRead = DbUtilsChat.getFriendUnreadNumByUserId(
							userId, friendId, 3);
					
					friend.setMsgUnRead(unRead);
				}
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			if (!isGetUnreadMsgStop) {
				mUiHandler.postDelayed(mGetUnreadMsgRunnable, 5 * 1000);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		mBlockDialog.show();
		myHandler.obtainMessage(GET_MERCHANT_LIST).sendToTarget();
	}

	/**
	 * 初始化各个界面
	 */
	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		
		lv = (ListView) findViewById(R.id.lv_merchant);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		viewListener = new ViewListener();// 用于界面控件点击事件监听
		userId = SharedPreferencesUtils.getUserId(this);
		
		merchantBeanList = new ArrayList<MerchantBean>();// 商家列表
		onItemClickListener = new OnMerchantItemClickListener();// 商家列表 item点击
		handlerThread = new MyHandlerThread("MyCarActivityHT");
		handlerThread.start();
		myHandler = new Handler(handlerThread.getLooper(), handlerThread);

		mBlockDialog = new BlockDialog(this, mResources
				.getString(R.string.loading_tv));
	}

	/**
	 * 添加各个组件事件
	 */
	private void addViewListener() {
		lv.setOnItemClickListener(onItemClickListener);// item 商家列表 item点击
		backBtn.setOnClickListener(viewListener);// 返回
	}
	
	/**
	 * 取消
	 */
	private void cancleTask() {
		isGetUnreadMsgStop = true;
		mUiHandler.removeCallbacks(mGetUnreadMsgRunnable);
	}

	@Override
	protected void onDestroy() {
		handlerThread.quit();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		cancleTask();
	}
	
	/**
	 * 点击事件监听器
	 * 
	 */
	class ViewListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.back_btn) {// 返回
				finish();
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			}
		}
	}

	/**
	 * 商家列表 
	 */
	private class OnMerchantItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MerchantBean merchant = merchantBeanList.get(position);
			Intent intent = new Intent();
			intent.setClass(mContext, MerchantChatActivity.class);
			intent.putExtra("name", merchant.getName());
			intent.putExtra("id", merchant.getId());
			intent.putExtra("PARAM_MERCHANT_AVATAR", merchant.getHeadPath());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * 后台处理线程
	 * 
	 */
	private class MyHandlerThread extends HandlerThread implements
			Handler.Callback {

		public MyHandlerThread(String name) {
			super(name);
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MERCHANT_LIST:// 商家列表
				Log.i(LOGTAG, "HandlerThread 商家列表开始 ...");
				if (isGetDataStart) {
					// 当前正在获取数据。
					return false;
				}
				isGetDataStart = true;

				cn.mitenix.kartor.message.Message message = new cn.mitenix.kartor.message.Message();
				String requestS = "";
				JSONStringer jsonMsg = new JSONStringer();
				try {
					jsonMsg.object();
					jsonMsg.key("uid");
					jsonMsg.value(userId);
					jsonMsg.endObject();
					requestS = jsonMsg.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				int len1 = requestS.getBytes().length;
				byte[] tagFindFriends = new byte[len1];
				Arrays.fill(tagFindFriends, (byte) 0);
				byte[] requestBytes = requestS.getBytes();
				System.arraycopy(requestBytes, 0, tagFindFriends, 0, len1);
				message.setBody(tagFindFriends);
				int msgId = 0;
				if (UserData.getInstance( mContext ).isTypePingAn()){ 
					msgId = Command.MSG_PA_QUERY_USER_ORG;
				} else{
					msgId = Command.MSG_CP_QUERY_USER_ORG;
				}
				message.setMsgID(msgId);
				byte[] packet = message.toBytes();
				try {
					TCPUtil tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS,
							Configs.SERVER_PORT_CMS);
					message = MessageUtil.toObject(tCPUtil.send(true, packet));

					ArrayList<MerchantBean> list = MerchantBean
							.parseJson(new String(message.getBody(), "UTF-8"));
					if (list == null) {
						uIhandler
								.obtainMessage(GET_MERCHANT_LIST_BACK, -2)
								.sendToTarget();
					} else {
						Message uMmessage = uIhandler
								.obtainMessage(GET_MERCHANT_LIST_BACK, 0);
						Bundle data = new Bundle();
						data.putSerializable("list", list);
						uMmessage.setData(data);
						uMmessage.sendToTarget();
					}

				} catch (Exception e) {
					uIhandler.obtainMessage(GET_MERCHANT_LIST_BACK, -1)
							.sendToTarget();
					e.printStackTrace();
				}
				break;
			}
			return true;
		}
	}
}
