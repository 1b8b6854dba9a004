/*
 * Limits what can be typed into password fields. An extra input filter is appended that drops any
 * character outside PASSWORD_DIGITS, while the field's existing filters stay in place.
 */
package cn.obnotra.iov.app.sys;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 输入框可输入字符的限制。
 */
public final class DigitsUtils {

	/** 密码可用字符：英文字母、数字和键盘上的可见符号（不含空格） */
	public static final String PASSWORD_DIGITS = "abcdefghijklmnopqrstuvwxyz"
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789"
			+ "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";

	private DigitsUtils() {
	}

	/**
	 * 密码框只接受 PASSWORD_DIGITS 中的字符，其余字符（汉字、空格等）输入时被丢弃。
	 * 保留输入框原有的过滤器（如最大长度）和输入类型（密码仍显示为圆点）。
	 */
	public static void setPasswordDigits(EditText editText) {
		// A null field is ignored.
		if (editText == null) {
			return;
		}
		// The old filters are copied into an array one longer, so limits already set, such as a
		// length filter, still apply next to the new one.
		InputFilter[] oldFilters = editText.getFilters();
		InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
		System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
		newFilters[oldFilters.length] = new AllowedCharsFilter(PASSWORD_DIGITS);
		editText.setFilters(newFilters);
	}

	private static final class AllowedCharsFilter implements InputFilter {
		private final String mAllowed;

		AllowedCharsFilter(String allowed) {
			mAllowed = allowed;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend) {
			boolean allAllowed = true;
			// Fast path: when every inserted character is allowed, null keeps the input unchanged.
			for (int i = start; i < end; i++) {
				if (mAllowed.indexOf(source.charAt(i)) < 0) {
					allAllowed = false;
					break;
				}
			}
			if (allAllowed) {
				// null 表示原样接受
				return null;
			}
			// Otherwise only the allowed characters are kept, in order. For example, a pasted "ab
			// c中1" becomes "abc1".
			SpannableStringBuilder kept = new SpannableStringBuilder();
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (mAllowed.indexOf(c) >= 0) {
					kept.append(c);
				}
			}
			return kept;
		}
	}
}
