/*
 * Stores app settings in one private SharedPreferences file named "settings": user identity
 * strings, the default car, the last known location, per-user message-id markers, a daily
 * active-user stamp, JSON caches for weather, oil prices and event lists, version info, and
 * one-time flags. The generic typed getters and putters open the file on each call and write with
 * commit(), which stores synchronously on the calling thread. The domain helpers either delegate
 * to them or repeat the same open-edit-commit steps, and most wrap those steps in a try/catch that
 * prints and swallows the exception. Default-car state is four keys written together. Several keys
 * get a userId appended so each user keeps a separate value.
 */
package cn.mitenix.kartor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.mitenix.kartor.domain.MyCarBean;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cylemex.android.carter.app.GetEventShowListOp.EventShow;
import com.cylemex.android.carter.app.GetOilPriceOp.OilPriceData;
import com.cylemex.android.carter.util.MyTextUtils;
import com.cylemex.android.carter.weather.WeatherBean;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All members are static, and every method fetches the "settings" file again instead of holding a
 * reference, so values written through any path are seen by every other path.
 */
public final class SharedPreferencesUtils {

	
	
	
	/**
	 * 
	 * User Basic Info
	 * 
	 */
	
	
	public static final String KEY_USER_NAME = "userName";
	public static final String KEY_USER_PASSWORD = "password";
	public static final String KEY_USER_NICK_NAME = "nickName";
	public static final String KEY_USER_HEAD_PATH = "userHeadPath";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_USER_TEL = "userTel";
	public static final String KEY_SYSTEM_INFO = "systemInfo";
	public static final String KEY_SOS_SERVICE_ID = "sty";
	
	
	/**
	 * Absent keys and keys holding "" both read as "", so callers that must tell them apart should
	 * use hasKey.
	 */
	public static String getString(Context cont, String key){
		SharedPreferences settings = cont.getSharedPreferences("settings",Context.MODE_PRIVATE);
		return settings.getString(key, ""); //不存在返回 ""
	}
	public static void putString(Context cont, String key, String value){
		SharedPreferences settings = cont.getSharedPreferences("settings",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// The boolean that commit() returns is ignored, so a failed disk write goes unnoticed
		// here.
		editor.commit();
	}
	public static int getInt(Context cont, String key, int defaultValue){
		SharedPreferences settings = cont.getSharedPreferences("settings",Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue); //不存在 返回 默认值
	}
	/**
	 * Same as the three-argument overload with a default of 0, so a stored 0 and a missing key
	 * look the same.
	 */
	public static int getInt(Context cont, String key){
		SharedPreferences settings = cont.getSharedPreferences("settings",Context.MODE_PRIVATE);
		return settings.getInt(key, 0); //不存在返回 0
	}
	public static void putInt(Context cont, String key, int value){
		SharedPreferences settings = cont.getSharedPreferences("settings",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	public static boolean getBoolean(Context cont, String key, boolean defaultValue){
		SharedPreferences settings = cont.getSharedPreferences("settings",Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}
	/**
	 * Same as the three-argument overload with a default of false.
	 */
	public static boolean getBoolean(Context cont, String key){
		SharedPreferences settings = cont.getSharedPreferences("settings",Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);// 如果不存在，默认返回 false
	}
	public static void putBoolean(Context cont, String key, boolean value){
		SharedPreferences settings = cont.getSharedPreferences("settings",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * Returns true even when the stored value is "", for example after removeDefaultCar or logout.
	 * It returns false only once a key has been removed, for example by a put with a null value.
	 */
	public static boolean hasKey(Context cont, String key){
		SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return settings.contains(key);
	}
	
	/**
	 * key 存储数据到 sharedpreferences
	 */
	
	public static final String KEY_CURRENT_MILES = "currMiles";
	public static final String KEY_IS_FIRST_LAUNCH = "KEY_IS_FIRST_LAUNCH";

	/**
	 * Coordinates are stored as floats, not doubles.
	 */
	public static final String KEY_LAST_LOC_LAT = "KEY_LATEST_LOC_LAT";
	public static final String KEY_LAST_LOC_LON = "KEY_LATEST_LOC_LON";

	private static final String KEY_CAR_ID = "carId";
	private static final String KEY_MACHINE_ID = "machineId";
	private static final String KEY_CAR_PLATE="carPlate";
	private static final String KEY_CAR_VIN = "carVin";
	public static final String KEY_LAST_USER_NAME = "KEY_LAST_USER_NAME";

	public static void setLastLoc(Context cont, double latitude, double longitude) {
		try {
			SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			// The cast to float keeps only about seven significant digits, so a coordinate near
			// 116 keeps roughly four or five decimal places.
			editor.putFloat(KEY_LAST_LOC_LAT, (float) latitude);
			editor.putFloat(KEY_LAST_LOC_LON, (float) longitude);
			editor.commit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static GeoPoint getLastLoc(Context cont) {
		GeoPoint loc = null;

		try {
			SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
			double lat = settings.getFloat(KEY_LAST_LOC_LAT, 0);
			double lon = settings.getFloat(KEY_LAST_LOC_LON, 0);
			// The default 0 marks "never saved". Only values above 1 on both axes count, so any
			// coordinate at or below 1 (southern or western hemisphere, or near the equator or
			// prime meridian) yields null.
			if(lat > 1 && lon > 1) {
				// GeoPoint takes integer microdegrees. For example, a latitude of 39.9 becomes
				// 39900000; the int cast truncates any remaining fraction.
				loc = new GeoPoint((int) (lat * 1e6), (int) (lon* 1e6));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return loc;
	}

	public static String getUserId(Context context) {
		return getString(context, KEY_USER_ID);
	}

	public static String getUserAccountName(Context context) {
		return getString(context, KEY_USER_NAME);
	}

	public static String getAvatarPath(Context context) {
		return getString(context, KEY_USER_HEAD_PATH);
	}

	public static String getDefaultMachineId(Context context) {
		return getString(context, KEY_MACHINE_ID);
	}
	public static String getMyCarId(Context context){
		return getString(context, KEY_CAR_ID);
	}

	public static String getDefaultMachinePlane(Context context) {
		return getString(context, KEY_CAR_PLATE);
	}

	/**
	 * Blanks six keys with "" one commit at a time. The car id, plate, VIN and telephone keys are
	 * left as they are.
	 */
	public static void logout(Context context) {
		putString(context, KEY_USER_ID, "");
		putString(context, KEY_USER_NAME, "");
		putString(context, KEY_USER_PASSWORD, "");
		putString(context, KEY_USER_NICK_NAME, "");
		putString(context, KEY_USER_HEAD_PATH, "");
		putString(context, KEY_MACHINE_ID, "");
	}

	/**
	 * A null value makes the SharedPreferences editor remove the key, so later getString calls
	 * return "". The user name and password keys are untouched.
	 */
	public static void resetUserData(Context context) {
		putString(context, KEY_USER_ID, null);
		putString(context, KEY_USER_NICK_NAME, null);
		putString(context, KEY_USER_HEAD_PATH, null);
		putString(context, KEY_MACHINE_ID, null);
	}

	public static boolean hasDefaultCar(Context cont) {
		boolean result = false;
		try {
			SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
			String cId =  settings.getString(KEY_CAR_ID, "");
			// A default car exists only when the stored car id is not blank. The machine id, plate
			// and VIN are not checked.
			result = MyTextUtils.isNotBlank(cId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 判断车是否设置 为默认车
	 * @param cont
	 * @param cId
	 * @return
	 */
	public static boolean isDefaultCar(Context cont, String cId) {
		boolean result = false;
		try {
			// A blank cId returns false without reading the stored id, so an unset default never
			// "matches" a blank id.
			if(MyTextUtils.isNotBlank(cId)){
				SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
				String currentCId =  settings.getString(KEY_CAR_ID, "");
				result = cId.equals(currentCId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean setDefaultCar(Context cont, String cId, String mId, String carPlate, String carVin) {
		// A blank cId writes nothing yet still leads to true. The method returns false only when
		// an exception is thrown.
		boolean result = false;
		try {
			if(MyTextUtils.isNotBlank(cId)){
				SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				// All four fields go through one editor and one commit, so they are stored
				// together.
				editor.putString(KEY_CAR_ID, cId);
				editor.putString(KEY_MACHINE_ID, mId);
				editor.putString(KEY_CAR_PLATE, carPlate);
				editor.putString(KEY_CAR_VIN, carVin);
				editor.commit();
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean setDefaultCar(Context cont, List<MyCarBean> carList) {
		boolean result = false;
		try {
			// A null or empty list clears the default car and returns false.
			if(carList == null || carList.size() <= 0){
				removeDefaultCar(cont);
			} else {
				boolean isDefault = false;
				MyCarBean defaultCarBean = null;
				MyCarBean firstNotDemoCar = null;
				// The loop stops at the first car matching the stored id. Until then it remembers
				// the first non-demo car it has passed. Example: stored id "B" with list [A(demo),
				// C, B] makes C the fallback and B the match; with a stored id "X" that matches no
				// car, C becomes the new default.
				for(MyCarBean carBean : carList){
					if(isDefaultCar(cont, carBean.getCid())){
						isDefault = true;
						defaultCarBean = carBean;
						break;
					} else {
						if(firstNotDemoCar ==null && !carBean.isDemo()){
							firstNotDemoCar = carBean;
						}
					}
				}
				if(isDefault){
					// Rewrites the still-valid default from the list entry, which refreshes its
					// machine id, plate and VIN.
					setDefaultCar(cont, defaultCarBean.getCid(), defaultCarBean.getMid(), defaultCarBean.getPla(), defaultCarBean.getVin());
					result = true;
				} else {
					// The fallback must also have a non-blank cid, because the four-argument
					// setDefaultCar writes nothing for a blank cid.
					if(firstNotDemoCar != null && MyTextUtils.isNotBlank(firstNotDemoCar.getCid())){
						setDefaultCar(cont, firstNotDemoCar.getCid(), firstNotDemoCar.getMid(), firstNotDemoCar.getPla(), firstNotDemoCar.getVin());
						result = true;
					} else {
						// 只有 Demo 车, 则去除默认车
						removeDefaultCar(cont);
						// Reached when every car is a demo car or no non-demo car has a usable
						// cid.
						result = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 去除默认车
	 *
	 * @param cont
	 * @return
	 */
	public static boolean removeDefaultCar(Context cont) {
		boolean result = false;
		try {
			SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			// Writes "" rather than removing the keys, so hasKey still reports them and
			// hasDefaultCar returns false.
			editor.putString(KEY_CAR_ID, "");
			editor.putString(KEY_MACHINE_ID, "");
			editor.putString(KEY_CAR_PLATE, "");
			editor.putString(KEY_CAR_VIN, "");
			editor.commit();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static MyCarBean getDefaultCarBean(Context cont) {
		// Always returns a non-null bean. When no default is set, every field is "", so callers
		// should check hasDefaultCar or the cid.
		MyCarBean result = new MyCarBean();
		try {
			SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
			result.setCid(settings.getString(KEY_CAR_ID, ""));
			result.setMid(settings.getString(KEY_MACHINE_ID, ""));
			result.setPla(settings.getString(KEY_CAR_PLATE, ""));
			result.setVin(settings.getString(KEY_CAR_VIN, ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	
	
	

	/**
	 * Each of these prefixes is joined directly to a userId. For example, user "42" maps to
	 * "KEY_LATEST_MSG_ID_FRIEND42".
	 */
	private static final String KEY_LATEST_MSG_ID_FRIEND = "KEY_LATEST_MSG_ID_FRIEND";
	private static final String KEY_LATEST_MSG_ID_CIRCLE = "KEY_LATEST_MSG_ID_CIRCLE";
	private static final String KEY_LATEST_MSG_ID_MERCHANT = "KEY_LATEST_MSG_ID_MERCHANT";
	/**
	 * 
	 * 保存最后一次，获取的消息 Id
	 * 
	 * @param cont
	 * @param userId
	 * @param latestMsgId
	 * 
	 */
	public static void setLatestMsgIdFriend(Context cont, String userId, String latestMsgId) {
		// A blank user or message id leaves any stored value in place instead of overwriting it.
		if(MyTextUtils.isBlank(userId) || MyTextUtils.isBlank(latestMsgId)){
			return;
		}
		try {
			SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putString(KEY_LATEST_MSG_ID_FRIEND + userId, latestMsgId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getLatestMsgIdFriend(Context cont, String userId) {
		// Returns null for a blank userId but "" for a user with nothing saved, so callers may see
		// either value for "none".
		if(MyTextUtils.isBlank(userId)){
			return null;
		}
		String latestMsgId = null;
		try {
			SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
			latestMsgId = settings.getString(KEY_LATEST_MSG_ID_FRIEND+ userId, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return latestMsgId;
	}

	public static void setLatestMsgIdCircle(Context cont, String userId, String latestMsgId) {
		if(MyTextUtils.isBlank(userId) || MyTextUtils.isBlank(latestMsgId)){
			return;
		}
		try {
			SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putString(KEY_LATEST_MSG_ID_CIRCLE + userId, latestMsgId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the friend variant, this getter does not check userId. A null userId is joined into
	 * the key as the text "null".
	 */
	public static String getLatestMsgIdCircle(Context cont, String userId) {
		String latestMsgId = null;
		try {
			SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
			latestMsgId = settings.getString(KEY_LATEST_MSG_ID_CIRCLE + userId, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return latestMsgId;
	}

	public static void setLatestMsgIdMerchant(Context cont, String userId, String latestMsgId) {
		if(MyTextUtils.isBlank(userId) || MyTextUtils.isBlank(latestMsgId)){
			return;
		}
		try {
			SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putString(KEY_LATEST_MSG_ID_MERCHANT+ userId, latestMsgId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Joined with the userId so each user has a separate last-counted day.
	 */
	private static final String  KEY_TONGJI_ACTIVE_USER_LAST_DATE = "KEY_TONGJI_ACTIVE_USER_LAST_DATE";
	
	/**
	 * The pattern "yyyy-M-d" does not zero-pad month or day, so the fifth of March formats as
	 * year-3-5. It uses the default locale and time zone, so stored and current strings only
	 * compare correctly under the same settings.
	 */
	private static final SimpleDateFormat DATA_FORMAT_TODAY_DAY = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());

	/**
	 * 检查末次保存的时间是否已经过期
	 * @param cont
	 * @param userId
	 * @return 是否过期
	 */
	public static boolean isTongJiActiveUserDateExpired(Context cont, String userId) {
		// Starts as expired, so a null context or a read failure reports expired.
		boolean result = true ;
		if(cont == null){
			return result;
		}
		try {
			SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
			String dataString = settings.getString(KEY_TONGJI_ACTIVE_USER_LAST_DATE + userId, "");
			String todayString = DATA_FORMAT_TODAY_DAY.format(new Date());
			// Only an exact match with today's string counts as current. Any other stored day,
			// earlier or later, and a missing key ("") count as expired.
			if(dataString.equals(todayString)){
				// 相同为 false
				result = false;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 保存 活跃用户统计日期为当天
	 * @param cont
	 * @param userId
	 */
	public static void setTongJiActiveUserLastDate(Context cont, String userId) {
		if(cont == null){
			return ;
		}
		try {
			SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			// Stamps today's string for this user, which makes isTongJiActiveUserDateExpired
			// return false until the date string changes.
			editor.putString(KEY_TONGJI_ACTIVE_USER_LAST_DATE + userId, DATA_FORMAT_TODAY_DAY.format(new Date()));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getLatestMsgIdMerchant(Context cont, String userId) {
		String latestMsgId = null;
		try {
			SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
			latestMsgId = settings.getString(KEY_LATEST_MSG_ID_MERCHANT + userId, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return latestMsgId;
	}
	
	
	
	
	
	
	
	/**
	 * 缓存天气信息
	 */
	
	
	private static final String KEY_WEATHER_INFO_JSON = "KEY_WEATHER_INFO_JSON";
	
	public static WeatherBean getWeatherInfo(Context cont) {
		WeatherBean weatherInfo = null;
		if(cont !=null) {
			try {
				SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
				// With no cached entry, null is handed to MyJsonUtils.jsonToBean. Any exception it
				// throws is caught, and the method then returns null.
				String infoJson = settings.getString(KEY_WEATHER_INFO_JSON, null);
				weatherInfo= (WeatherBean) MyJsonUtils.jsonToBean(infoJson, WeatherBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return weatherInfo;
	}
	
	public static void saveWeatherInfo(Context cont, WeatherBean info) {
		// A null bean is ignored, so this method cannot clear the cache. Any old JSON stays
		// stored.
		if(cont != null && info != null) {
			try {
				SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				String weatherInfoJson = MyJsonUtils.beanToJson(info);
				editor.putString(KEY_WEATHER_INFO_JSON, weatherInfoJson);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * 缓存 油价
	 */
	private static final String KEY_OIL_PRICE_DATA_JSON = "KEY_OIL_PRICE_DATA_JSON";
	
	public static OilPriceData getOilPriceData(Context cont) {
		OilPriceData data = null;
		if(cont != null) {
			try {
				SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
				// Reads back the JSON written by saveOilPriceData; a missing key passes null to
				// the parser, as in getWeatherInfo.
				String json = settings.getString(KEY_OIL_PRICE_DATA_JSON, null);
				data= (OilPriceData) MyJsonUtils.jsonToBean(json, OilPriceData.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	public static void saveOilPriceData(Context cont, OilPriceData data) {
		// A null context or null data skips the write, leaving the previous cached JSON in place.
		if(cont != null && data != null) {
			try {
				SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				String dataJson = MyJsonUtils.beanToJson(data);
				editor.putString(KEY_OIL_PRICE_DATA_JSON, dataJson);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 缓存 Event Show List
	 */

	private static final String KEY_EVENT_SHOW_LIST_JSON = "KEY_EVENT_SHOW_LIST_JSON";
	
	public static ArrayList<EventShow> getEventShowList(Context cont) {
		ArrayList<EventShow> data = null;
		if(cont != null) {
			try {
				SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
				// The anonymous TypeToken subclass keeps the full generic type
				// ArrayList<EventShow>, which a plain Class object loses to erasure.
				Type listType = new TypeToken<ArrayList<EventShow>>(){}.getType();
				data= (ArrayList<EventShow>) MyJsonUtils.jsonToBean(settings.getString(KEY_EVENT_SHOW_LIST_JSON, null), listType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	/**
	 * Returns the raw cached JSON, or null when nothing is stored or the context is null.
	 */
	public static String getEventShowListJson(Context cont) {
		String data = null;
		if(cont != null) {
			try {
				SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
				data = settings.getString(KEY_EVENT_SHOW_LIST_JSON, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	public static void saveEventShowList(Context cont, ArrayList<EventShow> data) {
		// An empty list is still saved as JSON, which replaces the previous list. Only a null list
		// is skipped.
		if(cont != null && data != null) {
			try {
				SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				String dataJson = MyJsonUtils.beanToJson(data);
				editor.putString(KEY_EVENT_SHOW_LIST_JSON, dataJson);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Version 缓存
	 */
	private static final String KEY_LATEST_VERSON_CODE = "KEY_LATEST_VERSON_CODE";
	private static final String KEY_LATEST_VERSON_URL = "KEY_LATEST_VERSON_URL";
	
	/**
	 * 
	 * 更新 最新版本号
	 * 
	 * @param cont
	 * @param latestVersionCode
	 */
	public static void setLatestVersonCode(Context cont, int latestVersionCode) {
		// With a null context, nothing is written.
		if(cont == null){
			return;
		}
		try {
			SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putInt(KEY_LATEST_VERSON_CODE, latestVersionCode);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getLatestVersonCode(Context cont) {
		// Returns 0 when the context is null, no version was saved, or the read fails.
		int latestVersionCode = 0;
		if(cont != null){
			try {
				SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
				latestVersionCode = settings.getInt(KEY_LATEST_VERSON_CODE, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return latestVersionCode;
	}
	
	public static void setLatestVersonUrl(Context cont, String url) {
		if(cont != null){
			try {
				SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				// Passing a null url removes the stored entry, so getLatestVersonUrl then returns
				// null.
				editor.putString(KEY_LATEST_VERSON_URL, url);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getLatestVersonUrl(Context cont) {
		// Unlike most getters here, the default is null rather than "".
		String url = null;
		if(cont != null){
			try {
				SharedPreferences settings = cont.getSharedPreferences("settings", Context.MODE_PRIVATE);
				url = settings.getString(KEY_LATEST_VERSON_URL, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
		
	}


	
	
	/**
	 * 游客登录引导 是否已经显示过
	 */
	
	private static final String KEY_GUIDE_VISITOR_LOGIN_HAS_SHOWN = "KEY_GUIDE_VISITOR_LOGIN_HAS_SHOWN";
	
	public static boolean getGuideVisitorLoginHasShown(Context cont) {
		// Reads false until the flag has been set.
		return getBoolean(cont, KEY_GUIDE_VISITOR_LOGIN_HAS_SHOWN);
	}
	public static void setGuideVisitorLoginHasShown(Context cont, boolean hasShown) {
		putBoolean(cont, KEY_GUIDE_VISITOR_LOGIN_HAS_SHOWN, hasShown);
	}
	

	/**
	 * 首次使用数据统计 是否已经发送
	 */
	
	private static final String KEY_TONGJI_FIRST_USE_HAS_SENT = "KEY_TONGJI_DATA_HAS_SENT";
	
	/**
	 * The value lives under the stored key text "KEY_TONGJI_DATA_HAS_SENT", not a key matching the
	 * constant's name. Anything reading it directly must use that text.
	 */
	public static boolean getTongJiFirstUseHasSent(Context cont) {
		return getBoolean(cont, KEY_TONGJI_FIRST_USE_HAS_SENT);
	}
	public static void setTongJiFirstUseHasSent(Context cont, boolean hasSent) {
		putBoolean(cont, KEY_TONGJI_FIRST_USE_HAS_SENT, hasSent);
	}
	
	/**
	 * 引导 首次启动
	 */
	
	
	public static boolean isFirstLaunch(Context cont) {
		// The default is true, so a fresh install reports a first launch until
		// setFirstLaunch(cont, false) is stored.
		return getBoolean(cont, KEY_IS_FIRST_LAUNCH, true);
	}
	
	public static void setFirstLaunch(Context cont, boolean isFirst) {
		putBoolean(cont, KEY_IS_FIRST_LAUNCH, isFirst);
	}
	
	/**
	 * 提示用户 设置 密码保护
	 */
	
	public static final String KEY_IS_PWD_PROTECT_DIALOG_SHOWN = "KEY_IS_PWD_PROTECT_DIALOG_SHOWN";
	
	public static boolean isPwdProtectDialogShown(Context cont, String userId) {
		// The flag is kept per user by appending userId to the key, so each account is tracked on
		// its own.
		return getBoolean(cont, KEY_IS_PWD_PROTECT_DIALOG_SHOWN + userId, false);
	}
	
	public static void setPwdProtectDialogShown(Context cont, String userId , boolean shown) {
		putBoolean(cont, KEY_IS_PWD_PROTECT_DIALOG_SHOWN + userId, shown);
	}
	
}
