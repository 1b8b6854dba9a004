/*
 * Holds one city's violation-query settings as string flags, which the six boolean methods read by
 * comparing against the literals "1" or "0". A null field or any other value makes the matching
 * method return false, so each check is true only for its exact literal.
 */
package cn.obnotra.iov.app.user;

import java.io.Serializable;

public final class BreakRulesCityBean implements Serializable {  
    
    private static final long serialVersionUID = -573996538575965966L;
    
    public String Class;
    public String abbr;
    public String city_code;
    public String city_name;
    public String classno;
    public String engine;
    public String engineno;
    public String regist;
    public String registno;
    
    public boolean isNeedEngineNo() {
        return "1".equals(engine);
    }
    
    /**
     * True only when engineno is exactly "0", regardless of what engine holds.
     */
    public boolean isNeedWholeEngineNo() {
        return "0".equals(engineno);
    }
    
    public boolean isNeedClassNo() {
        return "1".equals(Class);
    }
    
    public boolean isNeedWholeClassNo() {
        return "0".equals(classno);
    }
    
    public boolean isNeedRegistNo() {
        return "1".equals(regist);
    }
    
    public boolean isNeedWholeRegistNo() {
        return "0".equals(registno);
    }
    
}
