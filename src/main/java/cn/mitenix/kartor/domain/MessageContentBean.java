package cn.mitenix.kartor.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提醒消息详情, one message of a type (CMS 159 reply).
 * Reply: {"ret":0,"msg":[{"ena":title,"mes":content,"tim":seconds as text}]}, the same keys as
 * the service notifications of CMS 161.
 */
public class MessageContentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 标题
	private String title;
	// 内容
	private String content;
	// 时间, seconds since 1970 as text
	private String time;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Returns null when ret is not 0; a missing or empty msg gives an empty list. msg may be the
	 * array itself or its text. An element without ena, mes or tim throws.
	 */
	public static ArrayList<MessageContentBean> getMessageDetailBeanList(String json) throws Exception {
		JSONObject parent = new JSONObject(json);
		if (parent.optInt("ret", -1) != 0) {
			return null;
		}
		ArrayList<MessageContentBean> list = new ArrayList<MessageContentBean>();
		Object msg = parent.opt("msg");
		JSONArray array = null;
		if (msg instanceof JSONArray) {
			array = (JSONArray) msg;
		} else if (msg instanceof String && ((String) msg).trim().startsWith("[")) {
			array = new JSONArray((String) msg);
		}
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			MessageContentBean bean = new MessageContentBean();
			bean.title = jo.getString("ena");
			bean.content = jo.getString("mes");
			bean.time = jo.getString("tim");
			list.add(bean);
		}
		return list;
	}
}
