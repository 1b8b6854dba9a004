/*
 * Holds a login reply that parseJson fills from a JSON string with short keys. The result code
 * decides success, and only 0 counts. Defaults mark the unparsed state: result -1 and user type
 * Integer.MIN_VALUE.
 */
package cn.mitenix.kartor.comm;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultBean {
	
	private String userId;//uid用户ID
	
	private int result ;//ret 请求结果
	
	private String nickName;//nna 用户昵称
	
	private String userName;//lna 登陆名称
	
	private String tel;//stel 手机号码
	
	private int sex;//sex 性别
	
	private int sty;
	
	private String userHeadPath;//ipa保存用户头像的地址

	/**
	 * Stays Integer.MIN_VALUE unless parseJson reaches the "utp" key, which it reads last.
	 */
	private int utp = Integer.MIN_VALUE;//utp 用户类型
	
	public int getUserType() {
		return utp;
	}
	public void setUserType(int value) {
		utp = value;
	}
	
	public int getSty() {
		return sty;
	}

	public void setSty(int sty) {
		this.sty = sty;
	}
	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}


	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUserHeadPath() {
		return userHeadPath;
	}

	public void setUserHeadPath(String userHeadPath) {
		this.userHeadPath = userHeadPath;
	}

	public LoginResultBean() {
		super();
		// The -1 default keeps isLoginSuccess false whenever "ret" is never read.
		this.result = -1;//默认-1 即登陆失败
		this.utp = Integer.MIN_VALUE;
	}

	public static LoginResultBean parseJson(String json) {
		LoginResultBean resultBean = new LoginResultBean();
		// Keys are read in order, and the first missing or mistyped key throws JSONException,
		// which is caught. Fields read before that point keep their values and later ones keep
		// their defaults. Example: if "stel" is absent, uid, ret, lna and nna are set, but sex,
		// ipa, sty and utp are not, and utp stays Integer.MIN_VALUE.
		try {
			JSONObject jObj = new JSONObject(json);
			resultBean.setUserId(jObj.getString("uid"));
			resultBean.setResult(jObj.getInt("ret"));
			resultBean.setUserName(jObj.getString("lna"));
			resultBean.setNickName(jObj.getString("nna"));			
			resultBean.setTel(jObj.getString("stel"));
			resultBean.setSex(jObj.getInt("sex"));
			resultBean.setUserHeadPath(jObj.getString("ipa"));
			resultBean.setSty(jObj.getInt("sty"));
			resultBean.setUserType(jObj.getInt("utp"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultBean;
	}

	/**
	 * Only an exact 0 counts as success; -1 and any other code mean failure.
	 */
	public boolean isLoginSuccess() {
		return getResult() == 0;
	}
}
