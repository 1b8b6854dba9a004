/*
 * Process-wide singleton that holds the last known province and city in memory only, so the values
 * are lost when the process ends. getInstance creates it once under a static lock and keeps the
 * application context, so no caller activity is retained.
 */
package cn.obnotra.iov.app.sys;

import android.content.Context;

/**
 * Application Data
 */
public final class AppData{

	private static final Object mLock = new Object();
	private static AppData sInstance;

	private final Context mAppContext;
	private String mProvince;
	private String mCity;

	public String getLocationProvince() {
		return mProvince;
	}

	public void setLocationProvince(String value) {
		mProvince = value;
	}

	public String getLocationCity() {
		return mCity;
	}

	public void setLocationCity(String city) {
		mCity = city;
	}

	public static AppData getInstance(Context context) {
		synchronized (mLock) {
			if (sInstance == null) {
				sInstance = new AppData(context.getApplicationContext());
			}

			return sInstance;
		}
	}

	private AppData(Context context) {
		mAppContext = context;
	}

}
