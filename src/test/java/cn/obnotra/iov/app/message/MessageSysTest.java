/*
 * Signs in and lets the started services and two alarm rounds pull one notification into the local
 * database. It then opens the system message list and checks the row's content and date. Finally
 * it deletes the row through its confirm dialog, and both the adapter and the database must end up
 * empty.
 */
package cn.obnotra.iov.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


import cn.mitenix.kartor.db.DbUtilsNotification;
import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.HomeActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;

/** Service messages pulled in the background are listed, and a swipe's delete removes one. */
public class MessageSysTest extends AppTest {

	@Test
	public void pulledMessagesAreListedAndDeleted() throws Exception {
		HomeActivity home = Ui.signIn("10001", "123456");
		Ui.runStartedServices();
		Ui.fireAlarms();
		Ui.fireAlarms();
		// The wait is on the database rather than the screen, because the pull happens before the
		// list is opened.
		Ui.waitFor(() -> DbUtilsNotification.getAllNotification("1001").size() == 1);
		home.findViewById(R.id.mainmenu_navbtn_message).performClick();
		MessageSysActivity messages = Ui.next();
		ListView list = (ListView) messages.findViewById(R.id.message_sys_lv);
		// Measuring and laying out the list creates its child rows, so getChildAt(0) returns a row
		// instead of null.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(0);
		assertEquals("您的爱车京A12345已行驶12345公里，请及时保养。",
				((TextView) row.findViewById(R.id.message_sys_adapter_content_tv)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.message_sys_adapter_date_tv)).getText().toString().startsWith("2025年12月"));

		row.findViewById(R.id.holder).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(messages.getString(R.string.message_sys_del_confirm), shadowOf(confirm).getMessage().toString());
		// In this dialog the negative button confirms the delete.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, DbUtilsNotification.getAllNotification("1001").size());
	}
}
