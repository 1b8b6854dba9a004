/*
 * Shows a vehicle's position and live status on a Baidu map, with a three-page bottom panel for
 * the safety score, security and the dashboard. Car status arrives through a local broadcast from
 * GetCarStatusDataService. updateCarStatusData passes it on to the car marker, the dial button and
 * the dial page. While the activity is resumed, security state and the untreated rule-break count
 * are polled on mUiHandler with a 5 second gap. The phone's own position comes from a Baidu
 * LocationClient, and once both positions are known the map is framed around them a single time.
 * mTrackMode decides which position later updates keep centred, and onResume and onPause start and
 * stop each feed as matched pairs.
 */
package cn.obnotra.iov.app.condition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.CarData;
import cn.obnotra.iov.app.ui.CountIcon;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.obnotra.iov.app.ui.ScoreTextView;
import cn.obnotra.iov.app.ui.anim.ExpandAnimation;
import cn.obnotra.iov.app.util.MapAppUtils;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.activity.SquareBreakRulesActivity;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.domain.BreakListItemBean;
import cn.mitenix.kartor.domain.CarStateData;
import cn.mitenix.kartor.domain.MapCenter;
import cn.mitenix.kartor.util.BaiduMapUtils;
import cn.mitenix.kartor.util.ImageUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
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
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cylemex.android.carter.app.GetBreakRulesListOp;
import com.cylemex.android.carter.cms.GetCarStatusDataOp;
import com.cylemex.android.carter.cms.GetCarStatusDataOp.CarStatusData;
import com.cylemex.android.carter.cms.GetSecurityDataOp;
import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.service.GetCarStatusDataService;
import com.cylemex.android.geocoding.addressloader.AddressLoader;
import com.cylemex.android.util.location.CoordinateType;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CarConditionHomeActivity extends BaseFragmentActivity {

	private static final String LOGTAG = "CarConditionHomeActivity";

	/**
	 * Tracking starts as car in initData, switches on the car and person button taps, and drops to
	 * none on any map drag.
	 */
	private static final int TRACK_MODE_NULL = 0;// 不跟踪
	private static final int TRACK_MODE_CAR = 1;// 车辆已定位情况下，检测是否需要定位到车辆位置
	private static final int TRACK_MODE_PERSON = 2;// 检测是否需要定位到自身位置

	// 底部面版页码定义
	static final int PAGE_INDEX_SCORE = 0;// 第一页，车辆安全评分
	/**
	 * Page indices, together with the score page above, must match the positions built in
	 * BottomPanelPagerAdapter.getItem.
	 */
	static final int PAGE_INDEX_SECURITY = 1;// 第二页，安全防护管理
	static final int PAGE_INDEX_DIAL = 2;// 第三页，车辆状态仪表盘

	static final int SCORE_ANIM_DURATION = 600;// 积分闪动动画时长

	// 评分检测状态
	static final int SCORE_STATUS_START = 0;
	/**
	 * Statuses sent by mScoreFragmentCallback to updateScoreBtn; START is the value above.
	 */
	static final int SCORE_STATUS_UPDATE = 1;
	static final int SCORE_STATUS_FINISH = 2;

	/**
	 * Milliseconds from the completion of one break-rules request to the start of the next.
	 */
	private static final int GET_BREAK_RULES_DATA_INTERVAL = 5 * 1000;// 获取违规记数间隔

	@ViewById(resName = "map_view")
	MapView mMapView;
	@ViewById(resName = "map_car_icon_btn")
	ImageView mMapCarIcon;
	@ViewById(resName = "map_traffic_icon_btn")
	CheckBox mTrafficCheckBox;
	private MapController mMapController;

	/**
	 * Floating popup holding the address and a navigation button; it is in the MapView's children
	 * only while hasPopViewShowed is true.
	 */
	private View mPopView = null;
	private Drawable mCarIconNormal;
	private CarLocationOverlay mCarLocationOverlay;
	private LocationData mDeviceLocationData;
	private DeviceLocationOverlay mDeviceLocationOverlay;
	private TextView mAddress;
	private ImageButton mNavMapBtn;
	private boolean hasPopViewShowed;
	/**
	 * Converted map point of the car, set only after a valid car position arrived; the car button
	 * centres on it.
	 */
	private GeoPoint mCarLocation;
	private com.baidu.mapapi.map.MapView.LayoutParams layoutParam = null;
	private boolean mIsTrafficOn = false;
	private LocationClient mDeviceLocationClient;
	public DeviceLocationListenner mDeviceLocationListener;
	private OverlayItem mCarLocationOverlayItem;

	/**
	 * -1 means no car position yet; the device listener requires both values above 1 before it
	 * frames the map.
	 */
	private double mCarLat = -1;
	private double mCarLon = -1;

	private boolean mIsDeviceLocationLocated;// 是否已定位
	private boolean mIsCarLocationLoaded;// 是否车位置已加载

	/**
	 * Copied from the latest status; while true, the marker tap refuses to open the popup.
	 */
	private boolean mIsCarRun;
	/**
	 * Set by frameMapGp so the car-and-phone framing happens once per activity instance.
	 */
	private boolean hasFramed;
	private int mTrackMode;

	private String mCid;

	/**
	 * Created with the activity, so the polling runnables posted here run on the main thread.
	 */
	private Handler mUiHandler = new Handler();

	/**
	 * Any drag on the map sets tracking to none, so location updates stop pulling the map back;
	 * returning false leaves the gesture to the map itself.
	 */
	@AfterViews
	void afterView() {
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					mTrackMode = TRACK_MODE_NULL;
					Log.i(LOGTAG, "TRACK_MODE_NULL");
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.car_condition_home_activity);
		setupBackBtn();
		setupMainMenu();
		setRefreshOnDefaultCarChanged(true);

		// With no car, or a car without a machine, only the error is shown and the map, the
		// location client and the pager are never created, which is why the lifecycle methods
		// check for null.
		if (CarData.carNotExist(mDefaultCar)) {
			showErrorInfo(R.string.error_no_car);
		} else {
			setHeader(mDefaultCar.getPla());

			if (CarData.carMachineNotExist(mDefaultCar)) {
				showErrorInfo(R.string.error_no_car_machine);
			} else {
				// Order matters: updateCarLocation reads mCid, mCarIconNormal, mMapController and
				// mAddress, so initData and initMap must run before the cached status is pushed
				// below.
				initData();
				initMap();
				showDeviceLocation();
				Resources res = getResources();
				// Pixel heights and the duration feed the ExpandAnimation used by
				// expandBottomPanel and collapseBottomPanel.
				mBottomPanelMinHeight = res.getDimensionPixelSize(R.dimen.car_condition_bottom_panel_height_min);
				mBottomPanelMaxHeight = res.getDimensionPixelSize(R.dimen.car_condition_bottom_panel_height_max);
				mBottomPanelSwitchAnimDuration = res.getInteger(R.integer.config_popup_anim_time);
				initBottomPanelPager();
				// Seeds the views with the last cached status so the car can appear before the
				// first broadcast.
				updateCarStatusData(CarData.getInstance(mActivity).getCarStatusData());
			}
		}
	}

	/**
	 * Starting in car tracking mode lets the first valid car position centre the map.
	 */
	private void initData() {
		mCid = mDefaultCar.getCid();

		mCarIconNormal = getResources().getDrawable(R.drawable.car_normal_icon);
		mTrackMode = TRACK_MODE_CAR;
	}

	/**
	 * Ignored until a car position has loaded; otherwise recentres on the car and resumes
	 * following it.
	 */
	@Click(resName = "map_car_icon_btn")
	void onCarBtnClick() {
		if (mIsCarLocationLoaded) {
			mMapController.setCenter(mCarLocation);
			mTrackMode = TRACK_MODE_CAR;
		}
	}

	/**
	 * Multiplying by 1E6 turns degrees into the integer microdegrees GeoPoint takes, e.g. 39.9
	 * becomes 39900000; the device coordinates are used without Utils.coordinateConvert here.
	 */
	@Click(resName = "map_person_icon_btn")
	void onPersonBtnClick() {
		if (mIsDeviceLocationLocated) {
			mMapController.setCenter(new GeoPoint((int) (mDeviceLocationData.latitude * 1E6),
					(int) (mDeviceLocationData.longitude * 1E6)));
			mTrackMode = TRACK_MODE_PERSON;
		}
	}

	/**
	 * The flag, not the checkbox, decides the direction, and both the checkbox and the map's
	 * traffic layer are set to match it.
	 */
	@Click(resName = "map_traffic_icon_btn")
	void onTrafficBtnClick() {
		if (mIsTrafficOn) {
			mTrafficCheckBox.setChecked(false);
			mMapView.setTraffic(false);
			mIsTrafficOn = false;
		} else {
			mTrafficCheckBox.setChecked(true);
			mMapView.setTraffic(true);
			mIsTrafficOn = true;
		}
	}

	/**
	 * Null data leaves the previous status and views as they were.
	 */
	void updateCarStatusData(CarStatusData data) {
		if (data != null) {
			mCarStatusData = data;
			updateCarLocation();
			updateDialBtn();
			updateDialView();
		}
	}

	/**
	 * Called with true from onResume and false from onPause; the filter holds only the service's
	 * action.
	 */
	private void setReceiver(boolean isRegister) {
		if (isRegister) {
			IntentFilter f = new IntentFilter();
			f.addAction(GetCarStatusDataService.getBroadcastAction());
			LocalBroadcastManager.getInstance(mActivity).registerReceiver(mBroadcastReceiver, new IntentFilter(f));
		} else {
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mBroadcastReceiver);
		}
	}

	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			CarStatusData data;
			try {
				if (GetCarStatusDataService.getBroadcastAction().equals(action)) {
					data = GetCarStatusDataService.getCarStatusData(intent);
					updateCarStatusData(data);
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		if (mMapView != null) {
			mMapView.onResume();
		}
		// onPause stops the client and unregisters the listener, so both are restored here; the
		// isStarted check avoids registering again while the client is still running.
		if (mDeviceLocationClient != null && mDeviceLocationClient.isStarted() == false) {
			mDeviceLocationClient.registerLocationListener(mDeviceLocationListener);
			mDeviceLocationClient.start();
		}

		// Both polls start 100 ms after resume; their stop calls in onPause change the generation,
		// so a reply still in flight from before cannot start a second loop.
		setReceiver(true);
		GetCarStatusDataService.actionReschedule(mActivity);
		startGetSecurityData(100);
		startGetBreakRulesData(100);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stopping the client here means no location callbacks are requested while paused.
		if (mDeviceLocationClient != null) {
			mDeviceLocationClient.stop();
			mDeviceLocationClient.unRegisterLocationListener(mDeviceLocationListener);
		}
		if (mMapView != null) {
			mMapView.onPause();
		}

		GetCarStatusDataService.actionCancel(mActivity);
		setReceiver(false);

		stopGetSecurityData();
		stopGetBreakRulesData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Failures in the MapView's own state saving are ignored so they cannot break the
		// activity's saving.
		if (mMapView != null) {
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

	/**
	 * Nulling the map field makes the null checks in the other lifecycle methods skip the
	 * destroyed map.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mDeviceLocationClient != null) {
			mDeviceLocationClient.stop();
		}
		if (mMapView != null) {
			mMapView.destroy();
			mMapView = null;
		}
	}

	private void initMap() {

		mPopView = this.getLayoutInflater().inflate(R.layout.my_car_overlay_pop, null);
		mAddress = (TextView) mPopView.findViewById(R.id.mycar_map_pop_address);
		mNavMapBtn = (ImageButton) mPopView.findViewById(R.id.mycar_map_pop_to_btn);
		mMapController = mMapView.getController();
		mMapController.setZoom(15);
		mMapController.enableClick(false);
		mMapController.setRotationGesturesEnabled(false);

		// Centres on the last location stored in preferences before any car or phone fix; with
		// none saved the map keeps its default centre.
		GeoPoint loc = SharedPreferencesUtils.getLastLoc(mActivity);
		if (loc != null) {
			mMapController.setCenter(loc);
		}
	}

	/**
	 * Reads mCarStatusData, not a parameter, so updateCarStatusData must store the new status
	 * first.
	 */
	private void updateCarLocation() {

		CarStatusData carStatusData = mCarStatusData;
		if (carStatusData != null) {
			// 显示车辆 GPRS 信号接收情况
			if (carStatusData.isGprsOn()) {
				mMapCarIcon.setImageResource(R.drawable.car_condition_car_icon_on);
			} else {
				mMapCarIcon.setImageResource(R.drawable.car_condition_car_icon_off);
			}

			// 更新车辆位置
			mIsCarRun = carStatusData.isRunning();
			// A running car cannot show the popup, so one left open from earlier is removed.
			if (hasPopViewShowed && mIsCarRun) {
				mMapView.removeView(mPopView);
				hasPopViewShowed = false;
			}

			CarStatusData.CarLocation carLocation = carStatusData.getCarLocation(mCid);
			mCarLat = carLocation.lat;
			mCarLon = carLocation.lng;

			// A latitude or longitude below 1, e.g. the 0,0 of an empty fix, counts as no position
			// and leaves the marker and map unchanged.
			if (mMapView != null && !(mCarLat < 1) && !(mCarLon < 1)) {
				mIsCarLocationLoaded = true;
				try {
					// The address lookup gets the raw WGS84 coordinates, while the marker uses the
					// converted point below.
					AddressLoader.getInstance().displayAddress(mCarLat, mCarLon, CoordinateType.WGS84_LL, mAddress);

					GeoPoint p = Utils.coordinateConvert(0, mCarLat, mCarLon);
					mCarLocation = p;

					// The marker is the online or offline car icon rotated by the heading drc; if
					// rotation yields null the unrotated normal icon is used.
					Drawable maker;
					if (!carStatusData.isGprsOn()) {
						maker = ImageUtils.rotateImage(getResources(), R.drawable.car_offline_icon, carStatusData.drc);
					} else {
						maker = ImageUtils.rotateImage(getResources(), R.drawable.car_normal_icon, carStatusData.drc);
					}
					if (maker == null) {
						maker = mCarIconNormal;
					}

					// The overlay and its item are created once and then updated in place, so
					// repeated status updates move one marker instead of adding more.
					if (mCarLocationOverlay == null) {
						mCarLocationOverlay = new CarLocationOverlay(maker, mMapView);
						mMapView.getOverlays().add(mCarLocationOverlay);
					}

					if (mCarLocationOverlayItem == null) {
						mCarLocationOverlayItem = new OverlayItem(p, "", "");
						mCarLocationOverlay.addItem(mCarLocationOverlayItem);
					}
					// The title keeps the raw coordinates as "lat,lon", e.g. "30.5,114.3", which
					// the popup's navigation button passes on as the destination.
					mCarLocationOverlayItem.setTitle("" + mCarLat + "," + mCarLon);
					mCarLocationOverlayItem.setMarker(maker);
					mCarLocationOverlayItem.setGeoPoint(p);
					mCarLocationOverlay.updateItem(mCarLocationOverlayItem);
					// Follows the car only in car tracking mode; after a drag the map stays where
					// the user left it.
					if (mTrackMode == TRACK_MODE_CAR) {
						mMapController.setCenter(mCarLocation);
					}
					// Frames both points here when the phone was located first; otherwise the
					// device listener frames them once the car is known.
					if (!hasFramed && mIsDeviceLocationLocated) {
						GeoPoint gpDisplay = Utils.coordinateConvert(0, mCarLat, mCarLon);
						GeoPoint gpDevice = Utils.coordinateConvert(2, mDeviceLocationData.latitude,
								mDeviceLocationData.longitude);
						GeoPoint[] linePoints = { gpDisplay, gpDevice };
						frameMapGp(linePoints);
					}

					// Any failure in geocoding, conversion or overlay work is logged and the rest
					// of this update is skipped.
					mMapView.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Anchors the popup at the item's point with the pixel offsets below, and binds the navigation
	 * button to that item's title.
	 */
	private void setPopView(final OverlayItem item) {
		// 创建IMapViewLayoutParams对象,设置MapView里浮动View的位置
		layoutParam = new MapView.LayoutParams(
				// 控件宽,继承自ViewGroup.LayoutParams
				MapView.LayoutParams.WRAP_CONTENT,
				// 控件高,继承自ViewGroup.LayoutParams
				MapView.LayoutParams.WRAP_CONTENT, item.getPoint(), ImageUtils.dip2px(mActivity, 2.0F),
				ImageUtils.dip2px(mActivity, -32.0F),
				// 控件对齐方式，底部居中
				81);

		// 设置pop
		mNavMapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String location = item.getTitle();
				MapAppUtils.openMapApp(CarConditionHomeActivity.this, location, "车辆位置",
						MapAppUtils.CoordinateType.WGS84_LL);
			}
		});

		// Removing first keeps a single copy of the popup among the map's children.
		mMapView.removeView(mPopView);
		mMapView.addView(mPopView, layoutParam);
	}

	/**
	 * Asks for bd09ll coordinates every 5000 ms with GPS on; fixes go to DeviceLocationListenner,
	 * which fills the same LocationData the overlay below draws.
	 */
	private void showDeviceLocation() {
		// 定位SDK
		mDeviceLocationClient = new LocationClient(mActivity);
		mDeviceLocationClient.setAK(Configs.BAIDU_MAP_SDK_KEY);
		mDeviceLocationData = new LocationData();
		// 注册LocationListener监听器
		mDeviceLocationListener = new DeviceLocationListenner();
		mDeviceLocationClient.registerLocationListener(mDeviceLocationListener);
		// 设置定位参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);// 设置定位时间间隔为5秒
		mDeviceLocationClient.setLocOption(option);
		// 开启定位SDK
		mDeviceLocationClient.start();

		// 添加自己位置图层并更新
		mDeviceLocationOverlay = new DeviceLocationOverlay(mMapView);
		mDeviceLocationOverlay.setData(mDeviceLocationData);
		mMapView.getOverlays().add(mDeviceLocationOverlay);
		mMapView.refresh();

		mDeviceLocationClient.requestLocation();
	}

	/**
	 * Centres on the point from getTrackCenterGp and zooms to 2.05 times each reported span, e.g.
	 * a latitude span of 10000 becomes 20500; hasFramed is set even when no centre is found, so
	 * framing is tried only once.
	 */
	private void frameMapGp(final GeoPoint[] linePoints) {
		MapCenter center = BaiduMapUtils.getTrackCenterGp(linePoints);
		if (center != null) {
			mMapController.setCenter(center.getGp());
			mMapController.zoomToSpan((int) (center.getLatSpan() * 2.05), (int) (center.getLngSpan() * 2.05));
		}
		hasFramed = true;
	}

	/**
	 * Rejects null fixes and coordinates below 1, the same no-position rule used for the car.
	 */
	public class DeviceLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || location.getLatitude() < 1 || location.getLongitude() < 1) {
				return;
			}
			try {

				mDeviceLocationData.latitude = location.getLatitude();
				mDeviceLocationData.longitude = location.getLongitude();
				// 如果不显示定位精度圈，将accuracy赋值为0即可
				mDeviceLocationData.accuracy = location.getRadius();
				mDeviceLocationData.direction = location.getDerect();
				// 更新定位数据
				mDeviceLocationOverlay.setData(mDeviceLocationData);
				// 更新图层数据执行刷新后生效
				mMapView.refresh();
				// Set only after the overlay is updated; it gates the person button and the
				// framing in updateCarLocation.
				mIsDeviceLocationLocated = true;

				// The -1 starting values fail this check until a car position has arrived.
				if (mCarLat > 1 && mCarLon > 1 && !hasFramed) {
					GeoPoint gpDisplay = Utils.coordinateConvert(0, mCarLat, mCarLon);
					GeoPoint gpDevice = Utils.coordinateConvert(2, location.getLatitude(), location.getLongitude());
					GeoPoint[] linePoints = { gpDisplay, gpDevice };
					frameMapGp(linePoints);
				}

				if (mTrackMode == TRACK_MODE_PERSON) {
					mMapController.setCenter(new GeoPoint((int) (mDeviceLocationData.latitude * 1E6),
							(int) (mDeviceLocationData.longitude * 1E6)));
				}
			} catch (Exception e) {
			}
		}

		/**
		 * POI results are not used.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private static final class DeviceLocationOverlay extends MyLocationOverlay {
		public DeviceLocationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			return super.dispatchTap();
		}
	}

	/**
	 * Holds the single car marker item and toggles the address popup on tap.
	 */
	private class CarLocationOverlay extends ItemizedOverlay<OverlayItem> {

		public CarLocationOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// Tapping the marker toggles the popup only while the car is not running; returning
			// true consumes the tap either way.
			if (!mIsCarRun) {
				OverlayItem item = getItem(index);
				if (hasPopViewShowed) {
					mMapView.removeView(mPopView);
					hasPopViewShowed = false;
				} else {
					setPopView(item);
					hasPopViewShowed = true;
				}
			}
			return true;
		}

		/**
		 * Returning false lets taps away from the marker fall through to the map.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			return false;
		}
	}

	// ------ Car Score Tab ------- //

	@ViewById(resName = "car_condition_home_score")
	ScoreTextView mMenuCarScoreText;
	@ViewById(resName = "car_condition_home_btn_score")
	Button mMenuBtnCarScore;
	@ViewById(resName = "car_condition_home_btn_score_rotate")
	View mMenuBtnCarScoreRotate;
	@ViewById(resName = "car_condition_home_btn_dial_rotate")
	ProgressBar mMenuBtnCarDialRotate;
	/**
	 * Loaded once and reused; the volatile flag records that it is running, so repeated START and
	 * UPDATE calls do not restart it.
	 */
	Animation mMenuBtnCarScoreRotateAnim;
	/**
	 * Last ring background, cached so the view is only changed when the colour band changes.
	 */
	int mMenuBtnCarScoreRotateBgResId;
	volatile boolean mIsMenuBtnCarScoreRotatePlaying;

	/**
	 * Score bands are 80 and up green, 60 to 79 yellow, below 60 red, e.g. 75 picks yellow; hiding
	 * the ring or passing anim false clears the animation and resets the flag.
	 */
	void updateMenuBtnCarScoreRotate(boolean show, int score, boolean anim) {
		if (show) {
			ViewUtils.visible(mMenuBtnCarScoreRotate);
			int bgResId = R.drawable.car_condition_home_btn_score_rotate_red;
			if (score >= 80) {
				bgResId = R.drawable.car_condition_home_btn_score_rotate_green;
			} else if (score >= 60) {
				bgResId = R.drawable.car_condition_home_btn_score_rotate_yellow;
			}
			if (mMenuBtnCarScoreRotateBgResId != bgResId) {
				mMenuBtnCarScoreRotateBgResId = bgResId;
				mMenuBtnCarScoreRotate.setBackgroundResource(mMenuBtnCarScoreRotateBgResId);
			}
		} else {
			ViewUtils.gone(mMenuBtnCarScoreRotate);
		}

		if (show && anim) {
			if (mMenuBtnCarScoreRotateAnim == null) {
				mMenuBtnCarScoreRotateAnim = AnimationUtils.loadAnimation(mActivity,
						R.anim.car_condition_home_btn_score_rotate);
			}
			if (!mIsMenuBtnCarScoreRotatePlaying) {
				mIsMenuBtnCarScoreRotatePlaying = true;
				mMenuBtnCarScoreRotate.startAnimation(mMenuBtnCarScoreRotateAnim);
			}
		} else {
			mMenuBtnCarScoreRotate.clearAnimation();
			mIsMenuBtnCarScoreRotatePlaying = false;
		}
	}

	/**
	 * Uses the same bands as the ring so the number and the ring colour agree.
	 */
	void updateMenuCarScoreTextColor(int score) {
		int colorResId = R.color.car_condition_home_btn_score_red;
		if (score >= 80) {
			colorResId = R.color.car_condition_home_btn_score_green;
		} else if (score >= 60) {
			colorResId = R.color.car_condition_home_btn_score_yellow;
		}
		mMenuCarScoreText.setTextColor(getResources().getColor(colorResId));
	}

	@Click(resName = "car_condition_home_btn_score")
	void onCarScoreClick() {
		switchPage(PAGE_INDEX_SCORE);
	}

	/**
	 * START shows the score without animation and spins the ring; UPDATE animates the number over
	 * SCORE_ANIM_DURATION; FINISH stops the ring, and on failure also hides it and blanks the
	 * text; the colour is set first for every status.
	 */
	void updateScoreBtn(int status, final boolean isSuccess, final int score) {
		updateMenuCarScoreTextColor(score);

		if (status == SCORE_STATUS_START) {// START
			mMenuBtnCarScore.setBackgroundResource(R.drawable.car_condition_home_btn_score_detecting);
			updateMenuBtnCarScoreRotate(true, score, true);
			mMenuCarScoreText.setScoreStopAnim(score);
		} else if (status == SCORE_STATUS_UPDATE) {// UPDATE
			updateMenuBtnCarScoreRotate(true, score, true);
			mMenuCarScoreText.setScoreAnim(score, SCORE_ANIM_DURATION);
		} else if (status == SCORE_STATUS_FINISH) {// FINISH
			if (isSuccess) {
				mMenuBtnCarScore.setBackgroundResource(R.drawable.car_condition_home_btn_score_finish);
				updateMenuBtnCarScoreRotate(true, score, false);
				mMenuCarScoreText.setScoreAnim(score, SCORE_ANIM_DURATION);
			} else {
				mMenuBtnCarScore.setBackgroundResource(R.drawable.car_condition_home_btn_score_failed);
				updateMenuBtnCarScoreRotate(false, score, false);
				mMenuCarScoreText.setText("");
			}
		}
	}

	// ------ Security Tab ------- //

	@ViewById(resName = "car_condition_home_btn_security")
	Button mMenuBtnCarSecurity;// 防盗管理按钮
	@ViewById(resName = "car_condition_home_btn_security_rotate_green")
	ProgressBar mMenuBtnCarSecurityRotateGreen;// 已布防且安全
	@ViewById(resName = "car_condition_home_btn_security_rotate_red")
	ProgressBar mMenuBtnCarSecurityRotateRed;// 已布防但不安全

	@Click(resName = "car_condition_home_btn_security")
	void onCarSecurityClick() {
		// mCarStateData is null until the first security poll succeeds, so the not-supported
		// dialog also appears before then.
		if (mCarStateData != null && mCarStateData.isSupportSecurity()) {
			switchPage(PAGE_INDEX_SECURITY);
		} else {
			// 不支持安防
			DialogUtils.showOkAlertDialog(mActivity, "本车型暂不支持此功能，我们将尽快完善，感谢您的支持！");
		}
	}

	/**
	 * The button looks selected only while the panel is expanded on the security page.
	 */
	void updateSecurityBtn() {
		boolean selected = false;
		if (mIsBottomPanelExpanded) {
			if (mBottomPanelViewPager.getCurrentItem() == PAGE_INDEX_SECURITY) {
				selected = true;
			} else {
				selected = false;
			}
		}
		mMenuBtnCarSecurity.setSelected(selected);

		// Without data only the selected state changes; armed and safe shows the green ring, armed
		// and unsafe the red one, and disarmed or unsupported shows neither.
		CarStateData data = mCarStateData;
		if (data != null) {
			int bgResId = 0;
			boolean showRotateGreen = false;// 已布防且安全
			boolean showRotateRed = false;// 已布防但不安全

			// 更新安防按钮
			if (data.isSupportSecurity()) {
				if (data.isSecurityOn()) {
					if (data.isSafe()) {
						showRotateGreen = true;
						bgResId = R.drawable.car_condition_home_btn_security_on_safe_selector;
					} else {
						showRotateRed = true;
						bgResId = R.drawable.car_condition_home_btn_security_on_warn_selector;
					}
				} else {
					bgResId = R.drawable.car_condition_home_btn_security_off_selector;
				}
			} else {
				bgResId = R.drawable.car_condition_home_btn_security_nonsupport;
			}

			if (showRotateRed) {
				ViewUtils.visible(mMenuBtnCarSecurityRotateRed);
			} else {
				ViewUtils.gone(mMenuBtnCarSecurityRotateRed);
			}

			if (showRotateGreen) {
				ViewUtils.visible(mMenuBtnCarSecurityRotateGreen);
			} else {
				ViewUtils.gone(mMenuBtnCarSecurityRotateGreen);
			}

			if (bgResId > 0) {
				mMenuBtnCarSecurity.setBackgroundResource(bgResId);
			}
		}
	}

	// ------ Dial Tab ------- //

	@ViewById(resName = "car_condition_home_btn_dial")
	Button mMenuBtnCarDial;

	@Click(resName = "car_condition_home_btn_dial")
	void onCarDailClick() {
		switchPage(PAGE_INDEX_DIAL);
	}

	/**
	 * Same selection rule as the security button, for the dial page; a running car gets the run
	 * background and the spinner.
	 */
	void updateDialBtn() {
		boolean selected = false;
		if (mIsBottomPanelExpanded) {
			if (mBottomPanelViewPager.getCurrentItem() == PAGE_INDEX_DIAL) {
				selected = true;
			} else {
				selected = false;
			}
		}
		mMenuBtnCarDial.setSelected(selected);

		GetCarStatusDataOp.CarStatusData data = mCarStatusData;
		if (data != null) {
			int bgResId = 0;
			boolean showRotate = false;

			if (data.isRunning()) {// 车辆运行中
				bgResId = R.drawable.car_condition_home_btn_dial_run_selector;
				showRotate = true;
			} else {
				bgResId = R.drawable.car_condition_home_btn_dial_stop_selector;
			}

			if (showRotate) {
				ViewUtils.visible(mMenuBtnCarDialRotate);
			} else {
				ViewUtils.gone(mMenuBtnCarDialRotate);
			}

			if (bgResId > 0) {
				mMenuBtnCarDial.setBackgroundResource(bgResId);
			}
		}
	}

	// ------ 违规与车况数据 ------- //

	@ViewById(resName = "car_condition_home_btn_break_rules_unread")
	CountIcon mBreakRulesCount;

	@Click(resName = "car_condition_home_btn_break_rules")
	void onBreakRulesClick() {
		startActivity(new Intent(mActivity, SquareBreakRulesActivity.class));
	}

	@Click(resName = "car_condition_home_btn_condition_data")
	void onConditionDataClick() {
		ActivityNav.startCarConditionData(mActivity);
	}

	// ------ Bottom Panel ------- //
	// 底部面板，评分，安全防护，仪表盘
	BottomPanelPagerAdapter mBottomPanelPagerAdapter;
	@ViewById(resName = "viewpager_bottom_panel_content")
	ViewPager mBottomPanelViewPager;
	@ViewById(resName = "car_condition_home_bottom_panel")
	View mBottomPanel;
	/**
	 * Pixel heights read in onCreate; expand and collapse animate from the panel's current height
	 * to one of these.
	 */
	int mBottomPanelMaxHeight;
	int mBottomPanelMinHeight;
	long mBottomPanelSwitchAnimDuration;
	/**
	 * Flipped when an animation starts, not when it ends, so a second tap mid-animation starts the
	 * reverse from the current height.
	 */
	boolean mIsBottomPanelExpanded;

	/**
	 * Set by the pager adapter when pages are created or restored; null until then.
	 */
	CarConditionScoreFragment mScoreFragment;
	CarConditionSecurityFragment mSecurityFragment;
	CarConditionDialFragment mDialFragment;

	void expandBottomPanel() {
		if (!mIsBottomPanelExpanded) {
			Animation anim = new ExpandAnimation(mBottomPanel, mBottomPanel.getHeight(), mBottomPanelMaxHeight);
			anim.setDuration(mBottomPanelSwitchAnimDuration);
			mBottomPanel.startAnimation(anim);
			mIsBottomPanelExpanded = true;
		}
	}

	void collapseBottomPanel() {
		if (mIsBottomPanelExpanded) {
			Animation anim = new ExpandAnimation(mBottomPanel, mBottomPanel.getHeight(), mBottomPanelMinHeight);
			anim.setDuration(mBottomPanelSwitchAnimDuration);
			mBottomPanel.startAnimation(anim);
			mIsBottomPanelExpanded = false;
		}
	}

	/**
	 * Tapping the open page collapses the panel, another page while expanded scrolls there
	 * smoothly, and while collapsed it jumps to the page without animation and expands, e.g.
	 * collapsed on score, tapping dial selects page 2 and expands.
	 */
	void switchPage(int index) {
		int currentPageIndex = mBottomPanelViewPager.getCurrentItem();
		if (mIsBottomPanelExpanded) {
			if (index == currentPageIndex) {
				collapseBottomPanel();
			} else {
				mBottomPanelViewPager.setCurrentItem(index, true);
			}
		} else {
			if (index != currentPageIndex) {
				mBottomPanelViewPager.setCurrentItem(index, false);
			}
			expandBottomPanel();
		}
		// Both buttons are refreshed because the expanded state or the page may have changed.
		updateDialBtn();
		updateSecurityBtn();
	}

	/**
	 * The offscreen limit of 10 exceeds the 3 pages, so every page stays alive and the fragment
	 * references stay valid.
	 */
	private void initBottomPanelPager() {
		mBottomPanelViewPager.setOffscreenPageLimit(10);
		mBottomPanelPagerAdapter = new BottomPanelPagerAdapter(getSupportFragmentManager());
		mBottomPanelViewPager.setAdapter(mBottomPanelPagerAdapter);
	}

	private final class BottomPanelPagerAdapter extends FragmentStatePagerAdapter {

		public BottomPanelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The references are set when the pager creates or restores a page. Until then, the
			// update methods skip the missing fragment.
			Fragment fragment = null;
			// Positions must match the PAGE_INDEX constants; the score page gets the car id and
			// the score callback.
			if (position == 0) {
				fragment = CarConditionScoreFragment.newInstance(mDefaultCar.getCid());
				mScoreFragment = (CarConditionScoreFragment) fragment;
				mScoreFragment.addCallback(mScoreFragmentCallback);
			} else if (position == 1) {
				fragment = new CarConditionSecurityFragment_();
				mSecurityFragment = (CarConditionSecurityFragment) fragment;
			} else if (position == 2) {
				fragment = new CarConditionDialFragment_();
				mDialFragment = (CarConditionDialFragment) fragment;
			}
			return fragment;
		}

		/**
		 * After a state restore the pager returns saved fragments without calling getItem, so the
		 * references are taken here; the identity check stops the score callback from being added
		 * a second time when getItem has just run.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (item instanceof CarConditionScoreFragment && item != mScoreFragment) {
				mScoreFragment = (CarConditionScoreFragment) item;
				mScoreFragment.addCallback(mScoreFragmentCallback);
			} else if (item instanceof CarConditionSecurityFragment) {
				mSecurityFragment = (CarConditionSecurityFragment) item;
			} else if (item instanceof CarConditionDialFragment) {
				mDialFragment = (CarConditionDialFragment) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			return 3;
		}

	}

	/**
	 * Turns the score fragment's detection events into the matching updateScoreBtn status.
	 */
	CarConditionScoreFragment.Callback mScoreFragmentCallback = new CarConditionScoreFragment.Callback() {

		@Override
		public void onDetectStart(int score) {
			updateScoreBtn(SCORE_STATUS_START, false, score);
		}

		@Override
		public void onDetectUpdate(int score) {
			updateScoreBtn(SCORE_STATUS_UPDATE, false, score);
		}

		@Override
		public void onDetectFinish(boolean isSuccess, int score) {
			updateScoreBtn(SCORE_STATUS_FINISH, isSuccess, score);
		}

	};

	// ------ 安全防护 ------- //

	volatile boolean mIsGetSecurityDataStopped;
	/**
	 * Changed by every stop; each request captures it, and its reply drops the result and does not
	 * reschedule if it changed, e.g. captured 3, pause makes it 4, so a late reply cannot run a
	 * second loop beside the one onResume starts.
	 */
	volatile int mSecurityPollGeneration;
	/**
	 * Latest successful security result; null until the first one.
	 */
	CarStateData mCarStateData;
	/**
	 * Latest car status, stored by updateCarStatusData.
	 */
	CarStatusData mCarStatusData;

	private static final int GET_SECURITY_DATA_INTERVAL = 5 * 1000;// 默认安防获取间隔

	/**
	 * Clears the stopped flag and posts the runnable on mUiHandler after the delay.
	 */
	void startGetSecurityData(long delayMillis) {
		mIsGetSecurityDataStopped = false;
		mUiHandler.postDelayed(mGetSecurityDataRunnable, delayMillis);
	}

	/**
	 * removeCallbacks only drops a post still waiting; a request already sent is handled by the
	 * stopped flag and the generation check.
	 */
	void stopGetSecurityData() {
		mIsGetSecurityDataStopped = true;
		mSecurityPollGeneration++;
		// 移除尚未执行的请求
		mUiHandler.removeCallbacks(mGetSecurityDataRunnable);
	}

	/**
	 * Returns quietly until both the data and the security page exist.
	 */
	void updateSecurityView() {
		CarStateData data = mCarStateData;
		if (data == null || mSecurityFragment == null) {
			return;
		}
		try {
			mSecurityFragment.updateView(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns quietly until both the status and the dial page exist, then passes spe, mile, rpm
	 * and lve to the page.
	 */
	void updateDialView() {
		CarStatusData data = mCarStatusData;
		if (data == null || mDialFragment == null) {
			return;
		}
		try {
			mDialFragment.updateData(data.spe, data.mile, data.rpm, data.lve);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each run sends one request, and the next run is posted only from its reply, 5 s later,
	 * whether it succeeded or not, so a loop has at most one request in flight.
	 */
	Runnable mGetSecurityDataRunnable = new Runnable() {
		@Override
		public void run() {
			final int generation = mSecurityPollGeneration;
			new GetSecurityDataOp(mCid, new CmsSocketOperation.CmsSocketOperationListener() {
				@Override
				public void onOperationComplete(CmsSocketOperation operation) {
					if (mIsGetSecurityDataStopped || generation != mSecurityPollGeneration) {
						return;
					}
					if (operation.getOperationResult().isSuccess) {
						// A null result keeps the previous state, but polling still continues.
						CarStateData data = ((GetSecurityDataOp) operation).getResult();
						if (data != null) {
							mCarStateData = data;
							updateSecurityView();
							updateSecurityBtn();
						}
					}
					startGetSecurityData(GET_SECURITY_DATA_INTERVAL);
				}
			}).startThreaded();
		}
	};

	// ------ 获取违规记数 ------- //

	volatile boolean mIsGetBreakRulesDataStopped;
	/**
	 * Same generation scheme as the security poll, for the break-rules requests.
	 */
	volatile int mBreakRulesPollGeneration;

	void startGetBreakRulesData(long delayMillis) {
		mIsGetBreakRulesDataStopped = false;
		mUiHandler.postDelayed(mGetBreakRulesDataRunnable, delayMillis);
	}

	void stopGetBreakRulesData() {
		mIsGetBreakRulesDataStopped = true;
		mBreakRulesPollGeneration++;
		// 移除尚未执行的请求
		mUiHandler.removeCallbacks(mGetBreakRulesDataRunnable);
	}

	/**
	 * Sums the untreated counts of all non-null entries, e.g. 2, null and 3 shows 5; a null list
	 * keeps the old count.
	 */
	void updateBreakRulesBtn(ArrayList<BreakListItemBean> data) {
		if (data != null) {
			int count = 0;
			for (BreakListItemBean breakListItemBean : data) {
				if (breakListItemBean != null) {
					count += breakListItemBean.getUntreated();
				}
			}
			mBreakRulesCount.setText(String.valueOf(count));
		} else {
			return;
		}
	}

	/**
	 * Same loop as the security poll, keyed by mUserId, with a GET_BREAK_RULES_DATA_INTERVAL gap
	 * after each reply.
	 */
	Runnable mGetBreakRulesDataRunnable = new Runnable() {
		@Override
		public void run() {
			final int generation = mBreakRulesPollGeneration;
			new GetBreakRulesListOp(mUserId, new HttpOperation.IHttpOperationListener() {

				@Override
				public void onHttpOperationComplete(HttpOperation operation) {
					if (mIsGetBreakRulesDataStopped || generation != mBreakRulesPollGeneration) {
						return;
					}
					if (operation.getOperationResult().isSuccess) {
						ArrayList<BreakListItemBean> data = ((GetBreakRulesListOp) operation).getData();
						if (data != null) {
							updateBreakRulesBtn(data);
						}
					}
					startGetBreakRulesData(GET_BREAK_RULES_DATA_INTERVAL);
				}
			}).startThreaded();
		}
	};

}
