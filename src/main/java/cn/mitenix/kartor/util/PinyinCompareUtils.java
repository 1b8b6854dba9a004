/*
 * Orders strings for a pinyin-sorted list, and builds index labels for it. compare classifies each
 * string's first character as Han, lowercase, uppercase or other, then decides by that class or by
 * PingYinUtil.getPingYin output. createIndexView builds a bold, centered single-line TextView with
 * weight 1, so its labels share a LinearLayout equally.
 */
package cn.mitenix.kartor.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public final class PinyinCompareUtils {
	public static int TYPE_OTHER = 0;
	public static int TYPE_HAN = 1;
	public static int TYPE_LOWER = 2;
	public static int TYPE_UPPER = 3;

	public static int getCharType(String ch) {
		int result = TYPE_OTHER;
		// The input must be non-empty, since charAt(0) is read when the Han match fails.
		if (ch.matches("[\\u4E00-\\u9FA5]")) {
			result = TYPE_HAN;
		} else if (Character.isLowerCase(ch.charAt(0))) {
			result = TYPE_LOWER;
		} else if (Character.isUpperCase(ch.charAt(0))) {
			result = TYPE_UPPER;
		}
		return result;
	}

	public static int compare(String str1, String str2) {
		int result = 1;
		if (str1 == null)
			str1 = "";
		if (str2 == null)
			str2 = "";

		// An empty string is represented by a space, which getCharType classes as other.
		String char1 = (str1 != null && str1.length() > 0) ? str1.substring(0,
				1) : " ";
		String char2 = (str2 != null && str2.length() > 0) ? str2.substring(0,
				1) : " ";
		int type1 = getCharType(char1);
		int type2 = getCharType(char2);
		if (type1 == TYPE_OTHER && type2 == TYPE_OTHER) {
			result = str1.compareTo(str2);
		} else if (!(type1 == TYPE_OTHER || type2 == TYPE_OTHER)
				&& PingYinUtil.getPingYin(char1).substring(0, 1).toLowerCase(Locale.ENGLISH)
						.equals(PingYinUtil.getPingYin(char2).substring(0, 1).toLowerCase(Locale.ENGLISH))
				&& type1 - type2 != 0) {
			// If the initials match but the classes differ, the class numbers decide: Han (1)
			// against lowercase (2) gives -1, so Han sorts before lowercase and lowercase before
			// uppercase.
			result = type1 - type2;
		} else {
			str1 = PingYinUtil.getPingYin(str1).toUpperCase(Locale.ENGLISH);
			str2 = PingYinUtil.getPingYin(str2).toUpperCase(Locale.ENGLISH);
			if (type1 == TYPE_OTHER || type2 == TYPE_OTHER) {
				// When exactly one side starts with an other-class character, that side sorts
				// first: -1 if it is str1, the initial 1 if it is str2.
				if (type1 == TYPE_OTHER) {
					result = -1;
				}
			} else {
				result = str1.compareTo(str2);
			}
		}

		return result;
	}
	public static TextView createIndexView(String string,final Context context) {
		TextView latter_txt = new TextView(context);
		latter_txt.setText(string);
		latter_txt.setSingleLine(true);
		latter_txt.setHorizontallyScrolling(false);
		latter_txt.setTypeface(null,Typeface.BOLD);
		latter_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		latter_txt.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		params.gravity=Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		latter_txt.setLayoutParams(params);
        latter_txt.setPadding(10,0,10,0);
	    return latter_txt;
	}
}
