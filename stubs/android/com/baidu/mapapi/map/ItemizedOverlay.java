// Stand-in for the Baidu map SDK 2.x ItemizedOverlay (no registry serves it): keeps its items, draws their markers and passes a tap to onTap(index) of the item hit, else to onTap(point, mapView).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	// extra pixels around a marker that still count as a hit
	private static final int TOUCH_SLOP = 8;
	private static final int MARKER_SIZE_FALLBACK = 32;

	private final Drawable mDefaultMarker;
	private final MapView mMapView;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mDefaultMarker = defaultMarker;
		mMapView = mapView;
	}

	public void addItem(Item item) {
		mItems.add(item);
		mMapView.invalidate();
	}

	/** The item keeps its place; its new point and marker show from now on. */
	public boolean updateItem(Item item) {
		mMapView.invalidate();
		return mItems.contains(item);
	}

	public void removeAll() {
		mItems.clear();
		mMapView.invalidate();
	}

	public Item getItem(int index) {
		return mItems.get(index);
	}

	public int size() {
		return mItems.size();
	}

	/** A tap on the item at index. */
	public boolean onTap(int index) {
		return false;
	}

	/** A tap that hit no item of this overlay. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		Rect bounds = new Rect();
		for (Item item : mItems) {
			Drawable marker = markerBounds(item, mapView, bounds);
			if (marker != null) {
				marker.setBounds(bounds);
				marker.draw(canvas);
			}
		}
	}

	@Override
	boolean tap(float x, float y, MapView mapView) {
		Rect bounds = new Rect();
		// the item drawn last is on top
		for (int i = mItems.size() - 1; i >= 0; i--) {
			markerBounds(mItems.get(i), mapView, bounds);
			bounds.inset(-TOUCH_SLOP, -TOUCH_SLOP);
			if (bounds.contains((int) x, (int) y)) {
				return onTap(i);
			}
		}
		return onTap(mapView.getProjection().fromPixels((int) x, (int) y), mapView);
	}

	// Markers stand on their point: bottom centre of the picture at the point.
	private Drawable markerBounds(Item item, MapView mapView, Rect out) {
		Drawable marker = item.getMarker() != null ? item.getMarker() : mDefaultMarker;
		int w = marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : MARKER_SIZE_FALLBACK;
		int h = marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : MARKER_SIZE_FALLBACK;
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		out.set(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
		return marker;
	}
}
