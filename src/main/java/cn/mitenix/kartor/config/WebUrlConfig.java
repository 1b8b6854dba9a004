package cn.mitenix.kartor.config;

/**
 * Web 服务地址, all on Configs.WEB_HOST_ADDRESS.
 * A word starting with "@" is a placeholder that the caller replaces (String.replace); a URL
 * ending in "?" or "/" is completed by the caller appending its query or file name.
 */
public final class WebUrlConfig {

	private WebUrlConfig() {
	}

	private static final String HOST = Configs.WEB_HOST_ADDRESS;

	/** 修改密码, POST JSON {"uid","op","np"} */
	public static final String CHANGE_PASSWORD = HOST + "/app/user/password";
	/** 修改好友备注, POST JSON {"uid","fid","des"} */
	public static final String UPDATE_FRIENDS_REMARK = HOST + "/app/friends/remark";
	/** 好友详情: @uid @fid */
	public static final String GET_FRIENDS_INFO_DETAIL = HOST + "/app/friends/detail?uid=@uid&fid=@fid";
	/** 版本更新: @pkg @uid @utp @time @ver */
	public static final String APP_VERSION_UPDATE_URL = HOST + "/app/version?pkg=@pkg&uid=@uid&utp=@utp&time=@time&ver=@ver";
	/** 活跃用户统计: @uid @pkg @utp @os @ver */
	public static final String APP_TONGJI_ACTIVE_USER_URL = HOST + "/app/stat/active-user?uid=@uid&pkg=@pkg&utp=@utp&os=@os&ver=@ver";
	/** 活动列表: @uid @pkg @utp */
	public static final String APP_GET_EVENT_SHOW_LIST_URL = HOST + "/app/events?uid=@uid&pkg=@pkg&utp=@utp";
	/** 资讯列表 (web page): @uid @pkg @utp */
	public static final String APP_INFO_LIST_URL = HOST + "/app/info?uid=@uid&pkg=@pkg&utp=@utp";
	/** 违章列表, completed with "uid=...&key=..." */
	public static final String SQUARE_BREAK_LIST_URL = HOST + "/app/break-rules/list?";
	/** 违章详情, completed with "p=<plate>&key=..." */
	public static final String SQUARE_BREAK_URL = HOST + "/app/break-rules/detail?";
	/** 违章查询城市 */
	public static final String APP_GET_BREAK_RULES_CITY_DATA_URL = HOST + "/app/break-rules/cities";
	/** 汽车品牌 */
	public static final String GET_CAR_BRAND_LIST = HOST + "/app/car/brands";
	/** 车系: @bid */
	public static final String GET_CAR_TYPE_LIST = HOST + "/app/car/series?bid=@bid";
	/** 车型: @tid */
	public static final String GET_CAR_MODEL_LIST = HOST + "/app/car/models?tid=@tid";
	/** 品牌图标, completed with "<bid>.png" */
	public static final String APP_GET_BAND_PIC_URL = HOST + "/app/car/brand-logo/";
	/** 油价: @province (URL-encoded) @key */
	public static final String PETROL_PRICE_QUERY = HOST + "/app/oil-price?province=@province&key=@key";
	/** 车况评分: @uid @cid */
	public static final String GET_CAR_CONDITION_SCORE = HOST + "/app/car/condition-score?uid=@uid&cid=@cid";
	/** 隐私条款 (web page): @pkg @ver */
	public static final String GET_PRIVACY_POLICY = HOST + "/app/privacy-policy?pkg=@pkg&ver=@ver";
	/** 服务首页 (web page): @os @utp @vid @uid @pkg @city (URL-encoded) */
	public static final String LOAD_SERVICE_HOME_URL = HOST + "/app/service/home?os=@os&utp=@utp&vid=@vid&uid=@uid&pkg=@pkg&city=@city";
	/** 绑定邮箱 (web page): @uid @utp */
	public static final String USER_BIND_EMAIL_URL = HOST + "/app/user/bind-email?uid=@uid&utp=@utp";
	/** 找回密码 (web page): @pkg */
	public static final String FORGET_PASSWORD_URL = HOST + "/app/user/forget-password?pkg=@pkg";
	/** 短信分享轨迹的链接, completed with "m=<mid>&s=<start>&e=<end>" */
	public static final String SEND_TRACK_WITH_SMS_URL = HOST + "/app/track/share?";
}
