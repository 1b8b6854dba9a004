// Stand-in for the Baidu map SDK 2.x GraphicsOverlay (no registry serves it): keeps Graphics and draws their polylines.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {

	private final MapView mMapView;
	private final List<Graphic> mGraphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
		mMapView = mapView;
	}

	/** Adds a graphic; returns its id (its position among the kept graphics). */
	public long setData(Graphic graphic) {
		mGraphics.add(graphic);
		mMapView.invalidate();
		return mGraphics.size() - 1;
	}

	public void removeAll() {
		mGraphics.clear();
		mMapView.invalidate();
	}

	public List<Graphic> getAllGraphics() {
		return new ArrayList<Graphic>(mGraphics);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		for (Graphic graphic : mGraphics) {
			Symbol symbol = graphic.getSymbol();
			paint.setColor(symbol != null && symbol.lineColor != null ? symbol.lineColor.toArgb() : 0xFF2F88D0);
			paint.setStrokeWidth(symbol != null ? symbol.lineWidth : 4);
			Path path = new Path();
			boolean first = true;
			for (com.baidu.platform.comapi.basestruct.GeoPoint gp : graphic.getGeometry().points) {
				if (gp == null) {
					continue;
				}
				Point p = mapView.getProjection().toPixels(gp, null);
				if (first) {
					path.moveTo(p.x, p.y);
					first = false;
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			canvas.drawPath(path, paint);
		}
	}

	@Override
	boolean tap(float x, float y, MapView mapView) {
		return false;
	}
}
