package cn.obnotra.iov.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;

import cn.mitenix.kartor.db.DbUtilsNotification;
import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.HomeActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;
import standin.StandIns;

/** Job B14: service messages pulled in the background are listed, and a swipe's delete removes one. */
public class MessageSysTest extends AppTest {

	private final Map<JsonObject, Boolean> sent = new HashMap<JsonObject, Boolean>();

	/** The stand-ins live as long as the test JVM: user 1001's messages count as not yet sent, then as they were. */
	@Before
	public void unsent() throws Exception {
		for (JsonObject m : StandIns.get().store.all("serviceMessages", "uid", "1001")) {
			sent.put(m, m.get("sent").getAsBoolean());
			m.addProperty("sent", false);
		}
	}

	@After
	public void restore() {
		for (Map.Entry<JsonObject, Boolean> e : sent.entrySet()) {
			e.getKey().addProperty("sent", e.getValue());
		}
	}

	@Test
	public void pulledMessagesAreListedAndDeleted() throws Exception {
		HomeActivity home = Ui.signIn("10001", "123456");
		Ui.runStartedServices();
		Ui.fireAlarms();
		Ui.fireAlarms();
		Ui.waitFor(() -> DbUtilsNotification.getAllNotification("1001").size() == 1);
		home.findViewById(R.id.mainmenu_navbtn_message).performClick();
		MessageSysActivity messages = Ui.next();
		ListView list = (ListView) messages.findViewById(R.id.message_sys_lv);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(0);
		assertEquals("您的爱车京A12345已行驶12345公里，请及时保养。",
				((TextView) row.findViewById(R.id.message_sys_adapter_content_tv)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.message_sys_adapter_date_tv)).getText().toString().startsWith("2025年12月"));

		row.findViewById(R.id.holder).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(messages.getString(R.string.message_sys_del_confirm), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, DbUtilsNotification.getAllNotification("1001").size());
	}
}
