/*
 * Feeds a list view of vehicle security states, one row per door or light with its name and state
 * text. A null list counts as zero rows, so getView is never asked for a row. Rows are disabled,
 * so taps do nothing. A ViewHolder stored in each row's tag saves repeated view lookups when rows
 * are recycled.
 */
package cn.obnotra.iov.app.security;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.CarStateDataBean;

import com.cylemex.android.carter.util.MyViewUtils;

import java.util.ArrayList;

/**
 * 车辆安全数据列表：每行显示车门/车灯名称和它的状态（开/关）。列表可为 null（没有数据时
 * 显示空列表）。只做展示，行不可点击。
 */
public class SecurityDataAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private ArrayList<CarStateDataBean> list;

	public SecurityDataAdapter(ArrayList<CarStateDataBean> list, Activity activity) {
		this.list = list;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list reports 0 rows, so the list stays empty instead of failing.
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
	public boolean isEnabled(int position) {
		// Returning false for every row makes all rows unclickable and unselectable.
		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated only when no recycled view is offered. Otherwise the holder is
		// read back from its tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.security_data_adapter_item, null);
			holder.title = (TextView) view.findViewById(R.id.security_data_item_title);
			holder.value = (TextView) view.findViewById(R.id.security_data_item_value);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The recycled row's old text is cleared before the new values are set.
		holder.clearView();

		CarStateDataBean bean = list.get(position);
		holder.title.setText(bean.getTitle());
		holder.value.setText(bean.getValue());
		return view;
	}

	static final class ViewHolder {
		TextView title;
		TextView value;

		public void clearView() {
			MyViewUtils.clearTextView(title);
			MyViewUtils.clearTextView(value);
		}
	}
}
