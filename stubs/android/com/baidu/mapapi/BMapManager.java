// Stand-in for the Baidu map SDK 2.x BMapManager (no registry serves it): the map engine keeps its key and its running state; there is no native engine.
package com.baidu.mapapi;

import android.content.Context;
import android.text.TextUtils;

public class BMapManager {

	private final Context mContext;
	private String mKey;
	private MKGeneralListener mListener;
	private boolean mStarted;

	public BMapManager(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the key and the listener. An empty key cannot be checked, so init fails as the SDK does.
	 */
	public boolean init(String strKey, MKGeneralListener listener) {
		mKey = strKey;
		mListener = listener;
		return !TextUtils.isEmpty(strKey);
	}

	public boolean start() {
		if (mKey == null) {
			return false;
		}
		mStarted = true;
		return true;
	}

	public boolean stop() {
		boolean wasStarted = mStarted;
		mStarted = false;
		return wasStarted;
	}

	public void destroy() {
		mStarted = false;
		mKey = null;
		mListener = null;
	}
}
