/*
 * Lists BreakListItemBean items, one row each with the item's getPla text, its message and a badge
 * for its getUntreated count. getView inflates the row once, caches its views in a ViewHolder kept
 * as the row's tag, and resets the row before filling it. The badge is either a small or a large
 * button, depending on the count.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.BreakListItemBean;

import com.cylemex.android.carter.util.MyViewUtils;

import java.util.List;

public class BreakAdapter extends BaseAdapter {
	private static final String LOGTAG = "BreakAdapter";
	private List<BreakListItemBean> list;
	private LayoutInflater inflater = null;

	public BreakAdapter(List<BreakListItemBean> data, Context context) {
		this.list = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.i(LOGTAG, "getView : postion =" + position);
		ViewHolder holder = null;
		// Only a freshly inflated row needs its views looked up; a recycled row already carries
		// its holder as the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.break_item, null);
			holder.panle = (TextView) convertView
					.findViewById(R.id.my_car_panle);
			holder.unHandle = (TextView) convertView
					.findViewById(R.id.break_non_handle);
			holder.smallUnRead = (Button) convertView
					.findViewById(R.id.pending_icon_small);
			holder.bigUnRead = (Button) convertView
					.findViewById(R.id.pending_icon_large);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both badges are hidden here so that a recycled row drops any badge left from its earlier
		// item. Only the branch below turns one back on.
		holder.clearView();
		
		holder.panle.setText(list.get(position).getPla());
		int unRead = list.get(position).getUntreated();
		holder.unHandle.setText(list.get(position).getMsg());
		// Counts from 1 to 9 use the small badge, 10 to 99 use the large badge as digits, and
		// anything above 99 shows "99+". For example, 7 shows a small "7" and 150 a large "99+".
		// Zero or negative counts show no badge.
		if (unRead > 0) {
			if (unRead <= 9) {
				holder.smallUnRead.setVisibility(View.VISIBLE);
				holder.smallUnRead.setText(unRead + "");
			} else {
				holder.bigUnRead.setVisibility(View.VISIBLE);
				if (unRead > 99) {
					holder.bigUnRead.setText("99+");
				} else {
					holder.bigUnRead.setText(unRead + "");
				}
			}
		}

		return convertView;
	}

	public static final class ViewHolder {
		public TextView panle;
		public TextView unHandle;
		public Button smallUnRead;
		public Button bigUnRead;
		public void clearView() {
			MyViewUtils.clearTextView(unHandle);
			MyViewUtils.clearTextView(panle);
			smallUnRead.setVisibility(View.GONE);
			bigUnRead.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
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

}
