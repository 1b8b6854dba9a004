/*
 * Lists friend-verification messages and lets the user accept pending friend requests. Each
 * ChatMeg row shows the sender's avatar, a title, a state line, the send time and the name to
 * display. An agree button appears only on pending requests (flg 4, typ 0). Tapping it shows a
 * blocking dialog and starts AgreeTask. The task sends request code 88 over TCP and, on a zero
 * reply, updates the local chat and friend stores. Back on the main thread, it marks the sender's
 * messages as accepted and refreshes the list.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.TimeUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.cms.CmsUtils;
import com.cylemex.android.carter.util.MyViewUtils;
import com.cylemex.android.carter.widget.CacheableImageViewRounded;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendVerifyAdapter extends BaseAdapter {
	private static final String LOGTAG = "FriendVerifyAdapter";
	private List<ChatMeg> list;
	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * Read once at construction and used to look up the display name for each row.
	 */
	private String mUserId;
	/**
	 * One dialog shared by all rows: each agree tap shows it, and the task's completion dismisses
	 * it.
	 */
	private BlockDialog dialog;

	public FriendVerifyAdapter(List<ChatMeg> data, Context context) {
		this.list = data;
		inflater = LayoutInflater.from(context);
		this.context = context;
		mUserId = SharedPreferencesUtils.getUserId(context);
		dialog = new BlockDialog(context, "请稍等...");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i(LOGTAG, "getView : postion =" + position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_verify_item, null);
		}

		holder = (ViewHolder) convertView.getTag();
		// A view gets its holder on first use; after that, the cached views come back from its
		// tag.
		if (holder == null) {
			holder = new ViewHolder();
			holder.head = (CacheableImageViewRounded) convertView.findViewById(R.id.user_head_icon);
			holder.head.setRoundBackground(true);
			holder.verifyTitle = (TextView) convertView.findViewById(R.id.verify_title);
			holder.verifyTime = (TextView) convertView.findViewById(R.id.verify_time);
			holder.nickName = (TextView) convertView.findViewById(R.id.friend_nick_name);
			holder.agreeTv = (TextView) convertView.findViewById(R.id.agreed_text);
			holder.agreeBtn = (Button) convertView.findViewById(R.id.agree_btn);
			holder.applyStateText = (TextView) convertView.findViewById(R.id.apply_state_text);
			convertView.setTag(holder);
		}

		// Both action views start hidden, so a row ends up with neither unless flg is 4 and typ is
		// 0 or -1.
		holder.clearView();

		final ChatMeg msg = list.get(position);

		String userId = msg.getuId();
		holder.head.loadFtpImage(FtpUtils.getUserAvatarRemoteFilePath(userId));

		int flg = msg.getFlg();
		int typ = msg.getTyp();

		// flg 4 is a friend request. typ 0 is still pending and shows the agree button, while typ
		// -1 is already accepted and shows the agreed text. Any other flg is shown as a
		// verification notice.
		if (flg == 4) {
			holder.verifyTitle.setText("好友申请");
			if (typ == 0) {
				holder.applyStateText.setText("申请加我为好友");
				holder.agreeBtn.setVisibility(View.VISIBLE);
				holder.agreeTv.setVisibility(View.GONE);

			} else if (typ == -1) {
				holder.applyStateText.setText("已添加我为好友");
				holder.agreeBtn.setVisibility(View.GONE);
				holder.agreeTv.setVisibility(View.VISIBLE);
			}
		} else {
			holder.verifyTitle.setText("验证通知");
			holder.applyStateText.setText("已添加我为好友");
		}

		// The send time is parsed as an int, so a non-numeric value throws here.
		holder.verifyTime.setText(TimeUtils.getDisplayTime(Integer.valueOf(msg.getSendTime()).intValue()));
		String remark = DbUtilsFriends.getFriendRemarkOrNickname(mUserId, msg.getuId(), msg.getNickName());
		holder.nickName.setText(remark);
		
		// The listener is set again on every bind so that it captures this row's current message.
		holder.agreeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.show();
				new AgreeTask().execute(msg.getuId(), position);
			}
		});

		return convertView;
	}

	public static final class ViewHolder {
		int position;
		CacheableImageViewRounded head;
		TextView verifyTitle;
		TextView verifyTime;
		TextView nickName;
		TextView agreeTv;
		TextView applyStateText;
		Button agreeBtn;

		public void clearView() {
			MyViewUtils.clearCacheableImageViewRounded(head);
			MyViewUtils.clearTextView(verifyTime);
			MyViewUtils.clearTextView(nickName);
			MyViewUtils.clearTextView(applyStateText);

			agreeBtn.setVisibility(View.GONE);
			agreeTv.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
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

	/**
	 * Takes the sender's user id as params[0] and returns the server status, plus the friend id
	 * when the request succeeds.
	 */
	class AgreeTask extends AsyncTask<Object, Object, TaskResult> {
		@Override
		protected TaskResult doInBackground(Object... params) {
			new Message();
			String uid = SharedPreferencesUtils.getUserId(context);
			String rid = params[0].toString();
			
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("typ", 8);
			map.put("uid", uid);
			map.put("rid", rid);
			map.put("msg", "");
			map.put("flg", 5);
			map.put("mid", SharedPreferencesUtils.getDefaultCarBean(context).getMid());
			map.put("lat", 0.0);
			map.put("lng", 0.0);

			byte[] packet = CmsUtils.createStringRequestPacket(88, map);
			TaskResult result = new TaskResult();

			TCPUtil tu;
			try {
				tu = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
				boolean sync = true;
				// The synchronous send blocks this background thread until the reply arrives.
				byte[] byteBack = tu.send(sync, packet);
				Message messageBack = MessageUtil.toObject(byteBack);
				// The first element of the reply body is the status. Only 0 triggers the local
				// verification-state update and the friend add.
				result.r = messageBack.getBody()[0];
				if (result.r == 0) {
					DbUtilsChat.updataFriendVerifyStateById(uid, rid);
					DbUtilsFriends.addFriend(uid, rid);
					result.friendId = rid;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.r = -1;
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(final TaskResult result) {
			// onPostExecute already runs on the main thread, so this post only moves the work to a
			// later turn of the main loop.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					int r = result.r;
					dialog.dismiss();
					if (r == 0) {
						// Every message from that sender is flipped to typ -1, so repeated
						// requests from the same user all show as accepted.
						for (int i = 0; i < list.size(); i++) {
							ChatMeg msg = list.get(i);
							if (msg.getuId().equals(result.friendId)) {
								msg.setTyp(-1);
							}
						}
						ToastUtils.showPromptOkShort(context, "操作成功");
						notifyDataSetChanged();
					} else if (r == 1) {
						ToastUtils.showPromptFail(context);
					} else {
						ToastUtils.showPromptException(context);
					}
				}
			});
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Carries the status in r; friendId stays null unless the status was 0.
	 */
	private static class TaskResult {
		public int r;
		public String friendId;
	}
}
