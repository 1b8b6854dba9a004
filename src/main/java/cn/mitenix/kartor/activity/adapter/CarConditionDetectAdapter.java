/*
 * Binds each DetectItemInfo to a row with the item name, the result text and the score, and colors
 * the score by fixed thresholds. Recycled rows are reused through a ViewHolder tag and cleared
 * before they are filled again.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.CarConditionDetectResult;

import com.cylemex.android.carter.util.MyViewUtils;

import java.util.List;

/**
 * 车况检测结果的逐项列表：检测项目、检测结果说明和该项得分（满分 100）。
 * 得分 ≥80 绿色，≥60 橙色，其余红色。只做展示，行不可点击。
 */
public class CarConditionDetectAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	private List<CarConditionDetectResult.DetectItemInfo> list;

	public CarConditionDetectAdapter(List<CarConditionDetectResult.DetectItemInfo> list,
			Context context) {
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
	public boolean isEnabled(int position) {
		// false for every row, so the list ignores taps and no row highlights.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.car_condition_detect_adapter_item, null);
			holder.item = (TextView) convertView.findViewById(R.id.detect_item_name);
			holder.real = (TextView) convertView.findViewById(R.id.detect_item_real);
			holder.score = (TextView) convertView.findViewById(R.id.detect_item_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Clears the three texts before binding, so a recycled row starts empty.
		holder.clearView();

		CarConditionDetectResult.DetectItemInfo info = list.get(position);
		holder.item.setText(info.item);
		holder.real.setText(info.real);
		// The score is formatted into a string resource from the numeric value.
		holder.score.setText(context.getString(R.string.car_condition_detect_adapter_score,
				info.value));

		int colorRes;
		// Example: 85 is good, 75 is warn (at least 60 but below 80), and 59 is abnormal; exactly
		// 80 and 60 fall into the higher band.
		if (info.value >= 80) {
			colorRes = R.color.adapter_item_good;
		} else if (info.value >= 60) {
			colorRes = R.color.adapter_item_warn;
		} else {
			colorRes = R.color.adapter_item_abnormal;
		}
		// The color is set on every bind, so a recycled row never keeps an earlier row's color.
		holder.score.setTextColor(context.getResources().getColor(colorRes));
		return convertView;
	}

	static final class ViewHolder {
		TextView item;
		TextView real;
		TextView score;

		/**
		 * Resets all three TextViews through MyViewUtils.
		 */
		public void clearView() {
			MyViewUtils.clearTextView(item);
			MyViewUtils.clearTextView(real);
			MyViewUtils.clearTextView(score);
		}
	}
}
