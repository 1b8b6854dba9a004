/*
 * Lists BreakInfo records in detail, one row each with the time, place, content, fine amount and
 * deducted points. When the adapter is built to show it, each row also has a state icon. The three
 * state drawables are loaded once in the constructor and shared by every row. The two-argument
 * constructor shows the state icon by default.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.BreakInfo;

import java.util.List;

public class BreakDetailAdapter extends BaseAdapter {
	private static final String LOGTAG = "BreakAdapter";
	private List<BreakInfo> list;
	private LayoutInflater inflater = null;
	/**
	 * Loaded once and reused for each row, so binding a row never reads resources again.
	 */
	private Drawable unHandle, onGoing, done;
	/**
	 * Fixed for the adapter's lifetime. That is why a row whose icon is hidden below never needs
	 * it shown again.
	 */
	private boolean isShowHandle;

	public BreakDetailAdapter(List<BreakInfo> data, Context context, boolean isShowHandle) {
		this.list = data;
		inflater = LayoutInflater.from(context);
		unHandle = context.getResources().getDrawable(R.drawable.handle_un_handle);
		onGoing = context.getResources().getDrawable(R.drawable.handle_on_going);
		done = context.getResources().getDrawable(R.drawable.handle_done);
		this.isShowHandle = isShowHandle;
	}

	public BreakDetailAdapter(List<BreakInfo> data, Context context) {
		this(data, context, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.i(LOGTAG, "getView : postion =" + position);
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.break_detail_item, null);
			holder.breakTime = (TextView) convertView.findViewById(R.id.break_time);
			holder.breakPlace = (TextView) convertView.findViewById(R.id.break_place);
			holder.breakContent = (TextView) convertView.findViewById(R.id.break_content);
			holder.breakCash = (TextView) convertView.findViewById(R.id.break_cash);
			holder.breakDeduction = (TextView) convertView.findViewById(R.id.break_deduction);
			holder.state = (ImageView) convertView.findViewById(R.id.break_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows are filled only when the list has data. getCount already returns 0 otherwise, so
		// this is a second guard.
		if (null != list && list.size() > 0) {
			holder.breakTime.setText(list.get(position).getT());
			holder.breakPlace.setText(list.get(position).getVp());
			holder.breakContent.setText(list.get(position).getVc());

			// The fine amount and the points are prefixed with fixed labels, "罚款金额" for the fine
			// and "扣分" for the points.
			holder.breakCash.setText("罚款金额： " + list.get(position).getF());
			holder.breakDeduction.setText("扣分： " + list.get(position).getVm());

			String state = list.get(position).getD();
				// "未处理" selects the unHandle icon and "处理中" the onGoing icon. Any other state text
				// falls through to the done icon.
				if (isShowHandle) {
					if (state.equals("未处理")) {
						holder.state.setBackgroundDrawable(unHandle);
					} else if(state.equals("处理中")) {
						holder.state.setBackgroundDrawable(onGoing);
					} else {
						holder.state.setBackgroundDrawable(done);
					}
				} else {
					holder.state.setVisibility(View.GONE);
				}
		}
		return convertView;
	}

	final class ViewHolder {
		int position;
		TextView breakTime;
		TextView breakPlace;
		TextView breakContent;
		TextView breakCash;
		TextView breakDeduction;
		ImageView state;

	}

	@Override
	public int getCount() {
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
