// Stand-in for the Baidu map SDK 2.x Projection (no registry serves it): turns map points into MapView pixels and back.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {

	/** The pixel of the point in the MapView; fills and returns out, or a new Point when out is null. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
