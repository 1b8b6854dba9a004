/*
 * Adapts the caller's list of BreakRulesCityBean to one-line rows showing city_name, reusing
 * recycled rows through a ViewHolder stored as the view tag.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.BreakRulesCityBean;

import java.util.ArrayList;

/**
 * 违章查询选城市：所选省份下的城市列表，每行一个城市名。
 */
public class BreakRulesCityAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<BreakRulesCityBean> list;

	public BreakRulesCityAdapter(ArrayList<BreakRulesCityBean> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A province without cities (null list) shows an empty layer.
		return list != null ? list.size() : 0;
	}

	@Override
	public BreakRulesCityBean getItem(int position) {
		// Only called for positions below getCount, so the list is non-null here.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id; the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; otherwise the holder is read
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.break_rules_city_adapter_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.city_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The city name is overwritten on every bind, so no stale text remains.
		holder.name.setText(getItem(position).city_name);
		return convertView;
	}

	static final class ViewHolder {
		TextView name;
	}
}
