/*
 * Shows the traffic violation records for one plate, which arrives as a BreakListItemBean in the
 * Intent extra "bean". Each onResume without a pending task starts GetBreaksTask, which fetches
 * and parses the records off the main thread. The task posts the outcome to uIhandler as
 * GET_BREAKLS_BACK. The handler dismisses the blocking dialog, refills breakList, toggles the
 * empty prompt, and then attaches an adapter or shows a toast. onPause cancels the task and clears
 * it, so coming back to the screen fetches again.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.activity.adapter.BreakDetailAdapter;
import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.domain.BreakInfo;
import cn.mitenix.kartor.domain.BreakListItemBean;
import cn.mitenix.kartor.domain.BreakRulesBean;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.http.HttpClient;

import java.util.ArrayList;

public class SquareBreakRulesDetailActivity extends Activity {

	private ListView lv;
	private ImageButton backBtn;
	private TextView title;
	private RelativeLayout promtLayout;
	private Context mContext;

	private ViewListener viewListener;
	/**
	 * Non-null from the start of a fetch until onPause; onResume checks this so it does not start
	 * a second fetch.
	 */
	private GetBreaksTask task;
	private BlockDialog dialog;
	/**
	 * Built in onCreate on the main thread, so messages posted from doInBackground are handled on
	 * the UI thread.
	 */
	private Handler uIhandler;

	/**
	 * Message what value; obj is 0 when the request and parse succeeded and -1 when they threw.
	 */
	private static final int GET_BREAKLS_BACK = 2;
	private static final String LOGTAG = "SquareBreakRulesDetailActivity";

	private BreakDetailAdapter adapter;

	/**
	 * The adapter wraps this same list instance; each response clears it and refills it.
	 */
	private ArrayList<BreakInfo> breakList;

	private BreakListItemBean mBreakListItemBean;
	private BreakRulesBean mBreakRulesBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(LOGTAG, "onCreate()");

		setContentView(R.layout.activity_break_detail);

		mContext = this;

		// initData reads the plate from this bean, so the extra must be present before the views
		// are filled.
		mBreakListItemBean = (BreakListItemBean) getIntent()
				.getSerializableExtra("bean");

		// initView must run first, because initData writes the plate into the title view.
		initView();
		initData();

		// 初始化Handler 处理UI
		uIhandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				int flag = msg.what;
				// Both posts in GetBreaksTask set obj to 0 or -1, so the cast to Integer holds for
				// them.
				int result = (Integer) msg.obj;

				switch (flag) {
				case GET_BREAKLS_BACK:
					dialog.dismiss();
					if (result == 0) {
						Bundle bundle = msg.getData();
						mBreakRulesBean = (BreakRulesBean) bundle
								.getSerializable("breakBean");

						// Clearing first keeps repeated fetches from appending duplicate rows.
						breakList.clear();

						if (mBreakRulesBean.getmBreakInfoList() != null
								&& mBreakRulesBean.getmBreakInfoList().size() > 0) {
							breakList.addAll(mBreakRulesBean
									.getmBreakInfoList());
							promtLayout.setVisibility(View.GONE);
						} else {
							promtLayout.setVisibility(View.VISIBLE);
						}

						// Codes 205 and 206 take precedence over isSuccess: the server message is
						// toasted and no adapter is attached in this branch.
						if (mBreakRulesBean.getCode().equals("206")
								|| mBreakRulesBean.getCode().equals("205")) {
							ToastUtils.showPromptAlertShort(mContext,
									mBreakRulesBean.getMsg());
						} else if (mBreakRulesBean.isSuccess()) {
							adapter = new BreakDetailAdapter(breakList,
									SquareBreakRulesDetailActivity.this);
							lv.setAdapter(adapter);
						} else {
							ToastUtils.showPromptFail(mContext);
						}

					} else if (result == -1) {
						ToastUtils.showPromptException(SquareBreakRulesDetailActivity.this);
					} else {
						ToastUtils.showPromptFail(SquareBreakRulesDetailActivity.this);
					}
					break;

				default:
					break;
				}
				return false;
			}
		});

		addViewListener();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(LOGTAG, "onResume()");

		// Guards against a second concurrent fetch; a task left from before onPause has already
		// been nulled there.
		if (task == null) {
			task = new GetBreaksTask();
			task.execute(null, null, null);
		}

		// Stays up until the handler receives GET_BREAKLS_BACK and dismisses it.
		dialog.show();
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
		viewListener = new ViewListener();

		breakList = new ArrayList<BreakInfo>();

		title.setText(mBreakListItemBean.getPla());

		dialog = new BlockDialog(this);
	}

	private void addViewListener() {
		backBtn.setOnClickListener(viewListener);

	}

	/*
	 * 获取违章信息
	 */
	class GetBreaksTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			HttpClient httpClient = new HttpClient(SquareBreakRulesDetailActivity.this);
			String url = WebUrlConfig.SQUARE_BREAK_URL;

			try {
				String plane = mBreakListItemBean.getPla();

				// Appends "p=" plus the plate and "&key=" directly to the configured base URL, so
				// that URL must already end where a query parameter can begin.
				String reqUrl = new StringBuilder(url).append("p=").append(plane).append("&key=").append("YOUR_API_KEY").toString();

				String result = httpClient.doGet(reqUrl);
				BreakRulesBean mBean = BreakRulesBean.getBreakRulesBean(result);

				// obj 0 marks success; the parsed bean travels in the Bundle under "breakBean",
				// which the handler reads back.
				Message msg = uIhandler.obtainMessage(GET_BREAKLS_BACK, 0);
				Bundle data = new Bundle();
				data.putSerializable("breakBean", mBean);
				msg.setData(data);
				msg.sendToTarget();

			} catch (Exception e) {
				// Any failure in the request or the parse posts -1, so the dialog is still
				// dismissed and an exception toast is shown.
				uIhandler.obtainMessage(GET_BREAKLS_BACK, -1).sendToTarget();
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * 监听类
	 */

	class ViewListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.back_btn) {
				finish();
			}
		}

	}

	@Override
	protected void onPause() {
		Log.i(LOGTAG, "onPause()");

		super.onPause();

		if (task != null) {
			// After cancelling, the reference is cleared so the next onResume starts a fresh task.
			task.cancel(true);
			Log.i(LOGTAG, "Task 获取车机位置 Cancle ");
			task = null;
		}
	}

	@Override
	protected void onStop() {
		Log.i(LOGTAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(LOGTAG, "onDestroy()");

		super.onDestroy();
	}
}
