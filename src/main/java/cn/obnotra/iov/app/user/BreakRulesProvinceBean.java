/*
 * Groups a province's names and codes with its list of city beans.
 */
package cn.obnotra.iov.app.user;

import java.util.ArrayList;

public final class BreakRulesProvinceBean {
    
    public String acronym;
    public ArrayList<BreakRulesCityBean> citys;
    public String province;
    public String province_code;
    
}
