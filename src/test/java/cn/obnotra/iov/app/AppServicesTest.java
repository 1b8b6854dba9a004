/*
 * Exercises three app-wide services through Robolectric, each test starting from AppTest's reset
 * singletons and reloaded server data. The first covers the update check started at launch, which
 * stores the newest version code that the About and update screens then read. The second covers
 * the JPush message receiver, which turns a broadcast into a notification. The third covers the
 * crash handler, which writes a log file under external storage and then hands the exception on.
 */
package cn.obnotra.iov.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.obnotra.iov.app.error.CrashHandler;
import cn.obnotra.iov.app.more.MoreAboutActivity_;

/** The update check at launch, the push notification and the crash log. */
public class AppServicesTest extends AppTest {

	@Test
	public void launchChecksForUpdatesAndAboutOffersTheNewVersion() throws Exception {
		Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Launching only asks for services, and runStartedServices runs them and waits for their
		// work; after that the stored latest version code is 2.
		Ui.runStartedServices();
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(2, SharedPreferencesUtils.getLatestVersonCode(app));

		Activity about = Robolectric.buildActivity(MoreAboutActivity_.class).setup().get();
		// The About screen shows the new-version notice based on the version code stored by the
		// check above.
		assertEquals("有新版本可更新", ((TextView) about.findViewById(R.id.more_update_info)).getText().toString());
		about.findViewById(R.id.more_about_update).performClick();
		Activity update = Ui.next();
		// The update screen fills in its version number from background work, so the test polls
		// until it contains 1.1.
		Ui.waitFor(() -> ((TextView) update.findViewById(R.id.version_num)).getText().toString().contains("1.1"));
		update.findViewById(R.id.update_btn).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The update button starts a chooser, and the real VIEW intent sits in its EXTRA_INTENT,
		// pointing at the APK under the web host.
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Configs.WEB_HOST_ADDRESS + "/download/app.apk", view.getDataString());
	}

	@Test
	public void pushMessageBecomesANotificationThatOpensTheApp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_TITLE, "新消息")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "李华: 周末一起去郊游"));
		// A condition that is true at once makes waitFor idle the main looper a single time,
		// letting the receiver's posted work run.
		Ui.waitFor(() -> true);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("李华: 周末一起去郊游", shadowOf(n).getContentText().toString());
		// Tapping the notification must relaunch LaunchActivity with ACTION_MAIN.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, open.getAction());
	}

	@Test
	public void crashIsLoggedWhenTheFlagsAreOn() throws Exception {
		// Both static flags have to be on for the crash to be written to a file.
		Configs.IS_CRASH_LOG_ON = true;
		Configs.IS_OUTPUT_LOT_ON = true;
		Throwable[] handed = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A recording default handler is installed before CrashHandler.init, so handed[0] shows
		// whether CrashHandler passes the exception on to the handler that was in place.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
		CrashHandler.getInstance().init();
		try {
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom in worker");
			});
			crashing.start();
			// join returns only after the thread has died, so the whole handler chain has run
			// before the assertions.
			crashing.join();
		} finally {
			Configs.IS_OUTPUT_LOT_ON = false;
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("boom in worker", handed[0].getMessage());
		// Exactly one log file is expected in 0_iov_log/uncaughtException, and it must hold the
		// exception message.
		File[] logs = new File(Environment.getExternalStorageDirectory(), "0_iov_log/uncaughtException").listFiles();
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("boom in worker"));
	}
}
