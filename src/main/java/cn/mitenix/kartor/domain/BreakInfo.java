/*
 * Holds one traffic violation record in short-named string fields. It builds lists of them either
 * from JSON array text or from the items of a violation query result. Both builders fill the same
 * seven fields, d, f, t, vc, vhu, vm and vp, and leave p, v, vpn and vt null. parseData uses fixed
 * texts for the handling status and the enforcing office.
 */
package cn.mitenix.kartor.domain;

import com.cylemex.android.carter.breakrules.GetJuheBreakRulesOp;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 功能：违章信息bean
 */
public final class BreakInfo implements Serializable {

	private static final long serialVersionUID = 8684907161418634230L;
	// 处理状态
	private String d;
	// 罚款
	private String f;
	// 车牌号
	private String p;
	// 违章日期
	private String t;
	// 车型
	private String v;
	// 违章行为
	private String vc;
	// 执法单位
	private String vhu;
	// 罚分
	private String vm;
	// 违章地点
	private String vp;
	//车架号
	private String vpn;
	private String vt;

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public String getF() {
		return f;
	}

	public void setF(String f) {
		this.f = f;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public String getVc() {
		return vc;
	}

	public void setVc(String vc) {
		this.vc = vc;
	}

	public String getVhu() {
		return vhu;
	}

	public void setVhu(String vhu) {
		this.vhu = vhu;
	}

	public String getVm() {
		return vm;
	}

	public void setVm(String vm) {
		this.vm = vm;
	}

	public String getVp() {
		return vp;
	}

	public void setVp(String vp) {
		this.vp = vp;
	}

	public String getVpn() {
		return vpn;
	}

	public void setVpn(String vpn) {
		this.vpn = vpn;
	}

	public String getVt() {
		return vt;
	}

	public void setVt(String vt) {
		this.vt = vt;
	}

	/**
	 * Returns an empty list for null or empty text. Each element must be an object holding all
	 * seven keys. A missing key makes getString throw JSONException, which reaches the caller, and
	 * the partly built list is discarded.
	 */
	public static ArrayList<BreakInfo> parseJson(String json) throws Exception {

		ArrayList<BreakInfo> mArrayList = new ArrayList<BreakInfo>();
		if(json==null||json.length()==0)
			return mArrayList;
		
		JSONArray array = new JSONArray(json);

		for (int i = 0; i < array.length(); i++) {
			BreakInfo bean = new BreakInfo();
			bean.setD(array.getJSONObject(i).getString("d"));
			bean.setF(array.getJSONObject(i).getString("f"));
			bean.setT(array.getJSONObject(i).getString("t"));
			bean.setVc(array.getJSONObject(i).getString("vc"));
			bean.setVhu(array.getJSONObject(i).getString("vhu"));
			bean.setVm(array.getJSONObject(i).getString("vm"));
			bean.setVp(array.getJSONObject(i).getString("vp"));
			mArrayList.add(bean);
		}

		return mArrayList;
	}

	/**
	 * Unlike parseJson, returns null rather than an empty list when datas is null. The list is
	 * created with capacity datas.length, and a null element in datas throws NullPointerException.
	 */
	public static ArrayList<BreakInfo> parseData(GetJuheBreakRulesOp.BreakRulesItemData[] datas) throws Exception {

		ArrayList<BreakInfo> mArrayList = null;
		if(datas==null)
			return mArrayList;

		mArrayList = new ArrayList<BreakInfo>(datas.length);

		for (GetJuheBreakRulesOp.BreakRulesItemData item : datas) {
			BreakInfo bean = new BreakInfo();
			// Every record built here gets the same fixed status text and the same fixed
			// enforcing-office text, whatever the item holds.
			bean.setD("未处理");
			bean.setF(item.money);
			bean.setT(item.date);
			bean.setVc(item.act);
			bean.setVhu("执法单位未知");
			bean.setVm(item.fen);
			bean.setVp(item.area);
			mArrayList.add(bean);
		}

		return mArrayList;
	}
}
