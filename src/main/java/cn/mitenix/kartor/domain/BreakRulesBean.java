/*
 * Holds a violation query response: its code, message, the cid and mid strings, and the violation
 * records parsed from the list field by BreakInfo.parseJson.
 */
package cn.mitenix.kartor.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class BreakRulesBean implements Serializable{

	private String cid;
	private String mid;
	private String code;
	private String msg;

	private ArrayList<BreakInfo> mBreakInfoList;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public ArrayList<BreakInfo> getmBreakInfoList() {
		return mBreakInfoList;
	}

	public void setmBreakInfoList(ArrayList<BreakInfo> mBreakInfoList) {
		this.mBreakInfoList = mBreakInfoList;
	}

	/**
	 * For null json, returns a bean with every field null. Otherwise all five keys must be
	 * present, or JSONException propagates to the caller. The list value is read with getString,
	 * and that text is handed to BreakInfo.parseJson to be parsed again as an array.
	 */
	public static BreakRulesBean getBreakRulesBean(String json) throws Exception {

		BreakRulesBean bean = new BreakRulesBean();
		if (json != null) {
			JSONObject jObject = new JSONObject(json);
			bean.setCode(jObject.getString("code"));
			bean.setMsg(jObject.getString("msg"));
			bean.setCid(jObject.getString("cid"));
			bean.setMid(jObject.getString("mid"));
			String info = jObject.getString("list");
			bean.setmBreakInfoList(BreakInfo.parseJson(info));
		}
		return bean;
	}

	/**
	 * Success only for code "200". On a bean built from null json, code is null, so this call
	 * throws NullPointerException.
	 */
	public boolean isSuccess() {
		return this.getCode().equals("200");
	}

	/**
	 * True when the list is non-null and holds at least one record.
	 */
	public boolean hasBreak() {
		return this.getmBreakInfoList() != null && this.getmBreakInfoList().size() != 0&&getmBreakInfoList().size()>0;

	}
}
