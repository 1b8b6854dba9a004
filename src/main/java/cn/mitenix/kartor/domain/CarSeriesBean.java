/*
 * Holds one car series, with its id, name, image path and the list of car types under it.
 * seriesJson parses a series response into that two-level structure. Each series object carries a
 * ct array, and each entry becomes a CarTypeBean set through setTid, setTna and setTypeCarPath.
 */
package cn.mitenix.kartor.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarSeriesBean {
	private String seriesId;
	private String seriesName;
	private String seriesImgPath;
	
	private List<CarTypeBean> carTypeList;// 车款列表

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getSeriesImgPath() {
		return seriesImgPath;
	}

	public void setSeriesImgPath(String seriesImgPath) {
		this.seriesImgPath = seriesImgPath;
	}

	public List<CarTypeBean> getCarTypeList() {
		return carTypeList;
	}

	public void setCarTypeList(List<CarTypeBean> carTypeList) {
		this.carTypeList = carTypeList;
	}

	/**
	 * A nonzero ret gives an empty list. With ret 0, every series needs xid, xna, path and a ct
	 * array, and every ct entry needs tid, tna and path. Any missing key throws JSONException to
	 * the caller, and the partial list is lost. E.g. msg
	 * [{"xid":"1","xna":"X","path":"p","ct":[]}] yields one series with an empty type list.
	 */
	public static ArrayList<CarSeriesBean> seriesJson(String json) throws Exception {
		
		ArrayList<CarSeriesBean> serieslist = new ArrayList<CarSeriesBean>();

		JSONObject serieslistObj = new JSONObject(json);
		int ret = serieslistObj.getInt("ret");
		if (ret == 0) {
			JSONArray seriesArr = serieslistObj.getJSONArray("msg");

			for (int i = 0, len = seriesArr.length(); i < len; i++) {
				JSONObject seriesObj = seriesArr.getJSONObject(i);
				CarSeriesBean seriesBean = new CarSeriesBean();
				seriesBean.setSeriesId(seriesObj.getString("xid"));
				seriesBean.setSeriesName(seriesObj.getString("xna"));
				seriesBean.setSeriesImgPath(seriesObj.getString("path"));
				
				// A fresh type list is made for each series, so no two series share type entries.
				ArrayList<CarTypeBean> typelist = new ArrayList<CarTypeBean>();
				JSONArray typeArr = seriesObj.getJSONArray("ct");
				for (int j = 0, len2 = typeArr.length(); j < len2; j++) {
					JSONObject typeObj = typeArr.getJSONObject(j);
					CarTypeBean typeBean = new CarTypeBean();
					typeBean.setTid(typeObj.getString("tid"));
					typeBean.setTna(typeObj.getString("tna"));
					typeBean.setTypeCarPath(typeObj.getString("path"));
					typelist.add(typeBean);

				}
				seriesBean.setCarTypeList(typelist);
				serieslist.add(seriesBean);
			}
		} else {

			return serieslist;
		}

		return serieslist;
	}

}
