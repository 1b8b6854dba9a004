/*
 * Splits the province list into sections by initial letter. It wraps a BreakRulesProvinceAdapter
 * in the section-list base and names the header layout and the text view inside it. Each item's
 * section label is the uppercase first character of its acronym.
 */
package cn.mitenix.kartor.activity.adapter;

import android.view.LayoutInflater;
import android.widget.ListAdapter;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.ui.sectionlist.SectionListAdapter;

import java.util.Locale;

public final class BreakRulesProvinceSectionListAdapter extends SectionListAdapter {

	public BreakRulesProvinceSectionListAdapter(final LayoutInflater inflater, final BreakRulesProvinceAdapter adapter)
	{
		super(inflater, adapter);
	}
	
	@Override
	protected int getSectionTextId() {
		return R.id.section_view_text;
	}

	@Override
	protected int getSectionViewLayoutRes() {
		return R.layout.list_section_item_break_rules_province;
	}

	@Override
	protected String getSectionItem(final ListAdapter adapter, final int itemPos) {
		String text;
		try
		{
			final BreakRulesProvinceAdapter myAdapter = (BreakRulesProvinceAdapter)adapter;
			// Locale.ENGLISH keeps the uppercasing the same whatever the device locale is.
			text = myAdapter.getItem(itemPos).acronym.substring(0, 1).toUpperCase(Locale.ENGLISH);
		}
		catch (final Exception e)
		{
			text = "";
		}
		return text;
	}

}
