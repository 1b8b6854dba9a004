// Stand-in for the Baidu location SDK's BDLocation, old API (no registry serves it): one fix in the coordinate type the client asked for.
package com.baidu.location;

public class BDLocation {

	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private float mDerect;

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	/** accuracy radius in metres */
	public float getRadius() {
		return mRadius;
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	/** heading in degrees (the SDK's own spelling) */
	public float getDerect() {
		return mDerect;
	}
}
