/*
 * Holds one vehicle's violation summary, each part with a getter and setter. It keeps the
 * platform, the counts of unhandled and unread violations, the machine id and the vehicle
 * identifier.
 */
package cn.mitenix.kartor.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class BreakItem implements Parcelable{

	
	private String plant;//平台
	private int unHandle;//未处理
	private int unread;//未读
	private String machineId;//车机ID
	private String vin;//车辆唯一标识
	
	

	public String getPlant() {
		return plant;
	}

	public void setPlant(String plant) {
		this.plant = plant;
	}

	public int getUnHandle() {
		return unHandle;
	}

	public void setUnHandle(int unHandle) {
		this.unHandle = unHandle;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getMachineId() {
		return machineId;
	}

	public void setMachineId(String machineId) {
		this.machineId = machineId;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	/**
	 * Returns 0, meaning the object carries no special contents such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

	
	
}
