/*
 * Tracks two vehicles of one service order on a Baidu map, together with the user's own position.
 * onCreate reads a ServiceApplyDetailDTO from the "detailDto" extra, sets up the overlays, starts
 * the location client, then fills the text views and sends one immediate ServiceCarLocationOp.
 * After that a Runnable repeats the same request every 8 seconds and reschedules itself only from
 * its own callback. onPause stops both the location client and the polling, and onResume restarts
 * both. Each car result clears the car overlay and draws one marker per vehicle, centring the map
 * on the latp/lngp point.
 */
package cn.obnotra.iov.app.service;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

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
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cylemex.android.carter.cms.ServiceCarLocationOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class RescueTailAfterActivity extends BaseActivity {
	@ViewById(resName="rescue_tail_after_plate_number_tv") TextView rescueCarNumber;
	@ViewById(resName="rescue_tail_after_person_phone_tv") TextView rescuePhone;	
	@ViewById(resName="rescue_tail_after_map_mv") MapView mMapView;
	
	private Drawable rescueCar;
	private Drawable rescuedCar;
	private Drawable marker;
	private MapController mMapController = null;
	private LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	private MyOverlay mOverlay = null;
	private locationOverlay myLocationOverlay = null;
	private ServiceApplyDetailDTO detailDto;
	/**
	 * Set by stopGetCarLocation and cleared by startGetCarLocation; it is volatile because the
	 * threaded operation callbacks read it.
	 */
	volatile boolean mIsDataStopped;
	/**
	 * Incremented on every stop. A poll callback whose captured value no longer matches was
	 * started before that stop and must not reschedule, so a pause followed by a quick resume
	 * cannot leave two polling chains running.
	 */
	volatile int mPollGeneration;
	/**
	 * Only the first location fix animates the map to the user's position.
	 */
	boolean isFirstLoc = true;
	double[][] carLocationArr = {
			{106.551224,29.563928},{106.549931,29.562200},
			{106.546912,29.556608},{106.542385,29.554472}};
	int index = 0;
	private Handler mUiHandler = new Handler();
	/**
	 * Delay in milliseconds between polls; the first poll after startGetCarLocation also waits
	 * this long.
	 */
	private static final int GET_LOCATION_INTERVAL = 8000;
	Runnable mViewPagerPlayRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Without a detailDto no request is sent and nothing is rescheduled, so polling never
			// begins.
			if (detailDto == null) return;
			final int generation = mPollGeneration;
			new ServiceCarLocationOp(detailDto.serviceid,detailDto.oid,new CmsSocketOperation.CmsSocketOperationListener() {
				
				@Override  
				public void onOperationComplete(CmsSocketOperation operation) {										 
					// A stopped or outdated callback drops its result and ends the chain.
					// Otherwise the next poll is posted even after a failed request, so one
					// failure does not end the polling.
					if (!mIsDataStopped && generation == mPollGeneration) {								
						if (operation.getOperationResult().isSuccess){
							onGetLocationSuccess(((ServiceCarLocationOp)operation).getResult());
						}
						mUiHandler.postDelayed(mViewPagerPlayRunnable, GET_LOCATION_INTERVAL);
					}
				}
			}).startThreaded();
		}
	};	                                                                                                                                                           
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_rescue_address_activity);
		setData();
		initMapOverlay();
		initLoc();
		initComponents();		
	}
	
	private void setData(){
		detailDto = (ServiceApplyDetailDTO) getIntent().getSerializableExtra("detailDto");	
	}
	
	/**
	 * Converts degrees to the integer E6 form (29.5 becomes 29500000) and then from WGS84 to Baidu
	 * coordinates. rescueNum 1 also recentres the map, 2 only picks the other icon, and any other
	 * value keeps the overlay's default marker.
	 */
	private void refreshView(double latitude, double longtitude, int rescueNum) {
		myLocationOverlay.setMarker(marker);
		GeoPoint pt = new GeoPoint((int) (latitude * 1E6),	(int) (longtitude * 1E6));
		pt = CoordinateConvert.fromWgs84ToBaidu(pt);
		OverlayItem item1 = new OverlayItem(pt, null, null);
		if (rescueNum == 1){
			mMapController.setCenter(pt);
			item1.setMarker(rescuedCar);
		}else if (rescueNum == 2){
			item1.setMarker(rescueCar);
		}
		// Items accumulate here; onGetLocationSuccess clears the overlay first so only the latest
		// two remain.
		mOverlay.addItem(item1);
		mMapView.refresh();
	}
	
	void initComponents(){
		if (detailDto != null){
			String serviceType = detailDto.serviceType;
			if("rescue".equals(serviceType)){
				setHeader(R.string.rescue_tail_after_car);				
			}else if ("driving".equals(serviceType)){
				setHeader(R.string.driver_tail_after_car);
			}
		}
		mBlockDialog = new BlockDialog(mActivity, "加载中...");
		rescueCar = getResources().getDrawable(R.drawable.rescue_car);
		rescuedCar = getResources().getDrawable(R.drawable.rescued_car);	
		marker = getResources().getDrawable(R.drawable.rescue_icon);
		if (detailDto != null){
			rescueCarNumber.setText(detailDto.dna);
			String dtel = detailDto.dtel;
			if (!Utils.isStrEmpty(dtel)) {
				SpannableString span = new SpannableString(dtel);
				span.setSpan(new UnderlineSpan(), 0, dtel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rescuePhone.setText(span);
				
			}
			// One immediate request, so the cars appear without waiting for the first 8-second
			// poll; unlike the polled requests, a failure here shows a toast.
			new ServiceCarLocationOp(detailDto.serviceid, detailDto.oid, new CmsSocketOperation.CmsSocketOperationListener() {
				
				@Override
				public void onOperationComplete(CmsSocketOperation operation) {
					if (operation.getOperationResult().isSuccess) {
						onGetLocationSuccess(((ServiceCarLocationOp)operation).getResult());
					}
					else ToastUtils.showPromptException(mActivity);
					
				}
			}).startThreaded();
		}
		// onResume calls this as well, but each start stops first, so only one delayed runnable is
		// ever queued.
		startGetCarLocation();
	}
	/**
	 * The a pair is drawn first and the p pair last, and only the p pair recentres the map.
	 * Exceptions from the map calls are printed and the screen keeps whatever was drawn.
	 */
	void onGetLocationSuccess(ServiceCarLocationOp.Result result){
		if (result != null) {
			try {
				mOverlay.removeAll();
				refreshView(result.lata, result.lnga, 2);//物流车=2
				refreshView(result.latp, result.lngp, 1);//被救车=1
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	void startGetCarLocation(){
		// Stopping first removes any queued runnable and bumps the generation, so a callback
		// already in flight will not reschedule alongside the new chain.
		stopGetCarLocation();
		mIsDataStopped = false;
		mUiHandler.postDelayed(mViewPagerPlayRunnable, GET_LOCATION_INTERVAL);
	}
	
	void stopGetCarLocation(){
		mIsDataStopped = true;
		mPollGeneration++;
		mUiHandler.removeCallbacks(mViewPagerPlayRunnable);
	}
	
	/**
	 * Requests a fix every 5000 ms with GPS enabled in gcj02 coordinates, matching the
	 * GCJ-to-Baidu conversion in MyLocationListenner.
	 */
	private void initLoc(){
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.setAK(Configs.BAIDU_MAP_SDK_KEY);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("gcj02"); // 设置坐标类型
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * Adds two overlays: myLocationOverlay draws the user's position from locData, and mOverlay
	 * holds the car markers. The last saved location centres the map until a fix or a car result
	 * moves it.
	 */
	private void initMapOverlay(){
		mMapController = mMapView.getController();
		mMapController.setZoom(15);
		mMapController.enableClick(true);
		mMapController.setRotationGesturesEnabled(false);
		myLocationOverlay = new locationOverlay(mMapView);
		myLocationOverlay.setMarker(marker);
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.rescue_icon),mMapView);
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
		GeoPoint lastLoc = SharedPreferencesUtils.getLastLoc(mActivity);
		if (lastLoc != null){
			mMapController.setCenter(lastLoc);
		}
	}
	@Click(resName="rescue_tail_after_person_phone_tv")
	void phoneListener(){
		String tel = rescuePhone.getText().toString();
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}
	
	@Click(resName="activity_back_btn")
	void backClick(){
		finish();
	}
	
	/**
	 * Unregisters the location listener, stops the client and ends polling so nothing updates
	 * while paused; onResume reverses each of these steps.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mLocClient != null){
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		mMapView.onPause();
		stopGetCarLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null){
			mMapView.onResume();
		}
		if (mLocClient != null){
			mLocClient.registerLocationListener(myListener);
			mLocClient.start();
		}
		startGetCarLocation();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocClient != null){
			mLocClient.stop();
		}
		mMapView.destroy();
	}

	/**
	 * The map view saves and restores its own state through the same bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	/*
	 * 定位监听器
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				try {
					double latGo = location.getLatitude();
					double lonGo = location.getLongitude();
						GeoPoint geoPointGo = new GeoPoint((int) (latGo * 1E6),
								(int) (lonGo * 1E6));
						geoPointGo = CoordinateConvert.fromGcjToBaidu(geoPointGo);
						locData.latitude = geoPointGo.getLatitudeE6() / 1E6;
						locData.longitude = geoPointGo.getLongitudeE6() / 1E6;
						locData.accuracy = (float) location.getRadius();// 设置精度
						locData.direction = (float) location.getDerect();// 设置方向
						myLocationOverlay.setData(locData);
						if (mMapView != null) {
							mMapView.refresh();
						}
						if (isFirstLoc) {
							// 动画效果移动到我的位置
							mMapController.animateTo(new GeoPoint(
									(int) (locData.latitude * 1e6),
									(int) (locData.longitude * 1e6)));
							myLocationOverlay
									.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
						}
						isFirstLoc = false; 
						
						mBlockDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * Holds the car markers. A tap on an item runs the default handling and reports it handled,
	 * while a tap on empty map returns false.
	 */
	public class MyOverlay extends ItemizedOverlay<OverlayItem> {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			super.onTap(index);
			return true;
		}

		public boolean onTap(GeoPoint pt, MapView mMapView) {
			return false;
		}
	}

	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}
		@Override
		protected boolean dispatchTap() {
			// Reports every tap on the user's position marker as handled.
			return true;
		}
	}
	
}
