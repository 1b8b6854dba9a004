/*
 * Adapter for a single-choice list of car models shown as checkboxes. Each bean's choose flag
 * holds the selection: a tap clears every other bean, sets this one, redraws the list and reports
 * the model's cid and cna to CarTypeChooseActivity. The context passed in must be that activity,
 * because the click handler casts it.
 */
package cn.obnotra.iov.app.mycar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.CarModelsBean;

import java.util.ArrayList;

public class CarModelChooseAdapter extends BaseAdapter {

    private ArrayList<CarModelsBean> list;

    private Context context;

    public CarModelChooseAdapter(ArrayList<CarModelsBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CarModelsBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so no layout params come from the list.
            convertView = (View) LayoutInflater.from(context).inflate(R.layout.activity_car_models_iteam, null);
            holder = new viewHolder();
            holder.modelCb = (CheckBox) convertView.findViewById(R.id.car_model_choose_item_name_cb);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        // A new listener is set on every bind so it captures the current position; a recycled view
        // would otherwise report the item it was first bound to.
        holder.modelCb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every other bean is cleared first, so at most one stays chosen after the tap.
                int count = getCount();
                for (int i = 0; i < count; i++) {
                    if (i != position) {
                        getItem(i).setChoose(false);
                    }
                }
                CarModelsBean bean = getItem(position);
                bean.setChoose(true);
                // Redraws every row so the checkboxes follow the choose flags rather than their
                // own toggled state.
                notifyDataSetChanged();
                // The chosen model's cid and cna are passed to the host activity.
                String modelId = bean.getCid();
                String modelName = bean.getCna();
                ((CarTypeChooseActivity) context).onCarModelChose(modelId, modelName);
            }
        });

        CarModelsBean modelBean = list.get(position);
        if (modelBean != null) {
            holder.modelCb.setText(modelBean.getCna());
            // Checked state is taken from the bean, overriding whatever the recycled checkbox
            // showed.
            if (modelBean.isChoose()) {
                holder.modelCb.setChecked(true);
            } else {
                holder.modelCb.setChecked(false);
            }
        }

        return convertView;
    }

    class viewHolder {
        CheckBox modelCb;
    }
}
