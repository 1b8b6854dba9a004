// Stand-in for the Baidu location SDK's BDLocationListener, old API (no registry serves it): receives the fixes a LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
