package cn.mitenix.kartor.config;

import cn.mitenix.kartor.Constants;
import cn.obnotra.iov.app.config.EnvType;

/**
 * 应用配置: servers, keys and log switches.
 * The servers are on this machine (the stand-in servers listen on these ports). The fields are
 * plain public statics so that a test can switch a flag.
 */
public final class Configs {

	private Configs() {
	}

	/** 运行环境 */
	public static EnvType ENV = EnvType.getEnvType();

	/** CMS 服务器 (TCP) */
	public static String SERVER_ADDRESS_CMS = "127.0.0.1";
	public static int SERVER_PORT_CMS = 6001;

	/** Web 服务器, without a trailing "/" */
	public static String WEB_HOST_ADDRESS = "http://127.0.0.1:8080";

	/** FTP 服务器 (port 21 and the password are fixed in FtpUtils) */
	public static String FTP_HOSTNAME = "127.0.0.1";
	public static String FTP_USERNAME = "kartor";

	/** 聊天图片、语音的本地目录: the folders the chat screens write to (Constants). */
	public static String CHAT_MSG_DIR_PATH_IMAGE = Constants.CHAT_MSG_PIC_PATH;
	public static String CHAT_MSG_DIR_PATH_VOICE = Constants.CHAT_MSG_VOICE_PATH;

	/** 百度地图 key, set from the string resources by BMapApplication */
	public static String BAIDU_MAP_SDK_KEY = "<BAIDU_MAP_SDK_KEY>";

	/** 微信 app id, set from the string resources by BMapApplication */
	public static String WEIXIN_APP_ID = "<WEIXIN_APP_ID>";

	/** 是否写本地日志 (sdcard); off in release */
	public static boolean IS_OUTPUT_LOT_ON = ENV != EnvType.RELEASE;

	/** 是否记录崩溃日志; a log is written only when IS_OUTPUT_LOT_ON is on as well */
	public static boolean IS_CRASH_LOG_ON = true;

	public static void setBaiduMapSdkKey(String key) {
		BAIDU_MAP_SDK_KEY = key;
	}

	public static void setWeiXinAppId(String appId) {
		WEIXIN_APP_ID = appId;
	}
}
