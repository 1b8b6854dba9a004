/*
 * Shows one driving trip. It reads a track summary and a car from the launching intent and fills
 * text fields, a score circle and a score list. It then fetches the trip's GPS points and draws
 * start and end markers and a line on the map. onCreate posts mGetTrackDetailRunnable at once, and
 * each run calls getTrackDetail. For a real-time track, that method's completion callback redraws
 * the map and schedules the next run 5 seconds later on the same Handler. The device's own
 * position is drawn separately, by a LocationClient whose listener feeds myLocationOverlay, and a
 * bottom score popup expands or collapses on tap, vertical swipe or the back key.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.activity.adapter.TrackScoreAdapter2;
import cn.mitenix.kartor.comm.OBDHistoryDataBean;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.domain.MapCenter;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.domain.TrackIndexBean;
import cn.mitenix.kartor.gesture.SwipeDetector;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.ui.ScoreCircleView;
import cn.mitenix.kartor.util.AccountUtils;
import cn.mitenix.kartor.util.BaiduMapUtils;
import cn.mitenix.kartor.util.ImageUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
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
import com.cylemex.android.carter.cms.GetCarTrackPointsOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.geocoding.addressloader.AddressLoader;
import com.cylemex.android.util.location.CoordinateType;

import java.text.DecimalFormat;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The annotated view fields and click methods are bound by the AndroidAnnotations-generated
 * subclass once the content view is set, so they are only usable after setContentView in onCreate.
 */
@EActivity
public class CarTrackDetailActivity extends Activity {
	
    /**
     * Set to this activity first thing in onCreate, because the score color table and the helper
     * calls after it read resources and preferences through it.
     */
    private Context mContext;
    
	/**
	 * Intent extra keys; getParam reads both values back as Serializable extras.
	 */
	public static final String PARAM_TRACK_INDEX_BEAN = "bean";
	public static final String PARAM_CAR_BEAN = "myCarBean";
    
	@ViewById(resName="track_place_begin")
	TextView trackPlaceBegin;
	@ViewById(resName="track_place_end")
	TextView trackPlaceEnd;
	private TrackScoreAdapter2 adapter; 
	private TrackIndexBean mTrackIndexBean;
	private MyCarBean mMyCarBean;
	/**
	 * Read from shared preferences in getParam and sent with every track-points request.
	 */
	private String userId;
	@ViewById(resName="track_time_begin")
	TextView trackTimeBegin;
	@ViewById(resName="track_time_end")
	TextView trackTimeEnd;
	@ViewById(resName="track_score_des")
	TextView trackScoreDes;
	@ViewById(resName="track_score_total_score")
	TextView trackScoreTotalScore;
	@ViewById(resName="track_score_total_score_circle")
	ScoreCircleView trackScoreTotalScoreCircle;
	
	@ViewById(resName="track_average_oil_cut")
	TextView trackAverageOilCut;
	@ViewById(resName="track_average_speed")
	TextView trackAverageSpeed;
	@ViewById(resName="track_total_miles_blow")
	TextView trackTotalMilesBlow;
	@ViewById(resName="track_total_miles")
	TextView trackTotalMiles;
	@ViewById(resName="track_total_time")
	TextView trackTotalTime;
	@ViewById(resName="track_total_oil_cut")
	TextView trackTotalOilCut;
	
	@ViewById(resName="track_score_info_list")
	ListView lv;
	/**
	 * Formats with exactly one decimal digit, so 5 becomes "5.0" and 12.34 becomes "12.3".
	 */
	private DecimalFormat df = new DecimalFormat("0.0");
	@ViewById(resName="share_btn")
	ImageButton shareBtn;
	
	/**
	 * Shown before the first fetch and dismissed by the first completion callback, whether the
	 * request succeeded or failed.
	 */
	private BlockDialog mBlockDialog;
	/**
	 * True only until the first completion callback ends, so the loading dialog and the failure
	 * toast appear on the first load and not on the periodic real-time refreshes.
	 */
	private boolean mIsFirstTimeLoad;

    /**
     * Static, so one table is shared by every instance and filled from color resources only once
     * per process, on the first onCreate.
     */
    private static SparseIntArray sScoreColors;
    /**
     * Gate for rescheduling: set true just before the first post and false in onDestroy, so a
     * callback that finishes later cannot post another refresh.
     */
    private boolean mIsRealTimeTrackRefreshStart;
	
	private MapView mMapView = null;
	private Drawable beginIcon;
	private Drawable endIcon;
	/**
	 * Holds the start marker and, for normal tracks, the end marker; each refresh clears it before
	 * adding them again.
	 */
	private MyOverlay mOverlay = null;
	private MapController mMapController = null;
	/**
	 * Holds the drawn track line; it is cleared and refilled on each successful refresh.
	 */
	private GraphicsOverlay graphicsOverlay;
	private MapView.LayoutParams layoutParam = null;
	/**
	 * Car icon placed at the last point of a real-time track; it is inflated once and re-added to
	 * the map on each refresh.
	 */
	private View endCarView;
	private LocationClient mLocClient = null;
	/**
	 * One shared object that the location listener overwrites on every fix and then hands back to
	 * myLocationOverlay.
	 */
	private LocationData locData = null;
    public  MyLocationListenner myListener = new MyLocationListenner();
    private locationOverlay myLocationOverlay = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

        // Keys 1, 2 and 3 match the values returned by TrackIndexBean.getColor and are mapped to
        // the red, yellow and green color resources.
        if (sScoreColors == null) {
            sScoreColors = new SparseIntArray();
            Resources res = mContext.getResources();
            sScoreColors.put(1, res.getColor(R.color.track_scroce_red));
            sScoreColors.put(2, res.getColor(R.color.track_scroce_yellow));
            sScoreColors.put(3, res.getColor(R.color.track_scroce_green));
        }
        
		setContentView(R.layout.activity_car_track_detail);
		
		// Created before getParam, so that onDestroy's stopRealTimeTrackRefresh still has a
		// handler when onCreate returns early.
		mMainHandler = new Handler();
		getParam();
		// getParam has already called finish(); returning here skips all map and view setup, which
		// leaves mMapView and mLocClient null for the later lifecycle checks.
		if (mTrackIndexBean == null) {
			return;
		}
        initMap();
		initViewData();
		initPopup();
		if (mTrackIndexBean.isRealTimeTrack()) {
		    shareBtn.setVisibility(View.GONE);
		}

		// The dialog is shown before the fetch is posted; the first completion callback dismisses
		// it.
		mBlockDialog.show();
		mIsFirstTimeLoad = true;
		mIsRealTimeTrackRefreshStart = true;
		// Posting instead of calling directly starts the first fetch after onCreate returns; the
		// same runnable is later re-posted every 5 seconds for real-time tracks.
		mMainHandler.post(mGetTrackDetailRunnable);
	}

    @Override
    protected void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (mLocClient != null) {
            // initLoc already registered the listener during onCreate and onResume follows right
            // after, so it is unregistered first to avoid registering it twice.
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.registerLocationListener(myListener);
            mLocClient.start();
        }
        super.onResume();
    }

    private void getParam(){
		mTrackIndexBean = (TrackIndexBean) getIntent().getSerializableExtra(PARAM_TRACK_INDEX_BEAN);
		mMyCarBean = (MyCarBean) getIntent().getSerializableExtra(PARAM_CAR_BEAN);
		if(mTrackIndexBean == null){
			ToastUtils.showPromptAlertShort(mContext, "发生错误！");
			finish();
		}
		
		userId = SharedPreferencesUtils.getUserId(mContext);
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapController = mMapView.getController();
		// Zoom 15 and the last saved location are only a starting view; the first successful fetch
		// re-centers and re-zooms the map to fit the track.
		mMapController.setZoom(15); 
		mMapController.enableClick(true);
		mMapController.setRotationGesturesEnabled(false);
        initLoc();
        
		GeoPoint loc = SharedPreferencesUtils.getLastLoc(mContext);
		if (loc != null) {
		    mMapController.setCenter(loc);
		}
        
        graphicsOverlay = new GraphicsOverlay(mMapView);
        mMapView.getOverlays().add(graphicsOverlay);
        
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
		mMapView.getOverlays().add(mOverlay);
		
		// Inflated with no parent so it can be attached to the map later with map-specific layout
		// parameters.
		endCarView = getLayoutInflater().inflate(R.layout.end_car_view, null);
	}

	private void initLoc() {
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.setAK(Configs.BAIDU_MAP_SDK_KEY);
        locData = new LocationData();
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开GPS
        // Fixes are requested in bd09ll coordinates, repeating every 5000 ms while the client is
        // started.
        option.setCoorType("bd09ll"); 
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        
        // The listener updates this overlay from each new fix; tapping it is consumed by
        // locationOverlay.dispatchTap.
        myLocationOverlay = new locationOverlay(mMapView);
        myLocationOverlay.setData(locData);
        mMapView.getOverlays().add(myLocationOverlay);
        myLocationOverlay.enableCompass();
        mMapView.refresh();
        
        mLocClient.registerLocationListener(myListener);
        // Asks for a fix at once instead of waiting for the first 5-second scan.
        mLocClient.requestLocation();
    }
	
	/**
	 * 初始化布局数据
	 * */
	private void initViewData(){
	    // The dialog is created here, so initViewData must run before mBlockDialog.show in
	    // onCreate.
	    mBlockDialog = new BlockDialog(this);
	    if (mTrackIndexBean.isRealTimeTrack()) {
            trackTotalTime.setText("行驶中");
            trackTotalMiles.setText("-- Km");
            // A real-time track has no final score yet, so the popup is hidden and its swipe and
            // tap handlers set up in initPopup are never reachable.
            mScorePopup.setVisibility(View.GONE);   // 实时轨迹隐藏评分弹窗
            
            // 实时轨迹只显示开始信息，结束信息为空
            trackTimeEnd.setText("--");
            trackPlaceEnd.setText("--");
            // With the popup gone, the map's bottom margin is set to 0 so the map reaches the
            // bottom of its parent; the other three margins are kept.
            RelativeLayout.LayoutParams mapLp = (RelativeLayout.LayoutParams) mMapView.getLayoutParams();
            mapLp.setMargins(mapLp.leftMargin, mapLp.topMargin, mapLp.rightMargin, 0);
            mMapView.setLayoutParams(mapLp);
        } else {
            trackTotalTime.setText(mTrackIndexBean.getTotalTime()+" 分钟");
            trackTotalMiles.setText(df.format(mTrackIndexBean.getMileage())+" Km");
            // The L suffix makes the product a long, so a time of 1,500,000,000 times 1000 does
            // not overflow int before being passed to Utils.getDate.
            trackTimeEnd.setText(Utils.getDate(mTrackIndexBean.getEndTime()*1000L, "HH:mm")+"");
            trackPlaceEnd.setText("未知");
            // The label reads "未知" until AddressLoader fills in the place; the end coordinates are
            // passed as WGS84.
            AddressLoader.getInstance().displayAddress(mTrackIndexBean.getEndLatitude(), mTrackIndexBean.getEndLongitude(),
                    CoordinateType.WGS84_LL, trackPlaceEnd);
        }
        trackTimeBegin.setText(Utils.getDate(mTrackIndexBean.getStartTime()*1000L, "HH:mm")+"");
        trackPlaceBegin.setText("未知");
        AddressLoader.getInstance().displayAddress(mTrackIndexBean.getStartLatitude(), mTrackIndexBean.getStartLongitude(),
                CoordinateType.WGS84_LL, trackPlaceBegin);
        // Each value is formatted with df and given a unit suffix; these fields are filled for
        // both real-time and finished tracks.
        trackTotalMilesBlow.setText(df.format(mTrackIndexBean.getMileage())+"Km");
        trackAverageSpeed.setText(df.format(mTrackIndexBean.getAsp())+"Km/h");
        trackTotalOilCut.setText(df.format(mTrackIndexBean.getOil())+"L");
        trackAverageOilCut.setText(df.format(mTrackIndexBean.getAoi())+"L/100km");
        
//      Score
        int scoreColor = sScoreColors.get(mTrackIndexBean.getColor());
        // scoreColor comes from SparseIntArray.get, which returns 0 for any color code other than
        // 1, 2 or 3, so such a score is drawn in color value 0.
        trackScoreTotalScore.setText(mTrackIndexBean.getScr() + "");
        trackScoreTotalScore.setTextColor(scoreColor);
        trackScoreTotalScoreCircle.setValAndColor(mTrackIndexBean.getScr(), scoreColor);
        trackScoreDes.setText(mTrackIndexBean.getDes());
		// The score list shows the bean's info list, filled once here and never refreshed by later
		// track fetches.
		adapter = new TrackScoreAdapter2(mTrackIndexBean.getInfoList(), mContext);
		lv.setAdapter(adapter);
		
		beginIcon = getResources().getDrawable(R.drawable.track_begin);
		endIcon = getResources().getDrawable(R.drawable.track_end);
	}
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // While the score popup is expanded, Back only collapses it and is consumed; otherwise the
        // default handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsScorePopupShown) {
            dismissScorePopup();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
	protected void onDestroy() {
        // Stopping the location client and destroying the map come first; setting mMapView to null
        // also makes any later fetch callback skip drawing and rescheduling.
        if (mLocClient != null) {
            mLocClient.stop();
        }
		if(mMapView != null){
			mMapView.destroy();
			mMapView = null;
		}
		// Clearing the flag stops the callback from posting again, and removeCallbacks drops a run
		// that is already queued; both are needed to end the 5-second loop.
		mIsRealTimeTrackRefreshStart = false;
		stopRealTimeTrackRefresh();
		if (mBlockDialog != null) {
			mBlockDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
    protected void onPause() {
        if (mLocClient != null) {
            // Both stopped and unregistered here. onResume registers and starts it again.
            mLocClient.stop();
            mLocClient.unRegisterLocationListener(myListener);
        }
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }
	
    /**
     * Starts an asynchronous points request for the car between the two times; the callback
     * redraws the whole track from scratch each time, not just the new points.
     */
    private void getTrackDetail(int startTime, int endTime){
        GetCarTrackPointsOp op = new GetCarTrackPointsOp(userId, mMyCarBean.getMid(), startTime, endTime, new CmsSocketOperation.CmsSocketOperationListener() {

            @Override
            public void onOperationComplete(CmsSocketOperation operation) {
                boolean isSuccess = operation.getOperationResult().isSuccess;
                if (mIsFirstTimeLoad) {      // 首次加载时不管成功还是失败都会取消 loading 框
                    mBlockDialog.dismiss();
                    if (!isSuccess) {
                        ToastUtils.showPromptFail(mContext);
                    }
                }
                
                if (mMapView != null) {      // mMapView 为空说明 Activity 已经销毁
                    // The result is cast to a list of history points; a failed or empty result
                    // skips drawing but still reaches the rescheduling tail below.
                    List<OBDHistoryDataBean> data = (List<OBDHistoryDataBean>) ((GetCarTrackPointsOp)operation).getResult();
                    
                    if(isSuccess && data != null && data.size()>0){
                        try{
                            double startLatitude = data.get(0).getLatitude();
                            double startLongitude = data.get(0).getLongitude();
                            // Every point goes through Utils.coordinateConvert before it is placed
                            // on the map, the start point included.
                            GeoPoint startLocation = Utils.coordinateConvert(0, startLatitude, startLongitude);
                            OverlayItem item0;
                            item0 = new OverlayItem(startLocation, "", "");
                            item0.setMarker(beginIcon);
                            // Old markers are cleared before the new start marker goes in, so
                            // repeated refreshes do not stack markers.
                            mOverlay.removeAll();
                            mOverlay.addItem(item0);
                            
                            int dataSize = data.size();
                            if(dataSize == 1){      // 轨迹点过少，刷新后直接返回
                                mMapView.refresh();
                                // This early return skips the shared tail below, so the first-load
                                // flag and the next refresh are handled here too; no line or end
                                // marker is drawn for one point.
                                mIsFirstTimeLoad = false;
                                startRealTimeTrackRefresh();
                                return;
                            }
                            
                            // 结束图标/箭头
                            double endLatitude = data.get(dataSize-1).getLatitude();
                            double endLongitude = data.get(dataSize-1).getLongitude();
                            if (mTrackIndexBean.isRealTimeTrack()) {    // 实时轨迹结束点显示带方向的车子
                                if (dataSize >= 2) {
                                    // 实时轨迹取前一个点和倒数第一个点的连线为移动方向
                                    double prevEndLatitude = data.get(dataSize-2).getLatitude();
                                    double prevEndLongtitude = data.get(dataSize-2).getLongitude();
                                    // The car icon is rotated by the bearing from the
                                    // second-to-last point to the last one, so it points the way
                                    // the car last moved.
                                    String dir = String.valueOf(BaiduMapUtils.gps2d(prevEndLatitude, prevEndLongtitude, endLatitude, endLongitude));
                                    Drawable bmp = ImageUtils.rotateImage(getResources(), R.drawable.car_normal_icon, Float.valueOf(dir));
                                    endCarView.findViewById(R.id.my_car).setBackgroundDrawable(bmp);
                                }
                                GeoPoint endLocation = Utils.coordinateConvert(0, endLatitude, endLongitude);
                                layoutParam = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, endLocation, 0, 21, 81);
                                // Removing the view first keeps a refresh from adding endCarView
                                // to the map a second time.
                                mMapView.removeView(endCarView);
                                mMapView.addView(endCarView, layoutParam);
                            } else {                                    // 普通轨迹结束点显示普通标记图标
                                GeoPoint endLocation = Utils.coordinateConvert(0, endLatitude, endLongitude);
                                OverlayItem item1 = new OverlayItem(endLocation, "", "");
                                item1.setMarker(endIcon);
                                mOverlay.addItem(item1);
                            }
                            
                            // 轨迹线
                            GeoPoint[] points = new GeoPoint[data.size()];
                            // Every data point, start and end included, goes into the line in the
                            // order the request returned them.
                            for (int i = 0; i < data.size(); i++) {
                                OBDHistoryDataBean bean = data.get(i);
                                GeoPoint gp = Utils.coordinateConvert(0, bean.getLatitude(), bean.getLongitude());
                                points[i] = gp;
                            }                        
                            // 获取轨迹点聚合中心点和边界
                            MapCenter mc = BaiduMapUtils.getTrackCenterGp(points);
                            // The span is enlarged by 5% so the track has a margin: a latitude
                            // span of 20000 becomes 21000 before zoomToSpan. A null center leaves
                            // the current view unchanged.
                            if(mc != null){
                                mMapController.setCenter(mc.getGp()); // 设置地图中心点
                                mMapController.zoomToSpan((int)(mc.getLatSpan()*1.05), (int)(mc.getLngSpan()*1.05)); // 设置地图缩放
                            }
                            // The previous line is cleared before the new one is set, otherwise
                            // each refresh would add another copy.
                            graphicsOverlay.removeAll();
                            // 地图线路
                            graphicsOverlay.setData(BaiduMapUtils.drawLine(points));
                            mMapView.refresh();    
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    mIsFirstTimeLoad = false;
                    startRealTimeTrackRefresh();
                }
				
			}
		});
		op.startThreaded();
    }

    // 实时轨迹每5秒更新一次
    private Handler mMainHandler;
    /**
     * Schedules the next run only for a real-time track and only while the activity has not been
     * destroyed; finished tracks are fetched once.
     */
    private void startRealTimeTrackRefresh() {
        if (mTrackIndexBean != null && mTrackIndexBean.isRealTimeTrack() 
                && mIsRealTimeTrackRefreshStart) {
            mMainHandler.postDelayed(mGetTrackDetailRunnable, 5000);
        }
    }

    private void stopRealTimeTrackRefresh() {
        // Removes only runs still waiting in the queue; a request already sent can still complete.
        mMainHandler.removeCallbacks(mGetTrackDetailRunnable);
    }
    
    private final Runnable mGetTrackDetailRunnable = new Runnable() {
        
        @Override
        public void run() {
            // The start time never changes; a real-time track uses getLatestEndTime, which is read
            // again on every run, and a finished track uses its fixed end time.
            int endTime = mTrackIndexBean.isRealTimeTrack() ? mTrackIndexBean.getLatestEndTime() : mTrackIndexBean.getEndTime();
            getTrackDetail(mTrackIndexBean.getStartTime(), endTime);
        }
    };

    @Click(resName="common_back_btn")
	void onBackClick(){
		finish();
	}
	
	@Click(resName="share_btn")
	void onShareClick(){
	    // In visitor login mode a dialog is shown instead of opening the share screen.
	    if(AccountUtils.isVisitorLoginMode(mContext)){
            AccountUtils.showDialog(mContext);
	    }else{
            Intent intent = new Intent();
            intent.setClass(mContext, ShareItemizeActivity.class);
            // Times are sent both as raw values converted to strings and as the HH:mm text shown;
            // the place names are whatever the labels show at tap time, which can still be "未知".
            intent.putExtra("startTime", mTrackIndexBean.getStartTime()+"");
            intent.putExtra("endTime", mTrackIndexBean.getEndTime()+"");
            intent.putExtra("startTimes", trackTimeBegin.getText().toString());
            intent.putExtra("endTimes", trackTimeEnd.getText().toString());
            intent.putExtra("trackPlaceBegin", trackPlaceBegin.getText().toString());
            intent.putExtra("trackPlaceEnd", trackPlaceEnd.getText().toString());
            intent.putExtra("bean", mMyCarBean);
            startActivity(intent);
	    }
	}
	
	
    @ViewById(resName="track_score_popup")
    View mScorePopup;
    @ViewById(resName="track_score_popup_switch_btn")
    View mScorePopupSwitchBtn;
    boolean mIsScorePopupShown;
    GestureDetector mScorePopupGestureDetector;
    int mScorePopupHeight;
    long mScorePopupSwitchAnimDuration;
    
    /**
     * One listener is shared by the popup and its switch button, so a vertical swipe on either one
     * opens or closes the popup.
     */
    View.OnTouchListener mScorePopupOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mScorePopupGestureDetector.onTouchEvent(event);
        }
    };
    
    private void initPopup() {
        Resources res = getResources();
        // The collapsed popup height equals the bottom bar dimension; the expanded height is the
        // parent's height, read when each animation starts.
        mScorePopupHeight = (int) res.getDimensionPixelSize(R.dimen.car_track_detail_bottom_bar_height);
        mScorePopupSwitchAnimDuration = (long) res.getInteger(R.integer.config_popup_anim_time);
        
        mScorePopupGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @SuppressWarnings("synthetic-access")
            private final SwipeDetector detector = new SwipeDetector();
            @SuppressWarnings("synthetic-access")
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Any exception from the swipe checks is swallowed and the fling is reported as
                // unhandled.
                try {
                    if (detector.isSwipeUp(e1, e2, velocityY)) {
                        showScorePopup();
                    } else if (detector.isSwipeDown(e1, e2, velocityY)) {
                        dismissScorePopup();
                    } else {
                        // Flings that are neither up nor down swipes are left unconsumed.
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    // nothing
                }
                return false;
            }
        });
        // SimpleOnGestureListener.onDown returns false, so the touch listener does not consume
        // ACTION_DOWN; a long-clickable view does, which keeps move and up events coming for fling
        // detection.
        mScorePopup.setLongClickable(true);
        mScorePopup.setOnTouchListener(mScorePopupOnTouchListener);
        
        mScorePopupSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsScorePopupShown) {
                    dismissScorePopup();
                } else {
                    showScorePopup();
                }
            }
        });
        mScorePopupSwitchBtn.setLongClickable(true);
        mScorePopupSwitchBtn.setOnTouchListener(mScorePopupOnTouchListener);
    }
    
    /**
     * Guarded by mIsScorePopupShown, so repeated swipes or taps do not restart the animation while
     * the popup is already open.
     */
    private void showScorePopup() {
        if (!mIsScorePopupShown) {
            Animation anim = new ExpandAnimation(mScorePopupHeight, ((View) mScorePopup.getParent()).getHeight());
            anim.setDuration(mScorePopupSwitchAnimDuration);
            mScorePopup.startAnimation(anim);
            mIsScorePopupShown = true;
        }
    }

    private void dismissScorePopup() {
        if (mIsScorePopupShown) {
            // Collapses from the parent's current height back to the bar height; the flag is
            // flipped at once, before the animation ends.
            Animation anim = new ExpandAnimation(((View) mScorePopup.getParent()).getHeight(), mScorePopupHeight);
            anim.setDuration(mScorePopupSwitchAnimDuration);
            mScorePopup.startAnimation(anim);
            mIsScorePopupShown = false;
        }
    }
    
    /**
     * Animates mScorePopup's layout height instead of scaling it, so the layout around the popup
     * follows each frame.
     */
    private class ExpandAnimation extends Animation {
        private final int mStartHeight;
        private final int mDeltaHeight;
        
        public ExpandAnimation(int startHeight, int endHeight) {
            mStartHeight = startHeight;
            mDeltaHeight = endHeight - startHeight;
        }
        
        @SuppressWarnings("synthetic-access")
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            ViewGroup.LayoutParams lp = mScorePopup.getLayoutParams();
            // Linear in interpolated time: going from 100 to 600 gives a delta of 500, so at 0.5
            // the height is 350.
            lp.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
            mScorePopup.setLayoutParams(lp);
        }
        
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
	
    
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null){
                return ;
            }
            // Fixes with either coordinate below 1.0 are dropped; this includes a 0,0 result.
            if (location.getLatitude() < 1.0 || location.getLongitude() < 1.0)
            {
                return;
            }
            try{
	            // The shared locData is updated in place and then set again on the overlay before
	            // the map is redrawn.
	            locData.latitude = location.getLatitude();
	            locData.longitude = location.getLongitude();
	            locData.accuracy = location.getRadius();
	            locData.direction = location.getDerect();
	            myLocationOverlay.setData(locData);
	            mMapView.refresh();
            }catch(Exception e){
            	
            }
        }
        
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        	
        }
    }
    
    /**
     * 继承MyLocationOverlay重写dispatchTap实现点击处理
     */
    public class locationOverlay extends MyLocationOverlay{
    	/**
    	 * dispatchTap returns true, so a tap on the own-location marker is consumed and nothing
    	 * else happens.
    	 */
    	public locationOverlay(MapView mapView){
    		super(mapView);
    	}
    	@Override
    	protected boolean dispatchTap(){
    		return true;    		
    	}
    	
    }
    
    /**
     * Both onTap overrides do nothing: a tap on a marker is consumed (true), while a tap on open
     * map returns false and is left to other handlers.
     */
    public class MyOverlay extends ItemizedOverlay{

        public MyOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }
        
        @Override
        public boolean onTap(int index) {
            return true;
        }
        
        @Override
        public boolean onTap(GeoPoint pt, MapView mapView) {
            return false;
        }
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map view is given the same bundle so it can save and restore its own state along
        // with the activity's.
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMapView.onRestoreInstanceState(savedInstanceState);
    }
}
