/*
 * Adapts the caller's list of BreakRulesProvinceBean to one-line rows showing province, reusing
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
import cn.mitenix.kartor.domain.BreakRulesProvinceBean;

import java.util.ArrayList;

/**
 * 违章查询选城市：省份列表，每行一个省名。由 BreakRulesProvinceSectionListAdapter 按简称
 * 首字母分组后显示。
 */
public class BreakRulesProvinceAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<BreakRulesProvinceBean> list;

	public BreakRulesProvinceAdapter(ArrayList<BreakRulesProvinceBean> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of a NullPointerException.
		return list != null ? list.size() : 0;
	}

	@Override
	public BreakRulesProvinceBean getItem(int position) {
		// Reached only for positions below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only without a recycled view; otherwise the holder is read back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.break_rules_province_adapter_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.province_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The province name is rebound on every call, so recycled rows show the right name.
		holder.name.setText(getItem(position).province);
		return convertView;
	}

	static final class ViewHolder {
		TextView name;
	}
}
