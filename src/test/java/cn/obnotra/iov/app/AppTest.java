package cn.obnotra.iov.app;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.mitenix.kartor.db.DbHelper;
import standin.StandIns;

/**
 * Base of the app's tests: the stand-in servers run from their seed data, and the app's process-wide
 * singletons start afresh with each test's Application, as they do in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void freshProcess() throws Exception {
		StandIns.get().store.reload();
		for (String name : new String[] { "cn.obnotra.iov.app.sys.CarData", "cn.obnotra.iov.app.sys.UserData",
				"cn.obnotra.iov.app.sys.AppData", "com.cylemex.android.carter.service.image.CacheableImageService",
				"cn.mitenix.kartor.db.DbHelper" }) {
			Field f = Class.forName(name).getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Field init = DbHelper.class.getDeclaredField("sInit");
		init.setAccessible(true);
		init.set(null, false);
		DbHelper.init(RuntimeEnvironment.getApplication());
	}
}
