// Stand-in for the Baidu map SDK 2.x LocationData (no registry serves it): the position MyLocationOverlay shows.
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
	/** accuracy radius in metres; 0 draws no circle */
	public float accuracy;
	public float direction;
}
