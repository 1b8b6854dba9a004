/*
 * Holds a car condition check result, built from JSON by MyJsonUtils.jsonToBean. It also has a
 * comparator that orders the per-item results by score.
 */
package cn.mitenix.kartor.domain;

import cn.mitenix.kartor.util.MyJsonUtils;

import java.util.Comparator;

/**
 * 车况检测结果
 */
public final class CarConditionDetectResult {
	
	public int ret = -1;//返回0表示数据结果
	public int score;//	车况健康指数;
	public int star;//	车况星星图标，0-5
	public String des;//	车况描述
	public DetectItemInfo[] info;//	检测项目逐项的结果

	/**
	 * Returns null when the conversion throws; the exception is printed, not rethrown.
	 */
	public static CarConditionDetectResult parseJsonString(String jsonString) {
		CarConditionDetectResult data = null;
		try{
		data = (CarConditionDetectResult) MyJsonUtils.jsonToBean(
				jsonString, CarConditionDetectResult.class);
		}catch (Exception e){
			e.printStackTrace();
		}
		return data;
	}
	
	
	/**
	 * 检测项目逐项的结果
	 */
	public static final class DetectItemInfo{ 
		public String item;//检测项目  发动机、电气设备、底盘、车身电器、车身附件、空调
		public String real;//检测动作的结果，如ECU均处于正常状态（+ +）,调低冷却液温度拉回报警后的数值 22（℃）
		public int value;//检测动作的结果的打分，以100分为满分
		
		/**
		 * Sorts by value from high to low, with equal scores comparing as 0. E.g. 40, 90, 75 sort
		 * to 90, 75, 40.
		 */
		public final static class ScoreComparator implements Comparator<DetectItemInfo>{
			@Override
			public int compare(DetectItemInfo lhs, DetectItemInfo rhs) {
				return lhs.value>rhs.value?-1:lhs.value<rhs.value?1:0;
			}
		}
	}
}
