package cn.mitenix.kartor.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轨迹评分扣分项, one row of a track's score details.
 * A track's "info" (CMS 165) is a JSON array text of
 * {"key":"<idx key>","value":int,"times":"<text>","color":int}: value is the deducted points,
 * times the text shown beside it (e.g. "3次"), color 1 red, 2 yellow, otherwise green.
 * The item name is the reply's "idx" entry for key; an unknown key shows the key itself.
 */
public class TrackInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// 扣分项名称
	private String item;
	// 扣分
	private int value;
	// 次数等说明
	private String times;
	// 1 红, 2 黄, 其他 绿
	private int color;

	public String getItem() {
		return item;
	}

	public int getValue() {
		return value;
	}

	public String getTimes() {
		return times;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Parses a track's "info" text. Null, blank or non-array text gives an empty list; an element
	 * without "key" or "value" throws.
	 */
	public static ArrayList<TrackInfo> getTrackInfoList(String info, Map<String, String> idx) throws Exception {
		ArrayList<TrackInfo> list = new ArrayList<TrackInfo>();
		if (info == null || !info.trim().startsWith("[")) {
			return list;
		}
		JSONArray array = new JSONArray(info);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			TrackInfo bean = new TrackInfo();
			String key = jo.getString("key");
			String name = idx == null ? null : idx.get(key);
			bean.item = name == null ? key : name;
			bean.value = jo.getInt("value");
			bean.times = jo.optString("times", "");
			bean.color = jo.optInt("color", 0);
			list.add(bean);
		}
		return list;
	}
}
