// Stand-in for the Baidu map SDK 2.x MyLocationOverlay (no registry serves it): shows the device's LocationData as a dot (or marker) with its accuracy circle; a tap on it goes to dispatchTap().
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	private static final int DOT_RADIUS = 8;
	private static final int TOUCH_RADIUS = 24;

	private final MapView mMapView;
	private LocationData mData;
	private Drawable mMarker;
	private LocationMode mMode = LocationMode.NORMAL;
	private boolean mCompass;

	public MyLocationOverlay(MapView mapView) {
		mMapView = mapView;
	}

	public void setData(LocationData data) {
		mData = data;
		mMapView.invalidate();
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
		mMapView.invalidate();
	}

	/**
	 * The flag is never read, and draw() ignores LocationData.direction, so no heading arrow is
	 * drawn.
	 */
	public void enableCompass() {
		mCompass = true;
	}

	/**
	 * The mode is only stored, and draw() never reads it. FOLLOWING does not keep the map centred
	 * on the location and COMPASS does not turn it, as they do in the SDK.
	 */
	public void setLocationMode(LocationMode mode) {
		mMode = mode;
	}

	/** A tap on the location; true when handled. */
	protected boolean dispatchTap() {
		return false;
	}

	private boolean hasFix() {
		return mData != null && (mData.latitude != 0 || mData.longitude != 0);
	}

	private Point locationPixels(MapView mapView) {
		GeoPoint gp = new GeoPoint((int) (mData.latitude * 1E6), (int) (mData.longitude * 1E6));
		return mapView.getProjection().toPixels(gp, null);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (!hasFix()) {
			return;
		}
		Point p = locationPixels(mapView);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (mData.accuracy > 0) {
			paint.setColor(0x304A90E2);
			canvas.drawCircle(p.x, p.y, mapView.metresToPixels(mData.accuracy, mData.latitude), paint);
		}
		if (mMarker != null) {
			int w = mMarker.getIntrinsicWidth() > 0 ? mMarker.getIntrinsicWidth() : 2 * DOT_RADIUS;
			int h = mMarker.getIntrinsicHeight() > 0 ? mMarker.getIntrinsicHeight() : 2 * DOT_RADIUS;
			mMarker.setBounds(p.x - w / 2, p.y - h / 2, p.x - w / 2 + w, p.y - h / 2 + h);
			mMarker.draw(canvas);
		} else {
			paint.setColor(0xFF2F88D0);
			canvas.drawCircle(p.x, p.y, DOT_RADIUS, paint);
		}
	}

	@Override
	boolean tap(float x, float y, MapView mapView) {
		if (!hasFix()) {
			return false;
		}
		Point p = locationPixels(mapView);
		float dx = x - p.x;
		float dy = y - p.y;
		return dx * dx + dy * dy <= TOUCH_RADIUS * TOUCH_RADIUS && dispatchTap();
	}
}
