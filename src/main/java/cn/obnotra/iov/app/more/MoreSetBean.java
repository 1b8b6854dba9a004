/*
 * Serializable settings holder that is passed between screens as an intent extra. parseJson builds
 * one from a JSON string and needs all five keys, since JSONObject's getString and getInt throw
 * when a key is missing. The three int switches start at -1 until set, so each isXxxOn check
 * reports off for both 0 and the unset value.
 */
package cn.obnotra.iov.app.more;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 更多设置
 */
public class MoreSetBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tel;

    private String lkm;

    /**
     * 一键救援开关：0：关闭 1：开启
     */
    private int swi = -1;

    /**
     * 陌生人消息屏蔽：0：关闭 1：开启
     */
    private int isp = -1;

    /**
     * 好友验证开关：0：关闭 1：开启
     */
    private int ifc = -1;

    /**
     * @return tel
     */
    public String getTel() {
        return tel;
    }

    /**
     * @param tel
     *            要设置的 tel
     */
    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * @return lkm
     */
    public String getLkm() {
        return lkm;
    }

    /**
     * @param lkm
     *            要设置的 lkm
     */
    public void setLkm(String lkm) {
        this.lkm = lkm;
    }

    /**
     * @return swi
     */
    public int getSwi() {
        return swi;
    }

    /**
     * @param swi
     *            要设置的 swi
     */
    public void setSwi(int swi) {
        this.swi = swi;
    }

    public int getIsp() {
        return isp;
    }

    public void setIsp(int isp) {
        this.isp = isp;
    }

    public int getIfc() {
        return ifc;
    }

    public void setIfc(int ifc) {
        this.ifc = ifc;
    }

    /**
     * For example, {"tel":"","lkm":"","swi":1,"isp":0,"ifc":1} gives isSwiOn true, isIspOn false
     * and isFriendNeedVerify true.
     */
    public static MoreSetBean parseJson(String json) throws Exception {
        MoreSetBean bean = new MoreSetBean();
        JSONObject jObj = new JSONObject(json);
        bean.setTel(jObj.getString("tel"));
        bean.setLkm(jObj.getString("lkm"));
        bean.setSwi(jObj.getInt("swi"));
        bean.setIsp(jObj.getInt("isp"));
        bean.setIfc(jObj.getInt("ifc"));
        return bean;
    }

    /**
     * Only exactly 1 counts as on; 0 and the default -1 both give false.
     */
    public boolean isSwiOn() {
        return getSwi() == 1;
    }

    public boolean isIspOn() {
        return getIsp() == 1;
    }

    public boolean isFriendNeedVerify() {
        return getIfc() == 1;
    }
}
