// Stand-in for the Umeng analytics SDK's MobclickAgent (no registry serves it): no analytics are sent, so the page calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Reports a custom event (the UmengConfig event ids); like the page calls, nothing is sent. */
	public static void onEvent(Context context, String eventId) {
	}
}
