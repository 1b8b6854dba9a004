/*
 * Holds one car model (its cid, dpm, cna and path strings and a chosen flag) and parses a model
 * response into a list. Parsing never sets the chosen flag, so it starts false.
 */
package cn.mitenix.kartor.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarModelsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cid;
	private String dpm;
	private String cna;
	private String carModelsPath;
	private boolean isChoose;

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCna() {
		return cna;
	}

	public void setCna(String carModelsName) {
		this.cna = carModelsName;
	}

	public String getCarModelsPath() {
		return carModelsPath;
	}

	public void setCarModelsPath(String carModelsPath) {
		this.carModelsPath = carModelsPath;
	}

	public String getDpm() {
		return dpm;
	}

	public void setDpm(String dpm) {
		this.dpm = dpm;
	}

	/**
	 * A nonzero ret gives an empty list. With ret 0, msg must be an array whose elements are
	 * objects with cid, dpm, path and cna keys, or JSONException propagates. Unlike
	 * CarBrandBean.brandJson, the text is not checked first, so malformed json throws
	 * JSONException.
	 */
	public static ArrayList<CarModelsBean> modelsJson(String json) throws Exception {

		ArrayList<CarModelsBean> modelslist = new ArrayList<CarModelsBean> ();

		JSONObject modelsListObj = new JSONObject(json);

		int ret = modelsListObj.getInt("ret");
		if(ret == 0){
			JSONArray modelsArr = modelsListObj.getJSONArray("msg");
			for (int i = 0; i < modelsArr.length(); i++) {
				CarModelsBean bean = new CarModelsBean();
				// The cast throws ClassCastException if an element of msg is not an object.
				JSONObject modelsobj = (JSONObject) modelsArr.get(i);
				bean.setCid(modelsobj.getString("cid"));
				bean.setDpm(modelsobj.getString("dpm"));
				bean.setCarModelsPath(modelsobj.getString("path"));
				bean.setCna(modelsobj.getString("cna"));
				modelslist.add(bean);
			}
		}else{
			return modelslist;
		}

		return modelslist;
	}

}
