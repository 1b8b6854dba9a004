/*
 * Static helpers for a car-data app: they set up a list's empty-state text, format and parse dates
 * and second-based timestamps, build the fixed dashboard list of MeterInfo items from a MeterBean,
 * convert coordinates with the Baidu map SDK, report the network type, and write log text to files
 * on external storage. getMeterInfoList depends on the private helpers getTitleAndDesc, getValue,
 * isParamSupported and isValueNormal for every item. writeServicesLog passes its text to
 * writeStringToFile, and both check Configs.IS_OUTPUT_LOT_ON. The class keeps no shared mutable
 * state, and each date method creates its own SimpleDateFormat.
 */
package cn.mitenix.kartor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnotra.iov.app.condition.CarConditionDataUtils;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.domain.MeterBean;
import cn.mitenix.kartor.domain.MeterInfo;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class Utils {
	
	/**
	 * Adds a centered TextView showing info to the list's parent and registers it as the empty
	 * view, but only when no empty view is set yet. Repeated calls therefore add no second view,
	 * and they never change the text of an existing one. The list's parent must be a ViewGroup for
	 * the cast to succeed.
	 */
	public static void displayListEmptyInfo(Context context, ListView listView, String info) {
		if(listView.getEmptyView() == null){
			TextView emptyTextView = new TextView(context);
			emptyTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT));
			emptyTextView.setText(info);
			emptyTextView.setGravity(Gravity.CENTER);
			// Starts hidden; ListView shows or hides its empty view itself, depending on whether
			// the adapter has items.
			emptyTextView.setVisibility(View.GONE);
			((ViewGroup)listView.getParent()).addView(emptyTextView);
			listView.setEmptyView(emptyTextView);
		}
	}

	/**
	 *  生成随机命名
	 * @return
	 */
	public static String randomName() {
		RandomStrg rst = new RandomStrg();;
		// Asks for six characters drawn from the digits 0 to 9.
		rst.setCharset("0-9");
		rst.setLength("6");
		try {
			rst.generateRandomObject();
		} catch (Exception e) {
			// A failure here is only printed; getRandom() is still appended below.
			e.printStackTrace();
		}
		// The result is the 14-character "yyyyMMddHHmmss" time of the call followed by the random
		// digits, so it is 20 characters long when six digits were generated.
		return new StringBuilder(Utils.now("yyyyMMddHHmmss", null))
				.append(rst.getRandom()).toString();
	}

	/**
	 * 获取当前的时间
	 * @param style 得到当前时间的格式。
	 * @param date 可以为Null
	 * @return 返回Style格式的时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String now(String style, Date date) {
		// Only the empty string falls back to "yyyy-MM-dd"; any other pattern is used as given.
		if("".equals(style)){
			style = "yyyy-MM-dd";
		}
		SimpleDateFormat formatter = new SimpleDateFormat(style);
		// A null date means the current time from thisTime(); formatting uses the device's default
		// time zone.
		String currentDate = formatter.format(date == null ? thisTime() : date);
		return currentDate;
	}
	
	/**
	 * 获取当前秒数
	 * @return
	 */
	public static String getCurrentTimeSS(){
		// Integer division drops the milliseconds, e.g. 1500 ms gives "1" and 999 ms gives "0".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
	
	/**
	 * 返回当前时间日期
	 * @return
	 */
	public static Date thisTime() {
		return new Date(System.currentTimeMillis());
	}
	
	public static boolean isStrEmpty(String str) {
		// Both null and "" count as empty; whitespace such as " " does not.
		if(str == null || "".equals(str)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 根据时间戳获取HH时间格式
	 * @param time
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getHHOfDate (long time) {
		String pattern = "HH";
		String currentDate;
		Date date = new Date(time);
		// "HH" is the 24-hour hour in the default time zone, so any time from 13:00 to 13:59 gives
		// "13".
		SimpleDateFormat simpleDate = new SimpleDateFormat(pattern);
		currentDate = simpleDate.format(date);

		return currentDate;
	}
	/**
	 * 将时间戳，转换成时间格式yyyy-MM-dd HH:mm:ss
	 * @param time 时间戳
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDate (long time,boolean isYearMonthDay) {
		String pattern;
		String currentDate;
		// true gives the full date and time with seconds; false gives only month, day, hour and
		// minute, with no year and no seconds.
		if(isYearMonthDay)
			pattern = "yyyy-MM-dd HH:mm:ss";
		else
			pattern = "MM-dd HH:mm";
		Date date = new Date(time);
		SimpleDateFormat simpleDate = new SimpleDateFormat(pattern);
		currentDate = simpleDate.format(date);

		return currentDate;
	}

	/**
	 * 将时间戳，转换成formate格式
	 * @param time 时间戳 毫秒数
	 * @param formate 格式化样式 如yyyy-MM MM-dd
	 * @return
	 */
	public static String getDate (long time, String formate) {
		String pattern = formate;
		String currentDate;
		Date date = new Date(time);
		// The pattern is used as passed; an invalid pattern makes the SimpleDateFormat constructor
		// throw IllegalArgumentException.
		SimpleDateFormat simpleDate = new SimpleDateFormat(pattern);
		currentDate = simpleDate.format(date);
		return currentDate;
	}

	/**
	 * 将时间（yyyy/MM/dd），转换成秒数时间戳
	 * @param time 时间
	 * @return
	 */
	public static String getTime(String time,String formatString){
		String reTime = null;
		// A null or empty formatString falls back to "yyyy/MM/dd".
		SimpleDateFormat sdf  = new SimpleDateFormat(isStrEmpty(formatString) ? "yyyy/MM/dd" : formatString);
		Date d;
		try {
			// The text is read in the default time zone, and a date-only pattern yields that day's
			// midnight.
			d = sdf.parse(time);
			reTime = String.valueOf(d.getTime() / 1000); // 秒数
		} catch (ParseException e) {
			// On a ParseException the trace is printed and null is returned, because reTime was
			// never assigned.
			e.printStackTrace();
		}
		return reTime;
	}
	/**
	 * 将时间（yyyy-MM-dd），转换成秒数时间戳
	 * @param time 时间
	 * @return
	 */
	public static String getTime(String time){
		String reTime = null;
		// Same conversion as the overload above, with the pattern fixed to "yyyy-MM-dd"; a parse
		// failure also returns null.
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd");
		Date d;
		try {
			d = sdf.parse(time);
			reTime = String.valueOf(d.getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return reTime;
	}
	/**
	 * 将秒数时间戳，转换成yyyy-MM-dd格式
	 * @return
	 */
	public static String getStrTime(String ts){
		String reTime = null;
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd");
		// Long.valueOf throws NumberFormatException for null or non-numeric text. The seconds are
		// multiplied by 1000 to get back milliseconds, e.g. "86400" gives 86400000 ms, one day
		// after the epoch, formatted in the default time zone.
		long time=Long.valueOf(ts);
		reTime = sdf.format(new Date(time*1000));
		return reTime;
	}

	/**
	 * Returns "" for null or empty data. Type 1 gives one decimal place through DecimalFormat
	 * "0.0", e.g. "12.34" gives "12.3". Any other type rounds to a whole number with HALF_UP, e.g.
	 * "2.5" gives "3" and "-2.5" gives "-3". parseDouble runs before either branch, so non-numeric
	 * text throws NumberFormatException whichever type is asked for.
	 */
	private static String getValue(String data, int type){
		String value = "";
		if (isStrEmpty(data)){
			value = "";
		}else{
			DecimalFormat df = new DecimalFormat("0.0");
			double value1 = Double.parseDouble(data);
			if (type == 1){
				value = df.format(value1);
			}else{
				BigDecimal bb = new BigDecimal(data);
				value = bb.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
			}
		}
		return value;
	}
	
	/**
	 * Returns three strings. Index 0 is the title, followed by the unit in parentheses when the
	 * unit is non-empty, e.g. title "X" with unit "V" gives "X(V)". Index 1 is the description and
	 * index 2 is the bare title. When no description is found for the key, all three are "未知".
	 */
	private static String[] getTitleAndDesc(Context context, String key){
		CarConditionDataUtils.ConditionItemDesc itemDesc = CarConditionDataUtils.getItemDesc(context, key);
		String[] resultArr = new String[3];
		if(itemDesc!=null){
			resultArr[0] = itemDesc.t;
			String unit = itemDesc.unit;
			if(!Utils.isStrEmpty(unit)){
				resultArr[0] =resultArr[0]+ "(" + unit + ")";
			}
			resultArr[1] = itemDesc.d;
			resultArr[2] = itemDesc.t;
		}else{
			resultArr[0] = "未知";
			resultArr[1] = "未知";
			resultArr[2] = "未知";
		}
		return resultArr;
	}
	
	/**
	 * 获取构造汽车仪表盘所需的数据
	 * @param context
	 * @param meterBean
	 * @return
	 */
	public static List<MeterInfo> getMeterInfoList(Context context, MeterBean meterBean){
		List<MeterInfo> meterInfoList = new ArrayList<MeterInfo>();
		// Builds 21 entries in a fixed order, one switch case per index from 0 to 20, and this
		// order is the list order callers receive. Adding an item means raising the bound and
		// adding a case; otherwise an index without a case would add an empty MeterInfo.
		for(int i = 0; i < 21;i ++){
			MeterInfo meterInfo = new MeterInfo();
			switch(i){
			case 0:
				 String lve = meterBean.getLve();
				 String[] lveRes = getTitleAndDesc(context, "lve");
				 meterInfo.setTitleWithUnit(lveRes[0]);
				 meterInfo.setDesc(lveRes[1]);
				 meterInfo.setTitle(lveRes[2]);
				 // "-1" and "-1.0" mark an unsupported parameter, which is shown as "-". setNormal
				 // is then not called, so the normal flag keeps MeterInfo's default.
				 if (!isParamSupported(lve)){
					 meterInfo.setValue("-");
				 } else {
					 meterInfo.setValue(getValue(lve, 1));
					 // Both bounds are inclusive: 11.5 and 15.0 count as normal, 15.1 does not.
					 meterInfo.setNormal(isValueNormal(lve, 11.5, 15.0));
				 }
				 meterInfo.setNormalValue("11.5~15.0");
				 meterInfo.setDesc(lveRes[1]);
				 break;
			case 1:
				 String mil = meterBean.getMil();
				 String[] milRes =getTitleAndDesc(context, "mil");
				 meterInfo.setTitleWithUnit(milRes[0]);
				 meterInfo.setDesc(milRes[1]);
				 meterInfo.setTitle(milRes[2]);
				 if (!isParamSupported(mil)) {
					 meterInfo.setValue("-");
				 } else {
					 meterInfo.setValue(getValue(mil, 1));
				 }
				 // This item has no range check; setNormal is never called and the normal-range
				 // text is empty.
				 meterInfo.setNormalValue("");
				 break;
			case 2:
				 String efc = meterBean.getEfc();
				 String[] efcRes = getTitleAndDesc(context, "efc");
				 meterInfo.setTitleWithUnit(efcRes[0]);
				 meterInfo.setDesc(efcRes[1]);
				 meterInfo.setTitle(efcRes[2]);
				 if (!isParamSupported(efc)) {
					 meterInfo.setValue("-");
				 } else {
					 meterInfo.setValue(getValue(efc, 1));
				 }
				 meterInfo.setNormalValue("");
				 break;
			case 3:
				 String eno = meterBean.getEno();
				 String[] enoRes = getTitleAndDesc(context, "eno");
				 meterInfo.setTitleWithUnit(enoRes[0]);
				 meterInfo.setDesc(enoRes[1]);
				 meterInfo.setTitle(enoRes[2]);
				 if (!isParamSupported(eno)) {
					 meterInfo.setValue("-");
				 } else {
					 meterInfo.setValue(getValue(eno, 0));
					 // With min and max both 0, only a value of exactly 0 counts as normal.
					 meterInfo.setNormal(isValueNormal(eno, 0, 0));
				 }
				 meterInfo.setNormalValue("");
				 break;
			case 4:
				 String rpm = meterBean.getRpm();
				 String[] rpmRes = getTitleAndDesc(context, "rpm");
				 meterInfo.setTitleWithUnit(rpmRes[0]);
				 meterInfo.setDesc(rpmRes[1]);
				 meterInfo.setTitle(rpmRes[2]);
				 if(!isParamSupported(rpm)){
					 meterInfo.setValue("-");
				 } else {
					 meterInfo.setValue(getValue(rpm, 0));
					 // A reading of 6000 is normal and 6001 is not, because isValueNormal compares
					 // with inclusive bounds.
					 meterInfo.setNormal(isValueNormal(rpm, 0, 6000));
				 }
				 meterInfo.setNormalValue("0~6000");
				 break;
			case 5:
				 String spe = meterBean.getSpe();
				 String[] speRes = getTitleAndDesc(context, "spe");
				 meterInfo.setTitleWithUnit(speRes[0]);
				 meterInfo.setDesc(speRes[1]);
				 meterInfo.setTitle(speRes[2]);
				 if (!isParamSupported(spe)) {
					 meterInfo.setValue("-");
				 } else {
					 meterInfo.setValue(getValue(spe, 0));
					 meterInfo.setNormal(isValueNormal(spe, 0, 160));
				 }
				 meterInfo.setNormalValue("0~160");
				 break;
			case 6:
				 String ofc = meterBean.getOfc();
				 String[] ofcRes = getTitleAndDesc(context, "ofc");
				 meterInfo.setTitleWithUnit(ofcRes[0]);
				 meterInfo.setDesc(ofcRes[1]);
				 meterInfo.setTitle(ofcRes[2]);
				 // This item uses "-99" or "-99.0" as its unsupported marker instead of "-1", so
				 // here -1 is treated as a real reading and checked against -40 to 80.
				 if (!"-99".equals(ofc) && !"-99.0".equals(ofc)) {
					 meterInfo.setValue(getValue(ofc, 0));
					 meterInfo.setNormal(isValueNormal(ofc, -40, 80));
				 } else {
					 meterInfo.setValue("-");
				 }
				 meterInfo.setNormalValue("-40~80");
				 break;
			case 7:
				 String enc = meterBean.getEnc();
				 String[] encRes = getTitleAndDesc(context, "enc");
				 meterInfo.setTitleWithUnit(encRes[0]);
				 meterInfo.setDesc(encRes[1]);
				 meterInfo.setTitle(encRes[2]);
				 // Same "-99" marker as the previous case; the range is -40 to 110.
				 if (!"-99".equals(enc) && !"-99.0".equals(enc)) {
					 meterInfo.setValue(getValue(enc, 0));
					 meterInfo.setNormal(isValueNormal(enc,-40, 110));
				 } else {
					 meterInfo.setValue("-");
				 }
				 meterInfo.setNormalValue("-40~110");
				 break;
			case 8:
				 String env = meterBean.getEnv();
				 String[] envRes = getTitleAndDesc(context, "env");
				 meterInfo.setTitleWithUnit(envRes[0]);
				 meterInfo.setDesc(envRes[1]);
				 meterInfo.setTitle(envRes[2]);
				 // Same "-99" marker; the range is -40 to 60.
				 if (!"-99".equals(env) && !"-99.0".equals(env)) {
					 meterInfo.setValue(getValue(env, 0));
					 meterInfo.setNormal(isValueNormal(env, -40, 60));
				 } else {
					 meterInfo.setValue("-");
				 }
				 meterInfo.setNormalValue("-40~60");
				 break;
			case 9:
				 String efp = meterBean.getEfp();
				 String[] efpRes = getTitleAndDesc(context, "efp");
				 meterInfo.setTitleWithUnit(efpRes[0]);
				 meterInfo.setDesc(efpRes[1]);
				 meterInfo.setTitle(efpRes[2]);
				 if (!isParamSupported(efp)) {
					 meterInfo.setValue("-");
				 } else {
					 meterInfo.setValue(getValue(efp, 0));
					 meterInfo.setNormal(isValueNormal(efp, 0, 450));
				 }
				 meterInfo.setNormalValue("0~450");
				 break;
			case 10:
				 String airp = meterBean.getAirp();
				 String[] airpRes = getTitleAndDesc(context, "airp");
				 meterInfo.setTitleWithUnit(airpRes[0]);
				 meterInfo.setDesc(airpRes[1]);
				 meterInfo.setTitle(airpRes[2]);
				 if (!isParamSupported(airp)) {
					 meterInfo.setValue("-");
				 } else {
					 meterInfo.setValue(getValue(airp, 0));
					 meterInfo.setNormal(isValueNormal(airp, 50, 105));
				 }
				 meterInfo.setNormalValue("50~105");
				 break;
			case 11:
				 String afl = meterBean.getAfl();
				 String[] aflRes = getTitleAndDesc(context, "afl");
				 meterInfo.setTitleWithUnit(aflRes[0]);
				 meterInfo.setDesc(aflRes[1]);
				 meterInfo.setTitle(aflRes[2]);
				 if (!isParamSupported(afl)) {
					 meterInfo.setValue("-");
				 } else {
					 // Shown with one decimal place, but the range check parses the raw string, so
					 // "655.04" is displayed as "655.0" yet marked not normal.
					 meterInfo.setValue(getValue(afl, 1));
					 meterInfo.setNormal(isValueNormal(afl, 0, 655));
				 }
				 meterInfo.setNormalValue("0~655");
				 break;
			case 12:
				 String tvp = meterBean.getTvp();
				 String[] tvpRes = getTitleAndDesc(context, "tvp");
				 meterInfo.setTitleWithUnit(tvpRes[0]);
				 meterInfo.setDesc(tvpRes[1]);
				 meterInfo.setTitle(tvpRes[2]);
				 if (!isParamSupported(tvp)) {
					 meterInfo.setValue("-");
				 } else {
					 meterInfo.setValue(getValue(tvp, 1));
					 meterInfo.setNormal(isValueNormal(tvp, 0, 100));
				 }
				 meterInfo.setNormalValue("0~100");
				 break;
			case 13:
				 String eap = meterBean.getEap();
				 String[] eapRes = getTitleAndDesc(context, "eap");
				 meterInfo.setTitleWithUnit(eapRes[0]);
				 meterInfo.setDesc(eapRes[1]);
				 meterInfo.setTitle(eapRes[2]);
				 if (!isParamSupported(eap)) {
					 meterInfo.setValue("-");
				 } else {
					 meterInfo.setValue(getValue(eap, 1));
					 meterInfo.setNormal(isValueNormal(eap, 0, 100));
				 }
				 meterInfo.setNormalValue("0~100");
				 break;
			case 14:
				 String afet = meterBean.getAfet();
				 String[] afetRes = getTitleAndDesc(context, "afet");
				 meterInfo.setTitleWithUnit(afetRes[0]);
				 meterInfo.setDesc(afetRes[1]);
				 meterInfo.setTitle(afetRes[2]);
				 if (!isParamSupported(afet)) {
					 meterInfo.setValue("-");
				 } else {
					 meterInfo.setValue(getValue(afet, 0));
					 meterInfo.setNormal(isValueNormal(afet, 0, 120));
				 }
				 meterInfo.setNormalValue("0~120");
				 break;
			case 15:
				 String eatm = meterBean.getEatm();
				 String[] eatmRes =getTitleAndDesc(context, "eatm");
				 meterInfo.setTitleWithUnit(eatmRes[0]);
				 meterInfo.setDesc(eatmRes[1]);
				 meterInfo.setTitle(eatmRes[2]);
				 if (!isParamSupported(eatm)) {
					 meterInfo.setValue("-");
				 } else {
					 meterInfo.setValue(getValue(eatm, 1));
					 // -0 and 0 compare equal as doubles, so only a reading of exactly 0 counts as
					 // normal.
					 meterInfo.setNormal(isValueNormal(eatm, -0,0));
				 }
				 meterInfo.setNormalValue("");
				 break;
			case 16:
				 String prf = meterBean.getPrf();
				 String[] prfRes = getTitleAndDesc(context, "prf");
				 meterInfo.setTitleWithUnit(prfRes[0]);
				 meterInfo.setDesc(prfRes[1]);
				 meterInfo.setTitle(prfRes[2]);
				 if (!isParamSupported(prf)) {
					 meterInfo.setValue("-");
				 } else {
					 // The raw string is displayed without getValue formatting, while the range
					 // check still parses it as a number.
					 meterInfo.setValue(prf);
					 meterInfo.setNormal(isValueNormal(prf, 0, 100));
				 }
				 meterInfo.setNormalValue("0~100");
				 break;
			case 17:
				 String rfl = meterBean.getRfl();
				 String[] rflRes = getTitleAndDesc(context, "rfl");
				 meterInfo.setTitleWithUnit(rflRes[0]);
				 meterInfo.setDesc(rflRes[1]);
				 meterInfo.setTitle(rflRes[2]);
				 if (!isParamSupported(rfl)) {
					 meterInfo.setValue("-");
				 } else {
					 // Rounded to a whole number, with no range check.
					 meterInfo.setValue(getValue(rfl, 0));
				 }
				 meterInfo.setNormalValue("");
				 break;
			case 18:
				 String epl = meterBean.getEpl();
				 String[] eplRes = getTitleAndDesc(context, "epl");
				 meterInfo.setTitleWithUnit(eplRes[0]);
				 meterInfo.setDesc(eplRes[1]);
				 meterInfo.setTitle(eplRes[2]);
				 if (!isParamSupported(epl)) {
					 meterInfo.setValue("-");
				 } else {
					 meterInfo.setValue(getValue(epl, 0));
					 meterInfo.setNormal(isValueNormal(epl, 0, 100));
				 }
				 meterInfo.setNormalValue("0~100");
				 break;
			case 19:
				 String ltr = meterBean.getLtr();
				 String[] ltrRes = getTitleAndDesc(context, "ltr");
				 meterInfo.setTitleWithUnit(ltrRes[0]);
				 meterInfo.setDesc(ltrRes[1]);
				 meterInfo.setTitle(ltrRes[2]);
				 if (!isParamSupported(ltr)) {
					 meterInfo.setValue("-");
				 } else {
					 meterInfo.setValue(getValue(ltr, 1));
					 meterInfo.setNormal(isValueNormal(ltr, 95, 105));
				 }
				 meterInfo.setNormalValue("95~105");
				 break;
			case 20:
				 String ciaa = meterBean.getCiaa();
				 String[] ciaaRes = getTitleAndDesc(context, "ciaa");
				 meterInfo.setTitleWithUnit(ciaaRes[0]);
				 meterInfo.setDesc(ciaaRes[1]);
				 meterInfo.setTitle(ciaaRes[2]);
				 // Uses the "-99" marker and one decimal place, with a symmetric normal range of
				 // -30 to 30.
				 if (!"-99".equals(ciaa) && !"-99.0".equals(ciaa)) {
					 meterInfo.setValue(getValue(ciaa, 1));
					 meterInfo.setNormal(isValueNormal(ciaa,-30,30));
				 } else {
					 meterInfo.setValue("-");
				 }
				 meterInfo.setNormalValue("-30~30");
				 break;
			
			}
			meterInfoList.add(meterInfo);
		}
		return meterInfoList;
	}
	
	private static boolean isParamSupported(String value) {
		// Matching is by exact string, so "-1.00" or " -1" count as supported. A null value throws
		// NullPointerException at equals.
		boolean hasNotSupport = value.equals("-1") || value.equals("-1.0");
		return !hasNotSupport;
	}

	private static boolean isValueNormal(String str, double min, double max) {
		// Null or empty text is never normal; non-numeric text throws NumberFormatException from
		// parseDouble.
		if (!isStrEmpty(str)) {
			double value = Double.parseDouble(str);
			if (value < min || value > max)
				return false;
			return true;
		}
		return false;
	}
	
	/**
	 * 将数组转换成以“,”拼接的字符串
	 * @param list
	 * @return
	 */
	public static String getBandString(List<String> list){
		StringBuffer sb = new StringBuffer();
		// Puts a comma between items with none at the end, e.g. ["a","b","c"] gives "a,b,c". An
		// empty list gives "", and a null element is appended as "null".
		for (int i = 0; i < list.size(); i++) {
			if (i == list.size() - 1) {
				sb.append(list.get(i));
			} else {
				sb.append(list.get(i)).append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 坐标转换
	 * @param bdType 基准地图源
	 * @param lat 维度
	 * @param lng 经度
	 * @return
	 */
	public static GeoPoint coordinateConvert(int bdType,double lat,double lng){
		// Degrees are scaled to integer micro-degrees, and the cast truncates toward zero, e.g.
		// 39.9087654321 becomes 39908765.
		GeoPoint sourcePoint = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
		GeoPoint bdPoint;
		// bdType 1 converts from GCJ, 2 takes the point as already in Baidu coordinates, and any
		// other value is treated as WGS84.
		if(bdType == 1){
			bdPoint = CoordinateConvert.fromGcjToBaidu(sourcePoint);
		} else if(bdType == 2){
			bdPoint = sourcePoint;
		} else{
			bdPoint = CoordinateConvert.fromWgs84ToBaidu(sourcePoint);
		}
		return bdPoint;
	}
	
	/**
	 * 检查网络类型
	 * @param context
	 * @return 没有网络： 0；  WIFI： 1； MOBILE： 2； 其他： 3；
	 */
	public static int checkNetworkType(Context context){
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();  
		// A missing or unavailable active network gives 0.
		if(networkInfo != null && networkInfo.isAvailable()){  
			// Wi-Fi is checked first, so 1 is returned when Wi-Fi and mobile are both connected. 3
			// means a network is active but neither of these two is in the CONNECTED state.
			NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();  
			if(NetworkInfo.State.CONNECTED == wifi){  
				netType = 1;  
			}else{  
				NetworkInfo.State mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();  
				if(NetworkInfo.State.CONNECTED == mobile) {  
					netType = 2;  
				} else {  
					netType = 3;  
				}  
			}
		} else {
			netType = 0;
		}
		return netType;
	}
	
	private int getVersionCode(Context context){
		int versionCode = 0;
		// Returns 0 when the named package is not installed.
		try{
			versionCode = context.getPackageManager().getPackageInfo("com.szy.update",
					0).versionCode;
		} catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 写本地日志
	 * @param title 记录的服务名
	 * @param paramStr 记录的参数
	 */
	public static void writeServicesLog(String title,String paramStr){
		// Nothing is written unless the flag is on; writeStringToFile checks the same flag again.
		if(Configs.IS_OUTPUT_LOT_ON){
			String sdCardPath = Environment.getExternalStorageDirectory().getPath();
			// Each title gets its own directory under the external storage root.
			String fileDir = sdCardPath + "/a_carter_service_log/" + title;
			// "MM-dd HH-mm" is 11 characters, and substring(0,10) drops the last minute digit, so
			// each file covers a ten-minute window. For example, writes at 14:37 and 14:31 both go
			// to "MM-dd 14-3x.txt".
			String fileName = new SimpleDateFormat("MM-dd HH-mm", Locale.CHINA).format(new Date()).substring(0,10) + "x.txt";
			// Each entry is the time of the write and the message, ending with a newline.
			String logStr = "*TIME*:" + new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()) + "\n*MSG*:" + paramStr +"\n";
			// append is true, so entries in the same window build up in one file.
			writeStringToFile(fileDir,fileName,logStr,true);
		}
	}

	//随机读取写入文件
	public static void writeStringToFile(String filePath, String fileName,
										 String descmsg, boolean append) {
		if(Configs.IS_OUTPUT_LOT_ON){
			/**
			 * 检查文件夹是否存在，如果不存在，则创建文件夹
			 */
			File f = new File(filePath);
			if (!f.exists()) {
				// mkdirs also creates missing parent directories; if it fails, the method returns
				// without writing anything.
				if (!f.mkdirs()) // 能创建多级目录
					return;
			}
			File file = new File(filePath + File.separator + fileName);
			if (!file.exists()) {
				try {
					// The method also returns silently if the file cannot be created or creation
					// throws IOException.
					if (!file.createNewFile())
						return;
				} catch (IOException e) {
					return;
				}
			}
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(file, "rw");
				// When append is set, writing starts at the current end of the file, so each call
				// lands after the entries already there. Otherwise the old content is cleared first.
				if (append) {
					raf.seek(file.length());
				} else {
					raf.setLength(0);
				}
				// getBytes uses the platform default charset, and any write exception is swallowed
				// by the empty catch.
				raf.write(descmsg.getBytes());
			} catch (Exception e) {
			} finally {
				if (raf != null) {
					try {
						// Closing in finally releases the file handle even when seek or write
						// fails.
						raf.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
