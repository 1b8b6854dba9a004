/*
 * Shows a device's historical route on a Baidu map for the user id, device id and time range
 * passed in the launching Intent. onCreate builds the map and its overlays, starts a worker
 * HandlerThread and sends it DRAW_TRACK. The worker packs a 75-byte query body, sends it over TCP,
 * decodes the reply, looks up places for the first and last records, and posts DRAW_TRACK_BACK to
 * the main-thread handler, which places begin and end markers and draws the polyline. Meanwhile
 * the location client feeds each fix into the location overlay and into the last track point.
 * frameMap centres and zooms once, after both the track and a fix have arrived. Tapping a marker
 * shows a bubble with its time and place.
 */
package cn.mitenix.kartor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.comm.OBDHistoryDataBean;
import cn.mitenix.kartor.comm.QueryContrailRetBean;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.domain.MapCenter;
import cn.mitenix.kartor.domain.TrackPopBean;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.BaiduMapUtils;
import cn.mitenix.kartor.util.ByteUtil;
import cn.mitenix.kartor.util.MessageUtil;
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

import java.util.Arrays;
import java.util.List;
import cn.mitenix.kartor.comm.Command;

/**
 * 历史轨迹显示页面
 */
@SuppressLint({"ResourceAsColor", "UseSparseArrays"})
public class TrackShowActivity extends Activity {

    private static final String LOGTAG = "SquareNearbyActivity"; // 日志输出标志

    private String uId; // 用户Id
    private String sTime; // 起始时间
    private String eTime; // 结束时间
    private String mId; // 设备Id
    private BlockDialog dialog; // 等待对话框
    private GeoPoint beginLocation; // 历史轨迹定位起始点
    private GeoPoint endLocation; // 历史轨迹定位终止点
    private ImageButton backBtn; // 返回按钮
    // Sent to the worker thread's handler to start the track query.
    private static final int DRAW_TRACK = 0; // 历史轨迹查询handler 标识
    // Sent back to the main thread with msg.obj set to 0 on success or -1 when the query threw.
    private static final int DRAW_TRACK_BACK = 1;
    // 历史轨迹中起始、终点标识
    private MyOverlay mOverlay = null;
    private Drawable beginIcon;
    private Drawable endIcon;
    // 终端当前位置 Overlay
    private MyLocationOverlay myLocationOverlay;
    private LocationData locData;
    // 百度地图图形层
    private GraphicsOverlay graphicsOverlay;
    // One converted point per history record; null until a reply is drawn, after which the
    // location listener overwrites its last element with the current fix.
    private GeoPoint[] linePoints;

    private boolean mIsDeviceLocationLocated; // 确认车的位置是否已经加载定位信息
    private boolean mIsTrackShowed; // 历史轨迹是否加载
    // Set once frameMap has run, so the map is centred and zoomed at most once per activity even
    // though fixes keep arriving.
    private boolean mHasFramed; // 地图中心点和绽放比例是否已经设置

    private Handler myHandler;
    private MyHandlerThread handlerThread;
    private MapViewListener viewListener; // 页面点击事件监听

    // Built while the activity is constructed on the main thread, so this callback runs there and
    // may touch views and overlays.
    private Handler uIhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            int flag = msg.what;
            // Every message sent here must carry an Integer in obj, or this unboxing throws.
            int result = (Integer) msg.obj;
            switch (flag) {
                case DRAW_TRACK_BACK:
                    dialog.dismiss();
                    if (result == 0) {
                        QueryContrailRetBean bean = msg.getData().getParcelable("bean");
                        // A missing bean or an empty record list leaves the map unchanged after
                        // the dialog closes.
                        if (bean==null||bean.getoBDHistoryDataBeanList().size() == 0)
                            break;
                        // Kept for MyOverlay.onTap, which fills the bubble from it.
                        popBean = bean.getTrackPopBean();
                        List<OBDHistoryDataBean> trackList = bean.getoBDHistoryDataBeanList();
                        double beginLat = bean.getoBDHistoryDataBeanList().get(0).getLatitude();
                        double beginLong = bean.getoBDHistoryDataBeanList().get(0).getLongitude();
                        // The first and last records become the begin and end markers, converted
                        // the same way as the polyline points so the markers sit on the line.
                        beginLocation = Utils.coordinateConvert(0, beginLat, beginLong);
                        OverlayItem itemBegin = new OverlayItem(beginLocation, "", "");
                        itemBegin.setMarker(beginIcon);

                        int size = bean.getoBDHistoryDataBeanList().size();
                        double endLat = bean.getoBDHistoryDataBeanList().get(size-1).getLatitude();
                        double endLong = bean.getoBDHistoryDataBeanList().get(size-1).getLongitude();
                        endLocation = Utils.coordinateConvert(0, endLat, endLong);
                        OverlayItem itemEnd = new OverlayItem(endLocation, "", "");
                        itemEnd.setMarker(endIcon);

                        // mMapView is nulled in onDestroy, so a reply that arrives after the
                        // activity is destroyed stops here.
                        if (mMapView == null)
                            break;
                        // Clearing first keeps the begin marker at index 0 and the end marker at
                        // index 1, which onTap relies on.
                        mOverlay.removeAll();
                        mOverlay.addItem(itemBegin);
                        mOverlay.addItem(itemEnd);

                        // 地图默认中心点为轨迹起始点
                        mMapView.getController().setCenter(beginLocation);

                        // Sized to the record count: with 120 records, indices 0 to 119 are
                        // filled, and index 119 is later replaced by the device fix.
                        linePoints = new GeoPoint[trackList.size()];
                        // 并根据经纬度创建定位点，之后构造折线
                        for (int i = 0; i < trackList.size(); i++) {
                            OBDHistoryDataBean trackBean = trackList.get(i);
                            GeoPoint gp = Utils.coordinateConvert(0, trackBean.getLatitude(),
                                    trackBean.getLongitude());
                            linePoints[i] = gp;
                        }

                        // This flag must be set for frameMap to run, so it is set before the call.
                        mIsTrackShowed = true;
                        // If no fix has arrived yet, frameMap does nothing here and the location
                        // listener triggers the framing later.
                        frameMap();

                        // 进行轨迹历史轨迹渲染
                        graphicsOverlay.removeAll();
                        // Previous lines are removed first so a second reply does not stack
                        // polylines.
                        graphicsOverlay.setData(BaiduMapUtils.drawLine(linePoints));
                        dialog.dismiss();
                        mMapView.refresh();
                        Log.i(LOGTAG, " uIhandler 画历史轨迹  结束");
                    } else if (result == -1) {
                        ToastUtils.showPromptException(TrackShowActivity.this);
                    } else {
                        ToastUtils.showPromptFail(TrackShowActivity.this);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    // MapView**************************
    public View mPopView = null;
    public MapView mMapView;
    private MapController mMapController = null;// 百度地图控制器
    private LocationClient mLocClient;// 定位
    private MyLocationListenner myListener = new MyLocationListenner();// 定位监听
    private TrackPopBean popBean;// 气泡显示bean
    private TextView time;// 气泡时间显示
    private TextView place;// 气泡位置显示
    private ImageView shareBtn;// 分享按钮

    protected void onCreate(Bundle savedInstanceState) {
        Log.i(LOGTAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_show);
        Intent intent = getIntent();
        uId = intent.getStringExtra("uId");
        sTime = intent.getStringExtra("sTime");
        eTime = intent.getStringExtra("eTime");
        mId = intent.getStringExtra("mId");
        initView();
        initData();
        addViewListener();

        // dialog and myHandler only exist after initData, so the query is sent last; the work then
        // runs on the worker thread, not here.
        dialog.show();
        myHandler.obtainMessage(DRAW_TRACK).sendToTarget();
    }

    protected void onResume() {
        Log.i(LOGTAG, "onResume()");
        super.onResume();
        if (mMapView != null) {
            // 地图
            mMapView.onResume();
        }
        // initView already started the client, so on the first resume this block is skipped; after
        // onPause it registers the listener again and restarts updates.
        if (mLocClient != null && !mLocClient.isStarted()) {
            mLocClient.registerLocationListener(myListener); // 注册监听函数
            mLocClient.start();
        }
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        // 设置地图起始点、终点Marker
        beginIcon = getResources().getDrawable(R.drawable.track_begin);
        endIcon = getResources().getDrawable(R.drawable.track_end);
        mMapView = (MapView) findViewById(R.id.track_show_map);
        mMapController = mMapView.getController();
        mMapController.setZoom(15);// 缩放级别
        mMapController.enableClick(true);// 点击操作
        mMapController.setRotationGesturesEnabled(false);// 旋转地图手势
        // The last saved location is a provisional centre until the track or frameMap moves the
        // map.
        GeoPoint loc = SharedPreferencesUtils.getLastLoc(this);
        if (loc != null) {
            mMapController.setCenter(loc);// 地图默认中心点为上次定位点的坐标
        }
        // 初始化定位
        mLocClient = new LocationClient(this);
        mLocClient.setAK(Configs.BAIDU_MAP_SDK_KEY); // 设置百度地图 key
        locData = new LocationData();
        mLocClient.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Repeated fixes at a 5000 ms span keep calling onReceiveLocation while the client runs.
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        myLocationOverlay = new MyLocationOverlay(mMapView);
        myLocationOverlay.setData(locData);
        mMapView.getOverlays().add(myLocationOverlay);
        myLocationOverlay.enableCompass();
        graphicsOverlay = new GraphicsOverlay(mMapView);
        mMapView.getOverlays().add(graphicsOverlay);
        // Items added later override this default marker with the begin and end icons.
        mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
        mMapView.getOverlays().add(mOverlay);

        mMapView.refresh();
        /**
         * 创建pop弹出泡泡图
         */
        // 泡泡view
        mPopView = getLayoutInflater().inflate(R.layout.my_car_track_pop, null);
        time = (TextView) mPopView.findViewById(R.id.track_time);
        place = (TextView) mPopView.findViewById(R.id.track_place);
        shareBtn = (ImageView) mPopView.findViewById(R.id.share_track_icon);

    }

    private void initData() {
        handlerThread = new MyHandlerThread("MainMapThread");
        handlerThread.start();
        // Messages sent to myHandler are dispatched on the worker looper to
        // MyHandlerThread.handleMessage.
        myHandler = new Handler(handlerThread.getLooper(), handlerThread);
        dialog = new BlockDialog(this);
        viewListener = new MapViewListener();
    }

    @SuppressLint("UseSparseArrays")
    private void addViewListener() {
        backBtn.setOnClickListener(viewListener);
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
        // Pairs with onResume, which registers the listener and starts the client again.
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
        }
        // 停止百度地图
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // 停止百度地图
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // Nulling the field lets the DRAW_TRACK_BACK handler skip drawing for a reply that arrives
        // late.
        if (mMapView != null) {
            mMapView.destroy();
            mMapView = null;
        }
        if (handlerThread != null) {
            // Stops the worker looper; messages still queued there are not processed.
            handlerThread.quit();
        }
        super.onDestroy();
    }

    // Serves both as the worker thread and as the callback of myHandler, so the blocking TCP call
    // and place lookups run off the main thread.
    private class MyHandlerThread extends HandlerThread implements Handler.Callback {

        public MyHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case DRAW_TRACK:
                    Log.i(LOGTAG, "HandlerThread 画历史轨迹 开始 ... ");
                    // sTime and eTime must be decimal int strings; a bad value is reported as -1.
                    try {
                    int startTimeTrack = Integer.valueOf(sTime); // 获取发起查询历史轨迹的起始时间
                    int endTimeTrack = Integer.valueOf(eTime); // 获取发起查询历史轨迹的结束时间
                    cn.mitenix.kartor.message.Message messageQuery = new cn.mitenix.kartor.message.Message(); // 发送到指挥中心的信息
                    // 创建MessageBody 对象
                    byte[] tagQueryTrack = new byte[75];// MessageBody
                    // 创建用户MessageBody Header对象
                    byte[] userQueryTrack = new byte[33];
                    Arrays.fill(userQueryTrack, (byte) 0);
                    // The id bytes are zero-padded to 33. An id whose default-charset encoding is
                    // longer than 33 bytes makes arraycopy throw (reported as -1).
                    byte[] userQueryTrackId = uId.getBytes();
                    System.arraycopy(userQueryTrackId, 0, userQueryTrack, 0, userQueryTrackId.length);
                    System.arraycopy(userQueryTrack, 0, tagQueryTrack, 0, 33);

                    // 创建设备、messageBody Header 对象
                    byte[] machineIdSend = new byte[34];
                    Arrays.fill(machineIdSend, (byte) 0);
                    // Zero-padded to 34 bytes like the user id; an encoding longer than 34 bytes
                    // makes arraycopy throw and is reported as -1.
                    byte[] machineIdBytes = mId.getBytes();
                    System.arraycopy(machineIdBytes, 0, machineIdSend, 0, machineIdBytes.length);
                    System.arraycopy(machineIdSend, 0, tagQueryTrack, 33,
                            34);
                    // 时间、Messagebody Header 部分
                    ByteUtil.putInt(tagQueryTrack, startTimeTrack, 67);
                    ByteUtil.putInt(tagQueryTrack, endTimeTrack, 71);

                    messageQuery.setBody(tagQueryTrack);
                    // The body is wrapped with the contrail query command id and serialized into
                    // the packet sent below.
                    messageQuery.setMsgID(Command.MSG_CP_QUERY_CONTRAIL);
                    byte[] packetQueryTrack = messageQuery.toBytes();

                        TCPUtil tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
                        cn.mitenix.kartor.message.Message queryTrackBack = MessageUtil.toObject(tCPUtil.send(true, packetQueryTrack));
                        QueryContrailRetBean trackBean = new QueryContrailRetBean();
                        trackBean.toObject(queryTrackBack.getBody());

                        List<OBDHistoryDataBean> trackList = trackBean.getoBDHistoryDataBeanList();
                        // An empty record list makes get(0) throw, so it reaches the UI as -1
                        // rather than as an empty result.
                        OBDHistoryDataBean from = trackList.get(0);
                        OBDHistoryDataBean end = trackList.get(trackList.size() - 1);
                        TrackPopBean popBean = new TrackPopBean();
                        popBean.setFromPlace(
                                BaiduMapUtils.getLocationByGp(from.getLatitude(), from.getLongitude(), TrackShowActivity.this));
                        // The bubble times are the bounds of the requested range, not the
                        // timestamps of the first and last records.
                        popBean.setFromTime(startTimeTrack);
                        popBean.setEndPlace(
                                BaiduMapUtils.getLocationByGp(end.getLatitude(), end.getLongitude(), TrackShowActivity.this));
                        popBean.setEndTime(endTimeTrack);
                        trackBean.setTrackPopBean(popBean);

                        // Result 0 with the bean stored as a Parcelable under "bean", the key the
                        // UI handler reads back.
                        Message message = uIhandler.obtainMessage(DRAW_TRACK_BACK, 0);
                        Bundle data = new Bundle();
                        data.putParcelable("bean", trackBean);
                        message.setData(data);
                        message.sendToTarget();
                        Log.i(LOGTAG, "HandlerThread 画历史轨迹 结束... ");
                    } catch (Exception e) {
                        uIhandler.obtainMessage(DRAW_TRACK_BACK, -1).sendToTarget();
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    }

    /**
     * 地图View监听类
     *
     */
    private class MapViewListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.back_btn:
                    // 回退键(回上一级Activity)
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 定位监听
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes and fixes with latitude or longitude below 1, such as 0.0 before a real
            // fix, are ignored.
            if (location == null) {
                return;
            }
            if (location.getLatitude() < 1 || location.getLongitude() < 1) {
                return;
            }
            try {
                locData.latitude = location.getLatitude();
                locData.longitude = location.getLongitude();
                locData.accuracy = location.getRadius();
                locData.direction = location.getDerect();
                myLocationOverlay.setData(locData);
                mMapView.refresh();
                // Converted separately from the raw values put into locData for the location
                // overlay.
                GeoPoint gpDevice = Utils.coordinateConvert(2, location.getLatitude(),
                        location.getLongitude());
                if (linePoints != null) {
                    int len = linePoints.length;
                    // Replaces the last track point with the device's current position, so
                    // frameMap's centre and span cover where the device is now.
                    linePoints[len - 1] = gpDevice;
                    mIsDeviceLocationLocated = true;
                    // Marks a fix as received and tries framing; it only acts once the track has
                    // also been drawn.
                    frameMap();
                }
            } catch (Exception e) {
                return;
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * 起始点气泡图层
     */
    public class MyOverlay extends ItemizedOverlay {
        public MyOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }

        private MapView.LayoutParams layoutParam = null;

        @Override
        public boolean onTap(GeoPoint pt, MapView mMapView) {
            // Taps on empty map area are not consumed, and an open bubble stays visible.
            return false;
        }

        @Override
        public boolean onTap(int index) {
            // 如果包含气泡、去除一次气泡
            mPopView.setVisibility(View.VISIBLE);
            // Index 0 is the begin marker because it is added first; any other index is treated as
            // the end marker.
            if (index == 0) {
                layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
                        beginLocation, 2, -32, 81);
                // Stored times are in seconds; the long multiplier avoids int overflow, e.g.
                // 1,700,000,000 × 1000 is beyond the int range.
                String fromTime = Utils.getDate(popBean.getFromTime() * 1000L, "yyyy-MM-dd HH:mm");
                time.setText(fromTime);
                place.setText(popBean.getFromPlace());
            } else {
                layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
                        endLocation, -5, -40, 81);
                String endTime = Utils.getDate(popBean.getEndTime() * 1000L, "yyyy-MM-dd HH:mm");
                time.setText(endTime);
                place.setText(popBean.getEndPlace());
            }
            // Removing before adding keeps a single bubble on the map when markers are tapped in
            // turn.
            mMapView.removeView(mPopView);
            mMapView.addView(mPopView, layoutParam);
            // The share icon in the bubble stays hidden on this page.
            shareBtn.setVisibility(View.GONE);
            return true;
        }
    }

    private void frameMap() {
        // Runs only when both the track and a device fix are present and framing has not happened
        // yet.
        if (mIsDeviceLocationLocated && mIsTrackShowed && !mHasFramed) {
            MapCenter center = BaiduMapUtils.getTrackCenterGp(linePoints);
            if (center != null) {
                mMapController.setCenter(center.getGp());
                // Spans are enlarged by half for a margin: a latSpan of 20000 becomes 30000, then
                // is truncated to int.
                mMapController.zoomToSpan((int) (center.getLatSpan() * 1.5), (int) (center.getLngSpan() * 1.5));
            }
            // Set even when no centre was found, so framing is not retried later.
            mHasFramed = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view keep its own state across activity recreation.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMapView.onRestoreInstanceState(savedInstanceState);
    }
}
