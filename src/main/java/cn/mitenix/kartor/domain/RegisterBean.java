/*
 * Holds registration strings as public fields without accessors; each is null until it is assigned
 * directly.
 */
package cn.mitenix.kartor.domain;

import java.io.Serializable;

public class RegisterBean implements Serializable {
	private static final long serialVersionUID = -5342848713809375672L;
	public String userId, userName, cityId, provinceId, password, telephone;
	public String nickName;
	public String invitation;
	public String provinceName;
}
