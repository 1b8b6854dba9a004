/*
 * Binds a list of TrackInfo entries to rows of a list that cannot be clicked. Each row shows the
 * entry's item and times text and its value on a button. A colour code picks the button's
 * background and the times text colour. A vertical line runs the full row height, except on the
 * last row where it is half height. Row views are recycled through a ViewHolder kept in each
 * view's tag.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.TrackInfo;

import com.cylemex.android.carter.util.MyViewUtils;

import java.util.List;

/**
 * 行程评分适配器
 */
public class TrackScoreAdapter2 extends BaseAdapter{

    private List<TrackInfo> list;
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * Colour codes compared against TrackInfo.getColor() in getView; any value other than 1 or 2
     * is drawn as green.
     */
    private static final int COLOR_RED = 1;
    private static final int COLOR_YELLOW= 2;
    private static final int COLOR_GREEN = 3;
    /**
     * Pixel height of one row, read from a dimension resource; the vertical line is sized from it
     * in getView.
     */
    private int mRowHeight;
        
    /**
     * Resolved colour values, looked up once in the constructor and reused for every row's times
     * text.
     */
    private final int RED;
    private final int GREEN;
    private final int YELLOW;
    
    public TrackScoreAdapter2(List<TrackInfo> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        Resources res = context.getResources();
        mRowHeight = res.getDimensionPixelSize(R.dimen.car_track_score_row_height);
        
        
        RED = res.getColor(R.color.track_scroce_red);
        GREEN = res.getColor(R.color.track_scroce_green);
        YELLOW = res.getColor(R.color.track_scroce_yellow);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes no row selectable or clickable.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView=inflater.inflate(R.layout.track_score_item_2, null);
        }
        // A freshly inflated view has no tag, so the holder is built once per view and then reused
        // whenever that view is recycled.
        holder = (ViewHolder) convertView.getTag();
        if(holder == null) {
            holder = new ViewHolder();
            holder.value = (Button) convertView.findViewById(R.id.track_score_img);
            holder.item = (TextView) convertView.findViewById(R.id.item_tv);
            holder.times = (TextView) convertView.findViewById(R.id.time_tv);
            holder.line = (View) convertView.findViewById(R.id.vertical_line);
            convertView.setTag(holder);
        }
        
        // Recycled views still hold the previous row's text, so it is cleared before the new entry
        // is bound.
        holder.clearView();
        
        TrackInfo info = this.list.get(position);
        holder.item.setText(info.getItem());     
        holder.value.setText(info.getValue()+"");     
        holder.times.setText(info.getTimes());
        
        // Example: colour 1 gives the red drawable and RED text, 2 gives yellow, and 3, 0 or any
        // other value falls through to green.
        switch( info.getColor() )
        {
        case COLOR_RED:
            holder.value.setBackgroundResource(R.drawable.track_score_img_red );
            holder.times.setTextColor(RED);
            break;
        case COLOR_YELLOW:
            holder.value.setBackgroundResource(R.drawable.track_score_img_yellow );
            holder.times.setTextColor(YELLOW);
            break;
        case COLOR_GREEN  :
        default:
            holder.value.setBackgroundResource(R.drawable.track_score_img_green );
            holder.times.setTextColor(GREEN);
            break;
        }
        
        ViewGroup.LayoutParams layout1 = holder.line.getLayoutParams();
        // Example: with mRowHeight 80 the last row's line is 40 pixels, so it ends halfway down
        // that row; every other row gets the full 80.
        if(position  == getCount() - 1 ) {
            layout1.height = mRowHeight / 2;
        }else {
            layout1.height = mRowHeight;
        }
        // Layout params are set back on the view so the new height is applied.
        holder.line.setLayoutParams(layout1);
        
        //处理扣分项是负得的情况
        if(info.getValue() > 0 ){
            // A positive value is shown with a leading minus sign, so 5 becomes "-5". Zero or
            // negative values are shown unchanged, so -3 stays "-3".
            holder.value.setText("-" + info.getValue() + "");     
        } else{
            holder.value.setText(info.getValue()+"");   
        }
        return convertView;
    }

    
    
    /**
     * Caches a row's four child views so getView does not look them up again on each bind.
     */
    static final class ViewHolder {
        TextView item;
        TextView times;
        Button value;
        View line;
        
        /**
         * Clears only the three text views; the line's height is reset separately in getView.
         */
        public void clearView() {
            MyViewUtils.clearTextView(item);
            MyViewUtils.clearTextView(times);
            MyViewUtils.clearTextView(value);
        }
    }
}
