package cn.mitenix.kartor.ui.sectionlist;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 在另一个适配器（linkedAdapter）的行之间插入分组标题行。每当一行的分组键
 * （getSectionItem，如拼音首字母）与上一行不同，就在它前面插入一个标题行，
 * 所以 linkedAdapter 的数据应已按分组键排好序。
 * <p>
 * 位置均指本适配器中的位置（含标题行）。标题行不可点击（isEnabled 为 false）。
 * linkedAdapter 的数据变化时分组会重新计算。
 */
public abstract class SectionListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;

	private final ListAdapter mLinkedAdapter;

	/**
	 * 标题行的位置 → 分组文字，按位置升序。
	 */
	private final Map<Integer, String> mSectionPositions = new LinkedHashMap<Integer, String>();

	/**
	 * 本适配器的位置 → linkedAdapter 的位置；标题行为 -1。
	 */
	private int[] mItemPositions = new int[0];

	public SectionListAdapter(final LayoutInflater inflater, final ListAdapter linkedAdapter) {
		mInflater = inflater;
		mLinkedAdapter = linkedAdapter;
		linkedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updateSections();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				updateSections();
				notifyDataSetInvalidated();
			}
		});
		updateSections();
	}

	/**
	 * 标题行布局中显示分组文字的 TextView 的 id。
	 */
	protected abstract int getSectionTextId();

	/**
	 * 标题行的布局。
	 */
	protected abstract int getSectionViewLayoutRes();

	/**
	 * linkedAdapter 中 itemPos 行所属分组的文字。
	 */
	protected abstract String getSectionItem(ListAdapter adapter, int itemPos);

	private void updateSections() {
		mSectionPositions.clear();
		int count = mLinkedAdapter.getCount();
		int[] itemPositions = new int[count * 2];
		int position = 0;
		String lastSection = null;
		for (int i = 0; i < count; i++) {
			String section = getSectionItem(mLinkedAdapter, i);
			if (section == null) {
				section = "";
			}
			if (lastSection == null || !lastSection.equals(section)) {
				mSectionPositions.put(position, section);
				itemPositions[position++] = -1;
				lastSection = section;
			}
			itemPositions[position++] = i;
		}
		int[] result = new int[position];
		System.arraycopy(itemPositions, 0, result, 0, position);
		mItemPositions = result;
	}

	/**
	 * 各分组标题行的位置及其文字，按位置升序（可按此顺序建字母索引）。
	 */
	public Map<Integer, String> getSectionPositions() {
		return mSectionPositions;
	}

	public boolean isSection(int position) {
		return mItemPositions[position] < 0;
	}

	@Override
	public int getCount() {
		return mItemPositions.length;
	}

	/**
	 * 标题行返回分组文字，内容行返回 linkedAdapter 的对应项。
	 */
	@Override
	public Object getItem(int position) {
		if (isSection(position)) {
			return mSectionPositions.get(position);
		}
		return mLinkedAdapter.getItem(mItemPositions[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The section header adds one type after the linked adapter's own.
		return mLinkedAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (isSection(position)) {
			return mLinkedAdapter.getViewTypeCount();
		}
		return mLinkedAdapter.getItemViewType(mItemPositions[position]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSection(position) && mLinkedAdapter.isEnabled(mItemPositions[position]);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isSection(position)) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(getSectionViewLayoutRes(), parent, false);
			}
			TextView textView = (TextView) view.findViewById(getSectionTextId());
			textView.setText(mSectionPositions.get(position));
			return view;
		}
		return mLinkedAdapter.getView(mItemPositions[position], convertView, parent);
	}
}
