/*
 * Lists the recipients a message can be sent to, either circles or friends, with a background on
 * each row showing whether that entry is selected. The type field picks the mode. The two-argument
 * constructor keeps the default 2 and takes a Friend list, while the three-argument one takes a
 * GroupBean list together with its type. getCount, getItem, getView and ViewHolder.clearView all
 * branch on type, so the type must match the list passed in. In friend mode the label comes from
 * the friends database and the avatar is fetched by its FTP path.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.util.AdapterViewUtils;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.domain.Friend;
import cn.mitenix.kartor.domain.GroupBean;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import com.cylemex.android.carter.util.MyViewUtils;
import com.cylemex.android.carter.widget.CacheableImageViewRounded;

import java.util.List;

/*
 * 给好友/朋友圈发送消息时选择接收者的listadapter
 */
public class ShareAdapter extends BaseAdapter {

	private List<Friend> listF;
	private List<GroupBean> list;

	/**
	 * Defaults to 2, which is friend mode; only the value 1 switches the branches to the circle
	 * list.
	 */
	private int type = 2;
	private Context context;
	/**
	 * Set only by the friend-mode constructor and read only for the friend remark lookup.
	 */
	private String userId;

	/*
	 * type:按照好友的数据传进来，默认type
	 */
	public ShareAdapter(List<Friend> lis, Context context) {
		listF = lis;
		this.context = context;
		userId = SharedPreferencesUtils.getUserId(context);
	}

	/*
	 * type:按照朋友圈的数据传进来
	 */
	public ShareAdapter(List<GroupBean> lis, Context context, int type) {
		list = lis;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		// Any type other than 1 counts the friend list; a null list counts as empty.
		if (type == 1) {
			return list != null ? list.size() : 0;
		} else {
			return listF != null ? listF.size() : 0;
		}

	}

	@Override
	public Object getItem(int position) {
		return type == 1 ? list.get(position) : listF.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The layout is chosen by mode only when inflating. A recycled row already has the right
		// layout because one adapter's type never changes after construction.
		if (convertView == null) {
			if (type == 1) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.choose_circle_iteam, null);
			} else if (type == 2) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.choose_friends_iteam, null);
			}
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder();
			// checkBox is a plain View, and selection is shown by swapping its background, not by
			// a checked state.
			holder.checkBox = convertView.findViewById(R.id.checkBox);
			if (type == 1) {
				holder.circleName = (TextView) convertView
						.findViewById(R.id.circle_name);
				holder.circleNum = (TextView) convertView
						.findViewById(R.id.circle_num);
			} else {
				holder.userHead = (CacheableImageViewRounded) convertView
						.findViewById(R.id.user_head_icon);
				holder.userHead.setRoundBackground(true);
				holder.friendName = (TextView) convertView
						.findViewById(R.id.friend_name);
			}
			holder.lineShort = convertView.findViewById(R.id.line_short);
			holder.lineLong = convertView.findViewById(R.id.line_long);
			convertView.setTag(holder);
		}

		holder.clearView();
		// The entry's getUnRead value serves as a selection flag. 1 sets the unchecked background
		// and 2 the checked one. Any other value, such as the initial 0, sets no background here.
		int unReadType = 0;
		if (type == 1) {
			holder.circleName.setText(list.get(position).getGroupName());
			unReadType = list.get(position).getUnRead();
		} else {
			// In friend mode the label is the remark or nickname from DbUtilsFriends; the bean's
			// own nickname is passed along to the lookup.
			String friendRemark = ShowFriendRemark(userId, listF.get(position)
					.getuId(), listF.get(position).getNickName());
			unReadType = listF.get(position).getUnRead();
			holder.userHead.loadFtpImage(FtpUtils
					.getUserAvatarRemoteFilePath(((Friend) getItem(position))
							.getuId()));
			holder.friendName.setText(friendRemark);
		}

		// Gives the helper this position and the last index, getCount() - 1, so it can choose
		// between the short and long divider. clearView has already hidden both dividers.
		AdapterViewUtils.showShortOrLongLine(holder.lineShort, holder.lineLong,
				position, getCount() - 1);
		if (unReadType == 1) {
			holder.checkBox.setBackgroundResource(R.drawable.friend_uncheck);
		} else if (unReadType == 2) {
			holder.checkBox.setBackgroundResource(R.drawable.friend_check);
		}
		return convertView;
	}

	/**
	 * 根据好友的userId查询该用户的备注名或昵称
	 */
	private String ShowFriendRemark(String userId, String friendUserId,
			String friendNickName) {
		String remark = DbUtilsFriends.getFriendRemarkOrNickname(userId,
				friendUserId, friendNickName);
		return remark;
	}

	class ViewHolder {
		TextView circleName;
		TextView circleNum;
		TextView friendName;
		View checkBox;
		View lineShort;
		View lineLong;
		ImageView head;
		CacheableImageViewRounded userHead;

		/**
		 * Clears only the views the current mode's layout supplies; the other mode's fields stay
		 * null in this holder.
		 */
		public void clearView() {
			if (type == 1) {
				MyViewUtils.clearTextView(circleName);
				MyViewUtils.clearTextView(circleNum);
			} else if (type == 2) {
				MyViewUtils.clearTextView(friendName);
				MyViewUtils.clearCacheableImageViewRounded(userHead);
			}
			lineShort.setVisibility(View.GONE);
			lineLong.setVisibility(View.GONE);
		}

	}

}
