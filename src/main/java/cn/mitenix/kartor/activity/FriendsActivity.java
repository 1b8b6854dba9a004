package cn.mitenix.kartor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.friends.FriendsSearchActivity_;
import cn.obnotra.iov.app.friends.GetFriendsListOp;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.mitenix.kartor.activity.adapter.FriendsAdapter;
import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.domain.Friend;
import cn.mitenix.kartor.util.ListSortUtils;
import cn.mitenix.kartor.util.PingYinUtil;
import cn.mitenix.kartor.util.PinyinCompareUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.service.PullUnreadChatMsgService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 好友列表主界面
 */

public class FriendsActivity extends BaseActivity {
	private static final String LOGTAG = "FriendsActivity";
	/** 返回 */
	private ImageButton backBtn;
	/** 添加好友 */
	private ImageButton addBtn;
	private ListView lv;
	private EditText searchEt;
	private Handler mUiHandler = new Handler();
	/** 好友列表数据 */
	private ArrayList<Friend> friendsList;
	/** 好友列表适配器 */
	private FriendsAdapter<Friend> adapter;
	/** 控件点击事件监听器 */
	private ViewListener viewListener;
	/** 列表点击事件监听器 */
	private OnFriendsItemClickListener onItemClickListener;
	private BlockDialog dialog;

	private boolean isGetUnreadMsgStop;

	Runnable mGetUnreadMsgRunnable = new Runnable() {
		public void run() {
			if (friendsList != null && friendsList.size() != 0) {
				for (int i = 0; i < friendsList.size(); i++) {
					Friend friend = friendsList.get(i);
					String friendId = friend.getuId().trim();

					int unRead = DbUtilsChat.getFriendUnreadNumByUserId(
							mUserId, friendId, 1);
					friend.setUnRead(unRead);
				}
			}
			adapter.notifyDataSetChanged();

			// restart repeat
			if (!(isGetUnreadMsgStop)) {
				mUiHandler.postDelayed(mGetUnreadMsgRunnable, 5000);
			}
		};
	};

	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			adapter.getFilter().filter(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {
		}

	};
	LinearLayout sideIndex;
	private int sideIndexHeight;
	private Map<String, Integer> sideIndexList = new HashMap<String, Integer>();
	private int sideIndexSize;

	private String[] indexs = new String[] { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };

	Pattern indexPattern = Pattern.compile("^[A-Z]$");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOGTAG, "onCreate()");
		setContentView(R.layout.activity_friends);

		initView();
		initData();
		addViewListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PullUnreadChatMsgService.keepAlive(this);

		resetListView();
		getFriendList();
	}

	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		addBtn = (ImageButton) findViewById(R.id.add_btn);
		lv = (ListView) findViewById(R.id.lv_friends);
		lv.setDividerHeight(0);
		searchEt = (EditText) findViewById(R.id.search_friend);
		searchEt.addTextChangedListener(filterTextWatcher);
		sideIndex = (LinearLayout) findViewById(R.id.list_index);
		sideIndex.setOnTouchListener(new Indextouch());
	}

	private void initData() {

		viewListener = new ViewListener();
		friendsList = new ArrayList<Friend>();
		adapter = new FriendsAdapter<Friend>(friendsList, mActivity);

		onItemClickListener = new OnFriendsItemClickListener();
		/** 加载中dialog */
		dialog = new BlockDialog(this, mResources.getString(R.string.please_wait));
		dialog.show();
	}

	private void getFriendList() {
		new GetFriendsListOp(mUserId,
				new CmsSocketOperation.CmsSocketOperationListener() {
					@Override
					public void onOperationComplete(CmsSocketOperation operation) {
						dialog.dismiss();

						if (operation.getOperationResult().isSuccess) {
							@SuppressWarnings("unchecked")
							ArrayList<Friend> list = (ArrayList<Friend>) ((GetFriendsListOp) operation)
									.getResult();
							if (list == null || list.size() == 0) {
								Utils.displayListEmptyInfo(FriendsActivity.this,
										lv, "暂无好友");
							} else {
								friendsList.clear();
								friendsList.addAll(list);

								resetListView();

								// 获取好友未读数
								isGetUnreadMsgStop = false;
								mUiHandler.post(mGetUnreadMsgRunnable);
							}
						} else {
							ToastUtils.showPromptFail(mActivity);
						}
					}
				}).startThreaded();
	}

	private void resetListView() {
		if (adapter != null) {
			Friend.setDisplayNameRemarkOrNickname(mUserId, friendsList);
			ListSortUtils.sort(friendsList,
					new Friend.DisplayNamePinyinComparator());

			adapter.getFilter().filter(searchEt.getText().toString());
			adapter.notifyDataSetChanged();

			PoplulateSideview();
		}
	}

	private void addViewListener() {
		lv.setOnItemClickListener(onItemClickListener);
		backBtn.setOnClickListener(viewListener);
		addBtn.setOnClickListener(viewListener);
	}

	/** 点击事件监听器 */
	class ViewListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.back_btn) {
				FriendsActivity.this.finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			} else if (viewId == R.id.add_btn) {
				Intent intent = new Intent(FriendsActivity.this,
						FriendsSearchActivity_.class);
				intent.putExtra("from", "FriendsActivity");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		}
	}

	/** 列表点击事件监听器 */
	private class OnFriendsItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			Friend friend = (Friend) adapter.getItem(position);
			String uId = friend.getuId();
			ActivityNav.startFriendChatPage(mActivity, uId, 1);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		isGetUnreadMsgStop = true;
		mUiHandler.removeCallbacks(mGetUnreadMsgRunnable);
	}

	public class MyFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();

			if (constraint != null && constraint.toString().length() > 0) {
				FriendsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LinearLayout side = (LinearLayout) findViewById(R.id.list_index);
						side.setVisibility(View.INVISIBLE);
					}
				});
				ArrayList<Friend> filt = new ArrayList<Friend>();
				ArrayList<Friend> Items = new ArrayList<Friend>();
				synchronized (this) {
					Items = friendsList;
				}
				for (int i = 0; i < Items.size(); i++) {
					String item = Items.get(i).getDisplayName();
					if (item != null
							&& item.toLowerCase(Locale.getDefault()).contains(
									constraint.toString().toLowerCase(
											Locale.getDefault())))
						filt.add(Items.get(i));
				}
				result.count = filt.size();
				result.values = filt;
			} else {
				FriendsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LinearLayout side = (LinearLayout) findViewById(R.id.list_index);
						side.setVisibility(View.VISIBLE);

					}
				});
				synchronized (this) {
					result.count = friendsList.size();
					result.values = friendsList;
				}
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			adapter = new FriendsAdapter<Friend>(
					(ArrayList<Friend>) results.values, FriendsActivity.this);
			lv.setAdapter(adapter);
		}
	}

	private void PoplulateSideview() {
		this.sideIndex.removeAllViews();
		sideIndexList.clear();
		for (String string : indexs) {
			// 添加侧边栏
			sideIndexList.put(string, -1);
			this.sideIndex.addView(PinyinCompareUtils.createIndexView(string,
					FriendsActivity.this));
		}
		String latter = "";
		boolean isTeShuAdded = false;
		for (int i = 0; i < friendsList.size(); i++) {
			String latter_temp = PingYinUtil.converterToFirstSpell(
					this.friendsList.get(i).getDisplayName()).toUpperCase(
					Locale.ENGLISH);
			if (!latter_temp.equals(latter)) {// 存储第一次出现的位置
				if (indexPattern.matcher(latter_temp).matches()) {
					sideIndexList.remove(latter_temp);
					sideIndexList.put(latter_temp, Integer.valueOf(i + 0));
				} else if (!isTeShuAdded) {
					sideIndexList.put("#", Integer.valueOf(i + 0));
					isTeShuAdded = true;
				}
				latter = latter_temp;
			}
		}

		sideIndexSize = sideIndexList.size();
	}

	public void onWindowFocusChanged(boolean paramBoolean) {
		sideIndexHeight = this.sideIndex.getHeight();
		super.onWindowFocusChanged(paramBoolean);
	}

	@SuppressLint("ClickableViewAccessibility")
	private class Indextouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			float sideIndexY = 0, sideIndexX = 0;
			if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
					|| (motionEvent.getAction() == MotionEvent.ACTION_DOWN)) {
				sideIndex
						.setBackgroundResource(R.drawable.rounded_rectangle_shape);

				sideIndexX = motionEvent.getX();
				sideIndexY = motionEvent.getY();

				if (sideIndexX > 0 && sideIndexY > 0) {
					displayListItem(sideIndexY);
				}
			} else {
				sideIndex.setBackgroundColor(Color.TRANSPARENT);
			}
			return true;
		}
	}

	private void displayListItem(float sideIndexY) {
		double pixelPerIndexItem = (double) sideIndexHeight / sideIndexSize; // 计算每条索引的高度
		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
		if (itemPosition < sideIndexList.size()) {
			int index = sideIndexList.get(indexs[itemPosition]); // ListView中要滚动到的位置
			if (index >= 0) {
				lv.setSelectionFromTop(index, 0);
			}
		}
	}
}
