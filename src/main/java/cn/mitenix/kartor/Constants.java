/*
 * Holds the shared int codes, flag values, storage paths and key strings that other classes
 * compare against instead of literal numbers. Most request codes come paired with a _BACK reply
 * code, usually the request value plus one, and feature areas are grouped by hundreds. The int and
 * plain String fields are compile-time constants, so javac copies their values into every class
 * that reads them, and a change here only takes effect once those classes are recompiled. The two
 * chat path fields call the Android storage API instead, so they are computed once, when this
 * class is first initialized.
 */
package cn.mitenix.kartor;

import android.os.Environment;

import java.io.File;

/**
 * This class contains the constants used in this package.
 */
public class Constants {//TODO 标示混乱
	/**
	 * Codes 90 to 94 sit below the 1xx to 9xx request ranges, so they cannot clash with any of the
	 * feature codes declared later.
	 */
	public static final int INIT_HTTP = 90;
	public static final int BLOCK_UI = 91;
	public static final int BLOCK_UI_CANCLE = 92;
	
	//用户注册
	public static final int REG = 93;
	public static final int REG_BACK = 94;
	
	/**
	 * The 1xx block skips 103. Codes 101 to 107 have no _BACK partner; the request and reply pairs
	 * begin at 108.
	 */
	public static final int INIT_NEARBY_INFO = 101;
	public static final int SET_CAR_LOCATION = 102;
	public static final int GET_CURRENT_PHONE_LOCATION = 104;
	public static final int SET_CURRENT_PHONE_LOCATION = 105;
	public static final int GET_CAR_INFO = 106;
	public static final int SET_CAR_INFO = 107;
	
	//限行
	public static final int TRAFFIC_RELEASE = 108;
	public static final int TRAFFIC_RELEASE_BACK = 109;
	
	//用户登录
	public static final int LOGIN = 110;
	public static final int LOGIN_BACK = 111;
	
	//轨迹索引 
	public static final int GET_CONTRAIL_INDEX = 112;
	public static final int GET_CONTRAIL_INDEX_BACK = 113;
	
	//设备位置上报
	public static final int SET_CAR_NEARBY_INFO   = 114;

	public static final int SET_CAR_NEARBY_INFO_BACK   = 115;
	
	//获取未读消息
	public static final int GET_NOTIFICATION_UNREAD_NUM = 116;
	public static final int GET_NOTIFICATION_UNREAD_NUM_BACK = 117;
	
	//获取轨迹
	public static final int GET_CONTRAIL   = 118;

	public static final int GET_CONTRAIL_BACK = 119;
	
	//获取好友位置
	public static final int GET_FRIENDS_LOCATION   = 120;

	public static final int GET_FRIENDS_LOCATION_BACK = 121;
	
	public static final int MAP_POSITION = 122;
	
	//chat
	public static final int CHAT_MSG_TYPE_TEXT = 1;//信息类型
	/**
	 * Message type codes run from 1 to 9, with FRIEND_REQUESTS at 0, so any value outside 0 to 9
	 * matches none of them.
	 */
	public static final int CHAT_MSG_TYPE_VOICE = 2;
	public static final int CHAT_MSG_TYPE_PIC = 3;
	public static final int CHAT_MSG_TYPE_TRACK = 4;
	public static final int CHAT_MSG_TYPE_MY_LOCATION = 5;
	public static final int CHAT_MSG_TYPE_MY_CAR_LOCATION = 6;
	public static final int CHAT_MSG_TYPE_TRACK_REAL_TIME = 7;
	public static final int CHAT_MSG_TYPE_FRIEND_REQUESTS_AGREE = 8;//同意好友请求
	public static final int CHAT_MSG_TYPE_FRIEND_REQUESTS_REJECT = 9;
	public static final int CHAT_MSG_TYPE_FRIEND_REQUESTS = 0;//好友请求
	
	
	/**
	 * Chat read state uses 2 for unread and 1 for read, while the notification flags below use 0
	 * for unread. The two schemes must not be mixed: CHAT_MSG_UNREAD (2) tested against
	 * NOTIFICATION_UNREAD (0) never matches.
	 */
	public static final int CHAT_MSG_UNREAD = 2; 
	public static final int CHAT_MSG_READ = 1;
	
	/**
	 * Unplayed is 0, so a freshly created int field, which Java sets to zero, already reads as
	 * unplayed.
	 */
	public static final int CHAT_MSG_VOICE_UNPLAYED = 0;
	public static final int CHAT_MSG_VOICE_PLAYED = 1;
	
	public static final int CHAT_OBJECT_TYPE_PERSONAL = 1;
	public static final int CHAT_OBJECT_TYPE_GROUP = 2;
	public static final int CHAT_OBJECT_TYPE_MERCHANT = 3;
	
	/**
	 * The friend request and reply object types continue the 1 to 3 sequence at 4 and 5, so all
	 * five object types stay distinct.
	 */
	public static final int CHAT_OBJECT_TYPE_FRIEND_REQUEST = 4;
	public static final int CHAT_OBJECT_TYPE_FRIEND_REPLY = 5;
	
	public static final int CHAT_MSG_TAG_TO = 1;
	public static final int CHAT_MSG_TAG_FROM = 2;
	
	/**
	 * Both values are negative, while every other int code in this class is zero or above, so they
	 * cannot be mistaken for any type or request code here.
	 */
	public static final int CHAT_MESSAGE_NOT_FRIEND = -100;
	public static final int FRIEND_REQUESTS_AGREED = -1;
	
	
	
	

	public static final int MALE = 1;
	public static final int FEMALE = 2;
	public static final int NO_GENDER = 0;
	/**
	 * SEXFLAG has the same value as NO_GENDER, so a comparison against either gives the same
	 * result.
	 */
	public static final int SEXFLAG = 0;
	public static final String GO_METER_FROM = "";
	
	//服务
	public static final int SERVICE_TAB_NO = 0;
	/**
	 * Service codes run from 201 to 221 in request and reply pairs; 206 is skipped.
	 */
	public static final int CAR_SERVICE = 201;
	public static final int SERVICE_SEARCH = 202;
	public static final int SERVICE_SEARCH_BACK = 203;
	public static final int SERVICE_GET_STORED = 204;
	public static final int SERVICE_GET_STORED_BACK = 205;
	public static final int SERVICE_GET_DETAIL = 207;
	public static final int SERVICE_GET_DETAIL_BACK = 208;
	
	/**
	 * These are bytes, declared in the order 1, 3, 2. When compared with an int they widen, so
	 * SERVICE_HELP == 3 holds.
	 */
	public static final byte SERVICE_UPKEEP = 1;
	public static final byte SERVICE_HELP = 3;
	public static final byte SERVICE_MAINTENANCE = 2;
	public static final int SERVICE_STORE = 209;
	public static final int SERVICE_STORE_BACK = 210;
	
	/**
	 * Its value, 1, equals SERVICE_UPKEEP, so a byte holding 1 matches both constants.
	 */
	public static final byte SERVICE_REQUSE_TYPE = 1;
	public static final int SERVICE_UNSTORE = 211;
	public static final int SERVICE_UNSTORE_BACK = 212;
	
	/**
	 * Stored is 1 and unstored is 0, so a zeroed default field reads as unstored.
	 */
	public static final int SERVICE_STORED = 1;
	public static final int SERVICE_UNSTORED = 0;
	
	public static final int SERVICE_GET_CATEGORY = 213;
	public static final int SERVICE_GET_CATEGORY_BACK = 214;
	
	public static final int SERVICE_DISPLAY_TYPE = 215;
	
	public static final int SERVICE_GET_SERVICE_BY_TYPE = 216;
	public static final int SERVICE_GET_SERVICE_BY_TYPE_BACK = 217;
	
	public static final int SERVICE_REQUEST = 218;
	public static final int SERVICE_REQUEST_BACK = 219;
	
	public static final int SERVICE_GET_TYPE_RESULT = 220;
	public static final int SERVICE_GET_TYPE_RESULT_BACK = 221;
	
	/**
	 * The menu indices run consecutively from 0 to 6, and the 3xx and 4xx menu codes below are
	 * derived from them.
	 */
	public static final int MENU_NAVIGATION = 0;
	public static final int MENU_TRAFFIC_STATE = 1;
	public static final int MENU_CAR_STOP = 2;
	public static final int MENU_CAR_WASH = 3;
	public static final int MENU_GAS_STATION = 4;
	public static final int MENU_CAR_MEND = 5;
	public static final int MENU_CAR_SHOP = 6;
	
	/**
	 * Each value is 400 plus the menu index, e.g. MENU_CAR_STOP 2 gives 402 and MENU_CAR_SHOP 6
	 * gives 406. Navigation (0) and traffic state (1) have no 4xx code.
	 */
	public static final int MENU_CAR_STOP_BACK = 402;
	public static final int MENU_CAR_WASH_BACK = 403;
	public static final int MENU_GAS_STATION_BACK = 404;
	public static final int MENU_CAR_MEND_BACK = 405;
	public static final int MENU_CAR_SHOP_BACK = 406;
	
	/**
	 * Each request is 301 plus twice the menu index, e.g. MENU_GAS_STATION 4 gives 301 + 8 = 309,
	 * so the requests take only odd values from 301 to 313.
	 */
	public static final int GET_MENU_NAVIGATION = 301;
	public static final int GET_MENU_TRAFFIC_STATE = 303;
	public static final int GET_MENU_CAR_STOP = 305;
	public static final int GET_MENU_CAR_WASH = 307;
	public static final int GET_MENU_GAS_STATION = 309;
	public static final int GET_MENU_CAR_MEND = 311;
	public static final int GET_MENU_CAR_SHOP = 313;
	
	/**
	 * Each reply is its request plus one, e.g. 309 gives 310, so the replies take the even values
	 * from 302 to 314.
	 */
	public static final int GET_MENU_NAVIGATION_BACK = 302;
	public static final int GET_MENU_TRAFFIC_STATE_BACK = 304;
	public static final int GET_MENU_CAR_STOP_BACK = 306;
	public static final int GET_MENU_CAR_WASH_BACK = 308;
	public static final int GET_MENU_GAS_STATION_BACK = 310;
	public static final int GET_MENU_CAR_MEND_BACK = 312;
	public static final int GET_MENU_CAR_SHOP_BACK = 314;
	
	//车辆绑定
	public static final int USER_BIND_MACHINEID = 501;
	public static final int USER_BIND_MACHINEID_BACK = 502;
	
	//查询车辆列表
	public static final int MSG_CP_QUERY_MACHINEID_LIST = 503;
	public static final int MSG_CP_QUERY_MACHINEID_LIST_BACK = 504;
	
	//修改用户设备信息
	public static final int GET_MACHINE_DETAIL = 505;
	public static final int GET_MACHINE_DETAIL_BACK = 506;
	
	/**
	 * The request is spelled EIDT and its reply EDIT, so code must use each name exactly as
	 * written here.
	 */
	public static final int EIDT_MACHINE_DETAIL = 507; //编辑
	public static final int EDIT_MACHINE_DETAIL_BACK = 508; //编辑
	
	//重新绑定
	public static final int REBIND_MACHINE = 522;
	/**
	 * This reply is not the request plus one: 522 pairs with 509. Reply codes therefore cannot be
	 * derived from request codes by arithmetic.
	 */
	public static final int REBIND_MACHINE_BACK = 509;
	
	//获取保险单详情
	public static final int GET_CERTIFICATE_DETAIL = 510;
	public static final int GET_CERTIFICATE_DETAIL_BACK = 511;
	
	//编辑保险单
	public static final int CERTIFICATE_EDIT = 512;
	public static final int CERTIFICATE_EDIT_BACK = 513;
	
	//获取被绑定列表
	public static final int GET_BE_BANDED_LIST = 514;
	public static final int GET_BE_BANDED_LIST_BACK = 515;
	
	//设置默认车辆
	public static final int SET_DEFAULT_MACHINE = 516;
	public static final int SET_DEFAULT_MACHINE_BACK = 517;

	//获取消息
	public static final int GET_MESSAGE_DB = 518;
	public static final int GET_MESSAGE_DB_BACK = 519;
	
	//获取消息详情
	public static final int GET_MESSAGE_DETAIL_DB = 520;
	public static final int GET_MESSAGE_DETAIL_DB_BACK = 521;
	
	/**
	 * 车辆信息
	 */

	//表盘获取车辆信息
	public static final int SET_METER_INFO = 601;
	
	/**
	 * 群组
	 */

	//创建群
	public static final int CREATE_GROUP = 703;
	public static final int CREATE_GROUP_BACK = 704;
	
	/*---群组*/
	
	public static final int GET_GROUP_ADDED = 701;
	public static final int GET_GROUP_ADDED_BACK = 702;

	public static final int GET_GROUP_MEMBERS = 706;
	public static final int GET_GROUP_MEMBERS_BACK = 707;

	public static final int  GROUP_GET_MAIN_MACHINE_LOCATION= 705;

	/**
	 * 705 pairs with 718, not 706, because 706 and 707 already belong to GET_GROUP_MEMBERS.
	 */
	public static final int  GROUP_GET_MAIN_MACHINE_LOCATION_BACK= 718;

	//加入群
	public static final int JION_GROUP = 708;
	public static final int JION_GROUP_BACK = 709;
	
	//查询群详细
	public static final int QUERY_GROUP_DETAIL = 710;
	public static final int QUERY_GROUP_DETAIL_BACK = 711;
	
	//群发消息
	public static final int SEND_MSG_IN_GROUP = 712;
	public static final int SEND_MSG_IN_GROUP_BACK = 713;
	
	//退出群
	public static final int QUIT_GROUP = 714;
	public static final int QUIT_GROUP_BACK = 715;
	
	//修改群名称
	public static final int EDIT_GROUP_NAME = 716;
	public static final int EDIT_GROUP_NAME_BACK = 717;

	/*
	 * 我的爱车
	 */

	//爱车列表
	public static final int GET_MY_CAR_LIST = 801;

	/**
	 * Codes 801 to 810 form five consecutive request and reply pairs, each reply being its request
	 * plus one.
	 */
	public static final int GET_MY_CAR_LIST_BACK = 802;

	//爱车绑定
	public static final int MY_CAR_BAND = 803;

	public static final int MY_CAR_BAND_BACK = 804;

	//爱车编辑
	public static final int MY_CAR_EDIT = 805;

	public static final int MY_CAR_EDIT_BACK = 806;

	//断点详情列表
	public static final int GET_BREAK_LIST = 807;

	public static final int GET_BREAK_LIST_BACK = 808;

	//爱车分享轨迹
	public static final int MY_CAR_SHARE_TRACK = 809;

	public static final int MY_CAR_SHARE_TRACK_BACK = 810;
	
	/*
	 * 附近好友
	 */
	
	//附近好友
	public static final int GET_CAR_NEARBY = 910;
	public static final int GET_CAR_NEARBY_BACK = 911;
	
	//好友详情
	public static final int GET_FRIEND_DETAIL = 912;
	public static final int GET_FRIEND_DETAIL_BACK = 913;
	
	/*
	 * 搜索好友
	 */
	public static final int GET_SEARCH_FRIENDS = 904;
	/**
	 * The 9xx codes are declared out of order (910, 912, 904). GET_MESSAGE_BACK at 903, declared
	 * below, has no request partner in this class.
	 */
	public static final int GET_SEARCH_FRIENDS_BACK = 905;
		
	/*
	 * 获取消息详情
	 */
	public static final int GET_MESSAGE_BACK = 903;
	
	/*
	 * 设备上报的车辆故障信息
	 */
	public static final int CAR_Fault_MSG = 318;

	/**
	 * 317 and 318, together with CHANGE_PW's 315 and 316, sit in the 3xx range just above
	 * GET_MENU_CAR_SHOP_BACK at 314, so every value from 301 to 318 remains distinct.
	 */
	public static final int GET_ONROAD_CAR = 317;
	
	/*
	 * 密码更改
	 */
	
	public static final int CHANGE_PW = 315;
	public static final int CHANGE_PW_BACK = 316;
	
	/**
	 * chat msg pic and voice paths
	 */
	public final static String CHAT_MSG_PIC_PATH = Environment.getExternalStorageDirectory().getPath()+File.separator+"ftp_download"+File.separator+"pic"+File.separator;
	/**
	 * Both paths end in a separator, so a file name is appended directly, e.g. CHAT_MSG_VOICE_PATH
	 * + "a.amr". They are fixed from the external storage root that exists when the class
	 * initializes.
	 */
	public final static String CHAT_MSG_VOICE_PATH = Environment.getExternalStorageDirectory().getPath()+File.separator+"ftp_download"+File.separator+"audio"+File.separator;
	
	
	/**
	 * From here to LAST_MILEAGE, each key string holds its own field name as text, except
	 * ACTIVITY_NAME, whose value adds a _KEY suffix.
	 */
	public final static String NOTIFICATION_ICON = "NOTIFICATION_ICON";
	

	public final static String  NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
	

	public final static String  NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	

	public final static String  NOTIFICATION_SELLER = "NOTIFICATION_SELLER";
	

	public final static String  NOTIFICATION_TIME = "NOTIFICATION_TIME";
	

	public final static String  NOTIFICATION_URI = "NOTIFICATION_URI";
	

	public final static String  NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";

	public final static String   NOTIFICATION_ID = "NOTIFICATION_ID";
	

	/**
	 * NOTIFICATION_UNREAD and MSG_UNREAD are both 0, which differs from CHAT_MSG_UNREAD (2).
	 */
	public final static int   NOTIFICATION_UNREAD = 0;
	public final static int   NOTIFICATION_READ = 1;

	public final static int   MSG_UNREAD = 0;

	public final static String   SHARED_PREFERENCE_NAME = "client_preferences";
	
    public final static String  ACTIVITY_NAME   = "ACTIVITY_NAME_KEY";
    

    public final static String  API_KEY         = "API_KEY";
    

    public final static String  VERSION         = "VERSION";
    

    public final static String  XMPP_HOST       = "XMPP_HOST";
    

    public final static String  XMPP_PORT       = "XMPP_PORT";
    

    public final static String  XMPP_USERNAME   = "XMPP_USERNAME";
    

    public final static String  XMPP_PASSWORD   = "XMPP_PASSWORD";
    
    
    public final static String  LAST_MILEAGE = "LAST_MILEAGE";
    
    /** 
     *The id that uniquely identifies this device. It is used to identify 
     * this client to the server, so it must be persisted across 
     * program restarts.
     */
    public final static String  DEVICE_ID       = "DEVICE_ID";
    
    /** 
     *Although the actual, persistent id for this device is always generated by 
     *the server, for the first connect an id needs to be generated as well. It
     * represents this device.
     */
    public final static String  EMULATOR_DEVICE_ID  = "EMULATOR_DEVICE_ID";

    /**
     * The Extra field in the notification map, which points to the
     * callback activity.
     */
    public final static String  CALLBACK_ACTIVITY_PACKAGE_NAME =
        "CALLBACK_ACTIVITY_PACKAGE_NAME";

    /**
     * The Extra field in the notification map, which points to the
     * callback activity.
     */
    public final static String  CALLBACK_ACTIVITY_CLASS_NAME =
        "CALLBACK_ACTIVITY_CLASS_NAME";
    

    /**
     * The action for a notification that is shown.
     */
    public final static String  ACTION_SHOW_NOTIFICATION =
        "org.androidpn.client.SHOW_NOTIFICATION";

    /**
     * The action for a notification that is cleared.
     */
    public final static String  ACTION_NOTIFICATION_CLEARED =
        "org.androidpn.client.NOTIFICATION_CLEARED";

    /**
     * The action for a notification that is clicked.
     */
    public final static String  ACTION_NOTIFICATION_CLICKED =
        "org.androidpn.client.NOTIFICATION_CLICKED";
    
    /** 
     * The key name for the sound notification setting.
     */
    public final static String  SETTINGS_SOUND_ENABLED =
        "SETTINGS_SOUND_ENABLED";

    /** 
     * The key name for the vibrate notification setting.
     */
    public final static String  SETTINGS_VIBRATE_ENABLED =
        "SETTINGS_VIBRATE_ENABLED";
    
    /** 
     * The key name for the notification manager setting.
     */
    public final static String  SETTINGS_NOTIFICATION_ENABLED =
        "SETTINGS_NOTIFICATION_ENABLED";
    
    /** 
     * The key name for the toast notification setting.
     */
    public final static String  SETTINGS_TOAST_ENABLED =
        "SETTINGS_TOAST_ENABLED";

	/**
	 * The base ends in '?', so callers append key=value parameters joined by '&' directly, without
	 * adding another separator.
	 */
	public final static String HTTP_BAIDU_PLACE_URL = "http://api.map.baidu.com/geocoder/v2/?";

}
