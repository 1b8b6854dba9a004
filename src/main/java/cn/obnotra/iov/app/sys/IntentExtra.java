/*
 * Holds the shared keys and request codes that screens use to put values into an Intent and read
 * them back, so sender and receiver have to use the same constant for each value. Only constants
 * are declared here; which screen sends or reads each key is decided by the callers.
 */
package cn.obnotra.iov.app.sys;

/**
 * 接收intent中传递过来的数据
 */
public class IntentExtra {
    
    /**
     * The two int members are activity request codes, 100 and 101, kept distinct so a result
     * handler can tell an apply result from an apply-phone result; every other member is a String
     * extra key.
     */
    public static final int REQUEST_APPLY = 100;
    public static final String APLLY_DTO = "applyDto";
    public static final String APPLY_TEL = "applyTel";
    public static final String DETAIL_DTO = "detailDto";
    public static final int REQUEST_APPLY_TEL = 101;
    
    public static final String FRIEND_NICKNAME = "friendNickName";
    public static final String FRIEND_ID = "friendId";
    public static final String FRIEND_USERNAME = "friendUserName";
    public static final String FRIEND_SEX = "friendSex";
    
    //群id ，群名
    public static final String CIRCLE_ID = "gId";
    public static final String CIRCLE_NAME = "gName";
    
    //我的用户id
    public static final String USER_ID = "userId";
    
    //车架号
    public static final String CAR_FRAME = "carFrame";
    public static final String CAR_INFO = "carInfo";
    public static final String CAR_NUM = "carNum";
    public static final String CAR_IS_TEMP = "carIsTemp";
    
    public static final String USER_INFO = "userInfo";
    
    public static final String MORE_SET_BEAN = "moreSetBean";
    
    public static final String CHAT_MODE = "chatMode";
    
    public static final String SERVICE_ID = "serviceId";
    public static final String ORDER_ID = "orderId";

}
