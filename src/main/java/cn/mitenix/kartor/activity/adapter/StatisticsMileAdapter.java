/*
 * Shows per-day mileage and fuel statistics in a list whose rows cannot be clicked. Each row gives
 * the day, mileage, fuel and fuel cost, each number formatted to one decimal place. The cost is
 * fuel times the price given to the constructor, and a negative price shows "--" instead. Entries
 * flagged as maximum mileage or maximum fuel are drawn in red and all others in dark gray.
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

public class StatisticsMileAdapter extends BaseAdapter {
	/**
	 * The "0.0" pattern gives exactly one decimal digit and at least one integer digit: 12.34
	 * becomes "12.3" and 7 becomes "7.0".
	 */
	private static final DecimalFormat DF = new DecimalFormat("0.0");

	private Context context;
	private LayoutInflater inflater = null;
	private List<StatisticsBean> list;
	private int type;
	/**
	 * A negative value marks the price as unknown, and getView then shows "--" for cost.
	 */
	private double price;

	public StatisticsMileAdapter(List<StatisticsBean> list, Context context,
			int type, double price) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.type = type;
		this.price = price;
	}

	@Override
	public int getCount() {
		// The list must be non-null here; there is no empty fallback.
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
		// the holder is read from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.statistics_mile_oil_item,
					null);
			holder.dayText = (TextView) convertView.findViewById(R.id.day_tv);
			holder.mileText = (TextView) convertView
					.findViewById(R.id.mileage_tv);
			holder.oilText = (TextView) convertView.findViewById(R.id.oil_tv);
			holder.oilPrice = (TextView) convertView
					.findViewById(R.id.oil_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StatisticsBean bean = list.get(position);
		holder.dayText.setText(bean.getDay());
		holder.mileText.setText(DF.format(bean.getMil()) + "");

		holder.oilText.setText(DF.format(bean.getOil()) + "");

		if (price < 0) {
			holder.oilPrice.setText("--");
		} else {
			// For example, fuel 6.5 at price 7.2 gives "46.8".
			holder.oilPrice.setText(DF.format(bean.getOil() * price));
		}

		// The colour is set in both branches because rows are recycled; a reused row that was once
		// red would otherwise stay red.
		if (bean.isMaxMil()) {
			holder.mileText
					.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.mileText.setTextColor(context.getResources().getColor(
					R.color.darkgray));
		}

		if (bean.isMaxOil()) {
			holder.oilText
					.setTextColor(context.getResources().getColor(R.color.red));
			holder.oilPrice
					.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.oilText.setTextColor(context.getResources().getColor(
					R.color.darkgray));
			holder.oilPrice.setTextColor(context.getResources().getColor(
					R.color.darkgray));
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView dayText;
		TextView mileText;
		TextView oilText;
		TextView oilPrice;
		int position;
	}

}
