package cn.mitenix.kartor.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Per-city flags for which vehicle fields a violation query needs, filled from JSON by Gson.
 */
public final class BreakRulesCityBean implements Serializable {
	private static final long serialVersionUID = -573996538575965966L;

	public String city_code; // 城市id 用于接口请求
	public String city_name; // 城市名称
	public String abbr; // 城市简称
	public String engineno; // 发动机号 是否需要发动机号 1=需要,0=需要完整的
	public String classno; // 车身号(车架号) 是否需要车辆识别代号 1=需要,0=需要完整的
	public String regist; // 车辆类型(切换) 车辆类型 1=号牌种类, 2=识别代号, 3=车主对应,最多允许三个字符, 必须大写
	public String engine; // 发动机号 1=需要, 2=后6位

	/**
	 * "class" is a Java keyword, so the JSON key is mapped onto the field Class.
	 */
	@SerializedName("class")
	public String Class; // 车身号(车架号) 车辆识别代号 1=需要, 2=后6位

	public String registno; // 车辆类型(切换) 完整车辆编号 0=完整, 1=自然 , 需要车辆识别代号的车系有效.

	/**
	 * Each check compares against a string flag; null or any other value gives false.
	 */
	public boolean isNeedEngineNo(){
		return "1".equals(engine);
	}

	public boolean isNeedWholeEngineNo(){
		return "0".equals(engineno);
	}

	public boolean isNeedClassNo(){
		return "1".equals(Class);
	}

	public boolean isNeedWholeClassNo(){
		return "0".equals(classno);
	}

	public boolean isNeedRegistNo(){
		return "1".equals(regist);
	}

	public boolean isNeedWholeRegistNo(){
		return "0".equals(registno);
	}

}
