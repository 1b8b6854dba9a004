/*
 * Lets the user pick a city for a custom violation query in two layers: a sectioned province list
 * with a touchable letter index beside it, then a city list for the chosen province. onCreate
 * wires every listener, shows a BlockDialog and starts GetJuheBreakRulesCityOp with startThreaded.
 * Its completion callback either fills the province list through onLoadDataSuccess, which also
 * builds the side index, or shows a failure prompt. Choosing a city returns its BreakRulesCityBean
 * to the caller as RESULT_OK under RESULT_KEY_CITY_BEAN and finishes. The back key closes the city
 * layer first and only leaves the screen once the province layer is showing.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.activity.adapter.BreakRulesCityAdapter;
import cn.mitenix.kartor.activity.adapter.BreakRulesProvinceAdapter;
import cn.mitenix.kartor.activity.adapter.BreakRulesProvinceSectionListAdapter;
import cn.mitenix.kartor.domain.BreakRulesCityBean;
import cn.mitenix.kartor.domain.BreakRulesProvinceBean;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.breakrules.GetJuheBreakRulesCityOp;
import com.cylemex.android.carter.network.HttpOperation;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class BreakRulesCustomQueryChooseCityActivity extends Activity {
    /**
     * Extra key under which the chosen BreakRulesCityBean is returned; the caller must read the
     * result with this same key.
     */
    public static final String RESULT_KEY_CITY_BEAN = "RESULT_KEY_CITY_BEAN";
    @ViewById(resName = "city_layer")
    View mCityLayerView;
    @ViewById(resName = "list_city")
    ListView mCityListView;

    @ViewById(resName = "province_layer")
    View mProvinceLayerView;
    @ViewById(resName = "list_province")
    ListView mProvinceListView;
    @ViewById(resName = "province_name")
    TextView mProvinceNameView;
    @ViewById(resName = "list_index")
    LinearLayout mProvinceSideIndexView;
    /**
     * Height of the side index in pixels, refreshed on every global layout; it stays 0 until the
     * first layout pass.
     */
    private int mProvinceSideIndexViewHeight;
    /**
     * Number of index entries, set after the index is rebuilt; together with the height it gives
     * the pixel band for each letter.
     */
    private int mProvinceSideIndexViewSize;
    /**
     * Each entry is {section label String, list position Integer}, in the same order as the letter
     * TextViews added to the index view, so a row number found from a touch maps to the matching
     * adapter position.
     */
    private ArrayList<Object[]> mProvinceSideIndexList = new ArrayList<Object[]>();

    private Context mContext;
    private BreakRulesProvinceAdapter mProvinceAdapter;
    private BreakRulesProvinceSectionListAdapter mProvinceSectionAdapter;
    private BreakRulesCityAdapter mCityAdapter;
    
    /**
     * Set to null in onDestroy, so a completion callback that arrives after the activity is
     * destroyed skips dismissing it.
     */
    private BlockDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_break_rules_custom_query_choose_city);
        
        // The index height is only known after layout, so it is captured here and not read
        // directly in onCreate.
        mProvinceSideIndexView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                mProvinceSideIndexViewHeight = mProvinceSideIndexView.getHeight();
            }
        });
        mProvinceSideIndexView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are consumed but ignored until data has loaded and the index has at
                // least one entry, which also keeps displayProvinceListItem from dividing by a
                // zero entry count.
                if (mProvinceSideIndexList != null && mProvinceSideIndexList.size() >= 1) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                        mProvinceSideIndexView.setBackgroundResource(R.drawable.rounded_rectangle_shape);
                        float sideIndexX = event.getX();
                        float sideIndexY = event.getY();
                        // Only positive coordinates are used, because a finger dragged above the
                        // index gives a negative Y and so a negative row.
                        if (sideIndexX > 0 && sideIndexY > 0) {
                            displayProvinceListItem(sideIndexY);
                        }
                    } else {
                        // On UP, CANCEL or any other action, the highlight background set during
                        // the drag is removed.
                        mProvinceSideIndexView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                return true;
            }
        });
        mProvinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Section header rows are not provinces, so clicks on them do nothing; only item
                // rows are cast to BreakRulesProvinceBean.
                boolean isSection = mProvinceSectionAdapter.isSection(position);
                if (!isSection) {
                    BreakRulesProvinceBean bean = (BreakRulesProvinceBean)mProvinceSectionAdapter.getItem(position);
                    showCityLayer(bean.province, bean.citys);
                }
            }
        });
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BreakRulesCityBean bean = mCityAdapter.getItem(position);
                Intent intent = new Intent();
                // The bean goes into the result as an extra, so BreakRulesCityBean has to be
                // Serializable or Parcelable for this putExtra call to accept it.
                intent.putExtra(RESULT_KEY_CITY_BEAN, bean);
                setResult(RESULT_OK, intent);
                finish();
                
            }
        });
        dialog=new BlockDialog(mContext);
        dialog.show();
        new GetJuheBreakRulesCityOp(new HttpOperation.IHttpOperationListener() {
           
            @Override
            public void onHttpOperationComplete(HttpOperation httpOperation) {
                // The dialog is dismissed before the result is examined, so it closes on success,
                // on failure and on exception alike.
                if(null != dialog){
                    dialog.dismiss();  
                 }
                if (mContext != null) {
                    // A successful result with no provinces is treated like a failed request, and
                    // any exception while reading or binding the data also ends in the failure
                    // prompt.
                    if (httpOperation.getOperationResult().isSuccess) {
                        try {
                            ArrayList<BreakRulesProvinceBean> data = ((GetJuheBreakRulesCityOp) httpOperation).getData();
                            if (data == null || data.size() < 1) {
                                onLoadDataFailed();
                            } else {
                                onLoadDataSuccess(data);
                            }
                        } catch (Exception e) {
                            onLoadDataFailed();
                        }
                    } else {
                        onLoadDataFailed();
                    }
                }
            }
        }).startThreaded();
    }

    @Override
    protected void onDestroy() {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * Wraps the province adapter in the section adapter, which adds header rows and records their
     * positions; the side index is built afterwards because it reads those positions.
     */
    private void onLoadDataSuccess(ArrayList<BreakRulesProvinceBean> data) {
        mProvinceAdapter = new BreakRulesProvinceAdapter(data, mContext);
        mProvinceSectionAdapter = new BreakRulesProvinceSectionListAdapter(getLayoutInflater(), mProvinceAdapter);
        mProvinceListView.setAdapter(mProvinceSectionAdapter);
        poplulateSideIndexView();
    }
    
    private void onLoadDataFailed() {
        ToastUtils.showPromptFail(mContext);
    }

    private void poplulateSideIndexView() {
        // Nothing is rebuilt when there is no data, so any previous index is left as it was.
        if (null == mProvinceSectionAdapter || mProvinceSectionAdapter.getCount() < 1) return;
        // Views and entries are cleared together so the letter views and mProvinceSideIndexList
        // stay in step.
        mProvinceSideIndexView.removeAllViews();
        mProvinceSideIndexList.clear();
        Map<Integer, String> sectionPositions = mProvinceSectionAdapter.getSectionPositions();
        Set<Integer> keys = sectionPositions.keySet();
        // Iteration follows the key-set order of the map returned by the section adapter, and that
        // order sets the top-to-bottom order of the letters.
        for (Integer key : keys) {
            Object[] temp = new Object[2];
            String latter = sectionPositions.get(key);
            temp[0] = latter;
            temp[1] = key;
            mProvinceSideIndexList.add(temp);
            TextView latter_txt = new TextView(this);
            latter_txt.setText(latter);
            latter_txt.setSingleLine(true);
            latter_txt.setHorizontallyScrolling(false);
            latter_txt.setTypeface(null, Typeface.BOLD);
            latter_txt.setTextColor(0xff6a737d);
            latter_txt.setGravity(Gravity.CENTER);
            latter_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            // Each letter gets weight 1, so the letters share the index height equally; the
            // equal-band arithmetic in displayProvinceListItem relies on this.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            latter_txt.setLayoutParams(params);
            latter_txt.setPadding(10, 0, 10, 0);
            mProvinceSideIndexView.addView(latter_txt);
        }
        mProvinceSideIndexViewSize = mProvinceSideIndexList.size();
    }
    
    // Maps a touch position on the side index to the matching province section
    private void displayProvinceListItem(float sideIndexY) {
        // Example: a 520 px index with 26 entries gives 20 px per entry, so a touch at Y 65 yields
        // row 3 and scrolls to that section's header. If the height is still 0, the quotient is
        // infinite, the cast yields Integer.MAX_VALUE and the bound check skips the scroll.
        double pixelPerIndexItem = (double) mProvinceSideIndexViewHeight / (double) mProvinceSideIndexViewSize;
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
        // A touch at or past the bottom edge can give a row equal to the size or beyond it, and
        // the check ignores such rows.
        if (itemPosition < mProvinceSideIndexList.size()) {
            Object[] indexItem = mProvinceSideIndexList.get(itemPosition);
            // Places the section header row flush with the top edge of the list.
            mProvinceListView.setSelectionFromTop((Integer) indexItem[1], 0);
        }
    }
    
    /**
     * Hides the province layer and binds a fresh city adapter on each call, so the city list only
     * ever shows the chosen province.
     */
    private void showCityLayer(String provinceName, ArrayList<BreakRulesCityBean> citys) {
        mProvinceLayerView.setVisibility(View.GONE);
        mProvinceNameView.setText(provinceName);
        
        mCityAdapter = new BreakRulesCityAdapter(citys, mContext);
        mCityListView.setAdapter(mCityAdapter);
        
        mCityLayerView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Reverses showCityLayer and drops the city adapter, so no city can be clicked until a new
     * province is chosen.
     */
    @Click(resName = "close_city_layer")
    void closeCityLayer() {
        mCityLayerView.setVisibility(View.GONE);
        mProvinceNameView.setText("");
        mCityAdapter = null;
        mCityListView.setAdapter(null);
        mProvinceLayerView.setVisibility(View.VISIBLE);
    }
    
    @Click(resName = "back_btn")
    void onBack() {
        finish();
    }
    
    private boolean isCityLayerShowing() {
        return (mCityLayerView != null && mCityLayerView.getVisibility() == View.VISIBLE);
    }
    
    /**
     * Back closes the city layer and returns to the province list. When the province layer is
     * showing, or for any other key, the event goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDone = false;
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            if (isCityLayerShowing()) {
                closeCityLayer();
                isDone = true;
            }
        }
        break;
        default:
        }
        return isDone ? true : super.onKeyDown(keyCode, event);
    }
}
