// Stand-in for the Baidu map SDK 2.x CoordinateConvert (no registry serves it): WGS-84 and GCJ-02 points to BD-09 with the published conversion formulas.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import cn.obnotra.iov.app.util.coords.Converter;
import cn.obnotra.iov.app.util.coords.Point;

public class CoordinateConvert {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static GeoPoint fromGcjToBaidu(GeoPoint gcj) {
		if (gcj == null) {
			return null;
		}
		double[] bd = gcjToBd(gcj.getLatitudeE6() / 1E6, gcj.getLongitudeE6() / 1E6);
		return toPoint(bd);
	}

	public static GeoPoint fromWgs84ToBaidu(GeoPoint wgs) {
		if (wgs == null) {
			return null;
		}
		double[] gcj = wgsToGcj(wgs.getLatitudeE6() / 1E6, wgs.getLongitudeE6() / 1E6);
		return toPoint(gcjToBd(gcj[0], gcj[1]));
	}

	/**
	 * Not in the SDK's own API: the location stand-in uses it to report "gcj02" fixes.
	 */
	public static GeoPoint fromWgs84ToGcj(GeoPoint wgs) {
		if (wgs == null) {
			return null;
		}
		return toPoint(wgsToGcj(wgs.getLatitudeE6() / 1E6, wgs.getLongitudeE6() / 1E6));
	}

	private static GeoPoint toPoint(double[] latLng) {
		return new GeoPoint((int) Math.round(latLng[0] * 1E6), (int) Math.round(latLng[1] * 1E6));
	}

	private static double[] gcjToBd(double lat, double lng) {
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}

	// WGS-84 to GCJ-02 is the app's own Converter (points outside China are not shifted)
	private static double[] wgsToGcj(double lat, double lng) {
		Point gcj = new Converter().getEncryPoint(lng, lat);
		return new double[] { gcj.getLatitude(), gcj.getLongitude() };
	}
}
