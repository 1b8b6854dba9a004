package cn.obnotra.iov.app.bean;

import java.io.Serializable;

/**
 * 用户所在省市: the positions chosen on the two wheels of the city sheet and the names and codes
 * they stand for (raw/city2).
 */
public class UserCityBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int userProvinceIndex;
    public int userCityIndex;
    public String userProvinceName;
    public String userProvinceCode;
    public String userCityName;
    public String userCityCode;
}
