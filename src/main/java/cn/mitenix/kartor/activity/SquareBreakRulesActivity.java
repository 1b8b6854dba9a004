/*
 * Shows the current user's list of violation records fetched from the server, with a footer row
 * that leads to a custom query screen. onCreate sets up the views and a background HandlerThread,
 * shows a blocking dialog and posts GET_BREAK_LIST to the worker handler. The worker does the HTTP
 * GET, parses the JSON and posts GET_BREAK_LIST_BACK, carrying a status code and the list, to
 * uIhandler on the main thread. The UI handler dismisses the dialog and either shows an error
 * toast or refills breakBeanList behind a fresh adapter. Tapping a row opens its detail screen,
 * and the top button finishes the activity.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.activity.adapter.BreakAdapter;
import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.domain.BreakListItemBean;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.MyJsonUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.http.HttpClient;

import java.util.ArrayList;
import java.util.List;

public class SquareBreakRulesActivity extends Activity {
    private static final String LOGTAG = "SquareBreakRulesActivity";
    /**
     * Request handled on the worker thread.
     */
    private static final int GET_BREAK_LIST = 1;
    /**
     * Reply posted back to the main thread; obj carries 0 on success or a negative code on
     * failure.
     */
    private static final int GET_BREAK_LIST_BACK = 2;

    private Handler uIhandler;
    private ImageButton mapBtn;
    private ListView lv;

    private MyHandlerThread handlerThread;
    private Handler myHandler;
    private BlockDialog dialog;
    private MyCarBean mMyCarBean;
    private View mListFooterView;

    private ViewListener viewListener;
    private List<BreakListItemBean> breakBeanList;
    private BreakAdapter adapter;
    private OnBandItemClickListener onItemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOGTAG, "onCreate()");

        setContentView(R.layout.activity_square_break_rules);
        mMyCarBean = (MyCarBean) this.getIntent().getSerializableExtra("bean");
        initView();
        initData();
        // Created after initData has started the worker but before the first request is posted,
        // because the worker sends its reply through this field.
        uIhandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int flag = msg.what;
                // Every reply this activity sends carries an Integer in obj, so the cast holds for
                // them.
                int result = (Integer) msg.obj;
                switch (flag) {
                case GET_BREAK_LIST_BACK:
                    dialog.dismiss();
                    if (result < 0) {
                        ToastUtils.showPromptException(SquareBreakRulesActivity.this);
                    } else {
                        @SuppressWarnings("unchecked")
                        List<BreakListItemBean> breakItemList = 
                        (ArrayList<BreakListItemBean>) msg.getData().getSerializable("list");
                        // The list is cleared and refilled in place, so the item click listener
                        // reads the same data the new adapter shows; a null parse result leaves it
                        // empty.
                        breakBeanList.clear();
                        if (breakItemList != null) {
                            breakBeanList.addAll(breakItemList);
                        }
                        adapter = new BreakAdapter(breakBeanList,
                                SquareBreakRulesActivity.this);
                        lv.setAdapter(adapter);

                    }
                    break;
                }
                return false;
            }
        });
        addViewListener();

        // The request is posted only after uIhandler and the listeners exist.
        dialog.show();
        // 获取违章信息
        myHandler.obtainMessage(GET_BREAK_LIST).sendToTarget();
    }

    @Override
    protected void onResume() {
        Log.i(LOGTAG, "onResume()");
        super.onResume();
    }

    private void initView() {
        mapBtn = (ImageButton) findViewById(R.id.square_btn);
        lv = (ListView) findViewById(R.id.lv_break);
        // The footer is added before any adapter is set, as older ListView versions require;
        // inflating with lv as parent but without attaching gives it list layout params.
        mListFooterView = getLayoutInflater().inflate(R.layout.break_rules_list_footer, lv, false);
        lv.addFooterView(mListFooterView);
    }

    private void initData() {
        viewListener = new ViewListener();
        dialog = new BlockDialog(this);
        breakBeanList = new ArrayList<BreakListItemBean>();
        onItemClickListener= new OnBandItemClickListener();

        handlerThread = new MyHandlerThread("SquareBreakHT");

        handlerThread.start();
        // The worker Handler runs on the thread's looper and delegates to
        // MyHandlerThread.handleMessage, keeping network work off the main thread; getLooper waits
        // until the started thread has its looper ready.
        myHandler = new Handler(handlerThread.getLooper(), handlerThread);
    }

    private void addViewListener() {
        mapBtn.setOnClickListener(viewListener);
        lv.setOnItemClickListener(onItemClickListener);

    }

    @Override
    protected void onPause() {
        Log.i(LOGTAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(LOGTAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(LOGTAG, "onDestroy()");
        // Stops the worker looper, discarding any request still queued.
        handlerThread.quit();
        super.onDestroy();
    }

    /**
     * HandlerThread,参数为子线程的名字<br />
     * 消息在该工作线程中处理,结果通过 uIhandler 发回主线程
     */
    private class MyHandlerThread extends HandlerThread implements
            Handler.Callback {
        public MyHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

            case GET_BREAK_LIST:
                HttpClient mClient = new HttpClient(SquareBreakRulesActivity.this);
                String breakUrl = WebUrlConfig.SQUARE_BREAK_LIST_URL;
                String uid = SharedPreferencesUtils.getUserId(SquareBreakRulesActivity.this);
                // The user id from shared preferences and the key are appended as query parameters
                // after the configured base URL.
                breakUrl += "uid=" + uid + "&key=" + "YOUR_API_KEY";
                String responce = mClient.doGet(breakUrl);
                // A response that is not JSON is reported as -2 and never parsed.
                if (!MyJsonUtils.isJsonString(responce)) {
                    uIhandler.obtainMessage(GET_BREAK_LIST_BACK, -2)
                            .sendToTarget();
                    break;
                }
                ArrayList<BreakListItemBean> itemList = BreakListItemBean.parseJson(responce);
                Message message = uIhandler.obtainMessage(GET_BREAK_LIST_BACK, 0);
                Bundle data = new Bundle();
                // The list travels in the message's Bundle, while obj holds only the status code
                // 0.
                data.putSerializable("list", itemList);
                message.setData(data);
                message.sendToTarget();

                break;
            }
            // Returning true marks the message as handled, so Handler does not pass it on further.
            return true;
        }

    }

    private class OnBandItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                long id) {
            // The footer is checked first because its position equals the list size and has no
            // bean; for other rows position indexes breakBeanList directly, as the list has no
            // header.
            if (view== mListFooterView) {
                startActivity(new Intent(SquareBreakRulesActivity.this, BreakRulesCustomQueryActivity_.class));
            } else {
                Intent intent = new Intent();
                BreakListItemBean bean = breakBeanList.get(position);

                intent.setClass(SquareBreakRulesActivity.this,
                        SquareBreakRulesDetailActivity.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
            }
        }
        
    }

    class ViewListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.square_btn:
                finish();
                break;

            }
        }
    }
}
