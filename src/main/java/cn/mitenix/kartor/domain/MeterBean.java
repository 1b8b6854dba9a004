/*
 * Holds one vehicle status snapshot as int flags and string readings, filled by parseJson from a
 * JSON array and then read through getters and boolean helpers. parseJson creates one bean per
 * array element, copies each key into the field of the same name, and returns only the first bean.
 * The boolean helpers turn raw flags into answers: string flags are true only for the text "1",
 * int flags only for 1, and the lock is the single flag read as open on 0. Until a bean is parsed,
 * its strings are empty and its ints are zero, except lck.
 */
package cn.mitenix.kartor.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeterBean implements Serializable{
	private int win;// 车窗开闭
	/**
	 * lck starts at Integer.MAX_VALUE rather than 0, so a new bean that was never filled reports
	 * isLockOpen() as false, because 0 is the only value read as open.
	 */
	private int lck = Integer.MAX_VALUE;// 车锁开闭
	/**
	 * String fields start as "" so their getters on an unfilled bean return an empty string
	 * instead of null, and the string-based helpers below then report false.
	 */
	private String efp = "";
	private String eap = "";
	private String afet = "";
	private String eatm = "";
	private String efc = "";
	private String ciaa = "";
	private String eno = "";
	private String airp = "";
	private String lng = "";// 经度
	private String lat = "";// 纬度
	private String mil = "";// 总里程
	private String rpm = "";// 转速
	private String lve = "";// 电瓶电压
	private String spe = "";// 车速
	private String env = "";// 车内温度
	private String enc = "";// 舒适配置
	private String if1 = "";// 智能空调
	private String if2 = "";// 远程解锁
	private String vin = "";
	private String hei = "";
	private String gsp = "";// GPS状态
	private String dir = "";// 方向
	private String epl = "";// 动力蓄电池电量 %
	private String ofc = "";// 总油耗
	private String afl = "";// 百公里油耗
	private String tvp = "";// 胎压系统
	private String ltr = "";// 左前轮胎压
	private String cia = "";// 制冷进风温度
	private String ima = "";// 换气模式
	private String rfl = "";// 右前轮胎压
	private String prf = "";// 启动模式 prf int 3
	private String run = "";// 车辆状态 run int 2
	private String gprs = "";// GPRS run int 1
	private String gps = "";// GPS是否开启 gps int 1
	private String err = "";// 故障 err int 1
	private int dor;// 门锁状态 dor int 2
	private int acc;// 车钥匙 acc int 2
	private int lfd;// 左前门 lfd int 1
	private int rfd;// 右前门 rfd int 1
	private int lbd;// 左侧车门 lbd int 1
	private int rbd;// 右侧车门 rbd int 1
	private int bkd;// 后备厢 bkd int 1
	private int war;// 暖风 war int 1
	private int dsuport;//是否是车门锁扣

	public int getWin() {
		return win;
	}
	public void setWin(int win) {
		this.win = win;
	}
	public int getLck() {
		return lck;
	}
	public void setLck(int lck) {
		this.lck = lck;
	}

	public String getEno() {
		return eno;
	}
	public void setEno(String eno) {
		this.eno = eno;
	}
	public String getEfp() {
		return efp;
	}
	public void setEfp(String efp) {
		this.efp = efp;
	}
	public String getEap() {
		return eap;
	}
	public void setEap(String eap) {
		this.eap = eap;
	}
	public String getAfet() {
		return afet;
	}
	public void setAfet(String afet) {
		this.afet = afet;
	}
	public String getEatm() {
		return eatm;
	}
	public void setEatm(String eatm) {
		this.eatm = eatm;
	}
	public String getEfc() {
		return efc;
	}
	public void setEfc(String efc) {
		this.efc = efc;
	}
	public String getCiaa() {
		return ciaa;
	}
	public void setCiaa(String ciaa) {
		this.ciaa = ciaa;
	}
	public int getDsuport() {
		return dsuport;
	}
	public void setDsuport(int dsuport) {
		this.dsuport = dsuport;
	}
	public String getPrf() {
		return prf;
	}

	public void setPrf(String prf) {
		this.prf = prf;
	}

	public int getDor() {
		return dor;
	}

	public void setDor(int dor) {
		this.dor = dor;
	}

	public int getAcc() {
		return acc;
	}

	public void setAcc(int acc) {
		this.acc = acc;
	}

	public int getBkd() {
		return bkd;
	}

	public void setBkd(int bkd) {
		this.bkd = bkd;
	}

	public int getWar() {
		return war;
	}

	public void setWar(int war) {
		this.war = war;
	}

	public int getLfd() {
		return lfd;
	}

	public void setLfd(int lfd) {
		this.lfd = lfd;
	}

	public String getRfl() {
		return rfl;
	}

	public void setRfl(String rfl) {
		this.rfl = rfl;
	}

	public int getRfd() {
		return rfd;
	}

	public void setRfd(int rfd) {
		this.rfd = rfd;
	}

	public int getLbd() {
		return lbd;
	}

	public void setLbd(int lbd) {
		this.lbd = lbd;
	}

	public int getRbd() {
		return rbd;
	}

	public void setRbd(int rbd) {
		this.rbd = rbd;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getMil() {
		return mil;
	}

	public void setMil(String mil) {
		this.mil = mil;
	}

	public String getRpm() {
		return rpm;
	}

	public void setRpm(String rpm) {
		this.rpm = rpm;
	}

	public String getLve() {
		return lve;
	}

	public void setLve(String lve) {
		this.lve = lve;
	}

	public String getSpe() {
		return spe;
	}

	public void setSpe(String spe) {
		this.spe = spe;
	}

	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public String getEnc() {
		return enc;
	}

	public void setEnc(String enc) {
		this.enc = enc;
	}

	public String getIf1() {
		return if1;
	}

	public void setIf1(String if1) {
		this.if1 = if1;
	}

	public String getIf2() {
		return if2;
	}

	public void setIf2(String if2) {
		this.if2 = if2;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getHei() {
		return hei;
	}

	public void setHei(String hei) {
		this.hei = hei;
	}

	public String getGsp() {
		return gsp;
	}

	public void setGsp(String gsp) {
		this.gsp = gsp;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getEpl() {
		return epl;
	}

	public void setEpl(String epl) {
		this.epl = epl;
	}

	public String getOfc() {
		return ofc;
	}

	public void setOfc(String ofc) {
		this.ofc = ofc;
	}

	public String getAfl() {
		return afl;
	}

	public void setAfl(String afl) {
		this.afl = afl;
	}

	public String getTvp() {
		return tvp;
	}

	public void setTvp(String tvp) {
		this.tvp = tvp;
	}

	public String getLtr() {
		return ltr;
	}

	public void setLtr(String ltr) {
		this.ltr = ltr;
	}

	public String getCia() {
		return cia;
	}

	public void setCia(String cia) {
		this.cia = cia;
	}

	public String getIma() {
		return ima;
	}

	public void setIma(String ima) {
		this.ima = ima;
	}

	public String getGprs() {
		return gprs;
	}

	public void setGprs(String gprs) {
		this.gprs = gprs;
	}

	public String getRun() {
		return run;
	}

	public void setRun(String run) {
		this.run = run;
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
	
	public String getAirp() {
		return airp;
	}
	public void setAirp(String airp) {
		this.airp = airp;
	}

	/**
	 * GPRS, GPS and fault flags are stored as strings, and only the exact text "1" counts as on;
	 * "0", "", " 1" and "1.0" all give false.
	 */
	public boolean isGprsOn() {
		return "1".equals(getGprs());
	}

	public boolean isGpsOn() {
		return "1".equals(getGps());
	}

	public boolean hasTrouble() {
		return "1".equals(getErr());
	}

	/**
	 * The int flags checked from here count as set only when equal to 1, so the default 0 of an
	 * unparsed bean, and any other value, gives false.
	 */
	public boolean isSupportDoor() {
		return getDsuport() == 1;
	}

	public boolean isDoorLocked() {
		return getDor() == 1;
	}

	public boolean isDemo() {
		return getDor() == 1;
	}

	public boolean isLeftAheadDoorOpen() {
		return getLfd() == 1;
	}
	public boolean isLeftBackDoorOpen() {
		return getLbd() == 1;
	}
	public boolean isRightAheadDoorOpen() {
		return getRfd() == 1;
	}
	public boolean isRightBackDoorOpen() {
		return getRbd() == 1;
	}
	public boolean isWindownOpen() {
		return getWin() == 1;
	}
	/**
	 * Unlike the other flags, the lock is read as open on 0, not on 1; for example, lck of 1 or
	 * the Integer.MAX_VALUE default both give false.
	 */
	public boolean isLockOpen() {
		return getLck() == 0;
	}

	/**
	 * Parses a JSON array of status objects and returns the bean built from its first element.
	 * Every key read below must be present with a convertible value, or org.json throws a
	 * JSONException that reaches the caller. An empty array such as "[]" leaves the list empty, so
	 * list.get(0) throws IndexOutOfBoundsException, and text that is not a JSON array fails in the
	 * JSONArray constructor.
	 */
	public static MeterBean parseJson(String json) throws Exception {
		ArrayList<MeterBean> list = new ArrayList<MeterBean>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			MeterBean bean = new MeterBean();
			JSONObject obj = array.getJSONObject(i);

			// Int fields are read with getInt and string fields with getString, using keys that
			// match the field names one to one. Adding a field to the bean means adding a line
			// here, and the JSON must then carry that key or the whole parse fails.
			bean.setWin(obj.getInt("win"));
			bean.setLck(obj.getInt("lck"));
			bean.setLng(obj.getString("lng"));
			bean.setLat(obj.getString("lat"));
			bean.setMil(obj.getString("mil"));
			bean.setRpm(obj.getString("rpm"));
			bean.setLve(obj.getString("lve"));
			bean.setSpe(obj.getString("spe"));
			bean.setEnv(obj.getString("env"));
			bean.setEnc(obj.getString("enc"));
			bean.setIf1(obj.getString("if1"));
			bean.setIf2(obj.getString("if2"));
			bean.setVin(obj.getString("vin"));
			bean.setHei(obj.getString("hei"));
			bean.setGsp(obj.getString("gsp"));
			bean.setDir(obj.getString("dir"));
			bean.setEpl(obj.getString("epl"));
			bean.setOfc(obj.getString("ofc"));
			bean.setAfl(obj.getString("afl"));
			bean.setTvp(obj.getString("tvp"));
			bean.setLtr(obj.getString("ltr"));
			bean.setCia(obj.getString("cia"));
			bean.setIma(obj.getString("ima"));
			bean.setRfl(obj.getString("rfl"));
			bean.setPrf(obj.getString("prf"));
			bean.setRun(obj.getString("run"));
			bean.setGprs(obj.getString("gprs"));
			bean.setGps(obj.getString("gps"));
			bean.setErr(obj.getString("err"));

			bean.setEfp(obj.getString("efp"));
			bean.setEap(obj.getString("eap"));
			bean.setAfet(obj.getString("afet"));
			bean.setEatm(obj.getString("eatm"));
			bean.setEfc(obj.getString("efc"));
			bean.setCiaa(obj.getString("ciaa"));
			bean.setEno(obj.getString("eno"));
			bean.setAirp(obj.getString("airp"));

			// These door, key and heating flags are read as ints, so the JSON values must convert
			// to numbers; the boolean helpers above compare them with 1.
			bean.setDor(obj.getInt("dor"));
			bean.setAcc(obj.getInt("acc"));
			bean.setLfd(obj.getInt("lfd"));
			bean.setRfd(obj.getInt("rfd"));
			bean.setLbd(obj.getInt("lbd"));
			bean.setRbd(obj.getInt("rbd"));
			bean.setBkd(obj.getInt("bkd"));
			bean.setWar(obj.getInt("war"));
			bean.setDsuport(obj.getInt("dsuport"));

			// Beans are appended in array order, so index 0 in the return below is the first
			// object in the JSON array; later elements are parsed and checked for every key but
			// not returned.
			list.add(bean);
		}
		return list.get(0);
	}

}
