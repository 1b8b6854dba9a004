/*
 * Holds a car brand row for a list that mixes data rows (type 0x64) and section rows (type 0x65),
 * where text is the row label. brandJson parses a brand response grouped by initial letter into a
 * flat list of data rows. Each row keeps its group's letter key in brandNameSC.
 */
package cn.mitenix.kartor.domain;

import cn.mitenix.kartor.util.MyJsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarBrandBean implements Serializable {
	public final static int DATA_ITEM = 0x64;// 数据
	public final static int SECTION_ITEM = 0x65;// 标签类
	public final String text;
	public final int type;
	public CarBrandBean(int type, String text) {
		this.text = text;
		this.type = type;
	}
	
	private static final long serialVersionUID = 1L;

	private String bid;
	private String bna;
	private String brandNameSC;
	private String brandCarPath;

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getBna() {
		return bna;
	}

	public void setBna(String bna) {
		this.bna = bna;
	}

	public String getBrandNameSC() {
		return brandNameSC;
	}

	public void setBrandNameSC(String brandNameSC) {
		this.brandNameSC = brandNameSC;
	}

	public String getBrandCarPath() {
		return brandCarPath;
	}

	public void setBrandCarPath(String brandCarPath) {
		this.brandCarPath = brandCarPath;
	}

	public static ArrayList<CarBrandBean> brandJson(String json) throws Exception {

		// Returns null when MyJsonUtils.isJsonString rejects the text or ret is not 0.
		// CarModelsBean.modelsJson and CarSeriesBean.seriesJson return an empty list for a nonzero
		// ret instead.
		if (!MyJsonUtils.isJsonString(json)) {
			return null;
		}

		ArrayList<CarBrandBean> brandlist = new ArrayList<CarBrandBean>();

		JSONObject brandListObj = new JSONObject(json);
		int ret = brandListObj.getInt("ret");
		if(ret == 0){
			JSONArray msgObj = brandListObj.getJSONArray("msg");

			for (int i = 0, len = msgObj.length(); i < len; i++) {
				JSONObject letterObj = msgObj.getJSONObject(i);
				@SuppressWarnings("rawtypes")
				Iterator it = letterObj.keys();
				// Only one key per letter object is read, whichever the iterator yields first, and
				// further keys in that object are skipped. An empty object makes next() throw
				// NoSuchElementException.
				String letterKey = (String) it.next();
				// 字母
				JSONArray arrayBar = (JSONArray) letterObj.get(letterKey);
				for (int j = 0; j < arrayBar.length(); j++) {
					// Every row made here is a DATA_ITEM with empty text. E.g.
					// {"A":[{bid,bna,path},{bid,bna,path}]} yields two rows, each with brandNameSC
					// "A".
					CarBrandBean bean = new CarBrandBean(DATA_ITEM, "");
					bean.setBid(arrayBar.getJSONObject(j).getString("bid"));
					bean.setBna(arrayBar.getJSONObject(j).getString("bna"));
					bean.setBrandNameSC(letterKey);
					bean.setBrandCarPath(arrayBar.getJSONObject(j).getString("path"));
					brandlist.add(bean);
				}
			}
		} else {
			return null;
		}

		return brandlist;
	}
}
