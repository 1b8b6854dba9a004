/*
 * Shows the phone's own position on a Baidu map and returns it to the caller when the user
 * confirms. onCreate builds the views and the map, shows a blocking dialog, then starts the
 * location client. Each valid fix stores the raw gcj02 coordinates in locationLat and locationLng.
 * The fix is converted to Baidu coordinates for the overlay and the map center, and the dialog
 * closes. The lifecycle methods stop and restart location updates and pass pause, resume, save and
 * destroy on to the MapView.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public final class ManCarSeatActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	/**
	 * Raw gcj02 coordinates of the last accepted fix, not the Baidu-converted ones, and 0.0 until
	 * the first fix arrives.
	 */
	private double locationLat;
	private double locationLng;

	private BlockDialog dialog;
	private TextView confirmBt;
	private ImageButton backBt;
	private MapView mMapView;
	private LocationClient mDeviceLocationClient;
	private DeviceLocationListenner mDeviceLocationListener;
	private MapController mMapController;
	private LocationData mDeviceLocationData;
	private MyLocationOverlay mDeviceLocationOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_mancar_seat);

		initView();// 初始化界面

		initMap();// 初始化地图，加载地图默认位置
	
		// The dialog blocks the screen until onReceiveLocation gets its first valid fix and
		// dismisses it.
		dialogShow();
		
		showDeviceLocation();// 显示自己的位置;
	}


	void initView() {
		dialog = new BlockDialog(this);
		
		confirmBt = (TextView) findViewById(R.id.confirm);

		backBt = (ImageButton) findViewById(R.id.back_btn);
		backBt.setOnClickListener(this);

		confirmBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// 获取当前位置;
			double lat = locationLat;
			double lon = locationLng;
			// Rejects the 0.0 defaults, so confirming before any fix shows an error instead of
			// returning a position.
			if (lat > 1 && lon > 1) {
				Intent resultIt = new Intent();
				Bundle bundle = new Bundle();
				String lgString = String.valueOf(lon);
				String ltString = String.valueOf(lat);
				bundle.putString("meLt", ltString);
				bundle.putString("meLg", lgString);
				resultIt.putExtras(bundle);
				// The caller reads the result under "meLt" and "meLg" with RESULT_FIRST_USER.
				this.setResult(Activity.RESULT_FIRST_USER, resultIt);
				finish();

			} else {
				ToastUtils.showPromptException( mContext );
			}
			break;

		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 注册位置变化信息
		if (mDeviceLocationClient != null) {
			mDeviceLocationClient
					.registerLocationListener(mDeviceLocationListener);
			mDeviceLocationClient.start();
		}

		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 停止位置变化监听
		if (mDeviceLocationClient != null) {
			mDeviceLocationClient
					.unRegisterLocationListener(mDeviceLocationListener);
			mDeviceLocationClient.stop();
		}

		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (mMapView != null) {
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mDeviceLocationClient != null) {
			mDeviceLocationClient.stop();
		}

		if (mMapView != null) {
			mMapView.destroy();
		}
	}
	
	/**
	 * 初始化地图
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.seat_map);
		mMapController = mMapView.getController();
		// The map opens at zoom level 15, with click handling and rotation gestures turned off.
		mMapController.setZoom(15);
		mMapController.enableClick(false);
		mMapController.setRotationGesturesEnabled(false);

		// 如果缓存中有地图数据,则先加载到中心位置
		GeoPoint gp = SharedPreferencesUtils.getLastLoc(mContext);
		// Centres the map on the cached last location, if there is one, so it does not open at the
		// default view while waiting for a fix.
		if (gp != null) {
			mMapController.setCenter(gp);
		}
	}

	/**
	 * 显示设备当前位置
	 */
	private void showDeviceLocation() {
		// LOCATION
		mDeviceLocationClient = new LocationClient(this);
		mDeviceLocationClient.setAK(Configs.BAIDU_MAP_SDK_KEY);
		mDeviceLocationData = new LocationData();
		mDeviceLocationListener = new DeviceLocationListenner();
		mDeviceLocationClient.registerLocationListener(mDeviceLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes come in gcj02, which the listener converts to Baidu coordinates before drawing
		// them.
		option.setCoorType("gcj02");
		// Asks for a new fix every 3000 ms, so the overlay and centre keep following the device.
		option.setScanSpan(3000);
		mDeviceLocationClient.setLocOption(option);
		mDeviceLocationClient.start();
		// 定位图层初始化
		mDeviceLocationOverlay = new MyLocationOverlay(mMapView);
		// 设置定位数据
		mDeviceLocationOverlay.setData(mDeviceLocationData);
		// 添加定位图层
		mMapView.getOverlays().add(mDeviceLocationOverlay);
		mMapView.refresh();
		// 设置定位的当前位置
		mDeviceLocationClient.requestLocation();
	}

	private class DeviceLocationListenner implements BDLocationListener {
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location, or a latitude or longitude below 1.0, is treated as no fix and
			// leaves the stored values alone.
			if (location == null || location.getLatitude() < 1.0
					|| location.getLongitude() < 1.0) {
				return;
			}
			try {
				dialogDismiss();

				locationLat = location.getLatitude();
				locationLng = location.getLongitude();
				// 百度地图坐标转换
				GeoPoint personGP = new GeoPoint((int) (locationLat * 1e6),
						(int) (locationLng * 1e6));
				personGP = CoordinateConvert.fromGcjToBaidu(personGP);
				// Dividing by 1E6 turns the converted microdegrees back into degrees for the
				// overlay data.
				mDeviceLocationData.latitude = personGP.getLatitudeE6() / 1E6;
				mDeviceLocationData.longitude = personGP.getLongitudeE6() / 1E6;
				mDeviceLocationData.accuracy = location.getRadius();
				mDeviceLocationData.direction = location.getDerect();
				mDeviceLocationOverlay.setData(mDeviceLocationData);
				mMapView.refresh();
				mMapController.setCenter(personGP);
			} catch (Exception e) {
			}
		}
	}
	
	
	
	private void dialogShow() {
		// Checks isShowing so the dialog is never shown twice.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	
	private void dialogDismiss() {
		// Checks for null because a fix could arrive when the dialog was never created.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
