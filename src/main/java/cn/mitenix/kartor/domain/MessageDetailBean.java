/*
 * Serializable entry of a message list with name, count, id and status, built in bulk from a JSON
 * array string; isOn reads the status.
 */
package cn.mitenix.kartor.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDetailBean implements Serializable {
	private String mna;
	private int cnt;
	private String mid;
	private int sta;

	public String getMna() {
		return mna;
	}

	public void setMna(String mna) {
		this.mna = mna;
	}

	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getSta() {
		return sta;
	}

	public void setSta(int sta) {
		this.sta = sta;
	}

	/**
	 * Returns an empty list, never null, for null or short input. Otherwise every array object
	 * must carry "cnt", "mid", "mna" and "sta", or a JSONException propagates. For example, "[]"
	 * has 2 characters, fewer than 10, so it gives an empty list without being parsed.
	 */
	public static ArrayList<MessageDetailBean> getMessageDetailBeanList(String msgStr) throws Exception {

		ArrayList<MessageDetailBean> msgDetaList = new ArrayList<MessageDetailBean>();
		// 过短的内容不当作列表解析
		if (msgStr != null && msgStr.length() >= 10) {
			JSONArray img = new JSONArray(msgStr);
			for (int i = 0; i < img.length(); i++) {
				JSONObject temp = img.getJSONObject(i);
				MessageDetailBean mNeighborNumBean = new MessageDetailBean();
				mNeighborNumBean.setCnt(temp.getInt("cnt"));

				mNeighborNumBean.setMid(temp.getString("mid"));
				mNeighborNumBean.setMna(temp.getString("mna"));
				mNeighborNumBean.setSta(temp.getInt("sta"));

				msgDetaList.add(mNeighborNumBean);
			}
		}

		return msgDetaList;
	}

	/**
	 * 消息是否开启
	 */
	public boolean isOn() {
		// Status 1 means on; 0 or any other value means off.
		return 1 == getSta();
	}
}
