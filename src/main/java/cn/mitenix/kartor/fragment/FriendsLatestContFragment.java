/*
 * Shows the user's recent conversations as a list that reloads from the local chat database every
 * 5 seconds while the fragment is resumed. onResume starts a polling runnable on a main-thread
 * handler, and onPause stops it. Each tick calls getFriendLatest, which refills the shared
 * chatList that the adapter renders. Tapping a row opens the friend, circle or merchant chat
 * screen according to the row's flg. A long press asks for confirmation, updates that conversation
 * through DbUtilsChat and reloads the list, with the dialog title taken from the name the adapter
 * wrote back into the bean.
 */
package cn.mitenix.kartor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.ui.CountIcon;
import cn.obnotra.iov.app.util.AdapterViewUtils;
import cn.mitenix.kartor.activity.MerchantChatActivity;
import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.domain.FriendLatestBean;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.ListSortUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.TimeUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.service.PullUnreadChatMsgService;
import com.cylemex.android.carter.util.MyViewUtils;
import com.cylemex.android.carter.widget.CacheableImageViewRounded;

import java.util.ArrayList;
import java.util.List;

public class FriendsLatestContFragment extends Fragment{
	private ListView mListView;
	private Activity mActivity;
	private String userId;
	/**
	 * One list instance shared with the adapter; it is only changed in place with clear and addAll
	 * and never reassigned, so the adapter's reference stays the same list.
	 */
	private List<FriendLatestBean> chatList;
	private OnBandItemClickListener onItemClickListener;
	private LeastContAdapter adapter;
	private Handler mUiHandler = new Handler();
	/**
	 * Set to false in onResume and true in onPause; the polling runnable checks it before
	 * reloading and rescheduling.
	 */
	volatile boolean mIsUpdateDataStopped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_friends_latest, container, false);
		mListView = (ListView) rootView.findViewById(R.id.lv_friends_latest);
		mListView.setDividerHeight(0);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		chatList = new ArrayList<FriendLatestBean>();
		adapter = new LeastContAdapter(chatList, mActivity);
		mListView.setAdapter(adapter);
		// This user id is passed to every database query in this fragment, including the adapter's
		// name lookups.
		userId = SharedPreferencesUtils.getUserId(mActivity);
		onItemClickListener = new OnBandItemClickListener();
		mListView.setOnItemClickListener(onItemClickListener);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			
			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The title comes from displayName, which getView sets when the row is drawn, so
				// it matches the remark or nickname shown on screen.
				FriendLatestBean bean = chatList.get(position);
				final String title = bean.getDisplayName();
				final int chatType = bean.getChatType();
				final String uId = bean.getuId();
				final String gId = bean.getgId();
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(title);
				builder.setMessage("确定要删除该联系人？");
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Chat type 2 is keyed by the group id and every other type by the user
						// id. getFriendLatest runs right away so the list reflects the change
						// without waiting for the next 5 s tick.
						if (chatType == 2) {
							DbUtilsChat.updataLatestById(chatType, gId, userId);
						}else {
							DbUtilsChat.updataLatestById(chatType, uId, userId);
						}
						getFriendLatest();
					}
				});
				builder.setNegativeButton(R.string.cancel_tv, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog dialog = builder.create();
	            dialog.show();
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		PullUnreadChatMsgService.keepAlive(mActivity);
		
		mIsUpdateDataStopped = false;
		// Only the first tick is posted here; after that the runnable reschedules itself.
		mUiHandler.post(mUpdateDataRunnable);
	}
	
	Runnable mUpdateDataRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!mIsUpdateDataStopped) {
				getFriendLatest();
				// Reschedules itself 5000 ms later, so a resumed fragment reloads every 5 seconds
				// until onPause removes the pending callback.
				mUiHandler.postDelayed(mUpdateDataRunnable, 5000);
			}
		}
	};

	/**
	 * Reads all latest-conversation rows for userId. A null or empty result clears the list and
	 * shows the empty-list text, so rows from an earlier load never stay visible.
	 */
	private void getFriendLatest() {
		
			ArrayList<FriendLatestBean> friendLatestBeanList = DbUtilsChat.getAllLatest(userId);
			if (null != friendLatestBeanList && friendLatestBeanList.size() != 0) {
				// chatList is cleared, refilled and sorted on the UI thread, then the adapter is
				// notified so the ListView keeps its scroll position.
				chatList.clear();
				chatList.addAll(friendLatestBeanList);
				// Rows are ordered by FriendLatestBean.TimeComparator, so list order follows each
				// bean's time.
				ListSortUtils.sort(chatList, new FriendLatestBean.TimeComparator());
				adapter.notifyDataSetChanged();
			}else {
				chatList.clear();
				adapter.notifyDataSetChanged();
				Utils.displayListEmptyInfo(mActivity, mListView, "无最近联系人");
			}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		mIsUpdateDataStopped = true;
		// Together with the flag, this ends the 5 s loop until the next onResume posts it again.
		mUiHandler.removeCallbacks(mUpdateDataRunnable);
	}


	/**
	 * Renders chatList rows. getCount treats a null list as empty, and each item id is just its
	 * position.
	 */
	class LeastContAdapter extends BaseAdapter{
		private List<FriendLatestBean> list;
		private LayoutInflater inflater = null;

		public LeastContAdapter(List<FriendLatestBean> list, Context context) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return null != list?list.size():0;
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
			// Rows are recycled: a row is inflated only when none is passed in, and its ViewHolder
			// is built once and kept in the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friend_least_cont_item, null);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.head = (CacheableImageViewRounded) convertView.findViewById(R.id.user_head_icon);
				holder.head.setRoundBackground(true);
				holder.name = (TextView) convertView.findViewById(R.id.friend_name);
				holder.mMessageUnread = (CountIcon) convertView.findViewById(R.id.message_unread);
				holder.latestMsg = (TextView) convertView.findViewById(R.id.latest_message);
				holder.latestMsgTime = (TextView) convertView.findViewById(R.id.latest_message_time);
				holder.lineShort = convertView.findViewById(R.id.line_short);
				holder.lineLong = convertView.findViewById(R.id.line_long);
				convertView.setTag(holder);
			}
			// A recycled row still shows the previous bean's image, texts and dividers, so
			// everything is reset first; any field the current flg branch does not set stays
			// blank.
			holder.clearView();
			FriendLatestBean friendLatestBean = list.get(position);
			friendLatestBean.getgId();
			String time = friendLatestBean.getTime();
			String msg = friendLatestBean.getLatestMessage();
			int flg = friendLatestBean.getFlg();
			int unRead = list.get(position).getUnRead();
			// Passes the last index (getCount() - 1) so the helper can choose the divider by
			// whether this row is the last one.
			AdapterViewUtils.showShortOrLongLine(holder.lineShort, holder.lineLong, position, getCount() - 1);
			
			holder.mMessageUnread.setText(String.valueOf(unRead));

			boolean isFrom = false;
			// isFrom is true only for msgFrom == 2, and it matters only in flg 2 rows.
			if (friendLatestBean.getMsgFrom() == 2) {
				isFrom = true;
			}else {
				isFrom = false;
			}
			
			// time holds integer seconds as a string; it is parsed and then formatted by
			// TimeUtils.getDisplayTime.
			int timeSec = Integer.valueOf(time);
			time = TimeUtils.getDisplayTime(timeSec);
			
			if (flg == 2) {// 圈
				holder.name.setText(friendLatestBean.getgName());// 填充姓名
				holder.head.setBackgroundResource(R.drawable.circl_default_bg);// 填充头像默认值
				if (isFrom) {
					String nickName = DbUtilsFriends.getFriendRemarkOrNickname(userId, friendLatestBean.getuId(), friendLatestBean.getNickName());
					// The sender's remark or nickname is prefixed, e.g. nickname "nick" and
					// message "hi" give "nick : hi".
					holder.latestMsg.setText(nickName + " : " + msg);
				}else {
					holder.latestMsg.setText(msg);// 填充最新一条消息
				}
				holder.latestMsgTime.setText(time);// 填充最后一条消息时间
			} else if (flg == 1 || flg == 3) {// 好友或商家
				// 根据id查询头像和姓名
				String uId = friendLatestBean.getuId();
				holder.name.setText(DbUtilsFriends.getFriendRemarkOrNickname(userId, uId, friendLatestBean.getNickName()));// 填充姓名
				holder.latestMsg.setText(msg);// 填充最新一条消息
				holder.latestMsgTime.setText(time);// 填充最后一条消息时间
				if (flg == 1) {
					holder.head.setBackgroundResource(R.drawable.friend_default_icon);// 填充头像默认值
					// Friends show the default icon as a background, then an avatar loaded from
					// the FTP path built from uId; merchants keep only the default merchant icon.
					holder.head.loadFtpImage(FtpUtils.getUserAvatarRemoteFilePath(uId));
				} else {
					holder.head.setBackgroundResource(R.drawable.friends_icon_merchant);// 填充商家头像默认值
				}
			}
			// Stores whatever name this row shows (empty for a flg other than 1, 2 or 3) so the
			// long-press dialog can use it as its title.
			friendLatestBean.setDisplayName(holder.name.getText().toString());
			return convertView;
		}

		private class ViewHolder {
			public CacheableImageViewRounded head;
			public TextView name;
			public CountIcon mMessageUnread;
			public TextView latestMsg;
			public TextView latestMsgTime;
			public View lineShort;
			public View lineLong;
			
			/**
			 * Resets every view the adapter fills. Both divider lines are hidden so that
			 * showShortOrLongLine alone decides which one appears.
			 */
			public void clearView() {
				MyViewUtils.clearCacheableImageViewRounded(head);
				MyViewUtils.clearTextView(name);
				MyViewUtils.clearTextView(latestMsg);
				MyViewUtils.clearTextView(latestMsgTime);
				lineShort.setVisibility(View.GONE);
				lineLong.setVisibility(View.GONE);
			}
			
		}
	}
	
	private class OnBandItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			Intent intent = new Intent();
			
			// 从当前位置中拿到好友id
			FriendLatestBean bean = chatList.get(position);
			String uId = bean.getuId();
			String nickName = bean.getNickName();
			String gId = bean.getgId();
			String gName = bean.getgName();
			int flg = bean.getFlg();
			
			// flg 1 opens the friend chat by uId, 2 the circle chat by gId and gName, and 3 starts
			// MerchantChatActivity with name and id extras; any other value does nothing.
			if (flg == 1) {//好友
				ActivityNav.startFriendChatPage(mActivity, uId, 1);
			}else if(flg == 2){//圈
				ActivityNav.startCircleChatPage(mActivity, gId, gName, 2);
			}else if (flg == 3) {//商家
				intent.putExtra("name", nickName);
				intent.putExtra("id", uId);
				intent.setClass(mActivity, MerchantChatActivity.class);
				startActivity(intent);
			}
			
		}
	}

}
