/*
 * Plain serializable holder filled through setters; nothing here checks that the end place and
 * time come after the start.
 */
package cn.mitenix.kartor.domain;

import java.io.Serializable;

/**
 * 历史轨迹气泡: start and end place and time of a shown track. Times are seconds since 1970.
 */
public class TrackPopBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fromPlace;
	private String endPlace;
	/**
	 * Whole seconds, so a caller holding milliseconds must divide by 1000 before setting.
	 */
	private int fromTime;
	private int endTime;

	public String getFromPlace() {
		return fromPlace;
	}

	public void setFromPlace(String fromPlace) {
		this.fromPlace = fromPlace;
	}

	public String getEndPlace() {
		return endPlace;
	}

	public void setEndPlace(String endPlace) {
		this.endPlace = endPlace;
	}

	public int getFromTime() {
		return fromTime;
	}

	public void setFromTime(int fromTime) {
		this.fromTime = fromTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
}
