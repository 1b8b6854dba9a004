/*
 * Shows a vehicle's trip statistics and fault status, fetched from a TCP server on a background
 * thread and drawn on the main thread. onCreate reads the car bean and builds the main-thread
 * handler; onCreateView binds the views; onActivityCreated starts the worker thread and queues one
 * overview request and one fault request. MyHandlerThread serves those requests by sending a
 * binary message, parsing the JSON reply and posting an OVERVIEW_BACK or GETFAULTMSG_BACK message
 * with a status code and a bundled bean. The main-thread handler then shows the data or the retry
 * panel.
 */
package cn.mitenix.kartor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.domain.FaultCarBean;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.domain.OverviewFragmentBean;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.util.AlertDialogUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.MyJsonUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import cn.mitenix.kartor.comm.Command;

/**
 * @功能描述 ：车况概览
 *
 */

public final class CarConditionOverviewFragment extends Fragment implements View.OnClickListener {

	/**
	 * Bundle key under which newInstance stores the car bean and onCreate reads it back.
	 */
	public static final String FRAGMENT_ARG_KEY_CAR_BEAN = "bean";
	private Activity mActivity;
	private LinearLayout mainLayout, faultLayout, tipLayout;
	private TextView runMileageTv, consumeOilTv, avgOilTv, avgSpeedTv,
			motorRunTimeTv, sharpTurnTv, speedUpTv, showDownTv, faultTv;
	private Button tipBtn;

	private MyHandlerThread handlerThread;
	private MyCarBean myCarBean;
	private String mCarId, mCarMid;
	private Handler myHandler, uIhandler;

	/**
	 * Message codes: OVERVIEW and GETFAULTMSG go to the worker handler, and the matching _BACK
	 * codes carry results to the main-thread handler in msg.obj (0 success, -2 bad or empty reply,
	 * -1 exception).
	 */
	public static final int OVERVIEW = 1;
	public static final int OVERVIEW_BACK = 2;
	public static final int GETFAULTMSG = 3;
	public static final int GETFAULTMSG_BACK = 4;

	public static CarConditionOverviewFragment newInstance(MyCarBean bean) {
		CarConditionOverviewFragment fragment = new CarConditionOverviewFragment();

		Bundle args = new Bundle();
		args.putSerializable(FRAGMENT_ARG_KEY_CAR_BEAN, (MyCarBean) bean);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();

		Bundle args = getArguments();
		boolean isArgsValid = false;
		// With no arguments, or an empty car id, uIhandler stays null, so onActivityCreated queues
		// no requests and only the failure toast shows.
		if (args != null) {
			myCarBean = (MyCarBean) args
					.getSerializable(FRAGMENT_ARG_KEY_CAR_BEAN);
			mCarId = myCarBean.getCid();
			mCarMid = myCarBean.getMid();
			if (!(Utils.isStrEmpty(mCarId)))
				isArgsValid = true;
		}
		if (!isArgsValid)
			ToastUtils.showPromptFail(mActivity);
		else
			uIhandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					int flag = msg.what;
					switch (flag) {
					case OVERVIEW_BACK:
						// Any status other than 0 ends in onFail, so -1 and -2 both show the retry
						// panel.
						if ((Integer) msg.obj == 0) {
							ViewUtils.visible(mainLayout);
							ViewUtils.gone(tipLayout);
							OverviewFragmentBean result = (OverviewFragmentBean)msg.getData().getSerializable("bean");
							
							// One decimal place for the double fields, so a mileage of 12.345
							// shows as "12.3" and 7 shows as "7.0". The integer counts that follow
							// are printed as they are, each with a trailing space.
							DecimalFormat df2=new DecimalFormat("0.0");
							runMileageTv.setText( new StringBuilder(df2.format(result.getMil())).append(" ").toString());
							consumeOilTv.setText(new StringBuilder(df2.format(result.getTfuel())).append(" ").toString());
							avgOilTv.setText(new StringBuilder(df2.format(result.getAfuel())).append(" ").toString());
							avgSpeedTv.setText(new StringBuilder(df2.format(result.getAspeed())).append(" ").toString());//平均车速
							motorRunTimeTv.setText(new StringBuilder(String.valueOf(result.getRun())).append(" ").toString());
							sharpTurnTv.setText(new StringBuilder(String.valueOf(result.getTurn())).append(" ").toString());
							speedUpTv.setText(new StringBuilder(String.valueOf(result.getAcc())).append(" ").toString());
							showDownTv.setText(new StringBuilder(String.valueOf(result.getDec())).append(" ").toString());
						} else if ((Integer) msg.obj == -1)
							onFail();
						else
							onFail();
						break;
					case GETFAULTMSG_BACK:
						int netWorkResult = (Integer) msg.obj;

						// -2 means parseJson found an empty body. It shows the no-fault text and
						// disables the row, so tapping it opens no dialog.
						if (netWorkResult == -2) {
							ToastUtils.showPromptFail(mActivity);
							faultLayout.setEnabled(false);
							faultTv.setText("无故障");
						} else if (netWorkResult == -1) {
							ToastUtils.showPromptException(mActivity);
							faultLayout.setEnabled(false);
							faultTv.setText("无故障");
						} else {
							FaultCarBean result = (FaultCarBean) msg.getData()
									.getParcelable("bean");
							// The car counts as fault-free only when all four code strings are
							// empty. One non-empty code enables the row, so onClick can show the
							// dialog.
							if (Utils.isStrEmpty(result.getAfc())
									&& Utils.isStrEmpty(result.getSfc())
									&& Utils.isStrEmpty(result.getEfc())
									&& Utils.isStrEmpty(result.getTfc())) {
								faultTv.setText("无故障");
								faultLayout.setEnabled(false);
							} else {
								faultTv.setText("有故障");
								faultLayout.setEnabled(true);
							}
						}
						break;
					default:
						break;
					}

					return false;
				}
			});
	}

	/**
	 * Re-enables the button disabled while loading, so the user can send OVERVIEW again.
	 */
	private void onFail() {
		ViewUtils.gone(mainLayout);
		ViewUtils.visible(tipLayout);
		tipBtn.setEnabled(true);
		tipBtn.setText(mActivity.getResources().getString(
				R.string.prompt_load_page_fail));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_car_condition_overview, container, false);

		mainLayout = (LinearLayout) rootView
				.findViewById(R.id.car_condition_data_overview_main_layout);

		runMileageTv = (TextView) rootView.findViewById(R.id.run_mileage);

		consumeOilTv = (TextView) rootView.findViewById(R.id.consume_oil);

		avgOilTv = (TextView) rootView.findViewById(R.id.avg_oil);

		avgSpeedTv = (TextView) rootView.findViewById(R.id.avg_speed);

		motorRunTimeTv = (TextView) rootView.findViewById(R.id.motor_run_time);

		sharpTurnTv = (TextView) rootView.findViewById(R.id.sharp_turn);

		speedUpTv = (TextView) rootView.findViewById(R.id.speed_up);

		showDownTv = (TextView) rootView.findViewById(R.id.show_down);

		faultTv = (TextView) rootView.findViewById(R.id.fault);

		faultLayout = (LinearLayout) rootView.findViewById(R.id.fault_layout);

		tipLayout = (LinearLayout) rootView
				.findViewById(R.id.common_load_page_fail_layout);

		tipBtn = (Button) rootView.findViewById(R.id.refresh_btn);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Starts in the loading state, with the disabled button as the progress text, until
		// OVERVIEW_BACK arrives.
		ViewUtils.gone(mainLayout);
		ViewUtils.visible(tipLayout);
		tipBtn.setText(mActivity.getResources().getString(R.string.loading_tv));
		tipBtn.setEnabled(false);

		handlerThread = new MyHandlerThread("MyCarActivityHT");
		// 记得先开始 这个HandlerThread
		handlerThread.start();
		// 一般通过HandlerThread的getLooper方法获得一个Looper对象，然后使用这个looper对象创建一个Handler
		myHandler = new Handler(handlerThread.getLooper(), handlerThread);
		// Both requests run in order on one worker looper, so the fault query starts only after
		// the overview exchange has finished.
		if (uIhandler != null) {
			myHandler.obtainMessage(OVERVIEW).sendToTarget();
			myHandler.obtainMessage(GETFAULTMSG).sendToTarget();
		}

		faultLayout.setOnClickListener(this);
		tipBtn.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		// Stops the worker looper with the view. Messages still queued are then not processed.
		if (handlerThread != null)
			handlerThread.quit();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.fault_layout) {
			AlertDialogUtils.dialogBox(mActivity);

		} else if (viewId == R.id.refresh_btn) {
			tipBtn.setText(mActivity.getResources()
					.getString(R.string.loading_tv));
			tipBtn.setEnabled(false);
			myHandler.obtainMessage(OVERVIEW).sendToTarget();

		}
	}

	/**
	 * Runs on its own looper. It is both the thread and the callback of myHandler, so each request
	 * message runs handleMessage here, off the main thread, where blocking TCP calls are allowed.
	 */
	private class MyHandlerThread extends HandlerThread implements
			Handler.Callback {

		public MyHandlerThread(String name) {
			super(name);
		}

		/**
		 * Reads only the first object of the "info" array. It returns null for an empty string and
		 * throws JSONException when the array is empty or a key is missing, which the caller turns
		 * into status -1.
		 */
		private OverviewFragmentBean getBean(String json) throws JSONException {
			OverviewFragmentBean bean = null;

			if (Utils.isStrEmpty(json))
				return bean;

			JSONObject ret = new JSONObject(json);
			JSONArray info = ret.getJSONArray("info");
			JSONObject infoindex = (JSONObject) info.get(0);

			bean = new OverviewFragmentBean();
			bean.setMil(infoindex.getDouble("mil"));// 行驶ֹ公里
			bean.setTfuel(infoindex.getDouble("tfuel"));// 行驶ֹ消耗油

			bean.setAfuel(infoindex.getDouble("afuel"));// 行驶ֹ平均油耗

			bean.setAspeed(infoindex.getDouble("aspeed"));// 平均车速

			bean.setRun(infoindex.getInt("run"));// 引擎运转时间

			bean.setTurn(infoindex.getInt("turn"));// 急转
			bean.setAcc(infoindex.getInt("acc"));// 加速

			bean.setDec(infoindex.getInt("dec"));// 减速

			return bean;
		}

		/**
		 * Returns null only for an empty body. For each array element it overwrites all four
		 * codes, so the bean keeps the last element's values. An empty array gives a bean whose
		 * fields were never set.
		 */
		private FaultCarBean parseJson(String json) throws Exception {
			JSONArray array = null;
			FaultCarBean beans = null;
			if (Utils.isStrEmpty(json))
				return beans;
			array = new JSONArray(json);
			beans = new FaultCarBean();
			for (int i = 0; i < array.length(); i++) {

				beans.setAfc(array.getJSONObject(i).getString("afc").trim());
				beans.setEfc(array.getJSONObject(i).getString("efc").trim());

				beans.setSfc(array.getJSONObject(i).getString("sfc").trim());
				beans.setTfc(array.getJSONObject(i).getString("tfc").trim());
			}
			return beans;
		}

		@Override
		public boolean handleMessage(Message msg) {

			// Returns true in every case, so the looper treats each message as handled here.
			switch (msg.what) {
			case OVERVIEW: {
				cn.mitenix.kartor.message.Message messageShare = new cn.mitenix.kartor.message.Message();
				JSONStringer jsonMsg = new JSONStringer();
				String msgStr = "";
				try {
					// The request body is the JSON object {"cid": <car id>}. The fallback is an
					// empty string if building it fails.
					jsonMsg.object();
					jsonMsg.key("cid");
					jsonMsg.value(mCarId);
					jsonMsg.endObject();
					msgStr = jsonMsg.toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Both buffers are sized by the string's char count, and the JSON bytes are copied
				// into them in turn before becoming the message body.
				byte[] tagShareTrack = new byte[msgStr.length()];
				byte[] paddedBytes = new byte[msgStr.length()];
				Arrays.fill(paddedBytes, (byte) 0);
				byte[] bytesSend = msgStr.getBytes();
				System.arraycopy(bytesSend, 0, paddedBytes, 0,
						bytesSend.length);
				System.arraycopy(paddedBytes, 0, tagShareTrack, 0,
						msgStr.length());
				messageShare.setBody(tagShareTrack);
				messageShare.setMsgID(Command.MSG_CP_VEHICLE_INFO);
				byte[] packetShare = messageShare.toBytes();
				try {
					// Each request opens a new TCPUtil, sends the packet and decodes the reply
					// into a Message whose body is read as UTF-8 text.
					TCPUtil tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS,
							Configs.SERVER_PORT_CMS);
					cn.mitenix.kartor.message.Message messageBack = MessageUtil.toObject(tCPUtil.send(true,
							packetShare));
					String json = new String(messageBack.getBody(), "UTF-8");
					// A reply that is not JSON is reported as -2. The break leaves the switch at
					// once and skips parsing.
					if (!MyJsonUtils.isJsonString(json)) {
						uIhandler.obtainMessage(OVERVIEW_BACK, -2)
								.sendToTarget();
						break;
					}
					OverviewFragmentBean bean = getBean(json);
					Message OverviewMsgBack = uIhandler.obtainMessage(
							OVERVIEW_BACK, 0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("bean", bean);
					OverviewMsgBack.setData(bundle);
					OverviewMsgBack.sendToTarget();
				} catch (Exception e) {
					uIhandler.obtainMessage(OVERVIEW_BACK, -1).sendToTarget();
					e.printStackTrace();
				}

			}
				break;
			case GETFAULTMSG: {
				cn.mitenix.kartor.message.Message messageQueryOBDData = new cn.mitenix.kartor.message.Message();
				// The machine id is copied into a zero-filled 34-byte field. For example, a
				// 10-byte id fills bytes 0 to 9 and leaves the other 24 as zeros.
				byte[] tagDeFaultCode = new byte[34];
				byte[] machineIdSend = new byte[34];
				Arrays.fill(machineIdSend, (byte) 0);
				byte[] machineIdBytes = mCarMid.getBytes();
				System.arraycopy(machineIdBytes, 0, machineIdSend, 0,
						machineIdBytes.length);
				System.arraycopy(machineIdSend, 0, tagDeFaultCode, 0, 34);
				messageQueryOBDData.setBody(tagDeFaultCode);
				messageQueryOBDData
						.setMsgID(74);
				byte[] packetQueryOBDData = messageQueryOBDData.toBytes();

				try {
					TCPUtil tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS,
							Configs.SERVER_PORT_CMS);
					cn.mitenix.kartor.message.Message messageBack = MessageUtil.toObject(tCPUtil.send(true,
							packetQueryOBDData));
					// This reply is not checked with isJsonString. Malformed text throws inside
					// parseJson and is reported as -1 below.
					String json = new String(messageBack.getBody(), "UTF-8");
					FaultCarBean bean = parseJson(json);
					// A null bean means the body was empty. It is reported as -2 and the switch is
					// left without sending a bean.
					if (bean == null) {
						uIhandler.obtainMessage(GETFAULTMSG_BACK, -2)
								.sendToTarget();
						break;
					}
					Message FaultCarMsgBack = uIhandler.obtainMessage(
							GETFAULTMSG_BACK, 0);
					Bundle bundle = new Bundle();
					bundle.putParcelable("bean", bean);
					FaultCarMsgBack.setData(bundle);
					FaultCarMsgBack.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					uIhandler.obtainMessage(GETFAULTMSG_BACK, -1)
							.sendToTarget();
				}

			}

				break;
			default:
				break;
			}

			return true;
		}
	}
}
