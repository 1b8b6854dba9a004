/*
 * Shows the violation records passed in by the caller, with the title text taken from the
 * PARAM_PAL extra and the list from the PARAM_BREAK_LIST extra, a serialized ArrayList of
 * BreakInfo. onCreate reads both extras, then runs initView, initData and addViewListener in that
 * order, because the later two use the views that initView finds. A missing or empty list shows
 * the no-result prompt instead of records.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.activity.adapter.BreakDetailAdapter;
import cn.mitenix.kartor.domain.BreakInfo;

import java.util.ArrayList;

public class BreakRulesCustomQueryResultActivity extends Activity {
    private static final String LOGTAG = BreakRulesCustomQueryResultActivity.class.getSimpleName();

    public static final String PARAM_PAL = "pal";
    public static final String PARAM_BREAK_LIST = "breakList";

    private ImageButton backBtn;
    private TextView title;
    private RelativeLayout promtLayout;

    private ListView lv;
    private BreakDetailAdapter adapter;

    private String titlePla;
    private ArrayList<BreakInfo> breakList;

    private ViewListener viewListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOGTAG, "onCreate()");
        setContentView(R.layout.activity_break_detail);
        Intent intent = getIntent();

        titlePla = intent.getStringExtra(PARAM_PAL);
        // Unchecked cast; a missing extra gives null, which initData treats the same as an empty
        // list.
        breakList = (ArrayList<BreakInfo>) intent.getSerializableExtra(PARAM_BREAK_LIST);

        initView();
        initData();
        addViewListener();
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        title = (TextView) findViewById(R.id.title);
        promtLayout = (RelativeLayout) findViewById(R.id.no_promt_layout);
        lv = (ListView) findViewById(R.id.lv_break_detail);
        lv.setVerticalScrollBarEnabled(false);
        lv.setClickable(false);
    }

    private void initData() {
        // Created here, before addViewListener runs, because that method attaches this listener to
        // the back button.
        viewListener = new ViewListener();
        title.setText(titlePla);
        // The prompt and the adapter are mutually exclusive: the adapter is only created when
        // there is at least one record.
        if (breakList != null && breakList.size() > 0) {
            promtLayout.setVisibility(View.GONE);
            adapter = new BreakDetailAdapter(breakList, this, false);
            lv.setAdapter(adapter);
        } else {
            promtLayout.setVisibility(View.VISIBLE);
        }
    }

    private void addViewListener() {
        backBtn.setOnClickListener(viewListener);
    }
    
    /**
     * One click listener dispatched on view id; only the back button is attached to it, and that
     * button closes the activity.
     */
    class ViewListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
            }
        }
    }
}
