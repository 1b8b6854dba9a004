/*
 * Feeds a pinned-section list of car brands, where each CarBrandBean's type field picks the row
 * kind: 101 is a section header and any other value is a brand row. getView inflates the matching
 * layout, remembers the type in the row's tag, and fills in either the header text and background
 * or the brand name and its divider. getItemViewType maps type 100 to view type 1 and everything
 * else to 0. isItemViewTypePinned pins view type 0, so headers are the rows that stick.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.CarBrandBean;
import cn.mitenix.kartor.ui.PinnedSectionListView;

import java.util.ArrayList;

public class BrandAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {


	private Context context;
	private ArrayList<CarBrandBean> list;

	public BrandAdapter(ArrayList<CarBrandBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			if (list.get(position).type == 101) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.brand_car_section, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.brand_iteam, null);
			}
		}

		// The tag records the item type the row was first inflated for, and that type decides
		// which branch fills the row.
		Integer type = (Integer) convertView.getTag();
		if (type == null) {
			type = list.get(position).type;
			convertView.setTag(type);
		}

		if (type == 101) {
			TextView sectionTv = (TextView) convertView
					.findViewById(R.id.section_text);
			sectionTv.setText(list.get(position).text);
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.carBranditembg));
		} else {
			TextView carName = (TextView) convertView
					.findViewById(R.id.car_type_text);
			carName.setText(list.get(position).getBna());
			
			// The divider shows only when another brand row follows. For [header A, Audi, BMW,
			// header B], Audi shows it and BMW hides it. The last row never shows it, which also
			// keeps position + 1 inside the list.
			boolean needShowDivider = position != getCount() - 1
					&& list.get(position + 1).type == 100;
			
			convertView.findViewById(R.id.horizontal_line).setVisibility(needShowDivider ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// 返回有几种布局
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 返回Item Type值
		CarBrandBean iteam = (CarBrandBean) this.getItem(position);
		int type = 0;
		if (iteam.type == 100) {
			type = 1;
		}
		return type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// View type 0 becomes 101 and passes, while view type 1 stays 1 and fails, so only view
		// type 0 is pinned.
		return (viewType == 0 ? 101 : viewType) == 101;
	}

}
