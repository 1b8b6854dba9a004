/*
 * Shows either the user's circles or circle search results in one ListView, by pointing a single
 * CircleAdapter at myCircleList or searchList. On each resume, a message to the worker
 * HandlerThread fetches the circle list over TCP. The reply comes back through uIhandler to
 * onMyCircleLoaded, which refills myCircleList, reads the unread counts from the chat table and
 * sorts the list by name. While the screen is resumed, mGetUnreadMsgRunnable re-reads those counts
 * every 5 seconds on the main thread. A search refills searchList and marks each result as joined
 * or not by its id, using getMyCircleIds.
 */
package cn.mitenix.kartor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.ui.CountIcon;
import cn.obnotra.iov.app.util.AdapterViewUtils;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.domain.GroupBean;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.util.ListSortUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.cms.FriendsCircleSearchOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.service.PullUnreadChatMsgService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import cn.mitenix.kartor.comm.Command;

/**
 * 我的圈子: the circles the user belongs to (CMS 101), each opening the circle chat, with unread
 * badges re-read from the chat table every 5 seconds. The search box finds circles by name (CMS
 * 112); a result opens FriendsCircleAddActivity, which joins the circle or, for a circle already
 * joined, opens its chat. Emptying the search box shows my circles again. The header button
 * starts a new circle through FriendsLaunchSessionActivity.
 */
public class FriendsCircleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String LOGTAG = "FriendsCircleActivity";

	private ImageButton backBtn;
	private ImageButton createBtn;
	private EditText searchEt;
	private Button searchBtn;
	private ListView lv;
	private Context mContext;
	/**
	 * Blocking wait dialog, shown while CMS 101 or a search is pending; both reply paths dismiss
	 * it.
	 */
	private BlockDialog dialog;

	/**
	 * The same adapter serves both lists; setData switches the list and the row style, and
	 * isSearchMode has to stay in step with the mode passed to it.
	 */
	private CircleAdapter adapter;
	/** 我的圈子 */
	private ArrayList<GroupBean> myCircleList;
	/** 圈子搜索结果 */
	private ArrayList<GroupBean> searchList;
	/** true while the search results are shown instead of my circles */
	private boolean isSearchMode;
	/** true once CMS 101 has answered, so myCircleList is the server's list */
	private boolean isMyCircleLoaded;

	private String userId;
	/**
	 * Worker thread that runs the CMS 101 request; it is created and started in initData, before
	 * onResume first posts GET_MY_CIRCLE to it.
	 */
	private MyHandlerThread handlerThread;
	/**
	 * Posts work to handlerThread's looper.
	 */
	private Handler myHandler;
	/**
	 * Receives the worker's GET_MY_CIRCLE_BACK replies on the main thread.
	 */
	private Handler uIhandler;
	/**
	 * Main-looper handler that drives the 5-second unread polling.
	 */
	private Handler mUiHandler = new Handler();
	/**
	 * Set in onPause so the polling runnable does not post itself again.
	 */
	private boolean isGetUnreadMsgStop;

	/**
	 * Sent to the worker thread to request my circles.
	 */
	private static final int GET_MY_CIRCLE = 1;
	/**
	 * Reply to the main thread; obj is 0 on success and -1 on an exception.
	 */
	private static final int GET_MY_CIRCLE_BACK = 2;
	/** FriendsCircleAddActivity's "flag" for a circle the user already belongs to */
	private static final int ADDED_CIRCLE = 11;
	/** FriendsLaunchSessionActivity's "from" value for starting a new circle from the circle list */
	private static final String FROM_CIRCLE_LIST = "FriendsGroupsActivity";

	/**
	 * Runs on the main thread and writes unread counts into the beans of myCircleList, even while
	 * search results are shown. It uses the same type value 2 as onMyCircleLoaded.
	 */
	Runnable mGetUnreadMsgRunnable = new Runnable() {
		public void run() {
			for (GroupBean bean : myCircleList) {
				bean.setUnRead(DbUtilsChat.getFriendUnreadNumByUserId(userId, bean.getGroupId(), 2));
			}
			adapter.notifyDataSetChanged();

			// Reposts itself every 5000 ms until onPause sets the flag and removes the pending
			// run.
			if (!isGetUnreadMsgStop) {
				mUiHandler.postDelayed(mGetUnreadMsgRunnable, 5000);
			}
		}
	};

	private TextWatcher searchTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			// An emptied search box brings my circles back.
			if (isSearchMode && Utils.isStrEmpty(s.toString().trim())) {
				showMyCircles();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOGTAG, "onCreate()");
		mContext = this;
		setContentView(R.layout.activity_friends_circle);
		// initView must run first, because initData sets the adapter on lv.
		initView();
		initData();

		// Replies of the worker thread: obj 0 = ok (list in data "gList"), -1 = exception.
		uIhandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case GET_MY_CIRCLE_BACK:
					dialog.dismiss();
					// obj is the Integer boxed by obtainMessage, either 0 or -1.
					if ((Integer) msg.obj == -1) {
						ToastUtils.showPromptException(mContext);
					} else {
						List<GroupBean> list = msg.getData().getParcelableArrayList("gList");
						// A null list is accepted; onMyCircleLoaded then treats it as no circles.
						onMyCircleLoaded(list);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		addViewListener();
		// The dialog is shown here; the request itself is sent in onResume, which follows
		// onCreate.
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PullUnreadChatMsgService.keepAlive(this);
		// Reloaded on every resume, so circles joined, renamed or left meanwhile show up.
		myHandler.obtainMessage(GET_MY_CIRCLE).sendToTarget();
		isGetUnreadMsgStop = false;
		// post runs the first refresh right away; later refreshes follow every 5 s.
		mUiHandler.post(mGetUnreadMsgRunnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isGetUnreadMsgStop = true;
		mUiHandler.removeCallbacks(mGetUnreadMsgRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the worker looper; a GET_MY_CIRCLE still queued is not handled.
		handlerThread.quit();
	}

	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		createBtn = (ImageButton) findViewById(R.id.create_circle_btn);
		searchEt = (EditText) findViewById(R.id.circle_search_edit);
		searchBtn = (Button) findViewById(R.id.circle_search_btn);
		lv = (ListView) findViewById(R.id.lv_circle);
		// Rows draw their own separators (lineShort/lineLong), so the list divider is hidden.
		lv.setDividerHeight(0);
	}

	private void initData() {
		userId = SharedPreferencesUtils.getUserId(this);
		dialog = new BlockDialog(this, mResources.getString(R.string.please_wait));
		myCircleList = new ArrayList<GroupBean>();
		searchList = new ArrayList<GroupBean>();
		adapter = new CircleAdapter(mContext);
		// Starts on the empty myCircleList; it is filled in place once CMS 101 answers.
		adapter.setData(myCircleList, false);
		lv.setAdapter(adapter);

		handlerThread = new MyHandlerThread("FriendsCircleHT");
		handlerThread.start();
		// The thread is its own Handler callback, so the TCP request runs off the UI thread.
		myHandler = new Handler(handlerThread.getLooper(), handlerThread);
	}

	private void addViewListener() {
		backBtn.setOnClickListener(this);
		createBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		searchEt.addTextChangedListener(searchTextWatcher);
		lv.setOnItemClickListener(this);
	}

	/**
	 * Runs on the main thread. It clears and refills myCircleList in place, so the adapter's
	 * reference stays valid.
	 */
	private void onMyCircleLoaded(List<GroupBean> list) {
		isMyCircleLoaded = true;
		myCircleList.clear();
		if (list != null) {
			myCircleList.addAll(list);
		}
		for (GroupBean bean : myCircleList) {
			// Every entry of my circles counts as joined, which getMyCircleIds and the search
			// marks depend on.
			bean.setCircle(true);
			bean.setUnRead(DbUtilsChat.getFriendUnreadNumByUserId(userId, bean.getGroupId(), 2));
		}
		ListSortUtils.sort(myCircleList, new GroupBean.CircleNameComparator());
		// With no circles, the list's empty-state text is shown.
		if (myCircleList.size() == 0) {
			Utils.displayListEmptyInfo(mContext, lv, getString(R.string.friends_circle_empty));
		}
		if (isSearchMode) {
			// The joined marks of the shown results follow the fresh list.
			updateSearchList();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Points the adapter back at myCircleList without reloading; the data comes from the last CMS
	 * 101 reply.
	 */
	private void showMyCircles() {
		isSearchMode = false;
		adapter.setData(myCircleList, false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Ids of my circles: the server's list once loaded, until then the local circle table.
	 */
	private List<String> getMyCircleIds() {
		List<String> ids = new ArrayList<String>();
		// Before the first reply, myCircleList is still empty, so the local table stands in for
		// it.
		if (isMyCircleLoaded) {
			for (GroupBean bean : myCircleList) {
				ids.add(bean.getGroupId());
			}
		} else {
			ids.addAll(DbUtilsFriends.getAllCircleId(userId));
		}
		return ids;
	}

	/**
	 * Example: my ids {A, B} and results [B, C] give B joined and C not, and C sorts ahead of B.
	 */
	private void updateSearchList() {
		List<String> myIds = getMyCircleIds();
		for (GroupBean bean : searchList) {
			bean.setCircle(myIds.contains(bean.getGroupId()));
			// Results never show an unread badge count.
			bean.setUnRead(0);
		}
		// Circles not joined yet first, each part by name.
		ListSortUtils.sort(searchList, new GroupBean.PinyinComparator(), new GroupBean.CircleAddedSegmentor());
		isSearchMode = true;
		adapter.setData(searchList, true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Empty or blank input only shows a toast, and no request is sent.
	 */
	private void searchCircle() {
		String circleName = searchEt.getText().toString().trim();
		if (Utils.isStrEmpty(circleName)) {
			ToastUtils.showPromptAlertShort(mContext, "搜索内容不能为空");
			return;
		}
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);

		dialog.show();
		// Searches by the trimmed name for this user; the result arrives in onOperationComplete.
		new FriendsCircleSearchOp(circleName, userId, 1, new CmsSocketOperation.CmsSocketOperationListener() {
			@Override
			public void onOperationComplete(CmsSocketOperation op) {
				dialog.dismiss();
				if (op.getOperationResult().isSuccess) {
					ArrayList<GroupBean> result = ((FriendsCircleSearchOp) op).getResult();
					// No result keeps the current list on screen.
					if (result != null && result.size() > 0) {
						// searchList is refilled in place so that the adapter's reference stays
						// the same list.
						searchList.clear();
						searchList.addAll(result);
						updateSearchList();
					} else {
						ToastUtils.showPromptAlertShort(mContext, getString(R.string.friends_circle_search_empty));
					}
				} else {
					ToastUtils.showPromptException(mContext);
				}
			}
		}).startThreaded();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.back_btn) {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		} else if (viewId == R.id.circle_search_btn) {
			searchCircle();
		} else if (viewId == R.id.create_circle_btn) {
			// 发起圈子: pick friends, two or more make a new circle
			Intent intent = new Intent();
			intent.setClass(mContext, FriendsLaunchSessionActivity.class);
			intent.putExtra("from", FROM_CIRCLE_LIST);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes whichever list the adapter currently holds, which matches isSearchMode.
		GroupBean bean = (GroupBean) adapter.getItem(position);
		if (isSearchMode) {
			Intent intent = new Intent();
			intent.setClass(mContext, FriendsCircleAddActivity.class);
			intent.putExtra("gId", bean.getGroupId());
			intent.putExtra("gName", bean.getGroupName());
			// 11 for a circle already joined, 0 otherwise; FriendsCircleAddActivity branches on
			// this flag.
			intent.putExtra("flag", bean.isCircle() ? ADDED_CIRCLE : 0);
			startActivity(intent);
		} else {
			// Uses the same type value 2 as the unread lookups.
			ActivityNav.startCircleChatPage(mActivity, bean.getGroupId(), bean.getGroupName(), 2);
		}
		// The slide animation applies to both branches.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Rows of either list. My circles show the member count and the unread badge; search results
	 * show the circle number and whether the user has joined.
	 */
	class CircleAdapter extends BaseAdapter {
		private List<GroupBean> list;
		private boolean searchMode;
		private LayoutInflater inflater;
		private Resources resources;

		public CircleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			resources = context.getResources();
		}

		/**
		 * Callers must call notifyDataSetChanged afterwards; this method only swaps the
		 * references.
		 */
		public void setData(List<GroupBean> list, boolean searchMode) {
			this.list = list;
			this.searchMode = searchMode;
		}

		@Override
		public int getCount() {
			// Handles a null list, for a call made before setData.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friends_circle_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.friends_circle_item_name);
				holder.info = (TextView) convertView.findViewById(R.id.friends_circle_item_info);
				holder.sign = (TextView) convertView.findViewById(R.id.friends_circle_item_sign);
				holder.unread = (CountIcon) convertView.findViewById(R.id.friends_circle_item_unread);
				holder.lineShort = convertView.findViewById(R.id.line_short);
				holder.lineLong = convertView.findViewById(R.id.line_long);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GroupBean bean = list.get(position);
			holder.name.setText(bean.getGroupName());
			if (searchMode) {
				// In search mode the info line shows the circle number, formatted from the group
				// id.
				holder.info.setText(resources.getString(R.string.friends_circle_id, bean.getGroupId()));
				holder.unread.setText("0");
				if (bean.isCircle()) {
					// Color and text are set in both branches, so a recycled row never keeps the
					// other state.
					holder.sign.setTextColor(resources.getColor(R.color.friend_verify_gray));
					holder.sign.setText(R.string.friends_circle_joined);
				} else {
					holder.sign.setTextColor(resources.getColor(R.color.blue_item1));
					holder.sign.setText(R.string.friends_circle_join);
				}
			} else {
				holder.info.setText(resources.getString(R.string.friends_circle_num, bean.getFriendNum()));
				holder.unread.setText(String.valueOf(bean.getUnRead()));
				// Clears a "join"/"joined" label left on a recycled row from search mode.
				holder.sign.setText("");
			}
			// Passes the position and the last index so the helper can choose the short or the
			// long separator.
			AdapterViewUtils.showShortOrLongLine(holder.lineShort, holder.lineLong, position, getCount() - 1);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView info;
			TextView sign;
			CountIcon unread;
			View lineShort;
			View lineLong;
		}
	}

	/**
	 * A single looper thread, so GET_MY_CIRCLE requests run one after another and never in
	 * parallel.
	 */
	private class MyHandlerThread extends HandlerThread implements Handler.Callback {
		public MyHandlerThread(String name) {
			super(name);
		}

		/**
		 * CMS 101 reply: a JSON array of {gid, gna, gde, num}. A body shorter than 10 characters
		 * counts as no circles.
		 */
		private ArrayList<GroupBean> parseJson(String json) throws Exception {
			ArrayList<GroupBean> list = new ArrayList<GroupBean>();
			// Example: "[]" has length 2 and returns an empty list without being parsed.
			if (json != null && json.length() >= 10) {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					GroupBean bean = new GroupBean();
					// A missing gid or gna throws JSONException, and handleMessage reports that as
					// -1.
					bean.setGroupId(obj.getString("gid"));
					bean.setGroupName(obj.getString("gna").trim());
					bean.setGroupDesc(obj.optString("gde"));
					// A non-numeric num also throws (NumberFormatException) and ends up as the -1
					// reply.
					bean.setFriendNum(Integer.valueOf(obj.optString("num", "0")));
					list.add(bean);
				}
			}
			return list;
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MY_CIRCLE: //获取我的圈子
				try {
					cn.mitenix.kartor.message.Message message = new cn.mitenix.kartor.message.Message();
					// The body is the user id zero-padded to 34 bytes; a longer id throws here
					// and is reported as an exception.
					byte[] userIdSend = new byte[34];
					Arrays.fill(userIdSend, (byte) 0);
					byte[] userIdBytes = userId.getBytes();
					System.arraycopy(userIdBytes, 0, userIdSend, 0, userIdBytes.length);
					message.setBody(userIdSend);
					message.setMsgID(Command.MSG_CP_USER_FIND_GROUP_LIST);
					byte[] packet = message.toBytes();

					// Each request opens its own TCP exchange with the CMS server from Configs.
					TCPUtil tcpUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
					cn.mitenix.kartor.message.Message messageBack = MessageUtil.toObject(tcpUtil.send(true, packet));
					// The reply body is decoded as UTF-8 before the JSON is parsed.
					String json = new String(messageBack.getBody(), "UTF-8");
					ArrayList<GroupBean> list = parseJson(json);
					// The list goes into the Bundle as a parcelable list under "gList", which the
					// UI handler reads back.
					Message uMessage = uIhandler.obtainMessage(GET_MY_CIRCLE_BACK, 0);
					Bundle data = new Bundle();
					data.putParcelableArrayList("gList", list);
					uMessage.setData(data);
					uMessage.sendToTarget();
				} catch (Exception e) {
					// Any failure, from the network, the decoding or the parsing, becomes obj -1
					// and a toast.
					uIhandler.obtainMessage(GET_MY_CIRCLE_BACK, -1).sendToTarget();
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// true marks the message as handled by this callback.
			return true;
		}
	}
}
