package cn.mitenix.kartor.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报警信息, one element of AlarmBean's "msg": {"des":description,"date":time text}.
 */
public class AlarmInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// 报警描述
	private String des;
	// 报警时间
	private String date;

	public String getDes() {
		return des;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Parses a JSON array text; every element must carry des and date, otherwise this throws.
	 */
	public static ArrayList<AlarmInfo> getAlarmInfoList(String json) throws Exception {
		ArrayList<AlarmInfo> list = new ArrayList<AlarmInfo>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			AlarmInfo bean = new AlarmInfo();
			bean.des = jo.getString("des");
			bean.date = jo.getString("date");
			list.add(bean);
		}
		return list;
	}
}
