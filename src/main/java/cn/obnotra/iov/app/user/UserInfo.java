/*
 * Holds one user's profile as plain string fields plus an integer friend flag, and is Serializable
 * so instances can travel in Intent extras between the edit screens. Two static parsers build it
 * from JSON of different shapes: getInfoData reads a server reply with a ret code and a nested msg
 * object under short keys, while parseJson reads a flat object whose keys match the field names.
 * isChange compares two instances field by field through the null-tolerant userEquals to decide
 * whether a profile was edited.
 */
package cn.obnotra.iov.app.user;

import cn.obnotra.iov.app.util.MyJsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {

    /**
     * Fixed so that serialized instances, such as those passed through Intent extras, still
     * deserialize after the class changes; altering it makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 9158402062080436964L;
    /**
     * Only this value of mFriend counts as a friend; any other value, including the default 0,
     * does not.
     */
    private static final int IS_FRIEND = 1;

    private String uid; // 用户ID
    private String icon; // 头像ID
    private String nna; // 昵称
    private String sig; // 个性签名

    private String pvc; // 省份
    private String city; // 城市

    private String wpvc; // 工作 省
    private String wcity; // 工作 市

    private String mmsg; // 手机信息
    private String tel; // 手机号
    private String eml; // 邮箱
    private String qq; // qq

    private String sex; // 性别
    private String bth; // 生日
    private String una; // 用户名
    private String rm; // 密码

    // 我的车
    private String ltp; // 驾驶证类型
    private String lno; // 驾驶证号
    private String lti; // 驾驶证 有效期

    private String btel; // 绑定手机
    private String beml; // 绑定邮箱

    /**
     * Raw friend flag read from the fr key; starts at 0 and is compared with IS_FRIEND by
     * isFriend.
     */
    private int mFriend; // 是否是好友

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public boolean isFriend() {
        return mFriend == IS_FRIEND;
    }

    public int getFriend() {
        return mFriend;
    }

    public void setFriend(int value) {
        mFriend = value;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNna() {
        return nna;
    }

    public void setNna(String nna) {
        this.nna = nna;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getPvc() {
        return pvc;
    }

    public void setPvc(String pvc) {
        this.pvc = pvc;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWpvc() {
        return wpvc;
    }

    public void setWpvc(String wpvc) {
        this.wpvc = wpvc;
    }

    public String getWcity() {
        return wcity;
    }

    public void setWcity(String wcity) {
        this.wcity = wcity;
    }

    public String getMmsg() {
        return mmsg;
    }

    public void setMmsg(String mmsg) {
        this.mmsg = mmsg;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBth() {
        return bth;
    }

    public void setBth(String bth) {
        this.bth = bth;
    }

    public String getEml() {
        return eml;
    }

    public void setEml(String eml) {
        this.eml = eml;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getBeml() {
        return beml;
    }

    public void setBeml(String beml) {
        this.beml = beml;
    }

    public String getBtel() {
        return btel;
    }

    public void setBtel(String btel) {
        this.btel = btel;
    }

    public String getLtp() {
        return ltp;
    }

    public void setLtp(String ltp) {
        this.ltp = ltp;
    }

    public String getLno() {
        return lno;
    }

    public void setLno(String lno) {
        this.lno = lno;
    }

    public String getLti() {
        return lti;
    }

    public void setLti(String lti) {
        this.lti = lti;
    }

    public String getRm() {
        return rm;
    }

    public void setRm(String rm) {
        this.rm = rm;
    }

    public String getUna() {
        return una;
    }

    public void setUna(String una) {
        this.una = una;
    }

    /**
     * Treats two nulls as equal and a null against a non-null as different; the else branch only
     * runs when oldStr is null and newStr is not, so newStr.equals(null) returns false without
     * throwing.
     */
    static boolean userEquals(String oldStr, String newStr) {
        boolean temp = false;
        if (oldStr == null && newStr == null) {
            temp = true;
        } else if (oldStr != null) {
            temp = oldStr.equals(newStr);
        } else {
            temp = newStr.equals(oldStr);
        }
        return temp;

    }

    /**
     * Returns true as soon as any compared field differs. Only signature, nickname, icon,
     * province, city, phone info, QQ, sex, birthday, email, phone, bound email and the three
     * license fields are compared; uid, una, rm, wpvc, wcity, btel and the friend flag are not, so
     * a change to those alone yields false. Both arguments must be non-null.
     */
    public static boolean isChange(UserInfo oldInfo, UserInfo newInfo) {
        if (!userEquals(oldInfo.getSig(), newInfo.getSig()) ||

        !userEquals(oldInfo.getNna(), newInfo.getNna()) || !userEquals(oldInfo.getIcon(), newInfo.getIcon())
                || !userEquals(oldInfo.getPvc(), newInfo.getPvc())
                || !userEquals(oldInfo.getCity(), newInfo.getCity())
                || !userEquals(oldInfo.getMmsg(), newInfo.getMmsg()) || !userEquals(oldInfo.getQq(), newInfo.getQq())
                || !userEquals(oldInfo.getSex(), newInfo.getSex()) || !userEquals(oldInfo.getBth(), newInfo.getBth())
                || !userEquals(oldInfo.getEml(), newInfo.getEml()) || !userEquals(oldInfo.getTel(), newInfo.getTel())
                || !userEquals(oldInfo.getBeml(), newInfo.getBeml()) || !userEquals(oldInfo.getLtp(), newInfo.getLtp())
                || !userEquals(oldInfo.getLno(), newInfo.getLno()) || !userEquals(oldInfo.getLti(), newInfo.getLti())) {
            return true;
        }

        return false;
    }

    /**
     * Returns null unless ret is 0, and optInt yields 0 when ret is absent, so a reply without ret
     * is treated as success. On success the nested msg object must exist or getJSONObject throws.
     * Some keys differ from field names: tag fills sig, bd fills bth, ct fills wcity, wc fills
     * mmsg and path fills icon. Fields not read here stay null.
     */
    public static UserInfo getInfoData(String json) throws Exception {
        UserInfo userInfo = null;
        JSONObject resultObj = new JSONObject(json);
        int ret = resultObj.optInt("ret");
        if (0 == ret) {
            userInfo = new UserInfo();
            JSONObject obj = resultObj.getJSONObject("msg");
            userInfo.setUid(MyJsonUtils.getString(obj, "uid", ""));
            userInfo.setUna(MyJsonUtils.getString(obj, "una", ""));
            userInfo.setNna(MyJsonUtils.getString(obj, "nna", ""));
            userInfo.setSex(MyJsonUtils.getString(obj, "sex", ""));
            userInfo.setSig(MyJsonUtils.getString(obj, "tag", ""));
            userInfo.setRm(MyJsonUtils.getString(obj, "rm", ""));
            userInfo.setBth(MyJsonUtils.getString(obj, "bd", ""));
            userInfo.setWcity(MyJsonUtils.getString(obj, "ct", ""));
            userInfo.setQq(MyJsonUtils.getString(obj, "qq", ""));
            userInfo.setMmsg(MyJsonUtils.getString(obj, "wc", ""));
            // Passes the current flag, 0 on a new instance, as the fallback for a missing fr.
            userInfo.setFriend(MyJsonUtils.getInt(obj, "fr", userInfo.getFriend()));
            userInfo.setIcon(MyJsonUtils.getString(obj, "path", ""));
        }

        return userInfo;
    }

    /**
     * Reads a flat object whose keys equal the field names; getString throws JSONException if any
     * of the 19 keys is missing, so partial objects are rejected. una, rm and the friend flag are
     * not read and keep their defaults.
     */
    public static UserInfo parseJson(String json) throws Exception {
        UserInfo userInfo = new UserInfo();
        JSONObject resultObj = new JSONObject(json);
        userInfo.setUid(resultObj.getString("uid"));
        userInfo.setIcon(resultObj.getString("icon"));
        userInfo.setNna(resultObj.getString("nna"));
        userInfo.setSig(resultObj.getString("sig"));
        userInfo.setSex(resultObj.getString("sex"));
        userInfo.setBth(resultObj.getString("bth"));
        userInfo.setPvc(resultObj.getString("pvc"));
        userInfo.setCity(resultObj.getString("city"));
        userInfo.setWpvc(resultObj.getString("wpvc"));
        userInfo.setWcity(resultObj.getString("wcity"));
        userInfo.setTel(resultObj.getString("tel"));
        userInfo.setEml(resultObj.getString("eml"));
        userInfo.setMmsg(resultObj.getString("mmsg"));
        userInfo.setQq(resultObj.getString("qq"));
        userInfo.setBtel(resultObj.getString("btel"));
        userInfo.setBeml(resultObj.getString("beml"));
        userInfo.setLtp(resultObj.getString("ltp"));
        userInfo.setLno(resultObj.getString("lno"));
        userInfo.setLti(resultObj.getString("lti"));

        return userInfo;
    }

}
