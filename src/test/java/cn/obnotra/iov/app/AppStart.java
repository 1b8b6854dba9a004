package cn.obnotra.iov.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/**
 * The start: the stand-in servers, then the app from its launcher intent, following the screens it opens
 * (Welcome, Login, and Home after signing in with the seeded account); each screen goes to target/screens/.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIns.get();
		Activity launch = Robolectric.buildActivity(LaunchActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Ui.shot(launch, "1-launch");
		ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		Activity welcome = Ui.next();
		Ui.shot(welcome, "2-welcome");
		((android.support.v4.view.ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(4);
		Ui.shot(welcome, "2-welcome-last");
		welcome.findViewById(R.id.enter).performClick();
		LoginActivity login = Ui.next();
		((EditText) login.findViewById(R.id.login_user_name_edit)).setText("10001");
		((EditText) login.findViewById(R.id.login_password_etit)).setText("123456");
		Ui.shot(login, "3-login");
		login.findViewById(R.id.login_confirm_btn).performClick();
		Activity home = Ui.next();
		Ui.waitFor(() -> true);
		Ui.shot(home, "4-home");
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
