/*
 * Plain holder for one machine record: plate, dat, next time, type and machine id, all kept as
 * strings with no parsing or checks.
 */
package cn.mitenix.kartor.domain;

public class MachineDeailBean {
	private String plate;
	private String dat;
	private String nextTime;
	private String mType;
	private String machineId;

	public MachineDeailBean() {

	}

	/**
	 * Parameters come in the order plate, dat, mType, nextTime, so positional callers pass the
	 * type before the next time. machineId is left null.
	 */
	public MachineDeailBean(String plate, String dat, String mType, String nextTime) {
		super();
		this.plate = plate;
		this.dat = dat;
		this.nextTime = nextTime;
		this.mType = mType;
	}

	public String getMachineId() {
		return machineId;
	}

	public void setMachineId(String machineId) {
		this.machineId = machineId;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public String getDat() {
		return dat;
	}

	public void setDat(String dat) {
		this.dat = dat;
	}

	public String getNextTime() {
		return nextTime;
	}

	public void setNextTime(String nextTime) {
		this.nextTime = nextTime;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

}
