/*
 * Describes a map view: a Baidu GeoPoint center plus integer latitude and longitude spans, stored
 * without checks or conversion.
 */
package cn.mitenix.kartor.domain;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapCenter {
	private GeoPoint gp;
	private int latSpan;// 纬度跨度
	private int lngSpan;// 经度跨度

	public GeoPoint getGp() {
		return gp;
	}

	public void setGp(GeoPoint gp) {
		this.gp = gp;
	}

	public int getLatSpan() {
		return latSpan;
	}

	public void setLatSpan(int latSpan) {
		this.latSpan = latSpan;
	}

	public int getLngSpan() {
		return lngSpan;
	}

	public void setLngSpan(int lngSpan) {
		this.lngSpan = lngSpan;
	}

}
