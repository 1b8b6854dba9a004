/*
 * Holds one snapshot of vehicle status as raw strings, one field per key of the status JSON.
 * parseJson fills every field from a single JSON object, and three status methods read a subset of
 * the fields. isSupportSecurity reads the doors, boot, five lights, lst and arm. isSafe reads the
 * doors, boot, the two beams and lst. isSecurityOn reads arm alone. Each comparison puts the
 * constant first, so a null field never throws and simply counts as different from every code.
 */
package cn.mitenix.kartor.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：车辆状态信息
 */
public class CarStateData implements Serializable {

    /**
     * Fixed stream version id; changing it makes instances serialized under the old id fail to
     * deserialize.
     */
    private static final long serialVersionUID = 2107309911282989939L;

    /**
     * Each field keeps the JSON text exactly as received and is never converted to a number, so
     * any check on it must compare string codes such as "1" rather than numeric values.
     */
    private String lst;        //*联网状态
    private String arm;        //*设防状态
    private String	brk;        //*刹车		
    private String	acc;        //*油门		
    private String	prk;        //*驻车制动		
    private String	mst;        //*变速档位
    private String	vst;        //车速		
    private String	lfd;        //*左前车门		
    private String	rfd;        //*右前车门		
    private String	lbd;        //*左后车门		
    private String	rbd;        //*右后车门		
    private String	bd;        //*后备箱		
    private String	eh;        //电子手刹		
    private String	lfl;        //*左转向灯		
    private String	rfl;        //*右转向灯		
    private String	lbl;        //*左倒车灯		
    private String	rbl;        //*右倒车灯		
    private String	lfw;        //*左前车窗		
    private String	rfw;        //*右前车窗		
    private String	lbw;        //*左后车窗
    private String	rbw;        //*右后车窗
    private String	sf;        //*天窗		
    private String	lt;        //*左后视镜		
    private String	rt;        //*右后视镜		
    private String	rl;        //*后雨刷		
    private String	lbh;        //*近光灯		
    private String	ubh;        //*远光灯
    private String	ffl;        //*前雾灯		
    private String	bfl;        //*后雾灯		
    private String	hwl;        //*双闪		
    private String	bul;        //*剎车灯		
    private String	atl;        //*小灯
    private String	oml;        //*示宽灯
    private String	ows;        //油耗
    private String	fw;        //剩余油量
    private String	wb;        //*前雨刷
    private String	horn;        //喇叭
    private String	air;        //车内空气模式
    private String rvm;      //自动锁车

    public String getLst() {
        return lst;
    }
    public void setLst(String lst) {
        this.lst = lst;
    }
    public String getArm() {
        return arm;
    }
    public void setArm(String arm) {
        this.arm = arm;
    }
    public String getBrk() {
        return brk;
    }
    public void setBrk(String brk) {
        this.brk = brk;
    }
    public String getAcc() {
        return acc;
    }
    public void setAcc(String acc) {
        this.acc = acc;
    }
    public String getPrk() {
        return prk;
    }
    public void setPrk(String prk) {
        this.prk = prk;
    }
    public String getMst() {
        return mst;
    }
    public void setMst(String mst) {
        this.mst = mst;
    }
    public String getVst() {
        return vst;
    }
    public void setVst(String vst) {
        this.vst = vst;
    }
    public String getLfd() {
        return lfd;
    }
    public void setLfd(String lfd) {
        this.lfd = lfd;
    }
    public String getRfd() {
        return rfd;
    }
    public void setRfd(String rfd) {
        this.rfd = rfd;
    }
    public String getLbd() {
        return lbd;
    }
    public void setLbd(String lbd) {
        this.lbd = lbd;
    }
    public String getRbd() {
        return rbd;
    }
    public void setRbd(String rbd) {
        this.rbd = rbd;
    }
    public String getBd() {
        return bd;
    }
    public void setBd(String bd) {
        this.bd = bd;
    }
    public String getEh() {
        return eh;
    }
    public void setEh(String eh) {
        this.eh = eh;
    }
    public String getLfl() {
        return lfl;
    }
    public void setLfl(String lfl) {
        this.lfl = lfl;
    }
    public String getRfl() {
        return rfl;
    }
    public void setRfl(String rfl) {
        this.rfl = rfl;
    }
    public String getLbl() {
        return lbl;
    }
    public void setLbl(String lbl) {
        this.lbl = lbl;
    }
    public String getRbl() {
        return rbl;
    }
    public void setRbl(String rbl) {
        this.rbl = rbl;
    }
    public String getLfw() {
        return lfw;
    }
    public void setLfw(String lfw) {
        this.lfw = lfw;
    }
    public String getRfw() {
        return rfw;
    }
    public void setRfw(String rfw) {
        this.rfw = rfw;
    }
    public String getLbw() {
        return lbw;
    }
    public void setLbw(String lbw) {
        this.lbw = lbw;
    }
    public String getRbw() {
        return rbw;
    }
    public void setRbw(String rbw) {
        this.rbw = rbw;
    }
    public String getSf() {
        return sf;
    }
    public void setSf(String sf) {
        this.sf = sf;
    }
    public String getLt() {
        return lt;
    }
    public void setLt(String lt) {
        this.lt = lt;
    }
    public String getRt() {
        return rt;
    }
    public void setRt(String rt) {
        this.rt = rt;
    }
    public String getRl() {
        return rl;
    }
    public void setRl(String rl) {
        this.rl = rl;
    }
    public String getLbh() {
        return lbh;
    }
    public void setLbh(String lbh) {
        this.lbh = lbh;
    }
    public String getUbh() {
        return ubh;
    }
    public void setUbh(String ubh) {
        this.ubh = ubh;
    }
    public String getFfl() {
        return ffl;
    }
    public void setFfl(String ffl) {
        this.ffl = ffl;
    }
    public String getBfl() {
        return bfl;
    }
    public void setBfl(String bfl) {
        this.bfl = bfl;
    }
    public String getHwl() {
        return hwl;
    }
    public void setHwl(String hwl) {
        this.hwl = hwl;
    }
    public String getBul() {
        return bul;
    }
    public void setBul(String bul) {
        this.bul = bul;
    }
    public String getAtl() {
        return atl;
    }
    public void setAtl(String atl) {
        this.atl = atl;
    }
    public String getOml() {
        return oml;
    }
    public void setOml(String oml) {
        this.oml = oml;
    }
    public String getOws() {
        return ows;
    }
    public void setOws(String ows) {
        this.ows = ows;
    }
    public String getFw() {
        return fw;
    }
    public void setFw(String fw) {
        this.fw = fw;
    }
    public String getWb() {
        return wb;
    }
    public void setWb(String wb) {
        this.wb = wb;
    }
    public String getHorn() {
        return horn;
    }
    public void setHorn(String horn) {
        this.horn = horn;
    }
    public String getAir() {
        return air;
    }
    public void setAir(String air) {
        this.air = air;
    }
    public String getRvm() {
        return rvm;
    }
    public void setRvm(String rvm) {
        this.rvm = rvm;
    }

    /**
     * Returns false only when all twelve checked fields equal "-1": the four doors, boot, lbh,
     * ubh, oml, ffl, bfl, lst and arm. It returns true as soon as one of them differs. For
     * example, all "-1" except arm "0" gives true, and a null field also counts as different and
     * gives true.
     */
    public boolean isSupportSecurity() {
        if (!"-1".equals(lfd) || !"-1".equals(rfd)
                || !"-1".equals(lbd) || !"-1".equals(rbd)
                || !"-1".equals(bd)  || !"-1".equals(lbh)
                || !"-1".equals(ubh) || !"-1".equals(oml)
                || !"-1".equals(ffl) || !"-1".equals(bfl)
                || !"-1".equals(lst) || !"-1".equals(arm)) {
            return true;
        }

        return false;
    }

    /**
     * True only when arm is exactly "1"; "0", "-1", null or any other text give false.
     */
    public boolean isSecurityOn() {
        if ("1".equals(arm)) {
            return true;
        }
        
        return false;
    }

    /**
     * Returns false when any door or the boot reads "1", when lbh or ubh reads "1", or when lst
     * reads "0"; otherwise it returns true. For example, all of these at "0" with lst "1" gives
     * true, and the same with rbd "1" gives false. oml, the fog lights and arm are not consulted,
     * and "-1" or null in a checked field never makes the result false.
     */
    public boolean isSafe() {
        if ("1".equals(lfd) || "1".equals(rfd)
                || "1".equals(lbd) || "1".equals(rbd)
                || "1".equals(bd)  || "1".equals(lbh)
                || "1".equals(ubh) || "0".equals(lst)) {
            return false;
        }

        return true;
    }

    /**
     * Builds an instance from the text of one JSON object. A null argument yields null rather than
     * an exception. Malformed JSON or any missing key throws JSONException from the JSONObject
     * constructor or from getString, so no partly filled object is returned. The order of the
     * setter calls has no effect, since each setter touches only its own field.
     */
    public static CarStateData parseJson(String jsonStr) throws JSONException {
        if (jsonStr == null) {
            return null;
        }

        CarStateData bean = new CarStateData();
        JSONObject jb = new JSONObject(jsonStr);
        // The JSON keys match the field names one for one; a new field stays null after parsing
        // unless a matching getString line is added here.
        bean.setArm(jb.getString("arm"));    //*设防状态 
        bean.setBrk(jb.getString("brk"));    //*刹车
        bean.setAcc(jb.getString("acc"));    //*油门   
        bean.setPrk(jb.getString("prk"));    //*驻车制动
        bean.setMst(jb.getString("mst"));    //*变速档位
        bean.setVst(jb.getString("vst"));    //车速
        bean.setLfd(jb.getString("lfd"));    //*左前车门
        bean.setRfd(jb.getString("rfd"));    //*右前车门
        bean.setLbd(jb.getString("lbd"));    //*左后车门
        bean.setRbd(jb.getString("rbd"));    //*右后车门
        bean.setBd(jb.getString("bd"));    //*后备箱	
        bean.setEh(jb.getString("eh"));    //电子手刹
        bean.setLfl(jb.getString("lfl"));    //*左转向灯
        bean.setRfl(jb.getString("rfl"));    //*右转向灯
        bean.setLbl(jb.getString("lbl"));    //*左倒车灯
        bean.setRbl(jb.getString("rbl"));    //*右倒车灯
        bean.setLfw(jb.getString("lfw"));    //*左前车窗
        bean.setRfw(jb.getString("rfw"));    //*右前车窗
        bean.setLbw(jb.getString("lbw"));    //*左后车窗
        bean.setRbw(jb.getString("rbw"));    //*右后车窗
        bean.setSf(jb.getString("sf"));    //*天窗
        bean.setLt(jb.getString("lt"));    //*左后视镜
        bean.setRt(jb.getString("rt"));    //*右后视镜
        bean.setRl(jb.getString("rl"));    //*后雨刷
        bean.setLbh(jb.getString("lbh"));    //*近光灯
        bean.setUbh(jb.getString("ubh"));    //*远光灯
        bean.setFfl(jb.getString("ffl"));    //*前雾灯
        bean.setBfl(jb.getString("bfl"));    //*后雾灯
        bean.setHwl(jb.getString("hwl"));    //*双闪
        bean.setBul(jb.getString("bul"));    //*剎车灯
        bean.setAtl(jb.getString("atl"));    //*小灯
        bean.setOml(jb.getString("oml"));    //*示宽灯
        bean.setOws(jb.getString("ows"));    //油耗
        bean.setFw(jb.getString("fw"));    //剩余油量
        bean.setWb(jb.getString("wb"));    //*前雨刷
        bean.setHorn(jb.getString("horn"));    //喇叭
        bean.setAir(jb.getString("air"));    //车内空气模式
        bean.setRvm(jb.getString("rvm"));    //自动锁车
        bean.setLst(jb.getString("lst"));    //联网状态

        return bean;
    }
}
