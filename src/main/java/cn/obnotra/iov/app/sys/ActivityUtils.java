/*
 * Restarts an activity by launching its own intent or a supplied one, then finishing the current
 * instance.
 */
package cn.obnotra.iov.app.sys;

import android.app.Activity;
import android.content.Intent;

public final class ActivityUtils{

	public static void recreate(Activity activity) {
		activity.startActivity(activity.getIntent());
		activity.finish();
	}

	public static void recreate(Activity activity, Intent newIntent) {
		activity.startActivity(newIntent);
		activity.finish();
	}

}
