/*
 * Flattens a series/type JSON response into one list of car types, each pointing back to the
 * series it came from. parseJson reads the ret code, and only when it is 0 does it walk every
 * series in msg and every type in that series' ct array. All types of one series share a single
 * CarSeriesBean instance, so a change made through one type is visible through its siblings.
 */
package cn.mitenix.kartor.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：车辆子系列bean
 */

public class CarTypeBean implements Serializable {

    private static final long		serialVersionUID	= 1L;
    private String					tid;			// 型号id
    private String					tna;
    private String					typeCarPath;
    private CarSeriesBean	seriesBean;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTna() {
        return tna;
    }

    public void setTna(String tna) {
        this.tna = tna;
    }

    public String getTypeCarPath() {
        return typeCarPath;
    }

    public void setTypeCarPath(String typeCarPath) {
        this.typeCarPath = typeCarPath;
    }

    public CarSeriesBean getSeriesBean() {
        return seriesBean;
    }

    public void setSeriesBean(CarSeriesBean seriesBean) {
        this.seriesBean = seriesBean;
    }

    /**
     * 功能描述：解析JSON数据转化成车辆子系列
     */
    public static ArrayList<CarTypeBean> parseJson(String jsonStr) throws Exception {
        // A non-zero ret yields an empty list. A missing key anywhere throws and discards the
        // partly built list.
        ArrayList<CarTypeBean> typelist = new ArrayList<CarTypeBean>();
        JSONObject carSeriesDataObj = new JSONObject(jsonStr);
        int retType = carSeriesDataObj.getInt("ret");
        if(0 == retType) {
            JSONArray carSeriesDataArr = carSeriesDataObj.getJSONArray("msg");
            int len = carSeriesDataArr.length();
            for(int i = 0; i < len; i++) {
                JSONObject carSokItem = carSeriesDataArr.getJSONObject(i);
                // Built once per series before the inner loop so that its types can share it. A
                // series with an empty ct array adds no entries, and its bean is then unreachable.
                CarSeriesBean carSeriesBean = new CarSeriesBean();
                carSeriesBean.setSeriesId(carSokItem.getString("xid"));
                carSeriesBean.setSeriesName(carSokItem.getString("xna"));
                carSeriesBean.setSeriesImgPath(carSokItem.getString("path"));

                JSONArray typeArr = carSokItem.getJSONArray("ct");
                int typelen = typeArr.length();
                for(int k = 0; k < typelen; k++) {
                    JSONObject typeItem = typeArr.getJSONObject(k);
                    CarTypeBean bean = new CarTypeBean();
                    bean.setTid(typeItem.getString("tid"));
                    bean.setTna(typeItem.getString("tna"));
                    bean.setTypeCarPath(typeItem.getString("path"));
                    bean.setSeriesBean(carSeriesBean);
                    typelist.add(bean);
                }
            }
        }
        return typelist;
    }
}
