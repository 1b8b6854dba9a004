// Stand-in for the Baidu location SDK's LocationClient, old API (no registry serves it): on start() and requestLocation() it reports the device fix from the system properties baidu.location.lat / baidu.location.lng (WGS-84 degrees; default Beijing, Tian'anmen) to its listeners on the main looper, converted to the option's coordinate type.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String PROPERTY_LAT = "baidu.location.lat";
	public static final String PROPERTY_LNG = "baidu.location.lng";
	private static final String DEFAULT_LAT = "39.907333";
	private static final String DEFAULT_LNG = "116.391250";

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private String mAK;
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void setAK(String ak) {
		mAK = ak;
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			postFix();
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** 0 when a fix is on its way, 1 when the client is not started (the SDK's codes). */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		postFix();
		return 0;
	}

	private void postFix() {
		final BDLocation fix = readFix();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				// a listener may unregister itself while it is told
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	private BDLocation readFix() {
		double lat = Double.parseDouble(System.getProperty(PROPERTY_LAT, DEFAULT_LAT));
		double lng = Double.parseDouble(System.getProperty(PROPERTY_LNG, DEFAULT_LNG));
		GeoPoint p = new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
		if ("bd09ll".equalsIgnoreCase(mOption.coorType)) {
			p = CoordinateConvert.fromWgs84ToBaidu(p);
		} else if ("gcj02".equalsIgnoreCase(mOption.coorType)) {
			p = CoordinateConvert.fromWgs84ToGcj(p);
		}
		BDLocation location = new BDLocation();
		location.setLatitude(p.getLatitudeE6() / 1E6);
		location.setLongitude(p.getLongitudeE6() / 1E6);
		// a satellite fix is tighter than a network one
		location.setRadius(mOption.openGps ? 10f : 40f);
		return location;
	}
}
