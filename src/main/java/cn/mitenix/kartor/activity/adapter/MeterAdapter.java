/*
 * Binds each MeterInfo to a row with its title, current reading and optional normal range. The
 * reading turns red when isNormal is false, and a missing range hides its line. Recycled rows are
 * reused through a ViewHolder tag and cleared first.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.MeterInfo;

import com.cylemex.android.carter.util.MyViewUtils;

import java.util.List;

/**
 * 车况详细参数列表：每行显示参数名（带单位）、当前读数和正常范围。读数异常（isNormal 为
 * false）时标红。列表对象由调用方持有并原地刷新，之后调用 notifyDataSetChanged。
 */
public class MeterAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	private List<MeterInfo> list;

	public MeterAdapter(List<MeterInfo> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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
		// A new row is inflated only without a recycled view; otherwise the holder comes from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.meter_adapter_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.meter_item_title);
			holder.value = (TextView) convertView.findViewById(R.id.meter_item_value);
			holder.normalValue = (TextView) convertView
					.findViewById(R.id.meter_item_normal_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows are cleared first so no text from an earlier parameter remains.
		holder.clearView();

		MeterInfo meter = list.get(position);
		// titleWithUnit is null for entries built without it; the plain title is shown then.
		String title = meter.getTitleWithUnit();
		holder.title.setText(title != null ? title : meter.getTitle());
		holder.value.setText(meter.getValue());

		// The color is set in both branches so a recycled row never keeps a previous row's red.
		if (meter.isNormal()) {
			holder.value.setTextColor(context.getResources().getColor(R.color.adapter_item_value));
		} else {
			holder.value.setTextColor(context.getResources().getColor(R.color.adapter_item_abnormal));
		}

		String normalValue = meter.getNormalValue();
		// A null or empty range hides the line with GONE, so it takes no space; the other branch
		// sets VISIBLE again for recycled rows.
		if (normalValue != null && normalValue.length() > 0) {
			holder.normalValue.setVisibility(View.VISIBLE);
			// The range is wrapped in a string resource before it is shown.
			holder.normalValue.setText(context.getString(R.string.meter_adapter_normal_value,
					normalValue));
		} else {
			holder.normalValue.setVisibility(View.GONE);
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView title;
		TextView value;
		TextView normalValue;

		/**
		 * Resets the three TextViews through MyViewUtils; visibility and color are set later in
		 * getView.
		 */
		public void clearView() {
			MyViewUtils.clearTextView(title);
			MyViewUtils.clearTextView(value);
			MyViewUtils.clearTextView(normalValue);
		}
	}
}
