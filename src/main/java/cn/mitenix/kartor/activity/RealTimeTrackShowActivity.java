/*
 * Shows a vehicle's track for one time window on a Baidu map and keeps it updated. While the
 * activity is resumed, a Timer fires every 5 seconds; when a query is due it packs the user id,
 * machine id and start/end times into a binary message, sends it over TCP and posts the parsed
 * reply to a main-thread Handler. The Handler places a start marker, moves a rotated car view to
 * the newest point and redraws the polyline. A LocationClient feeds device fixes into a location
 * overlay, and frameMap recentres the map once, after both a track and a fix exist. onResume
 * starts polling and location updates, and onPause stops both.
 */
package cn.mitenix.kartor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.comm.OBDHistoryDataBean;
import cn.mitenix.kartor.comm.QueryContrailRetBean;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.domain.MapCenter;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.BaiduMapUtils;
import cn.mitenix.kartor.util.ByteUtil;
import cn.mitenix.kartor.util.ImageUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.TimeUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import cn.mitenix.kartor.comm.Command;

@SuppressLint({ "ResourceAsColor", "UseSparseArrays" })
public class RealTimeTrackShowActivity extends Activity{
	private static final String LOGTAG = "RealTimeTrackShowActivity";
	// The `what` code for every message the polling thread sends to uIhandler; msg.obj carries the
	// result code.
	private static final int DRAW_TRACK_BACK = 0x01;
	public static final String PARAM_UID = "uid"; 
	public static final String PARAM_MID = "mid";
	public static final String PARAM_STIME = "sti";
	// sTime and eTime arrive as int extras and are written unchanged as 4-byte ints into each
	// query.
	public static final String PARAM_ETIME = "eti";
	public static final String PARAM_PLA = "pla";
	
	private String uId,pla;
	private int sTime,eTime;
	private String mId;
	private ImageButton backBtn;
	private TextView titleTv;
	private BlockDialog dialog;
	private GraphicsOverlay graphicsOverlay;
	
	private View endCarView;
	private GeoPoint beginLocation,endLocation;
	private Timer timer ;
	private TimerTask timerTask;
	
	List<OBDHistoryDataBean> trackPointList;
	// Size of the largest track drawn so far; a reply is drawn only when it has more points than
	// this, so replies of equal length cause no redraw.
	private int trackNum;
	private Drawable beginIcon;
	private MyOverlay mOverlay = null;
	// Converted points of the most recently drawn track, rebuilt on each redraw; the location
	// listener overwrites the last element with the device position.
	private GeoPoint[] linePoints;
	private boolean mIsDeviceLocationLocated;
	// mIsDeviceLocationLocated, mIsTrackShowed and mHasFramed together make frameMap run once,
	// only after both a device fix and a track exist.
	private boolean mIsTrackShowed;
	private boolean mHasFramed;
	private MapView.LayoutParams layoutParam = null;
	private MapViewListener viewListener;
	// Set after the first reply of any kind, including errors and empty tracks; after that, doWork
	// queries only while TimeUtils.isOverNow(eTime) is true.
	private boolean hasLoaded;
	
	// Created as the activity is constructed on the main thread, so its callback runs there and
	// can touch views. Returning false lets Handler.handleMessage run as well.
	private Handler uIhandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DRAW_TRACK_BACK:
				// The block dialog shown in onCreate is closed by the first reply, whatever its
				// result code.
				dialog.dismiss();
				hasLoaded = true;
				// The obj was boxed from an int by obtainMessage, so the cast and comparison unbox
				// it.
				if((Integer) msg.obj == -1){//捕捉异常
					ToastUtils.showPromptException(RealTimeTrackShowActivity.this);
				}else if((Integer) msg.obj == 2){
					// 没有轨迹点，不做处理
				}else {
					try {
						
						QueryContrailRetBean bean = (QueryContrailRetBean) msg.getData().getParcelable("bean");
						List<OBDHistoryDataBean> trackList = bean.getoBDHistoryDataBeanList();
						// The first successful draw is the one where no start point has been set
						// yet.
						boolean firstDraw = beginLocation == null;
						if(trackList.size() > trackNum){
							trackNum = trackList.size();
							//车头方向
							int tempLen = trackList.size();
							// The heading comes from the last two points. The car icon is rotated
							// by the bearing from the next-to-last point to the last, so a
							// one-point track keeps the previous icon.
							if(tempLen >= 2){
								double backLatitudePosition = trackList.get(tempLen-2).getLatitude();
								double backLongitudePosition = trackList.get(tempLen-2).getLongitude();
								double latitude = trackList.get(tempLen-1).getLatitude();
								double longitude = trackList.get(tempLen-1).getLongitude();
								double angle = BaiduMapUtils.gps2d(backLatitudePosition, backLongitudePosition, latitude, longitude);
								Drawable paramDrawable = ImageUtils.rotateImage(getResources(), R.drawable.car_normal_icon, (float)angle);
								endCarView.findViewById(R.id.my_car).setBackgroundDrawable(paramDrawable);
							}
							//初始化轨迹点
							if(firstDraw){
								// The start marker is added only on the first draw and is never
								// moved afterwards.
								double beginLatitude = trackList.get(0).getLatitude();
								double beginLongitude = trackList.get(0).getLongitude();
								beginLocation = Utils.coordinateConvert(0, beginLatitude, beginLongitude);
								OverlayItem beginItem = new OverlayItem(beginLocation,"","");
								beginItem.setMarker(beginIcon);
								mOverlay.addItem(beginItem);
								
								// On the first draw the car view is added at the newest point;
								// later draws remove it and add it again with new layout params to
								// move it.
								int endSize = tempLen;
								double endLatitude = trackList.get(endSize -1).getLatitude();
								double endLongitude = trackList.get(endSize -1).getLongitude();
								endLocation = Utils.coordinateConvert(0, endLatitude, endLongitude);
								layoutParam = new MapView.LayoutParams(
										MapView.LayoutParams.WRAP_CONTENT,
										MapView.LayoutParams.WRAP_CONTENT, 
										endLocation,
										0, 21, 81);
								mMapView.addView(endCarView, layoutParam);
							}else{
								int endSize = tempLen;
								double endLatitude = trackList.get(endSize -1).getLatitude();
								double endLongitude = trackList.get(endSize -1).getLongitude();
								endLocation = Utils.coordinateConvert(0, endLatitude, endLongitude);
								layoutParam = new MapView.LayoutParams(
										MapView.LayoutParams.WRAP_CONTENT,
										MapView.LayoutParams.WRAP_CONTENT, 
										endLocation,
										0, 21, 81);
								mMapView.removeView(endCarView);
								mMapView.addView(endCarView, layoutParam);
							}
							
							//划线
							linePoints = new GeoPoint[trackList.size()];
							// Every track point is converted with Utils.coordinateConvert mode 0;
							// the location listener uses mode 2 for device fixes.
							for (int i = 0; i < trackList.size(); i++) {
								OBDHistoryDataBean trackBean = trackList.get(i);
								GeoPoint gp = Utils.coordinateConvert(0, trackBean.getLatitude(), trackBean.getLongitude());
								linePoints[i] = gp;
							}
							//画轨迹
							if(firstDraw){
								MapCenter center = BaiduMapUtils.getTrackCenterGp(linePoints);
								if(center != null){
									mMapController.setCenter(center.getGp());
									// The first draw fits the whole track with 5% margin; for
									// example, a latitude span of 10000 becomes 10500.
									mMapController.zoomToSpan((int)(center.getLatSpan() * 1.05), (int)(center.getLngSpan() * 1.05));
								}
							}
							// The flag is set before frameMap so that, if a device fix already
							// exists, framing happens now rather than waiting for the next fix.
							mIsTrackShowed = true;
							if(mIsDeviceLocationLocated){
								frameMap();
							}
							// The overlay is cleared before new line data is set, so only the
							// latest polyline is shown.
							graphicsOverlay.removeAll();
							graphicsOverlay.setData(BaiduMapUtils.drawLine(linePoints));
							mMapView.refresh();
							dialog.dismiss();
							Log.i(LOGTAG, " uIhandler 画历史轨迹  结束");
						}
					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			return false;
		}
	});

	public MapView mMapView;
	public View mPopView = null;
	private MapController mMapController = null;
	private LocationData locData = null;
	private MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	locationOverlay myLocationOverlay = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(LOGTAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_time_track_show);
		Intent intent = getIntent();
		uId = intent.getStringExtra(PARAM_UID);
		sTime  = intent.getIntExtra(PARAM_STIME, 0);
		eTime = intent.getIntExtra(PARAM_ETIME, 0);
		mId = intent.getStringExtra(PARAM_MID);
		pla = intent.getStringExtra(PARAM_PLA);
		initView();
		initData();
		addViewListener();
		dialog.show();
	}

	
	// Reuses the Timer and task when present. cancleTask nulls both, so after a pause a fresh pair
	// is made, since a cancelled Timer or an already-scheduled TimerTask cannot be scheduled
	// again.
	private void launchTask(){
		if(timer == null){
			timer = new Timer();
		}
		if(timerTask == null){
			timerTask = new TimerTask() {
				// Counts runs of this task and goes into the reply bundle as "time"; it restarts
				// at 0 with each new task.
				private int time;
				@Override
				public void run() {
						doWork(time++);
				}
			};
		}
		
		// First run is immediate, then every 5000 ms, on the Timer's own thread rather than the
		// main thread.
		timer.schedule(timerTask, 0, 5 * 1000);
	}
	
	// Runs on the Timer thread: builds and sends the query synchronously and reports back only
	// through uIhandler.
	private void doWork(int time){
		if(!hasLoaded || TimeUtils.isOverNow(eTime)){
			int startTimeTrack = sTime;
			int endTimeTrack = eTime;
			cn.mitenix.kartor.message.Message messageQuery = new cn.mitenix.kartor.message.Message();
			// Body layout: bytes 0–32 hold the user id, 33–66 the machine id, 67–70 the start time
			// and 71–74 the end time (33 + 34 + 4 + 4 = 75).
			byte[] tagQueryTrack = new byte[75];
			byte[] userQueryTrack = new byte[33];
			Arrays.fill(userQueryTrack, (byte) 0);
			byte[] userQueryTrackId = uId.getBytes();
			// The id must fit in 33 bytes; unused bytes stay zero from the fill.
			System.arraycopy(userQueryTrackId, 0, userQueryTrack, 0, userQueryTrackId.length);
			System.arraycopy(userQueryTrack, 0, tagQueryTrack, 0, 33);
			byte[] machineIdSend = new byte[34];
			Arrays.fill(machineIdSend, (byte) 0);
			byte[] machineIdBytes = mId.getBytes();
			System.arraycopy(machineIdBytes, 0, machineIdSend, 0, machineIdBytes.length);
			// The machine id field is 34 bytes, so it ends at offset 66 and the start time begins
			// at 67.
			System.arraycopy(machineIdSend, 0, tagQueryTrack, 33, 34);
			ByteUtil.putInt(tagQueryTrack, startTimeTrack, 67);
			ByteUtil.putInt(tagQueryTrack, endTimeTrack, 71);
			messageQuery.setBody(tagQueryTrack);
			messageQuery.setMsgID(Command.MSG_CP_QUERY_DYNAMIC_CONTRAIL_1_3_7);
			byte[] packetQueryTrack = messageQuery.toBytes();
				try {
					// A new TCPUtil is created for each poll. The reply is decoded into a message
					// and its body parsed into the contrail bean.
					TCPUtil  tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
					cn.mitenix.kartor.message.Message queryTrackBack = MessageUtil.toObject(tCPUtil.send(true, packetQueryTrack));
					QueryContrailRetBean trackBean = new QueryContrailRetBean();
					trackBean.toObject(queryTrackBack.getBody());
					List<OBDHistoryDataBean> trackList = trackBean.getoBDHistoryDataBeanList();
					// A null or empty point list is reported as code 2, and the handler then
					// leaves the map unchanged.
					if(trackList != null && trackList.size() != 0){		
						// obj tells the handler what happened: 0 means a track is attached, 2
						// means the reply had no points, -1 means the TCP exchange threw
						// an exception.
						Message message = uIhandler.obtainMessage(DRAW_TRACK_BACK,0);
						Bundle data = new Bundle();
						data.putParcelable("bean", trackBean);
						data.putInt("time", time);
						message.setData(data);
						message.sendToTarget();
						Log.i(LOGTAG, "HandlerThread 画历史轨迹 结束... ");
					}else {
						uIhandler.obtainMessage(DRAW_TRACK_BACK, 2).sendToTarget();
					}
					
				} catch (Exception e) {
					// Any exception during send or parsing is reported as code -1, which shows the
					// exception prompt.
					uIhandler.obtainMessage(DRAW_TRACK_BACK, -1).sendToTarget();
					e.printStackTrace();
				}
				
		}
	
	}

	@Override
	protected void onResume() {
		Log.i(LOGTAG, "onResume()");
		super.onResume();
		// Polling starts on every resume; onPause cancels it.
		launchTask();
		if (mMapView != null)
			mMapView.onResume();
		// initView already started the client, so this branch runs only after onPause has stopped
		// it.
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.registerLocationListener(myListener);
			mLocClient.start();
		}	
	}
	
	
	private void initView(){
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(pla);
		
		beginIcon = this.getResources().getDrawable(R.drawable.track_begin);
		mMapView = (MapView) findViewById(R.id.real_time_track_show_map);
		mMapController = mMapView.getController();
		mMapController.setZoom(15); // 设置地图zoom级别15
		mMapController.enableClick(true);
		mMapController.setRotationGesturesEnabled(false);
		// The last saved location, if any, centres the map until a track arrives.
		GeoPoint loc = SharedPreferencesUtils.getLastLoc(this);
		if(loc != null){
			mMapController.setCenter(loc); // 设置地图中心点
		}
		//定位
		mLocClient = new LocationClient(this);
		//设置百度地图sdk密钥key
		mLocClient.setAK(Configs.BAIDU_MAP_SDK_KEY);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();	
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Location fixes are requested every 5000 ms, matching the polling period.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		//定位图层
		myLocationOverlay = new locationOverlay(mMapView);
		// The location overlay, line overlay and marker overlay are added in this order.
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		
		//添加图形绘制图层
		graphicsOverlay = new GraphicsOverlay(mMapView);
		mMapView.getOverlays().add(graphicsOverlay);
		//添加起点标记图层
		mOverlay = new MyOverlay(null, mMapView);
		mMapView.getOverlays().add(mOverlay);
		
		mMapView.refresh();
		
		// The car view is inflated without a parent; the handler attaches it to the map on the
		// first draw.
		endCarView = getLayoutInflater().inflate(R.layout.end_car_view, null);

		
	}
	
	private void initData(){
		dialog = new BlockDialog(this);
		trackPointList = new ArrayList<OBDHistoryDataBean>();
		viewListener = new MapViewListener();
	}
	
	@SuppressLint("UseSparseArrays")
	private void addViewListener(){
		backBtn.setOnClickListener(viewListener);
	}
	
	// Cancels and purges only when both objects exist, but always nulls them so launchTask
	// rebuilds them.
	private void cancleTask(){
		if (!((timer == null) || (timerTask == null))) {
			timerTask.cancel();
			timer.cancel();
			timer.purge();
		}
		timer = null;
		timerTask = null;

	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i(LOGTAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.i(LOGTAG, "onPause()");
		super.onPause();
		cancleTask();
	    if(mLocClient != null){
	    	mLocClient.stop();//停止定位
	    	mLocClient.unRegisterLocationListener(myListener);
	    }
		if (mMapView != null){
			mMapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(LOGTAG, "onDestroy()");
		super.onDestroy();
		if(mLocClient != null)
			mLocClient.stop();
		if (mMapView != null) {
			mMapView.destroy();
			mMapView = null;
		}
	}
	
	// Needs both a device fix and a shown track, and runs at most once per activity instance.
	private void frameMap() {
		if(mIsDeviceLocationLocated && mIsTrackShowed && !mHasFramed){
			MapCenter center = BaiduMapUtils.getTrackCenterGp(linePoints);
			if(center != null){
				mMapController.setCenter(center.getGp());
				// Uses a wider 50% margin than the first draw; a span of 10000 becomes 15000.
				mMapController.zoomToSpan((int)(center.getLatSpan() * 1.5), (int)(center.getLngSpan() * 1.5));
			}	
			mHasFramed = true;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view must get the state bundle as well, so the map restores with the activity.
		mMapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState); 
	}
	
	private class MapViewListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.back_btn:
				finish();
				// Plays the slide-out transition after finishing.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;

			default:
				break;
			}
		}
		
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes with no location or with latitude or longitude below 1 are dropped before any
			// state changes.
			if (location == null || location.getLatitude() < 1 || location.getLongitude() < 1) {
				return;
			}
			try {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				myLocationOverlay.setData(locData);
				mMapView.refresh();
				GeoPoint gpDevice;

				// Device coordinates use conversion mode 2, unlike track points.
				gpDevice = Utils.coordinateConvert(
						2,
						location.getLatitude(), location.getLongitude());
				// Before any track is drawn, a fix updates only the location overlay and does not
				// enable framing.
				if(linePoints != null){
					mIsDeviceLocationLocated = true;
					int len = linePoints.length;
					// The track's final point becomes the device position, so framing in frameMap
					// and the next line draw include it until a new reply rebuilds linePoints.
					linePoints[len - 1] = gpDevice;
					frameMap();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	public class MyOverlay extends ItemizedOverlay{
		private MapView.LayoutParams layoutParam = null;
		/**
		 * Created with a null default marker; each item gets its own marker, as the start item
		 * does.
		 */
		public MyOverlay(Drawable defaultMarker, MapView mapView ) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// Returning true treats taps on items as handled; taps elsewhere on the map return
			// false.
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			return false;
		}

	}
	
	public class locationOverlay extends MyLocationOverlay{

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// Returning true treats taps on the location marker as handled without further action.
			return true;
		}	
	}
	
}
