package cn.mitenix.kartor.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.MyCarsUtils;

import java.util.List;

/**
 * Checkbox that shows the selected car's plate. Checking it opens a drop-down list of cars, and
 * dismissing the list unchecks it again.
 */
public final class SwitchCarWidget extends CheckBox {

    public interface OnItemCilckListener {
        /**
         * 当用户点击了某辆车
         * 
         * @param cId
         *            车ID
         * @return 是否更新控件显示车牌号(如果考虑失败等因素，有可能车牌号未更新,返回false)
         */
        public boolean onItemClick(String cId);
    }

    private Context mContext;
    private String mSelectedCarId;
    private ListView mListView;
    private SwitchCarAdapter mAdapter;
    private PopupWindow mPopupWindow;
    private OnItemCilckListener mOnItemCilckListener;

    public SwitchCarWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SwitchCarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchCarWidget(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the click left the box checked. The widget is disabled while the
                // popup is open and re-enabled only after dismissal.
                if (SwitchCarWidget.this.isChecked()) {
                    SwitchCarWidget.this.setEnabled(false);
                    changePopupWindow(true);
                }
            }
        });

        LayoutInflater inflater = LayoutInflater.from(context);
        View popupContentView = inflater.inflate(R.layout.popup_switch_car, null);
        // Any touch on the container closes the popup. Returning false leaves the event
        // unconsumed.
        popupContentView.findViewById(R.id.container).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changePopupWindow(false);
                return false;
            }
        });

        mListView = (ListView) popupContentView.findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null row leaves cId null, and setSelectedCarId(null) then falls back to a car
                // from the list.
                MyCarBean bean = mAdapter.getItem(position);
                String cId = null;
                if (bean != null) {
                    cId = bean.getCid();
                }
                if (mOnItemCilckListener != null) {// 有监听器交给监听器处理
                    // With a listener, the plate changes only if the listener returns true. The
                    // popup closes either way.
                    if (mOnItemCilckListener.onItemClick(cId)) {
                        setSelectedCarId(cId);
                    }
                } else {
                    setSelectedCarId(cId);
                }
                changePopupWindow(false);
            }
        });

        mPopupWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background for outside touches to dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Unchecking re-arms the next click. The widget stays disabled for 200 ms after
                // dismissal.
                SwitchCarWidget.this.setChecked(false);
                // 延迟200ms后重新启用控件
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SwitchCarWidget.this.setEnabled(true);
                    }
                }, 200);
            }
        });

        // A null list counts as empty, so the widget starts invisible.
        setListData(null);
    }

    public void setOnItemClickListener(OnItemCilckListener listener) {
        mOnItemCilckListener = listener;
    }

    /**
     * Replaces the adapter on every call. An empty or null list hides the widget. Otherwise the
     * selection is re-resolved against the new list with the current id.
     */
    public void setListData(List<MyCarBean> list) {
        mAdapter = new SwitchCarAdapter(list, mContext);
        mListView.setAdapter(mAdapter);
        if (mAdapter.getCount() < 1) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
            String cId = mSelectedCarId;
            mSelectedCarId = null;
            setSelectedCarId(cId);
        }
    }

    public String getSelectedCarId() {
        return mSelectedCarId;
    }

    /**
     * 根据cId结合适配器列表设置checkbox当前的cId和车牌号
     * 
     * @param cId
     */
    public void setSelectedCarId(String cId) {
        // Only a non-null, unchanged id short-circuits. Null always recomputes the selection and
        // the title.
        if (cId != null && cId.equals(mSelectedCarId)) {// 相同的，不需要
            return;
        }
        // 重新设置标题车牌号
        String title = null;
        if (mAdapter != null && mAdapter.getCount() > 0) {
            MyCarBean selectedBean = mAdapter.getBean(cId);
            // An id not found in the list falls back to row 0, so a non-empty list always ends up
            // with a selection.
            if (selectedBean == null) {// 适配器列表新更新，但不存在当前选择项目，取列表第一个
                selectedBean = mAdapter.getItem(0);
            }
            if (selectedBean != null) {
                // 列表有内容，有选中
                mSelectedCarId = selectedBean.getCid();
                title = selectedBean.getPla();
                setVisibility(View.VISIBLE);
            } else {
                // 理论上不会出现列表不为空,但没有一项
                mSelectedCarId = null;
                setVisibility(View.INVISIBLE);
            }
            // Redraws rows so that the highlight follows mSelectedCarId.
            mAdapter.notifyDataSetChanged();
        } else {// 无选择项
            mSelectedCarId = null;
            setVisibility(View.INVISIBLE);
        }
        // A null title clears the text when nothing is selected.
        setText(title);
    }

    private void changePopupWindow(boolean show) {
        if (show) {
            // update() applies the popup's current settings before it is anchored below this
            // widget.
            mPopupWindow.update();
            mPopupWindow.showAsDropDown(SwitchCarWidget.this);
        } else {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 适配器
     */
    private final class SwitchCarAdapter extends BaseAdapter {

        private final Context mContext;
        private final List<MyCarBean> mList;
        private final LayoutInflater mLayoutInflater;

        public SwitchCarAdapter(List<MyCarBean> list, Context context) {
            this.mContext = context;
            this.mList = list;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public MyCarBean getItem(int position) {
            // A null list gives null. An out-of-range position throws from List.get.
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public MyCarBean getBean(String cId) {
            return MyCarsUtils.findCarById(mList, cId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                view = mLayoutInflater.inflate(R.layout.list_item_switch_car, null);
            } else {
                view = convertView;
            }

            MyCarBean bean = getItem(position);

            TextView pla = (TextView) view.findViewById(R.id.pla);
            String plaText = null;
            // 0 is a transparent background. It resets the highlight on recycled rows that are not
            // selected.
            int plaBgColor = 0;

            if (bean != null) {
                plaText = bean.getPla();
                String cId = bean.getCid();
                if (cId != null && cId.equals(mSelectedCarId)) {
                    plaBgColor = mContext.getResources().getColor(
                            R.color.list_item_selected_bg_switch_car);
                }
            }
            pla.setText(plaText);
            pla.setBackgroundColor(plaBgColor);

            return view;
        }
    }
}
