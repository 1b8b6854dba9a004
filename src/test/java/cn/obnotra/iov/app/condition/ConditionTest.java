package cn.obnotra.iov.app.condition;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.HomeActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConditionTest extends AppTest {

	@Test
	public void probe() throws Exception {
		HomeActivity home = Ui.signIn("10001", "123456");
		home.findViewById(R.id.home_entry_car_condition).performClick();
		Activity screen = Ui.next();
		long end = System.currentTimeMillis() + 12000;
		while (System.currentTimeMillis() < end) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		Ui.shot(screen, "probe-condition-home");
		System.out.println("BADGE " + ((TextView) screen.findViewById(R.id.car_condition_home_btn_break_rules_unread)).getText());
		System.out.println("SCORE " + ((TextView) screen.findViewById(R.id.car_condition_home_score)).getText());
	}
}
