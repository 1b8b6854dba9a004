package cn.obnotra.iov.app;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: wait for the app's workers, open the activity the app started, write a screen to a PNG. */
public final class Ui {

	private Ui() {
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the next activity the app starts and opens it from that intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next() throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	public static void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/** Signs in on the login screen as a user does and returns the screen the app opens next. */
	public static <T extends Activity> T signIn(String name, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.login_user_name_edit)).setText(name);
		((android.widget.EditText) login.findViewById(R.id.login_password_etit)).setText(password);
		login.findViewById(R.id.login_confirm_btn).performClick();
		return next();
	}

	/** The message of the dialog the app showed last. */
	public static String dialogText() {
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Runs the services the app asked the system to start, as the system would, and waits for their work. */
	public static void runStartedServices() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			runService(intent);
		}
	}

	@SuppressWarnings("unchecked")
	public static void runService(Intent intent) throws Exception {
		Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
		android.app.Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
		if (service instanceof android.app.IntentService) {
			java.lang.reflect.Field f = android.app.IntentService.class.getDeclaredField("mServiceLooper");
			f.setAccessible(true);
			Looper looper = (Looper) f.get(service);
			waitFor(() -> shadowOf(looper).isIdle());
		}
	}

	/** Fires the service alarms the app has set, as the system would when they come due, and runs those services. */
	public static void fireAlarms() throws Exception {
		android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.ALARM_SERVICE);
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			alarms.cancel(alarm.operation);
			runService(shadowOf(alarm.operation).getSavedIntent());
		}
	}
}
