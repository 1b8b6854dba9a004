/*
 * Lists AlarmInfo records, one row each showing the record's description and date. newView only
 * inflates the row layout. bindView builds a ViewHolder over the row's two text views the first
 * time it sees that row and keeps it in the view's tag. It then clears both views and writes the
 * item's fields.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.AlarmInfo;

import com.cylemex.android.carter.util.MyViewUtils;
import com.cylemex.android.carter.widget.BaseStreamListAdapter;

public class AlarmAdaper extends BaseStreamListAdapter<AlarmInfo> {

	public AlarmAdaper(Context context) {
		super(context);
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row is inflated with no parent, so the layout_ attributes on the row layout's root
		// are not resolved against the list.
		View view = inflater.inflate(R.layout.alarm_history_item, null);
		return view;
	}

	@Override
	public void bindView(View view, Context context, AlarmInfo data) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// A row has no tag only on its first bind; later binds reuse the cached text views instead
		// of searching the view tree again.
		if (null == holder) {
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title_tv);
			holder.value = (TextView) view.findViewById(R.id.value_tv);

			view.setTag(holder);
		}

		// Both fields are blanked first, so a reused row never briefly keeps its previous item's
		// text.
		holder.clearView();

		AlarmInfo bean = data;
		holder.title.setText(bean.getDes());
		holder.value.setText(bean.getDate());
	}

	class ViewHolder {
		TextView title;
		TextView value;
		int position;

		public void clearView() {
			MyViewUtils.clearTextView(title);
			MyViewUtils.clearTextView(value);
		}
	}
}
