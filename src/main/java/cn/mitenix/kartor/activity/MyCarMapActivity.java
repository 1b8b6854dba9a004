/*
 * Shows the default car's live state on a Baidu map beside the phone's own position. While the
 * activity is resumed, a Timer polls the CMS server over one reused TCP socket every four seconds.
 * Each valid reply becomes a MeterBean posted to uIhandler, which fills the gauge views, derives
 * current mileage from a per-car baseline in SharedPreferences and moves the car marker. A Baidu
 * LocationClient feeds the device overlay, and two "located" flags decide which source centres the
 * map first. Mileage edits and the break-rule lookup report back through the same handler, keyed
 * by message code.
 */
package cn.mitenix.kartor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.CarData;
import cn.mitenix.kartor.comm.Command;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.domain.BreakListItemBean;
import cn.mitenix.kartor.domain.BreakRulesBean;
import cn.mitenix.kartor.domain.MapCenter;
import cn.mitenix.kartor.domain.MeterBean;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.AccountUtils;
import cn.mitenix.kartor.util.AlertDialogUtils;
import cn.mitenix.kartor.util.BaiduMapUtils;
import cn.mitenix.kartor.util.ByteUtil;
import cn.mitenix.kartor.util.ImageUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.MyJsonUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;
import cn.mitenix.kartor.util.http.HttpClient;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cylemex.android.carter.cms.CmsUtils;
import com.cylemex.android.geocoding.addressloader.AddressLoader;
import com.cylemex.android.util.location.CoordinateType;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;
import org.json.JSONStringer;

@EActivity
public class MyCarMapActivity extends BaseFragmentActivity {
	
	private static final String LOGTAG = "MyCarMapActivity";
	
	/**
	 * Message codes for uIhandler; the CMS poll uses the literal 102. The handler reads msg.obj as
	 * 0 for success, -1 for an exception and -2 for a failed reply.
	 */
	private final static int GET_BREAK_LIST_BACK 		= 10;
	private final static int EDIT_TOTAL_MILES_BACK	= 12;
	
	/**
	 * Door images indexed by the four-bit mask built in setMyDarlingCarState; the digits in each
	 * drawable name are the bits of its index, so index 9 is door_1001.
	 */
	private static final int[] CAR_DOOR_RESIDS = new int[16];
	static {
		CAR_DOOR_RESIDS[0]  = R.drawable.door_0000;
		CAR_DOOR_RESIDS[1]  = R.drawable.door_0001;
		CAR_DOOR_RESIDS[2]  = R.drawable.door_0010;
		CAR_DOOR_RESIDS[3]  = R.drawable.door_0011;
		CAR_DOOR_RESIDS[4]  = R.drawable.door_0100;
		CAR_DOOR_RESIDS[5]  = R.drawable.door_0101;
		CAR_DOOR_RESIDS[6]  = R.drawable.door_0110;
		CAR_DOOR_RESIDS[7]  = R.drawable.door_0111;
		CAR_DOOR_RESIDS[8]  = R.drawable.door_1000;
		CAR_DOOR_RESIDS[9]  = R.drawable.door_1001;
		CAR_DOOR_RESIDS[10] = R.drawable.door_1010;
		CAR_DOOR_RESIDS[11] = R.drawable.door_1011;
		CAR_DOOR_RESIDS[12] = R.drawable.door_1100;
		CAR_DOOR_RESIDS[13] = R.drawable.door_1101;
		CAR_DOOR_RESIDS[14] = R.drawable.door_1110;
		CAR_DOOR_RESIDS[15] = R.drawable.door_1111;
	}
	
	private MapController mMapController = null;
	/**
	 * mIsCarLocationLocated is set once the map has centred on the car, and
	 * mIsDeviceLocationLocated once it has centred on the phone. The location listener centres on
	 * the phone only while both are false, so once the car has been shown, the phone never pulls
	 * the map away.
	 */
	private boolean mIsCarLocationLocated, mIsDeviceLocationLocated;
	private int onLineColor, offLineColor;
	private Button mCurrentMilsBtn, mTotalMilsBtn;
	private TextView mSpeedTv, mRpmTv, mOilTv, mBatteryVoltageTv, mTemperatureTv;
	private ImageView mGpsImg, mBreakRuleImg, mTroubleImg, mDoorImg;
	/**
	 * dialog blocks the screen during a total-mileage edit and is dismissed by
	 * EDIT_TOTAL_MILES_BACK; mBlockDialog covers the first load and is dismissed by the first poll
	 * result.
	 */
	private BlockDialog dialog;
	/**
	 * Written by GetBreakRulesTask on its worker thread and read by the break-rule icon click to
	 * decide whether to open the details screen.
	 */
	private boolean hasBreakRules;
	private Drawable carIconNormal;
	private BlockDialog mBlockDialog;
	// 汽车在地图上的浮层
	private MapView mMapView = null;											// MapView
	private LocationClient mDeviceLocationClient;							// Location client
	private LocationData mDeviceLocationData;								// 设定设备位置，设置设备位置文字和图标，设置设备精度圆圈填充色，设置图标透明度
	public DeviceLocationListenner mDeviceLocationListener;				// baidu map listener
	private DeviceLocationOverlay mDeviceLocationOverlay;
	/**
	 * Car position after Utils.coordinateConvert, kept so the follow checkbox can recentre without
	 * waiting for the next poll.
	 */
	private GeoPoint mCarLocation;
	private CarLocationOverlay mCarLocationOverlay;
	private OverlayItem mCarLocationOverlayItem;
	private View mPopView = null;  											//泡泡View
	private MapView.LayoutParams layoutParam = null;
	private TextView mAddress;  												//泡泡tv
	private ImageButton mNavMapBtn;
	/**
	 * Whether mPopView is attached to the map; CarLocationOverlay.onTap toggles it, and while it
	 * is true updateCarLocation re-attaches the popup at each new point.
	 */
	private boolean hasPopViewShowed;
	/**
	 * Checked means the map follows the car: updateCarLocation recentres on each poll, and any
	 * drag on the map unchecks it.
	 */
	@ViewById(resName = "map_car_loc_btn")
	CheckBox mMapCarLocBtn;
	
	private Timer timer;
	private TimerTask updateLocationTask;
	/**
	 * One socket shared by every run of the timer task and closed in onDestroy; send touches it
	 * only while holding socketLock.
	 */
	private Socket socket;
	private final Object socketLock = new Object();
	private LinearLayout menuPopWindow;
	private PopupWindow popupWindow;
	private String cid;
	
	
	private Dialog alertDialog;
	private ViewListener viewListener;
	/**
	 * Preference key for this car's mileage baseline, KEY_CURRENT_MILES followed by the cid, so
	 * each car keeps its own baseline.
	 */
	private String currentMilesPianCaKey;
	
	
	/**
	 * Created while the activity is built, so messages posted from the timer thread, the edit
	 * thread and GetBreakRulesTask run on the UI thread, where the views may be touched.
	 */
	private Handler uIhandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			final int flag = msg.what;
			switch (flag) {
			case EDIT_TOTAL_MILES_BACK:
				// The blocking dialog closes in every outcome, but the button shows the new total
				// only after the server accepted it.
				dialog.dismiss();
				if((Integer)msg.obj == -2){
					ToastUtils.showPromptFail(mActivity);
				}else if((Integer)msg.obj == -1){
					ToastUtils.showPromptException(mActivity);
				}else {
					ToastUtils.showPromptOkShort(mActivity, "修改成功");
					String t = msg.getData().getString("total");
					mTotalMilsBtn.setText(t);
				}
				break;
			case GET_BREAK_LIST_BACK:
				if((Integer)msg.obj == -2){
					ToastUtils.showPromptFail(mActivity);
				}else if((Integer)msg.obj == -1){
					ToastUtils.showPromptException(mActivity);
				}else {
					final boolean hasBreak = msg.getData().getBoolean("hasBreakRules");
					if(hasBreak){
						mBreakRuleImg.setBackgroundResource(R.drawable.map_break_rule_on);
					}else{
						mBreakRuleImg.setBackgroundResource(R.drawable.map_break_rule_off);
					}
				}
				break;
			case 102:
				Log.i(LOGTAG, "uIhandler 显示车机当前位置");
				// The blocking dialog shown in initData closes on the first poll result, whatever
				// its outcome.
				if (mBlockDialog != null) {
					mBlockDialog.dismiss();
				}
				if((Integer)msg.obj == 0){
					//解析得到的MeterBean
					MeterBean myCarBean = (MeterBean) msg.getData().getSerializable("bean");
					String intMilStr = "";//总里程 String
					// DecimalFormat("0") rounds away the fraction half-even, so "12345.6" becomes
					// "12346"; a missing or non-numeric mileage leaves intMilStr empty.
					try {
						DecimalFormat df = new DecimalFormat("0");
						double d = Double.parseDouble(myCarBean.getMil());
						intMilStr = df.format(d);
					} catch (Exception e) {
						e.printStackTrace();
					}
					int currentMilesPianCa = 0;//由当前里程差得到的里程差针插值
					// The first non-empty total seen for this car becomes the baseline, so current
					// mileage starts at 0; an empty total stores nothing and uses 0 for this pass.
					if (SharedPreferencesUtils.hasKey(mActivity, currentMilesPianCaKey)) {
						currentMilesPianCa = SharedPreferencesUtils
								.getInt(mActivity, currentMilesPianCaKey);
					} else {
						if(Utils.isStrEmpty(intMilStr)){
							currentMilesPianCa = 0;
						}else{
							currentMilesPianCa = Integer.valueOf(intMilStr);
							SharedPreferencesUtils
								.putInt(mActivity, currentMilesPianCaKey, Integer.valueOf(intMilStr));
						}
					}
					setMyDarlingCarState(myCarBean);
					// Text colour marks whether the device is online; the colours were loaded in
					// initView.
					if (myCarBean.isGprsOn()) {
						setTextColorOn();
					} else {
						setTextColorOff();
					}
					// 总里程为 -- 的情况
					int totalMiles = 0;//智能设备得到的总里程
					if(Utils.isStrEmpty(intMilStr)){
						mTotalMilsBtn.setText("--");
						totalMiles = 0;
					}else{
						mTotalMilsBtn.setText(intMilStr);
						totalMiles = Integer.valueOf(intMilStr);
					}
					
					if (Utils.isStrEmpty(myCarBean.getSpe())) {
						mSpeedTv.setText("--");
					}else {
						mSpeedTv.setText(myCarBean.getSpe());
					}
					if (Utils.isStrEmpty(myCarBean.getSpe())) {
						mSpeedTv.setText("--");
					}else{
						mSpeedTv.setText(myCarBean.getSpe());
					}
					if (Utils.isStrEmpty(myCarBean.getRpm())) {
						mRpmTv.setText("--");
					}else{
						mRpmTv.setText(myCarBean.getRpm());
					}
					if (Utils.isStrEmpty(myCarBean.getIf2())) {
						mOilTv.setText("--");
					}else{
						mOilTv.setText(myCarBean.getIf2());
					}
					// A battery value of -1, like an empty one, is shown as --; the temperature
					// below does the same for -99.
					if(Utils.isStrEmpty(myCarBean.getLve())|| (Double.valueOf(myCarBean.getLve()) == -1)){
						mBatteryVoltageTv.setText("--");
					}else{
						mBatteryVoltageTv.setText(myCarBean.getLve());
					}
					if(Utils.isStrEmpty(myCarBean.getEnc())|| (Double.valueOf(myCarBean.getEnc()) == -99)){
						mTemperatureTv.setText("--");
					}else{
						mTemperatureTv.setText(myCarBean.getEnc());
					}
					// With a baseline of 12000 and a total of 12345 this shows 345. When the total
					// falls below the baseline, current mileage shows 0 and the baseline moves to
					// the total. An empty total shows 0 and leaves the baseline as it is.
					int cMiles = totalMiles - currentMilesPianCa;
					// 总里程的异常处理
					if(cMiles < 0){
						cMiles = 0;
						if(!Utils.isStrEmpty(intMilStr)){
							SharedPreferencesUtils.putInt(mActivity, currentMilesPianCaKey, totalMiles);
						}
					}
					mCurrentMilsBtn.setText(cMiles+ "");
					if (myCarBean.hasTrouble()) {
						mTroubleImg.setBackgroundResource(R.drawable.map_trouble_on);
					} else {
						mTroubleImg.setBackgroundResource(R.drawable.map_trouble_off);
					}
					if (myCarBean.isGpsOn()) {
						mGpsImg.setBackgroundResource(R.drawable.map_gps_on);
					}else{
						mGpsImg.setBackgroundResource(R.drawable.map_gps_off);
					}
					final String latStr = myCarBean.getLat();
					final String lngStr = myCarBean.getLng();
					
					// If parsing fails the value stays at -1, and only a positive latitude and
					// longitude pair moves the marker, so a reply without coordinates leaves the
					// car where it was.
					Double lat = -1d;
					Double lon = -1d;
					try {
						lat = Double.parseDouble(latStr);
						lon = Double.parseDouble(lngStr);
					} catch (Exception e) {
					}
					if (lat > 0 && lon > 0) {
						// The heading falls back to 0 when missing or non-numeric, so the icon is
						// drawn unrotated.
						int degrees = 0;
						try {
							degrees = Integer.parseInt(myCarBean.getDir());
						} catch (Exception e) {
						}
						Drawable maker = null;
						// 根据车机状态设置 汽车图标（设置图标是根据车辆状态变化）
						 if (myCarBean.hasTrouble()) { // 故障
							 maker = ImageUtils.rotateImage(getResources(), R.drawable.car_trouble_icon, degrees);
						 } else if (!myCarBean.isGprsOn()) {//离线
							 maker = ImageUtils.rotateImage(getResources(), R.drawable.car_offline_icon, degrees);
						 } else { // 在线并正常
							maker = ImageUtils.rotateImage(getResources(), R.drawable.car_normal_icon, degrees);
						 }
						 
						 // A null from rotateImage falls back to the unrotated normal icon loaded
						 // in initView.
						 if (maker == null) {
								maker = carIconNormal;
						 }
						 updateCarLocation(lat, lon, maker);
					}
				}else if((Integer)msg.obj == -1 ){
					ToastUtils.showPromptException(mActivity);
				}else {
					ToastUtils.showPromptFail(mActivity);
				}

				break;
			}
			return true;
		}
	});
	
	@Click(resName = "map_car_condition_btn")
	void onCarConditionBtnClick() {
		Intent intent = new Intent(mActivity, CarConditionActivity_.class);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car_map);
		setupBackBtn();
		setupMainMenu();
		setRefreshOnDefaultCarChanged(true);

		// Without a car or a car machine, the activity shows only the error and never builds the
		// map, views or listeners; onResume repeats the machine check before starting the poller.
		if (CarData.carNotExist(mDefaultCar)) {
			showErrorInfo(R.string.error_no_car);
		} else {
			setHeader(mDefaultCar.getPla());
			if (CarData.carMachineNotExist(mDefaultCar)) {
				showErrorInfo(R.string.error_no_car_machine);
			} else {
				cid = mDefaultCar.getCid();
				currentMilesPianCaKey = SharedPreferencesUtils.KEY_CURRENT_MILES + cid;
				 // Order matters: initData's dialog reads mTotalMilsBtn found in initView, and
				 // addViewListener needs the views and menu layout that initView loads. Device
				 // location starts 200 ms later, once initMap has set up the map view.
				 initMap();
				 initView();
				 initData();
				 addViewListener();
				 uIhandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						showDeviceLocation();
					}
				}, 200);
			}
		}
	}

	private void setMyDarlingCarState(MeterBean bean) {
		// 设置车门图标
		if (bean.isSupportDoor()) {
			// Each door contributes one bit, in the order left front, left back, right front,
			// right back. For example, left front and right back open gives "1001", which parses
			// in base 2 to 9 and selects door_1001.
			final String doorStatusStr =
					new StringBuilder(bean.isLeftAheadDoorOpen() ? "1" : "0")
							.append(bean.isLeftBackDoorOpen() ? "1" : "0")
							.append(bean.isRightAheadDoorOpen() ? "1" : "0")
							.append(bean.isRightBackDoorOpen() ? "1" : "0").toString();
			final int index = Integer.parseInt(doorStatusStr, 2);
			mDoorImg.setBackgroundResource(CAR_DOOR_RESIDS[index]);
		} else {
			mDoorImg.setBackgroundResource(R.drawable.car_door_off);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Map system
		if (mMapView != null) {
			mMapView.onResume();
		}
		// Device location
		if (mDeviceLocationClient != null && !mDeviceLocationClient.isStarted()) {
			mDeviceLocationClient.registerLocationListener(mDeviceLocationListener); // 注册监听函数
			mDeviceLocationClient.start();
		}
		// Paired with cancleTask in onPause, so polling runs only while the activity is in the
		// foreground.
		if (CarData.carMachineExist(mDefaultCar)) {
			launchTask();
		}
	}
	
	@Override
	protected void onPause() {
		// Polling stops before the location client and map pause, and the menu popup is closed.
		cancleTask();
		// Device location
		if (mDeviceLocationClient != null) {
			mDeviceLocationClient.stop();
			mDeviceLocationClient.unRegisterLocationListener(mDeviceLocationListener);
		}	
		if (mMapView != null) {
			mMapView.onPause();
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			// Map state is saved and restored on a best-effort basis; any exception from the map
			// SDK is ignored.
			try {
				mMapView.onSaveInstanceState(outState);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (mMapView != null) {
			try {
				mMapView.onRestoreInstanceState(savedInstanceState);
			} catch (Exception e) {
			}
		}		
	}
	
	@Override
	protected void onDestroy() {
		if (mDeviceLocationClient != null) {
			mDeviceLocationClient.stop();
		}
		if (mMapView != null) {
			mMapView.destroy();
			mMapView = null;
		}
		// Closes the socket the timer task keeps open between polls; onPause has already cancelled
		// the task.
		if(socket != null){
			try {
				socket.close();
				Log.i(LOGTAG, "socket close ... ");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
	
	private void launchTask() {
		// cancleTask nulls both fields, so each resume builds a fresh Timer and TimerTask, since a
		// cancelled Timer or TimerTask cannot be scheduled again.
		if (timer == null) {
			timer = new Timer();
		}
		if (updateLocationTask == null) {
			updateLocationTask = new TimerTask() {
				
				private InetSocketAddress socketAddress;
				// Counter used only in log lines and in the "times" value of the posted bundle.
				private int time;

				// Reads exactly len bytes, looping because read may return fewer than asked; a
				// stream that ends early throws EOFException and a negative length is rejected.
				// For len 20000, the reads ask for 8192, 8192 and 3616 bytes.
				private byte[] readStream(InputStream inStream, int len) throws Exception {
					if (len < 0) {
						throw new IOException("Invalid packet length: " + len);
					}
					final byte[] buffer = new byte[8192];
					final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, buffer.length));
					int remaining = len;
					while (remaining > 0) {
						final int n = inStream.read(buffer, 0, Math.min(buffer.length, remaining));
						if (n < 0) {
							throw new EOFException();
						}
						out.write(buffer, 0, n);
						remaining -= n;
					}
					return out.toByteArray();
				}
				
				// Connects lazily with a 12 second read timeout and reuses the socket across
				// polls. With needReceive it returns header plus body, otherwise null. Any failure
				// closes and drops the socket so the next poll reconnects, and returns null.
				private byte[] send(boolean needReceive, byte[] info) throws IOException {
					socketAddress = new InetSocketAddress(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
					byte[] bs = null;
					Log.i(LOGTAG, "Request CMS... "+ time++);
					synchronized (socketLock) {
					try {
						if (socket == null || socket.isClosed() || !socket.isConnected()) {
							socket = new Socket(); 
							socket.setSoTimeout(12 * 1000);
							socket.connect(socketAddress);
							Log.i(LOGTAG, "Socket Connecte ************************************... "+ time++);
						}
						// 包头 12 字节
						final byte[] packetHead = new byte[12];
						OutputStream os = socket.getOutputStream();
						os.write(info);
						os.flush();
						if (needReceive) {
							InputStream in = socket.getInputStream();
							System.arraycopy(readStream(in, packetHead.length), 0, packetHead, 0, packetHead.length);
							// The int at header offset 3, plus 7, gives the full packet length, so
							// the body is that minus the 12 header bytes. An int of 100 gives 107
							// bytes in all and a 95-byte body.
							final int len = 	ByteUtil.getInt(packetHead, 3) + 7;
							final byte[] packetBody = readStream(in, len - 12);
							int packetLength = packetHead.length + packetBody.length;
							bs = new byte[packetLength];
							System.arraycopy(packetHead, 0, bs, 0, 12);
							System.arraycopy(packetBody, 0, bs, 12, packetBody.length);
						}
					} catch (Exception e) {
						socket.close();
						socket = null;
						bs = null;
					} 
					}
					return bs;
				}
				@Override
				public void run() {
					// Sends {"cid":cid} as the body of message 123 and posts code 102: obj 0 with
					// the parsed MeterBean under "bean", -2 when the reply body is not JSON, -1 on
					// any exception.
					final cn.mitenix.kartor.message.Message messageQueryOBDData = new cn.mitenix.kartor.message.Message();
					final int time = this.time ++;
					String requestStr = "";
					try {
						// If building the JSON fails, requestStr stays empty and the request goes
						// out with an empty body.
						JSONStringer stringer = new JSONStringer();
						stringer.object().key("cid").value(cid).endObject();
						requestStr = stringer.toString();
					} catch (Exception e) {
					}
					final int len = requestStr.getBytes().length;
					final byte[] tagQueryOBDData = new byte[len];
					Arrays.fill(tagQueryOBDData, (byte) 0);
					final byte[] cIdBytes = requestStr.getBytes();
					System.arraycopy(cIdBytes, 0, tagQueryOBDData, 0, len);
					messageQueryOBDData.setBody(tagQueryOBDData);
					messageQueryOBDData.setMsgID(123);
					final byte[] packetQueryOBDData = messageQueryOBDData.toBytes();

					try {
						
						byte[] rusult = send(true, packetQueryOBDData);
						
						final cn.mitenix.kartor.message.Message messageBack = MessageUtil.toObject(rusult);
						
						final String json = new String(messageBack.getBody(), "UTF-8");
						if(!MyJsonUtils.isJsonString(json)){
							uIhandler.obtainMessage(102, -2).sendToTarget();
							return ;
						}
						final MeterBean bean = MeterBean.parseJson(json);
						final Message message = uIhandler.obtainMessage(102, 0);
						final Bundle data = new Bundle();
						data.putSerializable("bean", bean);
						data.putInt("times", time);
						message.setData(data);
						message.sendToTarget();
						
					} catch (Exception e) {
						uIhandler.obtainMessage(102, -1).sendToTarget();
						e.printStackTrace();
					}
				}
			};
		}
		// First poll after 1.5 seconds, then every 4 seconds on the Timer's own thread, never on
		// the UI thread.
		timer.schedule(updateLocationTask, 1500, 4000);
	}

	/**
	 * Both colour setters cover the same seven views; the handler picks one set per poll from
	 * isGprsOn.
	 */
	private void setTextColorOn() {
		mSpeedTv.setTextColor(onLineColor);
		mRpmTv.setTextColor(onLineColor);
		mOilTv.setTextColor(onLineColor);
		mBatteryVoltageTv.setTextColor(onLineColor);
		mTemperatureTv.setTextColor(onLineColor);
		mTotalMilsBtn.setTextColor(onLineColor);
		mCurrentMilsBtn.setTextColor(onLineColor);
	}

	private void setTextColorOff() {
		mSpeedTv.setTextColor(offLineColor);
		mRpmTv.setTextColor(offLineColor);
		mOilTv.setTextColor(offLineColor);
		mBatteryVoltageTv.setTextColor(offLineColor);
		mTemperatureTv.setTextColor(offLineColor);
		mTotalMilsBtn.setTextColor(offLineColor);
		mCurrentMilsBtn.setTextColor(offLineColor);
	}
	
	private void initView() {
		// The box is checked before the listener is attached, so the initial state does not
		// trigger recentring.
		mMapCarLocBtn.setChecked(true);
		mMapCarLocBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					
					// Rechecking recentres at once. With both car and phone above one degree it
					// fits both on screen; with only the car it centres on the car; with no car
					// position it does nothing. Unchecking only stops following.
					if (isChecked) {
						// E6 values are degrees times a million, so a value above 1E6 means more
						// than one degree.
						if (mCarLocation != null && mCarLocation.getLatitudeE6() > 1E6 && mCarLocation.getLongitudeE6() > 1E6) {
							if (mDeviceLocationData != null && mDeviceLocationData.latitude> 1 && mDeviceLocationData.longitude > 1) {
								final GeoPoint gpDevice = Utils.coordinateConvert(2, mDeviceLocationData.latitude, mDeviceLocationData.longitude);
								final GeoPoint[] linePoints = {mCarLocation, gpDevice };
								final MapCenter center = BaiduMapUtils.getTrackCenterGp(linePoints);
								if (center != null) {
									mMapController.setCenter(center.getGp());
									// Spans are enlarged by 20% so both points sit inside the
									// edges; a latitude span of 10000 becomes 12000.
									mMapController.zoomToSpan((int) (center.getLatSpan() * 1.2), (int) (center.getLngSpan() * 1.2));
								}
							} else {
								mMapController.setCenter(mCarLocation);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		
		onLineColor = getResources().getColor(R.color.on_line_param);
		offLineColor = getResources().getColor(R.color.off_line_param);
		
		mTotalMilsBtn = (Button) findViewById(R.id.total_miles_show_btn);
		mCurrentMilsBtn = (Button) findViewById(R.id.current_miles_show_btn);
		//速度显示
		mSpeedTv = (TextView) findViewById(R.id.map_speed_tv);
		//转速
		mRpmTv = (TextView) findViewById(R.id.map_rpm_tv);
		//油耗
		mOilTv = (TextView) findViewById(R.id.map_oil_tv);
		//电瓶电压
		mBatteryVoltageTv = (TextView) findViewById(R.id.map_battery_voltage_tv);
		//发动机温度
		mTemperatureTv = (TextView) findViewById(R.id.map_temperature_tv);
		//gps
		mGpsImg = (ImageView) findViewById(R.id.map_gps_icon);
		//违规
		mBreakRuleImg = (ImageView) findViewById(R.id.map_break_rule_icon);
		//故障
		mTroubleImg = (ImageView) findViewById(R.id.map_trouble_icon);
		//车门
		mDoorImg = (ImageView) findViewById(R.id.door_img);
		// The menu layout is inflated once; addViewListener later attaches click handling to its
		// items.
		menuPopWindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.map_menu_popwindow, null);
		carIconNormal = getResources().getDrawable(R.drawable.car_normal_icon);
	}
	
	private  void initData(){
		dialog = new BlockDialog(this);
		// One EditText and one dialog are reused for every edit; the show listener below refills
		// the field with the displayed total each time.
		final EditText totalMilesEdit = new EditText(this);
		totalMilesEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		alertDialog = new AlertDialog.Builder(mActivity)
		.setTitle("修改总里程")
		.setView(totalMilesEdit)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// At most nine digits, so the total stays an int when the next poll parses it.
				final String total = totalMilesEdit.getText().toString().trim();
				if (!total.matches("\\d{1,9}")) {
					ToastUtils.showPromptAlertShort(mActivity, "请输入正确的总里程");
					return;
				}
				// The blocking dialog stays up until the handler receives EDIT_TOTAL_MILES_BACK.
				dialog.show();
				editTotalMiles(total);
			}
		}).setNegativeButton("取消", null).create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				totalMilesEdit.setText(mTotalMilsBtn.getText());
			}
		});
		mBlockDialog = new BlockDialog(this);
		// Stays up until the first poll result reaches the handler.
		mBlockDialog.show();
		// Break-rule status is fetched once per onCreate; its result only sets the icon and the
		// hasBreakRules flag.
		new GetBreakRulesTask().execute(null,null);
	}
	
	
	/**
	 * Sends {"cid":...,"mil":total} to the CMS on its own thread and posts EDIT_TOTAL_MILES_BACK:
	 * 0 with the total under "total" when the reply's ret is 0, -2 otherwise, -1 on an exception.
	 */
	private void editTotalMiles(final String total) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONStringer stringer = new JSONStringer();
					stringer.object().key("cid").value(cid).key("mil").value(Integer.valueOf(total)).endObject();
					final byte[] packet = CmsUtils.createStringRequestPacket(Command.MSG_CP_UPDATE_TOTAL_MILES, stringer.toString());
					final byte[] result = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS).send(true, packet);
					final String json = new String(MessageUtil.toObject(result).getBody(), "UTF-8");
					// optInt defaults to -1, so a reply without ret counts as a failure.
					if (MyJsonUtils.isJsonString(json) && new JSONObject(json).optInt("ret", -1) == 0) {
						final Message back = uIhandler.obtainMessage(EDIT_TOTAL_MILES_BACK, 0);
						back.getData().putString("total", total);
						back.sendToTarget();
					} else {
						uIhandler.obtainMessage(EDIT_TOTAL_MILES_BACK, -2).sendToTarget();
					}
				} catch (Exception e) {
					uIhandler.obtainMessage(EDIT_TOTAL_MILES_BACK, -1).sendToTarget();
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@SuppressLint("UseSparseArrays")
	private void addViewListener() {
		// One listener serves the map buttons and the menu items, dispatching on view id.
		viewListener = new ViewListener();
		mCurrentMilsBtn.setOnClickListener(viewListener);
		mTotalMilsBtn.setOnClickListener(viewListener);
		mTroubleImg.setOnClickListener(viewListener);
		mDoorImg.setOnClickListener(viewListener);
		mBreakRuleImg.setOnClickListener(viewListener);
		menuPopWindow.findViewById(R.id.menu_mater_detail).setOnClickListener(viewListener);
		menuPopWindow.findViewById(R.id.menu_track_btn).setOnClickListener(viewListener);
		menuPopWindow.findViewById(R.id.menu_statistics).setOnClickListener(viewListener);
		menuPopWindow.findViewById(R.id.menu_driving_data).setOnClickListener(viewListener);
		menuPopWindow.findViewById(R.id.menu_alarm_history).setOnClickListener(viewListener);
	}
	
	private void cancleTask() {
		// Both fields are nulled even when only one was set, which lets launchTask rebuild cleanly
		// on the next resume.
		if (timer != null && updateLocationTask != null) {
			Log.i(LOGTAG, "****** timer cancel ******");
			updateLocationTask.cancel();
			timer.cancel();
			timer.purge();
		}
		timer = null;
		updateLocationTask = null;
	}
	
	private void initMap() {
		mPopView = getLayoutInflater().inflate(R.layout.my_car_overlay_pop, null);
		mAddress = (TextView) mPopView.findViewById(R.id.mycar_map_pop_address);
		mNavMapBtn = (ImageButton) mPopView.findViewById(R.id.mycar_map_pop_to_btn);
		mMapView = (MapView) findViewById(R.id.my_car_map);
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					break;
				case MotionEvent.ACTION_MOVE:
					// Dragging the map turns off car following; returning false still lets the map
					// handle the gesture.
					mMapCarLocBtn.setChecked(false);
					break;
				case MotionEvent.ACTION_UP:
					
					break;
				}
				return false;
			}
		});
		mMapController = mMapView.getController();
		// Taps on the map itself and rotation are turned off. The map starts on the last stored
		// location, if there is one, until a car or phone fix arrives.
		mMapController.setZoom(15);
		mMapController.enableClick(false);
		mMapController.setRotationGesturesEnabled(false);
		final GeoPoint loc = SharedPreferencesUtils.getLastLoc(mActivity);
		if(loc != null){
			mMapController.setCenter(loc);
		}
		
	}
	
	private void updateCarLocation(double lat, double lon, Drawable marker) {
				
		if (mMapView != null) {
			try {
				// The address lookup uses the raw WGS84 coordinates and writes into the popup's
				// text view, while the marker uses the converted point.
				AddressLoader.getInstance().displayAddress(lat, lon, CoordinateType.WGS84_LL, mAddress);
				//将真实位置转化为离你最近的位置
				final GeoPoint p = Utils.coordinateConvert(0, lat, lon);
				mCarLocation = p;
				// The overlay and item are created once with the first marker; later polls only
				// swap the marker and point on the same item.
				if(mCarLocationOverlay == null){
					mCarLocationOverlay = new CarLocationOverlay(marker, mMapView);
					mMapView.getOverlays().add(mCarLocationOverlay);
				}
				if(mCarLocationOverlayItem == null){
					mCarLocationOverlayItem = new OverlayItem(p, "", "");
					mCarLocationOverlay.addItem(mCarLocationOverlayItem);
				}
				// The title keeps the raw coordinates as "lat,lon", which the popup's navigation
				// button turns into a geo: URI, for example geo:31.2,121.5.
				mCarLocationOverlayItem.setTitle(new StringBuilder().append(lat).append(",").append(lon).toString());
				
				mCarLocationOverlayItem.setMarker(marker);
				mCarLocationOverlayItem.setGeoPoint(p);
				mCarLocationOverlay.updateItem(mCarLocationOverlayItem);
				// An open popup is detached and re-added so it follows the marker to the new
				// point.
				if (hasPopViewShowed) {
					mMapView.removeView(mPopView);
					setPopView(mCarLocationOverlayItem);
				}
				mMapView.refresh();
				// Centring only happens while following is on, and marks the car as located so
				// phone fixes stop moving the map.
				if (mMapCarLocBtn.isChecked()) {
					mMapController.setCenter(p);
					mIsCarLocationLocated = true; 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private void setPopView(OverlayItem item) {
		// Anchors the popup's bottom centre at the item's point with offsets of 2 dp and -32 dp.
		layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, item.getPoint(), ImageUtils.dip2px(mActivity, 2), ImageUtils.dip2px(mActivity, -32),
                MapView.LayoutParams.BOTTOM_CENTER);
        //设置泡泡点击监听事件
		mNavMapBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String location = item.getTitle();
				final Uri mUri = Uri.parse("geo:" + location  );  
				final Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);  
				startActivity(Intent.createChooser(mIntent, "请选择导航地图"));
			}
		});
		mMapView.addView(mPopView, layoutParam);
	}
	
	private void showDeviceLocation() {
		//1，配置Location Client
		mDeviceLocationClient = new LocationClient(mActivity);  
		mDeviceLocationClient.setAK(Configs.BAIDU_MAP_SDK_KEY);
		mDeviceLocationData = new LocationData(); 
		mDeviceLocationListener = new DeviceLocationListenner();
		mDeviceLocationClient.registerLocationListener(mDeviceLocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		// 打开gps  
	    option.setOpenGps(true);
	    // 默认为 gcj02.
	    option.setCoorType("bd09ll");
	    // 设置扫描间隔，单位为ms  
	    option.setScanSpan(5000);
	    mDeviceLocationClient.setLocOption(option);
	    mDeviceLocationClient.start();
	    
	  //2，设备位置图层
	   mDeviceLocationOverlay = new DeviceLocationOverlay(mMapView);  
	   mDeviceLocationOverlay.setData(mDeviceLocationData);
	   mMapView.getOverlays().add(mDeviceLocationOverlay);
	   mMapView.refresh();
	   //3，延迟请求定位
	   uIhandler.postDelayed(new Runnable() {
		   
		  @Override
		   public void run() {
			   // One explicit request 200 ms after start, in addition to the periodic scans.
			   mDeviceLocationClient.requestLocation();
		   }
	   }, 200);
	  
	}
	
	/**
	 * Single-item overlay for the car marker; tapping the marker toggles the address popup.
	 */
	private class CarLocationOverlay extends ItemizedOverlay<OverlayItem>{

		public CarLocationOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		
		@Override
		public boolean onTap(int index) {
			final OverlayItem item = getItem(index);
			if(hasPopViewShowed){
				mMapView.removeView(mPopView);
				hasPopViewShowed = false;
			}else{
				setPopView(item);
				hasPopViewShowed = true;
			}
		      return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			return false;
		}
		
		

	}
	
	public class DeviceLocationListenner implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes and any coordinate below one degree are ignored.
			if (location == null || location.getLatitude() < 1 || location.getLongitude() < 1)
				return ;
			try {
				mDeviceLocationData.latitude = location.getLatitude();
				mDeviceLocationData.longitude = location.getLongitude();
				mDeviceLocationData.accuracy = location.getRadius();
				mDeviceLocationData.direction = location.getDerect(); 
				mDeviceLocationOverlay.setData(mDeviceLocationData);
				mMapView.refresh();
				//如果不显示定位精度圈，将accuracy赋值为0即可 ，否则，会显示一个精度圆圈
				if (!mIsDeviceLocationLocated && !mIsCarLocationLocated) {
					mMapController.setCenter(new GeoPoint((int) (mDeviceLocationData.latitude * 1E6), (int) (mDeviceLocationData.longitude * 1E6)));
					mIsDeviceLocationLocated = true;
				}
			} catch (Exception e) {
			}
		} 

		@Override
		public void onReceivePoi(BDLocation location) {

		}
	}
	
	
	
	/**
	 * MyLocationOverlay subclass whose tap handling simply delegates to the parent.
	 */
	private static final class DeviceLocationOverlay extends MyLocationOverlay{

		public DeviceLocationOverlay(MapView mapView) {
			super(mapView);		
		}
		
		@Override
		protected boolean dispatchTap() {
			return super.dispatchTap();
		}
	}
	
	/**
	 * Runs one HTTP GET for the car's plate, stores the result in hasBreakRules and posts
	 * GET_BREAK_LIST_BACK with obj 0 and the flag, or obj -1 if the request or parsing throws. The
	 * other overrides only call super.
	 */
	class GetBreakRulesTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			
			final HttpClient httpClient = new HttpClient(MyCarMapActivity.this);
			final String url = WebUrlConfig.SQUARE_BREAK_URL;
			try {
				if(mDefaultCar == null){
					uIhandler.obtainMessage(GET_BREAK_LIST_BACK, 1);
					return null;
				}
				String p = mDefaultCar.getPla();
				// The plate goes in the p parameter, appended straight onto the configured URL
				// together with a key parameter.
				final String requestJson = new StringBuilder(url).append("p=").append(p).append("&key=").append("YOUR_API_KEY").toString();
				final String json = httpClient.doGet(requestJson);
				final BreakRulesBean result = BreakRulesBean.getBreakRulesBean(json);
				hasBreakRules = result.hasBreak();
				final Message messageBack = uIhandler.obtainMessage(GET_BREAK_LIST_BACK, 0);
				final Bundle data = new Bundle();
				data.putBoolean("hasBreakRules", hasBreakRules);
				messageBack.setData(data);
				messageBack.sendToTarget();
			} catch (Exception e) {
				uIhandler.obtainMessage(GET_BREAK_LIST_BACK, -1).sendToTarget();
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
	
	private class ViewListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// Door image clicks are routed here but take no action.
			if(viewId == R.id.door_img){
			}else if(viewId == R.id.total_miles_show_btn){
				// Visitors get the account dialog and demo cars a refusal. With no numeric total
				// shown, the edit dialog is not opened.
				if(AccountUtils.isVisitorLoginMode(mActivity)){
					AccountUtils.showDialog(mActivity);
				}else{
					if(mDefaultCar.isDemo()){
						ToastUtils.showPromptAlertShort(mActivity, "演示车辆不能修改总里程");
						return;
					}
					String totalMiles = mTotalMilsBtn.getText().toString().trim();
					if(totalMiles.equals("--") || Utils.isStrEmpty(totalMiles)){
						ToastUtils.showPromptAlertShort(mActivity, "无总里程");
						return;
					}
					alertDialog.show();
				}
			}else if(viewId == R.id.map_break_rule_icon){
					// The details screen opens only when the last lookup found break rules; it
					// receives a bean carrying just the plate.
					if(hasBreakRules){
						final Intent breakIntent = new Intent();
						breakIntent.setClass(mActivity, SquareBreakRulesDetailActivity.class);
						//底层返回的接口没有区别
						BreakListItemBean mBreakListItemBean = new BreakListItemBean();
						mBreakListItemBean.setPla(mDefaultCar.getPla());
						breakIntent.putExtra("bean", mBreakListItemBean);
						startActivity(breakIntent);
					}
			}else if(viewId == R.id.map_trouble_icon){
				// This checks the trouble flag on mDefaultCar, while the icon's image comes from
				// the polled MeterBean.
				if(mDefaultCar.hasTrouble()){
					AlertDialogUtils.dialogBox(mActivity);
				}
			}else if(viewId == R.id.current_miles_show_btn){
				if(AccountUtils.isVisitorLoginMode(mActivity)){
					AccountUtils.showDialog(mActivity);
				}else{
					if(mDefaultCar.isDemo()){
						ToastUtils.showPromptAlertShort(mActivity, "演示车辆不能清除当前里程");
						return;
					}
					final String totalMiles = mTotalMilsBtn.getText().toString().trim();
					if(totalMiles.equals("--") || Utils.isStrEmpty(totalMiles)){
						ToastUtils.showPromptAlertShort(mActivity, "无当前里程");
						return;
					}
					
					final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity)
					.setTitle("提示")
					.setMessage("确定要清除当前里程？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Storing the shown total as the baseline zeroes current mileage. With
							// a total of 12345, a later poll showing 12400 displays 55.
							final int totalM = Integer.valueOf(totalMiles);
							SharedPreferencesUtils.putInt(mActivity, currentMilesPianCaKey, totalM);
							mCurrentMilsBtn.setText("0");
						}
					}).setNegativeButton("取消", null);
					alertBuilder.show();
				}
			} else if (viewId == R.id.back_btn) {
				finish();
			} else if (viewId == R.id.menu_mater_detail) {
				popupWindow.dismiss();
				if (mDefaultCar.hasBoundMachine()) {
					Intent detialIntent = new Intent();
					detialIntent.setClass(mActivity, CarConditionActivity.class);
					startActivity(detialIntent);
				} else {
					ToastUtils.showPromptAlertShort(mActivity, "请先绑定车机");
				}
					
			} else if (viewId == R.id.menu_track_btn) {
				popupWindow.dismiss();
				Intent trackIntent = new Intent(mActivity, CarTrackListActivity.class);
				startActivity(trackIntent);
			} else if (viewId == R.id.menu_statistics) {
				
			} else if (viewId == R.id.menu_driving_data) {
				
			} else if (viewId == R.id.menu_alarm_history) {
				
			}
		}
	}
	
}
