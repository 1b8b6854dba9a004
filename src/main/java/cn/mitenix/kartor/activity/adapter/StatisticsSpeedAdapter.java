/*
 * Shows per-day statistics in a list whose rows cannot be clicked. Each row shows the day, the
 * bean's getSpe value in speed_tv and its getAoi value in oil_tv, each with one decimal place.
 * Rows flagged by isMinSpe or isMaxAoi have that value drawn in red and all others in dark gray.
 * Recycled rows reuse the ViewHolder kept in their tag.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.StatisticsBean;

import java.text.DecimalFormat;
import java.util.List;

public class StatisticsSpeedAdapter extends BaseAdapter {
	private static final DecimalFormat DF = new DecimalFormat("0.0");

	private Context context;
	private LayoutInflater inflater = null;
	private List<StatisticsBean> list;
	private int index;
	private int type;

	public StatisticsSpeedAdapter(List<StatisticsBean> list, Context context,
			int index, int type) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.index = index;
		this.type = type;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list must be non-null; a null list is not treated as empty.
		return list.size();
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
	public boolean isEnabled(int position) {
		// Every row is disabled, so rows do not react to clicks or selection.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its holder built only when no recycled view is offered; otherwise
		// the holder is read from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.statistics_mile_speed_item,
					null);
			holder.dayText = (TextView) convertView.findViewById(R.id.day_tv);
			holder.speedText = (TextView) convertView
					.findViewById(R.id.speed_tv);
			holder.oilText = (TextView) convertView.findViewById(R.id.oil_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StatisticsBean bean = list.get(position);
		holder.dayText.setText(bean.getDay());
		// For example, 63.27 is shown as "63.3".
		holder.speedText.setText(DF.format(bean.getSpe()) + "");

		holder.oilText.setText(DF.format(bean.getAoi()) + "");

		// Both branches set a colour so that a recycled row does not keep the red from an earlier
		// position.
		if (bean.isMinSpe()) {
			holder.speedText
					.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.speedText.setTextColor(context.getResources().getColor(
					R.color.darkgray));
		}

		if (bean.isMaxAoi()) {
			holder.oilText
					.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.oilText.setTextColor(context.getResources().getColor(
					R.color.darkgray));
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView dayText;
		TextView speedText;
		TextView oilText;
		int position;
	}

}
