/*
 * Holds one labelled reading: a title, an optional title with unit, its value, a reference value,
 * a description and a normal flag. MeterParamItem pairs two of these to form one row.
 */
package cn.mitenix.kartor.domain;

public class MeterInfo {
	private String title;
	private String titleWithUnit;
	private String value;
	private String normalValue = "";
	private String desc = "";
	/**
	 * isNormal starts true, and normalValue and desc start as "". title, titleWithUnit and value
	 * stay null until set, as with the no-argument constructor.
	 */
	private boolean isNormal = true;

	public MeterInfo() {
		super();
	}

	/**
	 * Sets title, value and normalValue only; titleWithUnit stays null, desc stays "" and isNormal
	 * stays true.
	 */
	public MeterInfo(String title, String value, String norModelValue) {
		super();
		this.title = title;
		this.value = value;
		this.normalValue = norModelValue;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleWithUnit() {
		return titleWithUnit;
	}

	public void setTitleWithUnit(String titleWithUnit) {
		this.titleWithUnit = titleWithUnit;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getNormalValue() {
		return normalValue;
	}

	public void setNormalValue(String normalValue) {
		this.normalValue = normalValue;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isNormal() {
		return isNormal;
	}

	public void setNormal(boolean isNormal) {
		this.isNormal = isNormal;
	}

}
