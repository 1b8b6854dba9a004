/*
 * Binds a list of MerchantBean entries to merchant_item rows, showing each entry's name, a rounded
 * avatar loaded over HTTP and an unread-count badge. getView reuses recycled rows and keeps their
 * child views in a ViewHolder stored as the row tag. It clears that holder before every bind, so a
 * reused row never shows the previous entry's content.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.MerchantBean;

import com.cylemex.android.carter.util.MyViewUtils;
import com.cylemex.android.carter.widget.CacheableImageViewRounded;

import java.util.List;

public class MerchantAdapter extends BaseAdapter {
	private static final String LOGTAG = "MerchantAdapter";

	private Context context;
	private LayoutInflater inflater = null;
	private List<MerchantBean> list;

	public MerchantAdapter(List<MerchantBean> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows. getItem and getView index the
		// list directly, so they are only reached once it is non-null.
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
		ViewHolder holder = null;
		Log.i(LOGTAG, "getView : postion =" + position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.merchant_item, null);
		}
		// The holder is read from the tag even for a freshly inflated row, so one null check
		// covers both new rows and recycled rows that have no holder yet.
		holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.head = (CacheableImageViewRounded) convertView
					.findViewById(R.id.user_head_icon);
			holder.head.setRoundBackground(true);
			holder.name = (TextView) convertView.findViewById(R.id.friend_name);
			holder.account = (TextView) convertView
					.findViewById(R.id.pending_icon_small);
			holder.accountLarge = (TextView) convertView
					.findViewById(R.id.pending_icon_large);
			convertView.setTag(holder);
		}
		// Rows are recycled, so without this a reused row would keep the previous position's image
		// and texts until the new ones are set.
		holder.clearView();

		holder.name.setText(list.get(position).getName());
		
		holder.head.loadHttpImage(list.get(position).getHeadPath());
		int unRead = list.get(position).getMsgUnRead();
		// Badge choice, for example: 5 shows "5" in the small badge; 42 shows "42" in the large
		// badge; 150 shows "99+" in the large badge; 0 or a negative count hides both badges.
		if (unRead > 0) {
			if (unRead > 9) { // 数量大于9时，使用大边框样式的文本
				// 显示大图标
				holder.account.setVisibility(View.GONE);
				holder.accountLarge.setVisibility(View.VISIBLE);
				if (unRead > 99) {// 大于99时，显示99+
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

	/**
	 * Caches the row's child views so that findViewById runs only once per inflated row.
	 */
	public static final class ViewHolder {
		CacheableImageViewRounded head;
		// 未读数量小图标
		TextView account;
		// 未读数量大图标
		TextView accountLarge;
		TextView name;
		int position;

		public void clearView() {
			MyViewUtils.clearCacheableImageViewRounded(head);
			MyViewUtils.clearTextView(name);
			MyViewUtils.clearTextView(account);
			MyViewUtils.clearTextView(accountLarge);
		}
	}

}
