/*
 * Represents one car from a JSON list; parseJson turns the array text into a list of these beans,
 * one per element in order. Most fields are kept as raw strings, while lat, lng and mile are
 * doubles and tmp and mup are ints. The boolean helpers interpret the flags by comparing with "1"
 * or 1, and getBidImageUrl builds an image address from the bid field and a configured prefix.
 * demo and run have setters, but parseJson fills neither of them.
 */
package cn.mitenix.kartor.domain;

import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云端-我的车辆 JSON实体
 */
public class MyCarBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cid = "";// int 6 车辆ID
	private String vin = "";// string 20 车辆识别代码
	private String pla = "";// string 20 车牌号
	private String bti = "";// string 20 保养到期时间 没有bti
	private String ins = "";// string 20 保险到期时间
	private String una = "";// string 20 车辆自定义名称 名称
	private String mid = "";// string 6 对应的机器ID
	private String run = "";// int 1 车辆状态
	private String gprs = "";// int 1 GPRS
	private String gps = "";// int 1 GPS
	private String err = "";// int 1 故障
	private String eti = "";// string 20 排气时间
	private String nxt = "";// int 1 下一次排气
	private String lst = "";// int 1 上一次排气提醒方式
	private String olt = "";// string 20 最后一次数据接收时间 11月1日 12:36
	/**
	 * lat and lng are read with getDouble rather than getString and default to 0.0 before parsing.
	 */
	private double lat;
	private double lng;
	private String eno = "";// int 1 3T
	private String dno = "";// int 1 4T
	private String cty = "";// string 7 分类图片 车系编号
	private String cna = "";// string 20 分类名称车系名称
	private String tpn = "";// string 20 身份凭证识别码
	private String bid = "";// string 3 主题图片
	private String chk = "";// int  自动检车时间提醒
	private String icon = "";// int  主题图标
	private String ivc = "";// string 100 限行通知
	private String lti = "";// string 100 限行日期
	private String blt = "";// int 1 是否属于4s店
	private String ali = "";// string 1 是否提醒限行

	public String getTpn() {
		return tpn;
	}

	public void setTpn(String tpn) {
		this.tpn = tpn;
	}

	public String getAli() {
		return ali;
	}

	public void setAli(String ali) {
		this.ali = ali;
	}

	public String getLti() {
		return lti;
	}

	public void setLti(String lti) {
		this.lti = lti;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getIvc() {
		return ivc;
	}

	public void setIvc(String ivc) {
		this.ivc = ivc;
	}

	public String getBlt() {
		return blt;
	}

	public void setBlt(String blt) {
		this.blt = blt;
	}

	/**
	 * Read with getInt in parseJson and tested for exactly 1 by isTemp and isMup.
	 */
	private  int tmp;//是否绑定机油温度仪 1=是     0=否
	private  int mup;//是否绑定油量传感器 1=是     0=否
	public int getTmp() {
		return tmp;
	}

	public void setTmp(int tmp) {
		this.tmp = tmp;
	}

	public int getMup() {
		return mup;
	}

	public void setMup(int mup) {
		this.mup = mup;
	}

	public String getOlt() {
		return olt;
	}

	public void setOlt(String olt) {
		this.olt = olt;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getChk() {
		return chk;
	}

	public void setChk(String chk) {
		this.chk = chk;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	/**
	 * Appends bid and ".png" to the configured prefix; for example, bid "12" gives the prefix
	 * followed by "12.png". bid is not checked, so whatever text it holds goes into the address.
	 */
	public String getBidImageUrl() {
		return WebUrlConfig.APP_GET_BAND_PIC_URL + bid + ".png";
	}

	public String getCna() {
		return cna;
	}

	public void setCna(String cna) {
		this.cna = cna;
	}

	public String getEno() {
		return eno;
	}

	public void setEno(String eno) {
		this.eno = eno;
	}

	public String getDno() {
		return dno;
	}

	public void setDno(String dno) {
		this.dno = dno;
	}

	public String getCty() {
		return cty;
	}

	public void setCty(String cty) {
		this.cty = cty;
	}

	/**
	 * parseJson never sets demo, so isDemo stays false for parsed beans unless setDemo(1) is
	 * called; mile is read with getDouble.
	 */
	private int demo;
	private double mile;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getPla() {
		return pla;
	}

	public void setPla(String pla) {
		this.pla = pla;
	}

	public String getBti() {
		return bti;
	}

	public void setBti(String bti) {
		this.bti = bti;
	}

	public String getIns() {
		return ins;
	}

	public void setIns(String ins) {
		this.ins = ins;
	}

	public String getUna() {
		return una;
	}

	public void setUna(String una) {
		this.una = una;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getRun() {
		return run;
	}

	public void setRun(String run) {
		this.run = run;
	}

	public String getGprs() {
		return gprs;
	}

	public void setGprs(String gprs) {
		this.gprs = gprs;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public String getEti() {
		return eti;
	}

	public void setEti(String eti) {
		this.eti = eti;
	}

	public String getNxt() {
		return nxt;
	}

	public void setNxt(String nxt) {
		this.nxt = nxt;
	}

	public String getLst() {
		return lst;
	}

	public void setLst(String lst) {
		this.lst = lst;
	}

	public int getDemo() {
		return demo;
	}

	public void setDemo(int demo) {
		this.demo = demo;
	}

	public double getMile() {
		return mile;
	}

	public void setMile(double mile) {
		this.mile = mile;
	}

	/**
	 * Returns an empty list rather than throwing when the text is empty according to
	 * Utils.isStrEmpty or shorter than 10 characters; for example, "[]" gives no cars. Longer text
	 * must be a JSON array whose objects carry every key read below, or org.json throws
	 * JSONException.
	 */
	public static ArrayList<MyCarBean> parseJson(String json) throws Exception {
		ArrayList<MyCarBean> list = new ArrayList<MyCarBean>();
		if (Utils.isStrEmpty(json))
			return list;
		if (json.length() < 10)
			return list;
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			MyCarBean bean = new MyCarBean();
			bean.setCid(obj.getString("cid"));
			bean.setVin(obj.getString("vin"));
			bean.setPla(obj.getString("pla"));
			bean.setLat(obj.getDouble("lat"));
			bean.setLng(obj.getDouble("lng"));
			bean.setAli(obj.getString("ali"));
			bean.setIns(obj.getString("ins"));
			bean.setUna(obj.getString("una"));
			bean.setMid(obj.getString("mid"));
			bean.setGprs(obj.getString("gprs"));
			bean.setGps(obj.getString("gps"));
			bean.setErr(obj.getString("err"));
			bean.setEno(obj.getString("eno"));
			bean.setDno(obj.getString("dno"));
			bean.setCty(obj.getString("cty"));
			bean.setCna(obj.getString("cna"));
			bean.setTpn(obj.getString("tpn"));
			bean.setIvc(obj.getString("ivc"));
			bean.setBlt(obj.getString("blt"));
			bean.setTmp(obj.getInt("tmp"));
			bean.setMup(obj.getInt("mup"));
			bean.setBid(obj.getString("bid"));
			bean.setOlt(obj.getString("olt"));
			bean.setIcon(obj.getString("icon"));
			bean.setMile(obj.getDouble("mile"));
			// chk is the only directly copied field that is trimmed before it is stored.
			bean.setChk(obj.getString("chk").trim());
			// nxt is kept only if, once trimmed, it parses to a positive integer: " 3 " is stored
			// as "3", while "0", "-1" or "" become "". Non-numeric text such as "a" makes
			// Integer.parseInt throw NumberFormatException, which aborts the whole parse.
			String nxt = obj.getString("nxt").trim();
			if (!Utils.isStrEmpty(nxt) && Integer.parseInt(nxt) > 0) {
				bean.setNxt(nxt);
			} else {
				bean.setNxt("");
			}
			// lst follows the same rule as nxt: only a positive integer is kept, empty or
			// non-positive text becomes "", and non-numeric text throws.
			String lst = obj.getString("lst").trim();
			if (!Utils.isStrEmpty(lst) && Integer.parseInt(lst) > 0) {
				bean.setLst(lst);
			} else {
				bean.setLst("");
			}
			bean.setLti(obj.getString("lti"));
			bean.setBti(obj.getString("bti"));
			bean.setEti(obj.getString("eti"));

			list.add(bean);
		}
		return list;
	}

	public boolean isDemo() {
		return getDemo() == 1;
	}
	public boolean isGprsOn() {
		return "1".equals(getGprs());
	}

	public boolean isGpsOn() {
		return "1".equals(getGps());
	}

	public boolean hasTrouble() {
		return "1".equals(getErr());
	}
	public boolean isTemp(){
		return getTmp()==1;
	}
	public boolean isMup(){
		return getMup()==1;
	}

	/**
	 * True only when blt is exactly "1"; any other text, including the default "", gives false.
	 */
	public boolean isBelong4S(){
		return "1".equals(getBlt());
	}

	/**
	 * A car counts as bound to a machine when mid is not empty according to Utils.isStrEmpty;
	 * parsed beans take mid directly from the JSON.
	 */
	public boolean hasBoundMachine(){
		return !Utils.isStrEmpty(getMid());
	}
}
