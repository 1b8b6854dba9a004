/*
 * Shows a merchant's position on a Baidu map, with coordinates, title, address and a
 * coordinate-system flag read from the launching intent. If usable coordinates were passed, they
 * are converted to bd09 as the flag requires, and a marker is centred on them; otherwise the
 * address is geocoded through an HTTP operation and its result is used. A blocking dialog opened
 * before the view is built is dismissed by either path. Tapping the marker opens a popup showing
 * the address, and touching the map hides it. The location client is registered and started in
 * onResume and stopped in onPause, and it feeds the user's own position into a location overlay.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.ui.BlockDialog;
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
import com.cylemex.android.carter.app.GetGeocoderLocationOp;
import com.cylemex.android.carter.network.HttpOperation;

public class MerchantAddressActivity extends Activity implements View.OnClickListener {
    
    private ImageButton backService;
    private TextView addr;
    private Context mContext;
    @SuppressWarnings("unused")
    private LocationClient mLocClient;
    private String latitude;
    private String longitude;
    private double ltTude;
    private double lgTude;
    private String merchatAddress;
    /**
     * Merchant position in microdegrees, and always in bd09 once initView or the geocoder callback
     * has set it; showPoint reads it.
     */
    private GeoPoint businessPoint;
    private BlockDialog dialog;
    private String showTitle;
    /**
     * Marker drawable given to the titled merchant item in showPoint, replacing the overlay's
     * default marker.
     */
    private Drawable chantImg;
    /**
     * Coordinate-system flag that selects which conversion initView applies to the intent
     * coordinates.
     */
    private int correct;

    LocationListener mLocationListener = null;
    private MapView mMapView = null;
    private MapController mMapController = null;
    /**
     * Popup inflated once and reused; onTap re-attaches it to the map at each tapped item, and a
     * touch on the map sets it to GONE.
     */
    private View mPopView = null;
    /**
     * Shared with myLocationOverlay; the location listener writes into this object and re-sets it
     * on each fix.
     */
    private LocationData locData = null;
    @SuppressWarnings("deprecation")
    public MyLocationListenner myListener = new MyLocationListenner();
    boolean isFirstLoc = true;// 是否首次定位
    private MyOverlay mOverlay = null;
    private locationOverlay myLocationOverlay = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_merchant_address);
        // getBundles must run before initView, which reads the intent fields, and initData must
        // run before initView, whose coordinate branch calls dialog.dismiss().
        getBundles();
        initData();
        initView();
        addListener();
    }
    @SuppressWarnings("static-access")
    private void getBundles() {
        Intent intent = getIntent();
        longitude = intent.getStringExtra("longitude");
        latitude = intent.getStringExtra("latitude");
        showTitle = intent.getStringExtra("title");
        merchatAddress = intent.getStringExtra("address");
        String correctStr = intent.getStringExtra("correct");
        if (!Utils.isStrEmpty(correctStr)) {
            // A non-numeric "correct" extra makes parseInt throw a NumberFormatException here.
            correct = Integer.parseInt(correctStr);
        } else {
            correct = 1;  //默认传过来的经纬度是baidu
        }
        
    }

    private void initView() {
        chantImg = getResources().getDrawable(R.drawable.friend_add_nearby_icon);
        backService = (ImageButton) findViewById(R.id.activity_back_btn);
        mPopView = getLayoutInflater().inflate(R.layout.merchant_pop, null);
        addr = (TextView) mPopView.findViewById(R.id.map_merchantText);
        mMapView = (MapView) this.findViewById(R.id.merchant_map);
        mMapController = mMapView.getController();
        mMapController.setZoom(15);
        mMapController.enableClick(true);
        mMapController.setRotationGesturesEnabled(false);
        mLocClient = new LocationClient(this);
        mLocClient.setAK(Configs.BAIDU_MAP_SDK_KEY);
        locData = new LocationData();
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll matches the map's own coordinate system, so fixes need no conversion before being
        // drawn; 5000 is the request interval in milliseconds.
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
        // Merchant items go into mOverlay, which is added before the location overlay.
        mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka),
                mMapView);
        mMapView.getOverlays().add(mOverlay);
        myLocationOverlay = new locationOverlay(mMapView);
        myLocationOverlay.setData(locData);
        mMapView.getOverlays().add(myLocationOverlay);

        // Centres on the last stored position first, so the map has a sensible view while
        // geocoding runs; showPoint recentres later.
        GeoPoint loc = SharedPreferencesUtils.getLastLoc(mContext);
        if (loc != null) {
            mMapController.setCenter(loc);
        }
        // Both values must parse to more than 1, so "0" or a negative coordinate falls through to
        // geocoding; e.g. latitude "39.9" with longitude "116.4" takes this branch.
        if (!Utils.isStrEmpty(longitude) && !Utils.isStrEmpty(latitude)&&Double.parseDouble(latitude)>1&&Double.parseDouble(longitude)>1) {
            dialog.dismiss();
            ltTude = Double.parseDouble(latitude);
            lgTude = Double.parseDouble(longitude);
            // GeoPoint takes integer microdegrees, and the cast truncates: 39.9151234 becomes
            // 39915123.
            businessPoint = new GeoPoint((int) (ltTude * 1e6), (int) (lgTude * 1e6));
            if (correct == 0) {   //0的时候传过来的经纬度是wgs84，需要转换成baidu
               businessPoint = CoordinateConvert.fromWgs84ToBaidu(businessPoint);
            } else if (correct == 2) {  //2的时候传过来的经纬度是gcj02，需要转换成baidu
               businessPoint = CoordinateConvert.fromGcjToBaidu(businessPoint);
            }
            showPoint();
            
        } else {
            // With no usable coordinates and an empty address, nothing is geocoded and no marker
            // is shown.
            if (!Utils.isStrEmpty(merchatAddress)) {
                GetGeocoderLocationOp op = new GetGeocoderLocationOp(merchatAddress,
                        new HttpOperation.IHttpOperationListener() {
                            @Override
                            public void onHttpOperationComplete(HttpOperation httpOperation) {
                                // The dialog is closed before the result is checked, so it goes
                                // away on success and on failure alike.
                                dialog.dismiss();
                                boolean flag=false;
                                if (httpOperation.getOperationResult().isSuccess) {
                                    GetGeocoderLocationOp op = (GetGeocoderLocationOp) httpOperation;
                                    GetGeocoderLocationOp.GeocoderLocation geocode = op.getData();
                                    // Applies the same "greater than 1" test as the intent
                                    // coordinates; the geocoder's values are used as returned,
                                    // with no correct-based conversion.
                                    if(geocode.result!=null&&geocode.result.location!=null&&geocode.result.location.lat>1
                                          &&geocode.result.location.lng>1){
                                    flag=true;
                                    ltTude = geocode.result.location.lat;
                                    lgTude = geocode.result.location.lng;
                                    businessPoint = new GeoPoint((int) (ltTude * 1e6),
                                            (int) (lgTude * 1e6));
                                    showPoint();
                                     }
                                }
                                // Reached when the request failed or returned no usable location.
                                if(flag==false){
                                    ToastUtils
                                    .showPromptErrorShort(
                                            mContext,
                                            getResources()
                                                    .getString(
                                                            R.string.reserve_location_fail_tip));
                                }

                            }

                        });
                op.startThreaded();
            }

        }
    }

    private void showPoint() {
        // The marker is added only when a title was passed, but the map is recentred either way.
        if (!Utils.isStrEmpty(showTitle)) {
            OverlayItem item = new OverlayItem(businessPoint, showTitle, "");
            item.setMarker(chantImg);
            mOverlay.addItem(item);
        }
        mMapController.setCenter(businessPoint);
        // refresh redraws the overlays so the new item and centre appear.
        mMapView.refresh();
        
    }

    private void initData() {
        dialog=new BlockDialog(this);
        dialog.show();
    }

    private void addListener() {
        backService.setOnClickListener(this);
        mMapView.setOnTouchListener(new View.OnTouchListener() {
 
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPopView.setVisibility(View.GONE);
                // Returning false leaves the event to the map, so panning and zooming still work.
                return false;
            }
        });
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back_btn:
                finish();
                break;
    
            default:
                break;
        }
    }
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Copies the fix into locData and redraws the map; any exception thrown while doing so
            // is swallowed.
            if (location == null)
                return;
            try {
                locData.latitude = location.getLatitude();
                locData.longitude = location.getLongitude();
                locData.accuracy = location.getRadius();
                locData.direction = location.getDerect();
                myLocationOverlay.setData(locData);
                mMapView.refresh();
            } catch (Exception e) {
            }
        }
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }  
    public class MyOverlay extends ItemizedOverlay {
        private MapView.LayoutParams layoutParam = null;
        public MyOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }
        @Override
        public boolean onTap(int i) {
            // Shows the popup at the tapped item's point with the intent address, removing it
            // first so it is never attached twice.
            mPopView.setVisibility(View.VISIBLE);
            OverlayItem item = getItem(i);
            // 创建弹出View 的LayoutParams
            layoutParam = new MapView.LayoutParams(
                    MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, item.getPoint(),
                    // 设置位置的偏移量
                    2, -32, 81);
            addr.setText(merchatAddress);
            mMapView.removeView(mPopView);
            mMapView.addView(mPopView, layoutParam);
            return true;
        }
        @Override
        public boolean onTap(GeoPoint pt, MapView mapView) {
            // Returning false lets taps off the items fall through to the map.
            return false;
        }
    }
    public class locationOverlay extends MyLocationOverlay {
        public locationOverlay(MapView mapView) {
            super(mapView);
        }
        @Override
        protected boolean dispatchTap() {
            // Returning true consumes taps on the user's own location marker.
            return true;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mLocClient != null) {
            // Unregistering here pairs with the registration in onResume, so the listener is never
            // added twice after repeated resumes.
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
        }
        mMapView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }

        if (mLocClient != null) {

            mLocClient.registerLocationListener(myListener);
            mLocClient.start();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map's native resources; mMapView is not checked for null here.
        mMapView.destroy();
    }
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

}
