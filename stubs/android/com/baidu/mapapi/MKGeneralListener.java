// Stand-in for the Baidu map SDK 2.x MKGeneralListener (no registry serves it): the engine's network and key-check callbacks.
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
