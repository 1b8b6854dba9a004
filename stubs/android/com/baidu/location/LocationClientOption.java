// Stand-in for the Baidu location SDK's LocationClientOption, old API (no registry serves it): what a LocationClient is asked for.
package com.baidu.location;

public class LocationClientOption {

	public static final int GpsFirst = 1;
	public static final int NetWorkFirst = 2;

	boolean openGps;
	// the SDK's default coordinate type
	String coorType = "gcj02";
	int scanSpan;
	int priority = NetWorkFirst;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "gcj02", "bd09ll"; any other value reports the raw WGS-84 fix */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
