/*
 * Binds each MessageContentBean to a row with title, formatted time and content. Rows are recycled
 * through a ViewHolder tag and cleared before rebinding.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.MessageContentBean;

import com.cylemex.android.carter.util.MyViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 某一类提醒消息的明细列表：每行显示标题、时间和内容。只做展示，行不可点击。
 */
public class MessageDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<MessageContentBean> list;

	/**
	 * Shared by every row; it is used only from formatTime, which getView calls.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
			Locale.CHINA);

	public MessageDetailAdapter(List<MessageContentBean> list, Context context) {
		this.list = list;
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
		// false for every row, so taps do nothing.
		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.message_detail_adapter_item, null);
			holder.title = (TextView) view.findViewById(R.id.message_detail_item_title);
			holder.time = (TextView) view.findViewById(R.id.message_detail_item_time);
			holder.content = (TextView) view.findViewById(R.id.message_detail_item_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Empties the recycled row before new text is set.
		holder.clearView();

		MessageContentBean bean = list.get(position);
		holder.title.setText(bean.getTitle());
		// The raw time string goes through formatTime, and is never shown as-is unless it is not a
		// number.
		holder.time.setText(formatTime(bean.getTime()));
		holder.content.setText(bean.getContent());
		return view;
	}

	/**
	 * time 是以秒计的时间戳文本，如 "1420070400" 显示为 "2015-01-01 08:00"（东八区）；
	 * 不是数字时原样显示。
	 */
	private String formatTime(String time) {
		if (time == null) {
			return "";
		}
		try {
			// Leading and trailing spaces are trimmed before parsing, so " 1420070400 " also
			// parses.
			long seconds = Long.parseLong(time.trim());
			// Seconds become milliseconds for Date; 1420070400 s is 1420070400000 ms.
			return timeFormat.format(new Date(seconds * 1000L));
		} catch (NumberFormatException e) {
			// Non-numeric text, including an empty string, is returned unchanged.
			return time;
		}
	}

	static final class ViewHolder {
		TextView title;
		TextView time;
		TextView content;

		public void clearView() {
			MyViewUtils.clearTextView(title);
			MyViewUtils.clearTextView(time);
			MyViewUtils.clearTextView(content);
		}
	}
}
