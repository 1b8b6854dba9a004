/*
 * Parses date strings and returns the day of the month, the month number, a Monday-based weekday
 * number or the number of days in a month. All of this goes through one shared Calendar and shared
 * SimpleDateFormat instances, which are mutable, so each method is synchronized on the class. Any
 * parse or other failure is logged and returns 0.
 */
package cn.mitenix.kartor.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class provide some util methods for car statistics dates.
 * 
 */
public final class CarStatisticsUtils {
	public static final DateFormat DATE_FORMAT_WEEK = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	public static final DateFormat DATE_FORMAT_MONTH = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	public static final DateFormat DATE_FORMAT_YEAR = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
	
	private static final Calendar sCalendar = Calendar.getInstance(Locale.getDefault());
	
	static {
		// This only affects week-based fields; DAY_OF_WEEK values are unchanged, so getDateOfWeek
		// does its own Monday-first mapping.
		sCalendar.setFirstDayOfWeek(Calendar.MONDAY);
	}
	
	/**
	 * "2014-03-15" gives 15. Lenient parsing rolls "2014-02-30" into March, giving 2.
	 */
	public static synchronized int getDateOfMonth(String dateStr) {
		int result=0;
		try {
			sCalendar.setTime(DATE_FORMAT_MONTH.parse(dateStr));
			result = sCalendar.get(Calendar.DAY_OF_MONTH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static synchronized int getMonthOfYear(String dateStr) {
		int result = 0;
		try {
			// The yyyy-MM pattern stops after the month, so the appended "-01" is left unparsed.
			// The switch maps the zero-based Calendar month to 1 to 12; "2014-03" gives 3.
			sCalendar.setTime(DATE_FORMAT_YEAR.parse(dateStr + "-01"));
			switch (sCalendar.get(Calendar.MONTH)) {
				case Calendar.JANUARY: result = 1; break;
				case Calendar.FEBRUARY: result = 2; break;
				case Calendar.MARCH: result = 3; break;
				case Calendar.APRIL: result = 4; break;
				case Calendar.MAY: result = 5; break;
				case Calendar.JUNE: result = 6; break;
				case Calendar.JULY: result = 7; break;
				case Calendar.AUGUST: result = 8; break;
				case Calendar.SEPTEMBER: result = 9; break;
				case Calendar.OCTOBER: result = 10; break;
				case Calendar.NOVEMBER: result = 11; break;
				case Calendar.DECEMBER: result = 12; break;
				default: break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static synchronized int getDateOfWeek(String dateStr) {
		int result = 0;
		try {
			sCalendar.setTime(DATE_FORMAT_WEEK.parse(dateStr));
			// Maps Monday to 1 through Sunday to 7.
			switch (sCalendar.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY: result = 1; break;
				case Calendar.TUESDAY: result = 2; break;
				case Calendar.WEDNESDAY: result = 3; break;
				case Calendar.THURSDAY: result = 4; break;
				case Calendar.FRIDAY: result = 5; break;
				case Calendar.SATURDAY: result = 6; break;
				case Calendar.SUNDAY: result = 7; break;
				default: break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A date in February 2016 gives 29.
	 */
	public static synchronized int getMaxDateOfMonth(Date date) {
		int result=0;
		try {
			sCalendar.setTime(date);
			result = sCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
