package cn.mitenix.kartor.config;

/**
 * Web 服务地址, all on Configs.WEB_HOST_ADDRESS.
 * A word starting with "@" is a placeholder that the caller replaces (String.replace); a URL
 * ending in "?" or "/" is completed by the caller appending its query or file name.
 * The fields are built from Configs when the class loads; call build again after a test changes
 * Configs.WEB_HOST_ADDRESS.
 */
public final class WebUrlConfig {

	private WebUrlConfig() {
	}

	/** 修改密码, POST JSON {"uid","op","np"} */
	public static String CHANGE_PASSWORD;
	/** 修改好友备注, POST JSON {"uid","fid","des"} */
	public static String UPDATE_FRIENDS_REMARK;
	/** 好友详情: @uid @fid */
	public static String GET_FRIENDS_INFO_DETAIL;
	/** 版本更新: @pkg @uid @utp @time @ver */
	public static String APP_VERSION_UPDATE_URL;
	/** 活跃用户统计: @uid @pkg @utp @os @ver */
	public static String APP_TONGJI_ACTIVE_USER_URL;
	/** 活动列表: @uid @pkg @utp */
	public static String APP_GET_EVENT_SHOW_LIST_URL;
	/** 资讯列表 (web page): @uid @pkg @utp */
	public static String APP_INFO_LIST_URL;
	/** 违章列表, completed with "uid=...&key=..." */
	public static String SQUARE_BREAK_LIST_URL;
	/** 违章详情, completed with "p=<plate>&key=..." */
	public static String SQUARE_BREAK_URL;
	/** 违章查询城市 */
	public static String APP_GET_BREAK_RULES_CITY_DATA_URL;
	/** 汽车品牌 */
	public static String GET_CAR_BRAND_LIST;
	/** 车系: @bid */
	public static String GET_CAR_TYPE_LIST;
	/** 车型: @tid */
	public static String GET_CAR_MODEL_LIST;
	/** 品牌图标, completed with "<bid>.png" */
	public static String APP_GET_BAND_PIC_URL;
	/** 油价: @province (URL-encoded) @key */
	public static String PETROL_PRICE_QUERY;
	/** 车况评分: @uid @cid */
	public static String GET_CAR_CONDITION_SCORE;
	/** 隐私条款 (web page): @pkg @ver */
	public static String GET_PRIVACY_POLICY;
	/** 服务首页 (web page): @os @utp @vid @uid @pkg @city (URL-encoded) */
	public static String LOAD_SERVICE_HOME_URL;
	/** 绑定邮箱 (web page): @uid @utp */
	public static String USER_BIND_EMAIL_URL;
	/** 找回密码 (web page): @pkg */
	public static String FORGET_PASSWORD_URL;
	/** 短信分享轨迹的链接, completed with "m=<mid>&s=<start>&e=<end>" */
	public static String SEND_TRACK_WITH_SMS_URL;

	static {
		build(Configs.WEB_HOST_ADDRESS);
	}

	/**
	 * (Re)builds every URL on the given host, e.g. "http://127.0.0.1:8080".
	 */
	public static void build(String host) {
		CHANGE_PASSWORD = host + "/app/user/password";
		UPDATE_FRIENDS_REMARK = host + "/app/friends/remark";
		GET_FRIENDS_INFO_DETAIL = host + "/app/friends/detail?uid=@uid&fid=@fid";
		APP_VERSION_UPDATE_URL = host + "/app/version?pkg=@pkg&uid=@uid&utp=@utp&time=@time&ver=@ver";
		APP_TONGJI_ACTIVE_USER_URL = host + "/app/stat/active-user?uid=@uid&pkg=@pkg&utp=@utp&os=@os&ver=@ver";
		APP_GET_EVENT_SHOW_LIST_URL = host + "/app/events?uid=@uid&pkg=@pkg&utp=@utp";
		APP_INFO_LIST_URL = host + "/app/info?uid=@uid&pkg=@pkg&utp=@utp";
		SQUARE_BREAK_LIST_URL = host + "/app/break-rules/list?";
		SQUARE_BREAK_URL = host + "/app/break-rules/detail?";
		APP_GET_BREAK_RULES_CITY_DATA_URL = host + "/app/break-rules/cities";
		GET_CAR_BRAND_LIST = host + "/app/car/brands";
		GET_CAR_TYPE_LIST = host + "/app/car/series?bid=@bid";
		GET_CAR_MODEL_LIST = host + "/app/car/models?tid=@tid";
		APP_GET_BAND_PIC_URL = host + "/app/car/brand-logo/";
		PETROL_PRICE_QUERY = host + "/app/oil-price?province=@province&key=@key";
		GET_CAR_CONDITION_SCORE = host + "/app/car/condition-score?uid=@uid&cid=@cid";
		GET_PRIVACY_POLICY = host + "/app/privacy-policy?pkg=@pkg&ver=@ver";
		LOAD_SERVICE_HOME_URL = host + "/app/service/home?os=@os&utp=@utp&vid=@vid&uid=@uid&pkg=@pkg&city=@city";
		USER_BIND_EMAIL_URL = host + "/app/user/bind-email?uid=@uid&utp=@utp";
		FORGET_PASSWORD_URL = host + "/app/user/forget-password?pkg=@pkg";
		SEND_TRACK_WITH_SMS_URL = host + "/app/track/share?";
	}
}
