/*
 * Soft-keyboard helpers. One sets a window's input mode so the keyboard starts hidden. The other
 * asks the input method service to close the keyboard for a given window token.
 */
package com.cylemex.android.carter.activity;

import android.content.Context;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Activity 相关的小工具：软键盘的隐藏。
 */
public final class ActivityHelper {

	private ActivityHelper() {
	}

	/**
	 * 界面打开时不自动弹出软键盘（在 onCreate 中调用）。
	 */
	public static void hideAutoSoftInput(Window window) {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 收起 windowToken 所在窗口上弹出的软键盘。
	 */
	public static void hideSoftInput(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null token, such as one from a view not yet attached to a window, makes this call do
		// nothing.
		if (imm != null && windowToken != null) {
			// Flag 0 hides the keyboard even when it was opened explicitly, not only when it was
			// shown implicitly.
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}
}
