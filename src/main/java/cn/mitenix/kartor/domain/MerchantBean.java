/*
 * Serializable merchant record with id, name, head image path and unread count, plus a parser that
 * builds a list of merchants from a JSON reply.
 */
package cn.mitenix.kartor.domain;

import cn.mitenix.kartor.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*商户*/
public class MerchantBean implements Serializable {

	private String id;
	private String name;
	private String headPath;
	/** 消息未读数 */
	private int msgUnRead;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	/**
	 * 返回消息未读数
	 * @return ：消息未读数
	 */
	public int getMsgUnRead() {
		return msgUnRead;
	}

	/**
	 * 设置消息未读数
	 * @param msgUnRead ：消息未读数
	 */
	public void setMsgUnRead(int msgUnRead) {
		this.msgUnRead = msgUnRead;
	}

	/**
	 * Returns null when Utils.isStrEmpty reports the input empty or when "ret" is 1. Otherwise it
	 * parses "msg" as a JSON array and maps each object's "oid", "ona" and "pic" to id, name and
	 * head path. Malformed JSON or a missing key throws JSONException to the caller. msgUnRead is
	 * never set here, so it stays 0.
	 */
	public static ArrayList<MerchantBean> parseJson(String desString) throws JSONException {
		ArrayList<MerchantBean> lists = new ArrayList<MerchantBean>();
		if (Utils.isStrEmpty(desString)) {
			lists = null;
		} else {
			JSONObject mJSONObject = new JSONObject(desString);
			if (mJSONObject.getInt("ret") == 1) {
				lists = null;
			} else {
				JSONArray mJSONArray = new JSONArray(mJSONObject.getString("msg"));
				for (int i = 0; i < mJSONArray.length(); i++) {
					MerchantBean bean = new MerchantBean();
					bean.setId(mJSONArray.getJSONObject(i).getString("oid"));
					bean.setName(mJSONArray.getJSONObject(i).getString("ona"));
					bean.setHeadPath(mJSONArray.getJSONObject(i).getString("pic"));
					lists.add(bean);
				}
			}

		}

		return lists;
	}

}
