/*
 * Lists Friend objects, one row each with the avatar, the display name, an unread badge and a
 * short or long separator line. getView inflates the row once and caches its views in a ViewHolder
 * kept as the tag. Each bind resets the avatar and lines, then rebuilds them, the name and the
 * badge. Filtering is handed to FriendsActivity's MyFilter, so the adapter must be built with that
 * activity as its context.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.util.AdapterViewUtils;
import cn.mitenix.kartor.activity.FriendsActivity;
import cn.mitenix.kartor.domain.Friend;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import com.cylemex.android.carter.util.MyViewUtils;
import com.cylemex.android.carter.widget.CacheableImageViewRounded;

import java.util.List;

public class FriendsAdapter<T extends Friend> extends BaseAdapter implements Filterable {
	private static final String LOGTAG = "FriendsAdapter";
	private List<T> list;
	private LayoutInflater inflater = null;
	private Context context;
	private String mUserId;

	public FriendsAdapter(List<T> data, Context context) {
		this.list = data;
		inflater = LayoutInflater.from(context);
		this.context = context;
		mUserId = SharedPreferencesUtils.getUserId(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i(LOGTAG, "getView : postion =" + position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_item, null);
		}

		holder = (ViewHolder) convertView.getTag();
		// A row gets its holder the first time it is bound; after that, the cached views are read
		// from the tag.
		if (holder == null) {
			holder = new ViewHolder();
			holder.head = (CacheableImageViewRounded) convertView.findViewById(R.id.user_head_icon);
			holder.head.setRoundBackground(true);
			holder.name = (TextView) convertView.findViewById(R.id.friend_name);
			// The small unread badge is held as account and the large one as accountLarge.
			holder.account = (TextView) convertView.findViewById(R.id.pending_icon_small);
			holder.accountLarge = (TextView) convertView.findViewById(R.id.pending_icon_large);
			holder.lineShort = convertView.findViewById(R.id.line_short);
			holder.lineLong = convertView.findViewById(R.id.line_long);
			convertView.setTag(holder);
		}

		// Only the avatar and separator lines are reset here, because the name and both badges are
		// set explicitly on every path below.
		holder.clearView();

		Friend friend = (Friend) this.getItem(position);

		holder.name.setText(friend.getDisplayName());
		
		// Passes this row's position and the last index, getCount() - 1, to pick which separator
		// line the row shows.
		AdapterViewUtils.showShortOrLongLine(holder.lineShort,
				holder.lineLong, position, getCount() - 1);

		String userId = friend.getuId();
		holder.head.loadFtpImage(FtpUtils.getUserAvatarRemoteFilePath(userId));

		int unRead = friend.getUnRead();
		// Each branch sets both badges' visibility, so recycled rows need no reset. For example, 5
		// shows a small "5", 42 a large "42", and 120 a large "99+". Zero or negative hides both
		// badges.
		if (unRead > 0) {
			if (unRead > 9) {
				holder.account.setVisibility(View.GONE);
				holder.accountLarge.setVisibility(View.VISIBLE);

				if (unRead > 99) {
					holder.accountLarge.setText("99+");
				} else {
					holder.accountLarge.setText(unRead + "");
				}
			} else {
				holder.account.setVisibility(View.VISIBLE);
				holder.accountLarge.setVisibility(View.GONE);
				holder.account.setText(unRead + "");
			}
		} else {
			holder.account.setVisibility(View.GONE);
			holder.accountLarge.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static final class ViewHolder {
		int position;
		CacheableImageViewRounded head;
		TextView name;
		TextView account;
		TextView accountLarge;
		View lineShort;
		View lineLong;

		public void clearView() {
			MyViewUtils.clearCacheableImageViewRounded(head);
			lineShort.setVisibility(View.GONE);
			lineLong.setVisibility(View.GONE);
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

	@Override
	public Filter getFilter() {
		// MyFilter is an inner class of FriendsActivity. The cast throws if the context is any
		// other kind of object, and each call builds a new filter.
		Filter listfilter = ((FriendsActivity) context).new MyFilter();
		return listfilter;
	}
}
