// Stand-in for the Baidu map SDK 2.x MapController (no registry serves it): keeps the map's centre and zoom level (3 to 19) and moves the MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 19f;

	private final MapView mMapView;
	// Tian'anmen, where the SDK opens before anything is set
	private GeoPoint mCenter = new GeoPoint(39915000, 116404000);
	private float mZoom = 12f;
	private boolean mClickEnabled = true;
	private boolean mRotationGesturesEnabled = true;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			mCenter = point;
			mMapView.refresh();
		}
	}

	/** Moves to the point; the stand-in does not animate. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public boolean setZoom(float zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		mMapView.refresh();
		return mZoom == zoom;
	}

	/** Zooms to the closest whole level at which both spans (in microdegrees) fit the view around its centre. */
	public void zoomToSpan(int latSpanE6, int lngSpanE6) {
		float zoom = MAX_ZOOM;
		while (zoom > MIN_ZOOM && !mMapView.spanFits(mCenter, latSpanE6, lngSpanE6, zoom)) {
			zoom--;
		}
		setZoom(zoom);
	}

	/** Whether taps on the base map's own labels are answered; overlay taps always are. */
	public void enableClick(boolean enabled) {
		mClickEnabled = enabled;
	}

	public void setRotationGesturesEnabled(boolean enabled) {
		mRotationGesturesEnabled = enabled;
	}

	GeoPoint getCenter() {
		return mCenter;
	}

	float getZoom() {
		return mZoom;
	}
}
