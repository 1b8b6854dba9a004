/*
 * Parses an alarm response that holds a ret code and a msg string, and turns the msg text into a
 * list of alarm entries.
 */
package cn.mitenix.kartor.domain;

import cn.mitenix.kartor.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class AlarmBean implements Serializable{

	private String ret;
    private ArrayList<AlarmInfo> mAlarmInfoList;
    
	public String getRet() {
		return ret;
	}
	public void setRet(String ret) {
		this.ret = ret;
	}
	public ArrayList<AlarmInfo> getmAlarmInfoList() {
		return mAlarmInfoList;
	}
	public void setmAlarmInfoList(ArrayList<AlarmInfo> mAlarmInfoList) {
		this.mAlarmInfoList = mAlarmInfoList;
	}
	
	/**
	 * Never returns null. Any parse failure is swallowed, leaving ret and the list as set before
	 * the failure, possibly both null. When Utils.isStrEmpty accepts msg, the list is a new empty
	 * one instead of being parsed.
	 */
	public static AlarmBean getAlarmBean(String json){
		
		AlarmBean bean = new AlarmBean(); 
		try {
			JSONObject jObject = new JSONObject(json);
			bean.setRet(jObject.getString("ret"));
			String info = jObject.getString("msg");
			if (Utils.isStrEmpty(info)) {
				bean.setmAlarmInfoList(new ArrayList<AlarmInfo>());
				return bean;
			}
			bean.setmAlarmInfoList(AlarmInfo.getAlarmInfoList(info));
			
		} catch (Exception e) {

		}
		
		return bean;
	}
    
	/**
	 * Success means ret is exactly "0"; a null ret counts as failure.
	 */
	public boolean isSuccess(){
		return "0".equals(getRet());
	}
	
}
