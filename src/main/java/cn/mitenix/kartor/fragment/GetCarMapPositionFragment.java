/*
 * Shows a map centered on the current position of one car, fetched once from the CMS server.
 * newInstance stores the MyCarBean in the arguments. onActivityCreated sets up the map, then
 * initData shows a blocking dialog and posts GET_MY_CAR_POS to a background HandlerThread. That
 * thread sends a request packet over TCP, parses the JSON reply into a MeterBean and posts
 * GET_MY_CAR_POS_BACK to uIhandler with 0, -2 or -1 as the result code. On the main thread the
 * dialog is dismissed, and a valid position is passed to the hosting GetCarMapPositionActivity and
 * drawn as the car marker.
 */
package cn.mitenix.kartor.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.activity.GetCarMapPositionActivity;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.domain.MeterBean;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.MyJsonUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cylemex.android.carter.cms.CmsUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 取车-取车位置fragment
 * 
 */
@EFragment
public class GetCarMapPositionFragment extends Fragment {
	// 变量区
	/** 传入本Fragment的arguments的车bean的key值 */
	public static final String FRAGMENT_ARG_KEY_CAR_BEAN = "FRAGMENT_ARG_KEY_CAR_BEAN";
	/** Handler的标识: 获取通过车cid查询OBD信息的返回 */
	private static final int GET_MY_CAR_POS_BACK = 10;
	/**
	 * Handled by MyHandlerThread on the background looper; GET_MY_CAR_POS_BACK is its reply,
	 * handled by uIhandler.
	 */
	private static final int GET_MY_CAR_POS = 1;

	private MyCarBean mCarBean;
	private OverlayItem mCarLocationOverlayItem;
	private CarLocationOverlay mCarLocationOverlay;
	private boolean mIsCarLocationLocated;
	private MapController mMapController;
	private BlockDialog mDialog;
	private Activity mActivity;
	/**
	 * Marker image, loaded in onCreateView and set to null in onDestroyView.
	 */
	private Drawable carImg;
	private Handler myHandler;
	/**
	 * Started by initData and quit in onDestroy; myHandler runs this object's handleMessage on the
	 * thread's looper.
	 */
	private MyHandlerThread handlerThread;

	// 控件区
	@ViewById(resName = "map")
	MapView mMapView;

	public static GetCarMapPositionFragment newInstance(MyCarBean carBean) {
		// Builds the AndroidAnnotations subclass of this @EFragment, which binds mMapView by its
		// resource name.
		GetCarMapPositionFragment fragment = new GetCarMapPositionFragment_();
		Bundle bundle = new Bundle();
		bundle.putSerializable(FRAGMENT_ARG_KEY_CAR_BEAN, carBean);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		boolean isArgsValid = false;
		Bundle args = getArguments();
		if (null != args) {
			mCarBean = (MyCarBean) args.getSerializable(FRAGMENT_ARG_KEY_CAR_BEAN);
			if (mCarBean != null) {
				isArgsValid = true;
			}
		}

		// A missing bean only shows a failure toast here; the background request later finds
		// mCarBean null and replies with -2.
		if (!isArgsValid) {
			ToastUtils.showPromptFail(mActivity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_get_car_map_position, container, false);
		// Loaded once per view and reused as the marker for every position update.
		carImg = getResources().getDrawable(R.drawable.car_seat);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		carImg = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onViewStateRestored(savedInstanceState);
		mActivity = getActivity();
		mDialog = new BlockDialog(mActivity);

		// mDialog is created before initData because dialogShow uses it without a null check.
		initMap();

		initData();
	}

	private void initData() {
		dialogShow();

		handlerThread = new MyHandlerThread("MyHandlerThread");
		handlerThread.start();
		// Passing the thread itself as the callback makes its handleMessage run on the background
		// looper, so the blocking network call stays off the main thread.
		myHandler = new Handler(handlerThread.getLooper(), handlerThread);

		myHandler.obtainMessage(GET_MY_CAR_POS, 0).sendToTarget();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	// support-v4 r7's Fragment has no onViewStateRestored: onActivityCreated calls it
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (mMapView != null && savedInstanceState != null) {
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dialogDismiss();
		if (mMapView != null) {
			mMapView.destroy();
		}
		if (handlerThread != null) {
			// Quitting ends the background looper. A request already running still completes, and
			// its reply goes to uIhandler, which checks getActivity first.
			handlerThread.quit();
		}
	}

	/**
	 * 地图初始化
	 */
	private void initMap() {
		mMapController = mMapView.getController();
		// Zoom 15, with taps and rotation disabled. The map starts at the last saved location, if
		// there is one, until the car's position arrives and recenters it.
		mMapController.setZoom(15.f);
		mMapController.enableClick(false);
		mMapController.setRotationGesturesEnabled(false);

		GeoPoint loc = SharedPreferencesUtils.getLastLoc(mActivity);
		if (loc != null) {
			mMapController.setCenter(loc);
		}
	}

	/**
	 * 告知驾车人车的位置 —— 取车
	 */
	private void updateCarLocation(double lat, double lon, Drawable drawable) {
		// Converts the coordinates with Utils.coordinateConvert. The overlay and its single item
		// are created on the first call and reused afterwards, so later calls move the same marker
		// instead of adding new ones.
		GeoPoint p = Utils.coordinateConvert(0, lat, lon);
		if (mCarLocationOverlay == null) {
			mCarLocationOverlay = new CarLocationOverlay(drawable, mMapView);
			mMapView.getOverlays().add(mCarLocationOverlay);
		}
		if (mCarLocationOverlayItem == null) {
			mCarLocationOverlayItem = new OverlayItem(p, "", "");
			mCarLocationOverlay.addItem(mCarLocationOverlayItem);
		}
		mCarLocationOverlayItem.setMarker(drawable);
		mCarLocationOverlayItem.setGeoPoint(p);

		mCarLocationOverlay.updateItem(mCarLocationOverlayItem);

		// Redraws the map so the moved marker appears, then centers the view on the car.
		mMapView.refresh();

		mMapController.setCenter(p);

		if (!mIsCarLocationLocated) {
			mIsCarLocationLocated = true;
		}
	}

	/**
	 * 显示等待dialog
	 * 
	 */
	private void dialogShow() {
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * 取消等待dialog
	 * 
	 */
	private void dialogDismiss() {
		// The null check covers onDestroy running before onActivityCreated created the dialog.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private static final class CarLocationOverlay extends ItemizedOverlay<OverlayItem> {
		public CarLocationOverlay(Drawable defaultMarker, MapView mapView) {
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

	// ====================================== inner类 ===============================================
	private Handler uIhandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Reads the activity again and ignores the message if the fragment is detached, since
			// the reply can arrive after the user has left.
			mActivity = getActivity();
			if (mActivity != null) {
				switch (msg.what) {
				case GET_MY_CAR_POS_BACK:
					dialogDismiss();
					// obj carries the result code: -2 for a missing car bean or a non-JSON reply,
					// -1 for an exception during the request, and anything else for a MeterBean in
					// the data bundle.
					if ((Integer) msg.obj == -2) {
						ToastUtils.showPromptFail(mActivity);
					} else if ((Integer) msg.obj == -1) {
						ToastUtils.showPromptException(mActivity);
					} else {
						Bundle data = msg.getData();
						MeterBean bean = (MeterBean) data.getSerializable("bean");

						String latStr = bean.getLat();
						String lngStr = bean.getLng();

						// Both start at -1, so a value that fails to parse stays -1 and the check
						// below drops the update; e.g. lat "31.2" with lng "abc" leaves lon at -1,
						// and no marker is drawn.
						double lat = -1;
						double lon = -1;
						try {
							lat = Double.parseDouble(latStr);
							lon = Double.parseDouble(lngStr);
						} catch (Exception e) {
							// 转换失败（经纬度的字符串表示不对）
						}

						// Only strictly positive latitude and longitude are accepted, so a
						// reported 0/0 or any negative coordinate is ignored.
						if (lat > 0 && lon > 0) {
							// The hosting activity must be a GetCarMapPositionActivity; it
							// receives the coordinates before the marker is placed.
							GetCarMapPositionActivity activity = (GetCarMapPositionActivity) mActivity;
							if (activity != null) {
								activity.setCarLon(lon);
								activity.setCarLat(lat);
							}
							updateCarLocation(lat, lon, carImg);
						}
					}
					break;
				}
			}
			return true;
		}
	});

	class MyHandlerThread extends HandlerThread implements Handler.Callback {
		public MyHandlerThread(String name) {
			super(name);
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case GET_MY_CAR_POS:// 获取我的车的当前位置
				if (mCarBean == null) {
					uIhandler.obtainMessage(GET_MY_CAR_POS_BACK, -2).sendToTarget();
					break;
				}
				String cId = mCarBean.getCid();
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("cid", cId);
				// The request carries command number 123 and the car's cid as its only parameter.
				byte[] packetQueryOBDData = CmsUtils.createStringRequestPacket(123, paramMap);
				try {
					String cmsAddress = Configs.SERVER_ADDRESS_CMS;
					int cmsPort = Configs.SERVER_PORT_CMS;
					// Blocking TCP send to the configured CMS address and port; the reply bytes
					// are decoded into a Message whose body is read as UTF-8 text.
					byte[] bytes = new TCPUtil(cmsAddress, cmsPort).send(true, packetQueryOBDData);
					cn.mitenix.kartor.message.Message messageBack = MessageUtil.toObject(bytes);
					String json = new String(messageBack.getBody(), "UTF-8");
					// A non-JSON reply is reported as -2, the same code as a missing car bean.
					if (MyJsonUtils.isJsonString(json)) {
						MeterBean bean = MeterBean.parseJson(json);
						Message message = uIhandler.obtainMessage(GET_MY_CAR_POS_BACK, 0);
						Bundle data = new Bundle();
						data.putSerializable("bean", bean);
						message.setData(data);
						message.sendToTarget();
					} else {
						uIhandler.obtainMessage(GET_MY_CAR_POS_BACK, -2).sendToTarget();
					}
				} catch (Exception e) {
					// Any exception while sending, decoding or parsing becomes result -1.
					uIhandler.obtainMessage(GET_MY_CAR_POS_BACK, -1).sendToTarget();
					e.printStackTrace();
				}
				break;
			}
			return true;
		}
	}
}
