/*
 * Shows the current user's stored notifications as a list whose rows slide open to reveal a delete
 * control. onCreate sets the layout and calls loadData, which reads every notification for
 * mUserId, marks them all read, turns each into a MessageItem and attaches SlideAdapter. The
 * adapter and onSlide share two pieces of state: mMessageItems, which drives both rendering and
 * deletion, and mLastSlideViewWithStatusOn, which tracks the one row left open. A deletion removes
 * the item from the list and from the database, then redraws the list.
 */
package cn.obnotra.iov.app.message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.mitenix.kartor.db.DbUtilsNotification;
import cn.mitenix.kartor.domain.Notification;
import cn.mitenix.kartor.util.AccountUtils;
import cn.mitenix.kartor.util.TimeUtils;

import com.ryg.slideview.ListViewCompat;
import com.ryg.slideview.SlideView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 消息列表页
 * 
 */
@EActivity
public class MessageSysActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SlideView.OnSlideListener {

	@ViewById(resName = "message_sys_lv")
	ListViewCompat mListView;

	/**
	 * Row left open by the last full slide; onSlide closes it when a different row slides, so at
	 * most one row shows its delete control at a time.
	 */
	private SlideView mLastSlideViewWithStatusOn; // --- 滑动框 ---
	/**
	 * Backing data for SlideAdapter, filled once by loadData and shrunk by the delete handler, so
	 * its indices are the adapter positions.
	 */
	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();

	@ViewById(resName = "more_private_friend_check_btn")
	Button mCheckBtn;
	@ViewById(resName = "main_layout")
	LinearLayout mainLayout;

	@ViewById(resName = "refresh_btn")
	Button refreshBtn;
	@ViewById(resName = "common_load_page_fail_layout")
	LinearLayout failLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_sys_activity);
		// mUserId is inherited from BaseActivity; setContentView must come first because loadData
		// sets the adapter on the list view bound from this layout.
		loadData(mUserId);
	}

	@Click(resName = "activity_back_btn")
	void back() {
		finish();
	}

	private void loadData(String userId) {
		List<Notification> list_notification;
		Notification mNotification;
		int receiveTime;

		list_notification = DbUtilsNotification.getAllNotification(mUserId);
		// Every stored notification is marked read as soon as this screen opens, whether or not
		// the user scrolls to it.
		DbUtilsNotification.updateAllReadState(userId);

		for (int i = 0; i < list_notification.size(); i++) {
			mNotification = list_notification.get(i);
			receiveTime = Integer.valueOf(mNotification.getReceiveTime());
			MessageItem item = new MessageItem();
			// The date call scales receiveTime by 1000 as a long, so 1700000000 becomes
			// 1700000000000 without the int overflow that 1700000000 * 1000 would cause; getHHMM
			// gets the unscaled value.
			item.date = TimeUtils.getDate(receiveTime * 1000L,
					"yyyy年MM月dd日");
			item.time = TimeUtils.getHHMM(receiveTime);
			item.content = mNotification.getContent();
			item.id = mNotification.getId();
			mMessageItems.add(item);
		}
		// The adapter reads mMessageItems directly, so any later change to the list must be
		// followed by notifyDataSetChanged.
		mListView.setAdapter(new SlideAdapter());
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onSlide(View view, int status) {
		Log.e("MessageSysActivity", "onSlide v=" + view);
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
		// 2: the slide view is fully opened
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("MessageSysActivity", "onItemClick position=" + position);
	}

	/**
	 * Wraps each inflated row in a SlideView and reuses recycled SlideViews through the ViewHolder
	 * kept in their tag; the item id is just the position.
	 */
	private class SlideAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		SlideAdapter() {
			super();
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mMessageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			final MessageItem item;
			// Recycled views already carry a ViewHolder tag and the slide listener, so only a new
			// SlideView needs the inflate, wrap and register steps.
			if (slideView == null) {
				View itemView = mInflater.inflate(
						R.layout.message_sys_adapter, null);
				slideView = new SlideView(MessageSysActivity.this);
				slideView.setContentView(itemView);
				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(MessageSysActivity.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			item = mMessageItems.get(position);
			item.slideView = slideView;
			// Closing the row on every bind stops a recycled view from showing up with another
			// item's delete control still open.
			item.slideView.shrink();
			holder.date.setText(item.date);
			holder.content.setText(item.content);
			holder.time.setText(item.time);
			// The click listener is set again on each bind, so the position and item it captures
			// match the row's current data; after a deletion, notifyDataSetChanged rebinds the
			// rows with their shifted positions.
			holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Visitor accounts get the account dialog instead of the delete confirmation.
					if (AccountUtils.isVisitorLoginMode(mActivity)) {
						AccountUtils.showDialog(mActivity);
					} else {
						DialogUtils
								.showAlertDialogChoose(
										mActivity,
										mActivity.getResources().getString(
												R.string.tip),
										mActivity
												.getResources()
												.getString(
														R.string.message_sys_del_confirm),
										mActivity.getResources().getString(
												R.string.cancle),
										mActivity.getResources().getString(
												R.string.confirm),
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												// The negative button deletes: the item leaves the
												// list by position and the database by notification
												// id, then the list redraws.
												case DialogInterface.BUTTON_NEGATIVE:// 点击确定
													mMessageItems
															.remove(position);
													DbUtilsNotification
															.deleteNotificationById(
																	mUserId,
																	item.id);
													notifyDataSetChanged();
													dialog.dismiss();
													break;
												case DialogInterface.BUTTON_POSITIVE:// 点击取消
													dialog.dismiss();
													break;
												}
											}
										});
					}
				}
			});
			return slideView;
		}
	}

	public class MessageItem {
		public String date;
		public String content;
		public String time;
		public int id;
		public SlideView slideView;
	}

	private static class ViewHolder {
		public TextView date;
		public TextView content;
		public TextView time;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			date = (TextView) view
					.findViewById(R.id.message_sys_adapter_date_tv);
			time = (TextView) view
					.findViewById(R.id.message_sys_adapter_time_tv);
			content = (TextView) view
					.findViewById(R.id.message_sys_adapter_content_tv);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
}
