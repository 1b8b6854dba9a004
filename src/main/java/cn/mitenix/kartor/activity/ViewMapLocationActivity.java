/*
 * Shows one stored position, of a car or of a device, as a marker on a Baidu map, together with
 * the phone's own live location. onCreate reads the type flag and position JSON from the intent
 * and rejects bad input. It then builds the map, places the marker and an address popup through
 * updateLocation and setPopView, and starts the location client in showDeviceLocation. Each fix
 * goes to DeviceLocationListenner, which moves the phone overlay and, on the first usable fix,
 * fits both points in view. The lat, lon and mLocationType fields are shared by the marker, the
 * popup's navigation button and the listener.
 */
package cn.mitenix.kartor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.user.UserInfo;
import cn.obnotra.iov.app.util.MapAppUtils;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.db.DbUtilsUserInfo;
import cn.mitenix.kartor.domain.MapCenter;
import cn.mitenix.kartor.util.BaiduMapUtils;
import cn.mitenix.kartor.util.ImageUtils;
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
import com.cylemex.android.geocoding.addressloader.AddressLoader;

import org.json.JSONException;
import org.json.JSONObject;

public final class ViewMapLocationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Accepted values of the "flag" extra; any other value makes onCreate close the screen.
     */
    public static final int LOCATION_TYPE_DEVICE = 16;
    public static final int LOCATION_TYPE_CAR = 17;

    private Context mContext;
    private int mLocationType;
    /**
     * Stored position in degrees; -1 means unset, and onCreate rejects anything below 1, so a
     * missing or unparsable extra ends the activity.
     */
    private Double lat = -1.0;
    private Double lon = -1.0;
    private TextView titleTxt;
    private ImageButton backBt;

    private MapView mMapView;

    /**
     * Set after the first phone fix has framed both points, so later fixes, which arrive every
     * 3000 ms, do not reset the center and zoom again.
     */
    private boolean hasFramed;

    private MapController mMapController;

    private LocationClient mDeviceLocationClient;
    /**
     * Shared with mDeviceLocationOverlay: the listener overwrites its fields on each fix and then
     * hands it back to the overlay.
     */
    private LocationData mDeviceLocationData;
    public DeviceLocationListenner mDeviceLocationListener;
    private MyLocationOverlay mDeviceLocationOverlay;
    private CustomLocationOverlay mLocationOverlay;
    private OverlayItem mLocationOverlayItem;

    private View mPopView = null;
    private MapView.LayoutParams layoutParam = null;
    private TextView mAddress;
    private ImageButton mNavMapBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_view_map_location);
        Intent intent = this.getIntent();
        mLocationType = intent.getIntExtra("flag", 0);
        String dataStr = intent.getStringExtra("position");
        // A null or malformed extra, or a non-numeric field, throws here and leaves lat and lon at
        // -1, which the check below rejects.
        try {
            JSONObject jsonObj = new JSONObject(dataStr);
            lat = Double.parseDouble(jsonObj.getString("lat"));
            lon = Double.parseDouble(jsonObj.getString("lng"));
        } catch (Exception e) {
        }
        // && binds tighter than ||, so the screen closes if the flag is neither type or if either
        // coordinate is below 1. For example, flag 17 with lat 31.2 and lon 121.5 passes, but lat
        // 0.5 fails. Returning here leaves mMapView and the location client null, which is why the
        // lifecycle methods check them.
        if (mLocationType != LOCATION_TYPE_CAR && mLocationType != LOCATION_TYPE_DEVICE || lat < 1 || lon < 1) {
            ToastUtils.showPromptFail(mContext);
            finish();
            return;
        }
        //初始化加载并绑定事件监听器
        initView();
        // 初始化地图
        initMap();

        // The title falls back to the own-position wording when there is no friendId extra, no
        // cached user, or an empty remark and nickname.
        String nickName = "";
        if (intent.hasExtra("friendId")) {
            String friendId = intent.getStringExtra("friendId");
            UserInfo info = DbUtilsUserInfo.getUserInfo(friendId);
            if (info != null) {
                nickName = DbUtilsFriends.getFriendRemarkOrNickname(mUserId, friendId, info.getNna());
            }
        }
        Drawable markerImg = null;
        if (mLocationType == LOCATION_TYPE_CAR) {
            markerImg = getResources().getDrawable(R.drawable.car_seat);
            if (TextUtils.isEmpty(nickName)) {
                titleTxt.setText("我的车位置");
            } else {
                titleTxt.setText(nickName + "的车位置");
            }
        } else if (mLocationType == LOCATION_TYPE_DEVICE) {
            markerImg = getResources().getDrawable(R.drawable.me_seat);
            if (TextUtils.isEmpty(nickName)) {
                titleTxt.setText("我的位置");
            } else {
                titleTxt.setText(nickName + "的位置");
            }
        }
        // Runs after initMap because it needs mMapView, mAddress and mPopView, all of which are
        // created there.
        updateLocation(lat, lon, markerImg);
        // 显示设备位置
        showDeviceLocation();
    }


    void initView() {
        titleTxt = (TextView) findViewById(R.id.seat);
        backBt = (ImageButton) findViewById(R.id.back_btn);
        backBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        // Only a client that exists and is not running is re-registered and started, pairing with
        // the stop and unregister in onPause.
        if (mDeviceLocationClient != null && !mDeviceLocationClient.isStarted()) {
            mDeviceLocationClient.registerLocationListener(mDeviceLocationListener);
            mDeviceLocationClient.start();
        }
    }

    @Override
    protected void onPause() {
        if (mDeviceLocationClient != null) {
            mDeviceLocationClient.stop();
            mDeviceLocationClient.unRegisterLocationListener(mDeviceLocationListener);
        }
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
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
        if (mDeviceLocationClient != null) {
            mDeviceLocationClient.stop();
        }
        if (mMapView != null) {
            // The reference is cleared after destroy, so the null checks in other callbacks skip
            // the destroyed view.
            mMapView.destroy();
            mMapView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * The popup layout is inflated here so that updateLocation can fill mAddress and attach
     * mPopView. The map is centered on the last saved location until the listener frames the
     * points.
     */
    private void initMap() {
        mPopView = getLayoutInflater().inflate(R.layout.my_car_overlay_pop, null);
        mAddress = (TextView) mPopView.findViewById(R.id.mycar_map_pop_address);
        mNavMapBtn = (ImageButton) mPopView.findViewById(R.id.mycar_map_pop_to_btn);
        mMapView = (MapView) findViewById(R.id.map_view);
        mMapController = mMapView.getController();
        mMapController.setZoom(15);
        mMapController.enableClick(false);
        mMapController.setRotationGesturesEnabled(false);
        GeoPoint loc = SharedPreferencesUtils.getLastLoc(mContext);
        if (loc != null) {
            mMapController.setCenter(loc);
        }
    }


    private void updateLocation(double lat, double lon, Drawable marker) {
        // Converts degrees into the integer microdegrees that GeoPoint takes; for example, 31.2304
        // becomes 31230400, and the cast truncates any remaining fraction.
        GeoPoint p = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
        com.cylemex.android.util.location.CoordinateType type = com.cylemex.android.util.location.CoordinateType.WGS84_LL;
        // Car positions are treated as WGS84 and device positions as GCJ02. Both are converted to
        // Baidu coordinates for drawing, while the address lookup gets the raw degrees with the
        // matching type.
        if (mLocationType == LOCATION_TYPE_CAR) {
            p = CoordinateConvert.fromWgs84ToBaidu(p);
            type = com.cylemex.android.util.location.CoordinateType.WGS84_LL;
        } else { // 设备位置
            p = CoordinateConvert.fromGcjToBaidu(p);
            type = com.cylemex.android.util.location.CoordinateType.GCJ02_LL;
        }

        // 获取位置的地址
        AddressLoader.getInstance().displayAddress(lat, lon, type, mAddress);
        // The overlay and item are created only on the first call; later calls reuse them, moving
        // the item and swapping its marker.
        if (mLocationOverlay == null) {
            mLocationOverlay = new CustomLocationOverlay(marker, mMapView);
            mMapView.getOverlays().add(mLocationOverlay);
        }
        if (mLocationOverlayItem == null) {
            mLocationOverlayItem = new OverlayItem(p, "", "");
            mLocationOverlay.addItem(mLocationOverlayItem);
        }
        mLocationOverlayItem.setMarker(marker);
        mLocationOverlayItem.setGeoPoint(p);
        mLocationOverlay.updateItem(mLocationOverlayItem);
        // The popup is detached before setPopView adds it again, because a view that already has a
        // parent cannot be added a second time.
        mMapView.removeView(mPopView);
        setPopView(mLocationOverlayItem);
        mMapView.refresh();
    }


    private void setPopView(OverlayItem item) {
        // Anchors the popup to the item's point, shifted by -4dp and -28dp from that point.
        layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, item.getPoint(), ImageUtils.dip2px(mContext, -4),
                ImageUtils.dip2px(mContext, -28), 81);

        mNavMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The external map app gets the raw stored degrees with their source coordinate
                // type, not the Baidu-converted point.
                String location = String.valueOf(lat) + "," + String.valueOf(lon);
                MapAppUtils.CoordinateType type = MapAppUtils.CoordinateType.WGS84_LL;
                if (mLocationType == LOCATION_TYPE_CAR) {
                    type = MapAppUtils.CoordinateType.WGS84_LL;
                } else { // 设备位置
                    type = MapAppUtils.CoordinateType.GCJ02_LL;
                }
                MapAppUtils.openMapApp(ViewMapLocationActivity.this, location, "", type);
            }
        });
        mMapView.addView(mPopView, layoutParam);
    }

    private void showDeviceLocation() {
        // Requests fixes in bd09ll every 3000 ms with GPS on, so phone positions already match the
        // map's coordinates; the final requestLocation asks for a fix right away.
        mDeviceLocationClient = new LocationClient(mContext);
        mDeviceLocationClient.setAK(Configs.BAIDU_MAP_SDK_KEY);
        mDeviceLocationData = new LocationData();
        mDeviceLocationListener = new DeviceLocationListenner();
        mDeviceLocationClient.registerLocationListener(mDeviceLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        mDeviceLocationClient.setLocOption(option);
        mDeviceLocationClient.start();
        mDeviceLocationOverlay = new MyLocationOverlay(mMapView);
        mDeviceLocationOverlay.setData(mDeviceLocationData);
        mMapView.getOverlays().add(mDeviceLocationOverlay);
        mMapView.refresh();
        mDeviceLocationClient.requestLocation();
    }


    /**
     * Plain item overlay for the stored position; both tap handlers only defer to the base class.
     */
    private final static class CustomLocationOverlay extends ItemizedOverlay<OverlayItem> {


        public CustomLocationOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }

        @Override
        public boolean onTap(int index) {
            return super.onTap(index);
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mMapView) {
            return super.onTap(pt, mMapView);
        }
    }


    /**
     * 手机定位
     */
    public class DeviceLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes with a latitude or longitude below 1 are ignored, using the same bound as the
            // stored position check.
            if (location == null || location.getLatitude() < 1 || location.getLongitude() < 1) {
                return;
            }
            // Any exception while updating or framing is swallowed, and the next fix is handled as
            // usual.
            try {
                mDeviceLocationData.latitude = location.getLatitude();
                mDeviceLocationData.longitude = location.getLongitude();
                mDeviceLocationData.accuracy = location.getRadius();
                mDeviceLocationData.direction = location.getDerect();
                mDeviceLocationOverlay.setData(mDeviceLocationData);
                mMapView.refresh();

                if (lat > 1 && lon > 1) {
                    if (!hasFramed) {
                        // 将车辆位置与手机位置放入地图视野范围内
                        GeoPoint gpDisplay = null;
                        // The stored point is converted with a mode chosen by its type and the
                        // phone fix with another, and the resulting pair goes to getTrackCenterGp.
                        if (mLocationType == LOCATION_TYPE_CAR) {
                            gpDisplay = Utils.coordinateConvert(0, lat, lon);
                        } else { // 设备位置
                            gpDisplay = Utils.coordinateConvert(1, lat, lon);
                        }

                        GeoPoint gpDevice = Utils.coordinateConvert(2, location.getLatitude(),
                                location.getLongitude());

                        GeoPoint[] linePoints = new GeoPoint[]{gpDisplay, gpDevice};
                        MapCenter center = BaiduMapUtils.getTrackCenterGp(linePoints);
                        if (center != null) {
                            mMapController.setCenter(center.getGp());
                            // Each span is scaled by 2.05, so a latitude span of 10000 becomes
                            // 20500, which widens the view around both points.
                            mMapController.zoomToSpan((int) (center.getLatSpan() * 2.05), (int) (center.getLngSpan() * 2.05));
                        }
                        // Set even when center is null, so framing is tried only on the first
                        // accepted fix.
                        hasFramed = true;
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
