/*
 * Sets up process-wide services when the application starts: it selects the map SDK key for the
 * configured environment, stores config values, installs crash handling and navigation, and starts
 * the map manager, database, push, image loader and address loader. Order matters, because
 * initEngineManager reads Configs.BAIDU_MAP_SDK_KEY, which onCreate sets just before. Static hooks
 * schedule or cancel the unread-message pulling services for main-activity and logout events.
 * onTerminate stops the map manager, closes the database and cancels all three services.
 */
package cn.mitenix.kartor.activity;

import android.app.Application;
import android.content.Context;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.config.EnvType;
import cn.obnotra.iov.app.error.CrashHandler;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.ActivityNavServiceBase;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.content.TempFileProvider;
import cn.mitenix.kartor.db.DbHelper;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.cylemex.android.carter.service.GetUnreadMsgCountService;
import com.cylemex.android.carter.service.PullUnreadChatMsgService;
import com.cylemex.android.carter.service.PullUnreadServiceMsgService;
import com.cylemex.android.geocoding.addressloader.AddressLoader;
import com.cylemex.android.imageloader.MyImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

public final class BMapApplication extends Application {

	/**
	 * Maps each environment to a key string resource. DEV has its own key, and the other four
	 * listed environments share the signed key. If Configs.ENV were not a key here, get would
	 * return null and the getString call in onCreate would fail while unboxing.
	 */
	static final HashMap<EnvType, Integer> sBaiduMapKeys = new HashMap<EnvType, Integer>();
	static {
		sBaiduMapKeys.put(EnvType.DEV, R.string.baidu_map_sdk_key_dev);
		sBaiduMapKeys.put(EnvType.RELEASE, R.string.baidu_map_sdk_key_signed);
		sBaiduMapKeys.put(EnvType.RELEASE_LOG, R.string.baidu_map_sdk_key_signed);
		sBaiduMapKeys.put(EnvType.TEST, R.string.baidu_map_sdk_key_signed);
		sBaiduMapKeys.put(EnvType.TRIAL, R.string.baidu_map_sdk_key_signed);
	}

	// app对象
	private static BMapApplication sInstance;

	BMapManager mBMapManager;
	// 授权Key
	public boolean m_bKeyRight = true;

	/**
	 * Returns the instance stored in onCreate, so it is null until the application has been
	 * created.
	 */
	public static BMapApplication getInstance() {
		return sInstance;
	}

	/**
	 * Reuses an existing manager but calls init on every invocation. start runs only when init
	 * reports success.
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		boolean result = mBMapManager.init(Configs.BAIDU_MAP_SDK_KEY, new MyGeneralListener());
		if (result) {
			mBMapManager.start();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;

		// Must run before initEngineManager, which passes this key to the map manager's init.
		Configs.setBaiduMapSdkKey(getString(sBaiduMapKeys.get(Configs.ENV)));

		Configs.setWeiXinAppId(getString(R.string.weixin_app_id));
		TempFileProvider.init(getString(R.string.app_temp_file_provider_authorities));

		CrashHandler.getInstance().init();
		ActivityNav.init(new ActivityNavServiceBase());

		initEngineManager(this);
		DbHelper.init(this);

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		initImageLoader(getApplicationContext());

		AddressLoader.getInstance().init();
	}

	@Override
	public void onTerminate() {
		// The manager is stopped before it is destroyed. It is then set to null so a later
		// initEngineManager builds a fresh one.
		if (mBMapManager != null) {
			mBMapManager.stop();
			mBMapManager.destroy();
			mBMapManager = null;
		}
		DbHelper.instance().close();
		stopAllServices();
		super.onTerminate();
	}

	public static void onMainActivityCreate(Context context) {
		PullUnreadChatMsgService.actionReschedule(context);
		PullUnreadServiceMsgService.actionReschedule(context);
	}

	/**
	 * Cancels the same two pull services as onUserLogout. GetUnreadMsgCountService is cancelled
	 * only in stopAllServices.
	 */
	public static void onMainActivityFinishByBackKey(Context context) {
		PullUnreadChatMsgService.actionCancel(context);
		PullUnreadServiceMsgService.actionCancel(context);
	}

	public static void onUserLogout(Context context) {
		PullUnreadChatMsgService.actionCancel(context);
		PullUnreadServiceMsgService.actionCancel(context);
	}

	public void stopAllServices() {
		PullUnreadChatMsgService.actionCancel(this);
		PullUnreadServiceMsgService.actionCancel(this);
		GetUnreadMsgCountService.actionCancel(this);
	}

	/**
	 * Both callbacks ignore the error codes they receive, so a map network or permission failure
	 * has no effect here.
	 */
	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}

	/**
	 * Keeps only one decoded size of each image in the memory cache and fetches images through
	 * MyImageDownloader.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.denyCacheImageMultipleSizesInMemory().imageDownloader(new MyImageDownloader(context)).build();
		ImageLoader.getInstance().init(config);
	}
}
