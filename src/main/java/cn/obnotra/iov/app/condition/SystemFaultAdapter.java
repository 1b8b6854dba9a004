/*
 * Backs a ListView of SystemFaultDTO rows, each showing a title and a collapsible content line.
 * getView uses the view-holder pattern: a recycled row keeps its holder in its tag, and its click
 * listener is attached once at inflation. On every bind the row is reset to collapsed, so an
 * expanded state never carries over to another position. The list is kept by reference, not
 * copied.
 */
package cn.obnotra.iov.app.condition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obnotra.iov.app.R;

import java.util.List;

public class SystemFaultAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private List<SystemFaultDTO> systemFault;

    /**
     * The list must be non-null: getCount and getView call size() and get() on it directly.
     */
    public SystemFaultAdapter(Context context, List<SystemFaultDTO> mFaultDTOs) {
        this.mContext = context;
        this.systemFault = mFaultDTOs;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return systemFault.size();
    }

    @Override
    public Object getItem(int position) {
        return systemFault.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are stable only while the list's order stays the same.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SystemFaultDTO mFaultDTO = systemFault.get(position);
        SystemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.condition_system_fault, null);
            holder = new SystemHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.condition_system_title_tv);
            holder.clickTv = (TextView) convertView.findViewById(R.id.condition_system__click_tv);
            holder.clickRow = (LinearLayout) convertView.findViewById(R.id.condition_system);
            holder.contentTv = (TextView) convertView.findViewById(R.id.condition_system__content_tv);
            // The listener captures this row's own views rather than a position, so it stays
            // correct when the row view is reused for other items.
            final TextView clickTv = holder.clickTv;
            final TextView contentTv = holder.contentTv;
            holder.clickRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles by current visibility. A collapsed row expands and shows the
                    // collapse label, and a second tap reverses both.
                    if (contentTv.getVisibility() != View.VISIBLE) {
                        clickTv.setText("点击收起");
                        contentTv.setVisibility(View.VISIBLE);
                    } else {
                        clickTv.setText("点击展开");
                        contentTv.setVisibility(View.GONE);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (SystemHolder) convertView.getTag();
        }
        // The toggle label is reset to the collapsed text on every bind. Content is hidden to
        // match it.
        holder.clickTv.setText("点击展开");
        holder.contentTv.setVisibility(View.GONE);
        holder.titleTv.setText(mFaultDTO.getSystemTitle());
        holder.contentTv.setText(mFaultDTO.getSystemContent());

        return convertView;
    }

    class SystemHolder {
        TextView titleTv;
        TextView contentTv;
        LinearLayout clickRow;
        TextView clickTv;
    }
}
