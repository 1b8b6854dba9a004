// Stand-in for the Baidu map SDK 2.x Overlay (no registry serves it): a layer that MapView draws and offers taps to.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {

	/** Draws this layer; MapView calls it for each overlay in list order. */
	abstract void draw(Canvas canvas, MapView mapView);

	/** Offers a tap at view pixel (x, y); true when this layer consumed it. */
	abstract boolean tap(float x, float y, MapView mapView);
}
