package com.cylemex.android.carter.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 分页列表（StreamListActivity）的适配器基类：数据按页用 addData 追加或整体替换；
 * 子类只需实现 newView（创建一行）和 bindView（把一条数据填进一行）。
 */
public abstract class BaseStreamListAdapter<T> extends BaseAdapter {

	private final Context mContext;

	private final ArrayList<T> mData = new ArrayList<T>();

	public BaseStreamListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 创建 position 行的视图，之后由 bindView 填数据。
	 */
	public abstract View newView(Context context, int position, ViewGroup parent);

	/**
	 * 把 data 填入 view（新建的或复用的）。
	 */
	public abstract void bindView(View view, Context context, T data);

	/**
	 * isReplace 为 true 时先清空原有数据（重新加载），否则追加在后面（下一页）。
	 * data 为 null 时只做清空（若 isReplace）。
	 */
	public void addData(ArrayList<T> data, boolean isReplace) {
		if (isReplace) {
			mData.clear();
		}
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = newView(mContext, position, parent);
		}
		bindView(view, mContext, getItem(position));
		return view;
	}
}
