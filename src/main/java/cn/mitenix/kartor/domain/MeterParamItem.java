/*
 * Pairs two MeterInfo readings as one row; either side is null until its setter is called.
 */
package cn.mitenix.kartor.domain;

/**
 * 车辆状态-参数 中的一行参数信息类
 */
public class MeterParamItem {
	private MeterInfo param1;
	private MeterInfo param2;

	public MeterInfo getParam1() {
		return param1;
	}

	public void setParam1(MeterInfo param1) {
		this.param1 = param1;
	}

	public MeterInfo getParam2() {
		return param2;
	}

	public void setParam2(MeterInfo param2) {
		this.param2 = param2;
	}

}
