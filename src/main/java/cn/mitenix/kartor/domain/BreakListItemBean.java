/*
 * Holds one entry of a violation list response (a count, an untreated count, the pla string and a
 * message) and parses a JSON array of such entries.
 */
package cn.mitenix.kartor.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakListItemBean implements Serializable{
	private int untreated;
	private String msg;
	private int count;
	private String pla;
	public int getUntreated() {
		return untreated;
	}
	public void setUntreated(int untreated) {
		this.untreated = untreated;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getPla() {
		return pla;
	}
	public void setPla(String pla) {
		this.pla = pla;
	}
	
	/**
	 * Returns an empty list for null or empty text. A JSONException from malformed text or a
	 * missing key is printed, and the entries parsed before it are still returned. E.g. if the
	 * third element lacks "count", the first two come back.
	 */
	public static ArrayList<BreakListItemBean> parseJson(String json) {
		ArrayList<BreakListItemBean> data = new ArrayList<BreakListItemBean>();
		if (json == null || json.length() == 0)
			return data;

		try {
			JSONArray mJSONArray = new JSONArray(json);
			for (int i = 0; i < mJSONArray.length(); i++) {
				JSONObject mJSONObject = mJSONArray.getJSONObject(i);
				BreakListItemBean bean = new  BreakListItemBean();
				bean.setCount(mJSONObject.getInt("count"));
				bean.setPla(mJSONObject.getString("pla"));
				bean.setMsg(mJSONObject.getString("msg"));
				bean.setUntreated(mJSONObject.getInt("untreated"));
				data.add(bean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
	
	/**
	 * True for any nonzero count, negative ones included; untreated plays no part.
	 */
	public boolean hasBreak() {
		return this.getCount()!=0;
		
	}
	
}
