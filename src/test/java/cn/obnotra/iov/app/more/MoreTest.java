/*
 * Drives the More menu and its settings screens. Each screen is built directly or from the intent
 * a menu click recorded, and every switch change is checked as a field on the user's row in the
 * shared store. The contacts test registers cursors on the shadow content resolver before the
 * screens open, and feeds activity results back by hand to chain the pick, the contacts screen and
 * the rescue screen. The visitor test counts the CMS requests received to show that a blocked
 * change sends nothing.
 */
package cn.obnotra.iov.app.more;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.HomeActivity;
import cn.obnotra.iov.app.HomeActivity_;
import cn.obnotra.iov.app.LoginActivity_;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;
import cn.obnotra.iov.app.WelcomeActivity;
import standin.StandIns;

/** The More menu and logout, rescue, privacy and message switches, feedback, about. */
public class MoreTest extends AppTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String nextScreen() {
		// Consumes the next started intent; the call throws if no activity was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	private static JsonObject user(String uid) throws Exception {
		return StandIns.get().store.find("users", "uid", uid);
	}

	@Test
	public void moreMenuOpensEachSettingAndLogsOut() throws Exception {
		HomeActivity home = Ui.signIn("10001", "123456");
		home.findViewById(R.id.mainmenu_navbtn_more).performClick();
		ActivityController<MoreMainActivity_> more = Robolectric.buildActivity(MoreMainActivity_.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// items and screens are parallel arrays: the entry at index i must start screens[i].
		int[] items = { R.id.more_rescue_item, R.id.more_private_item, R.id.more_notification_item, R.id.more_help_item, R.id.more_about_item };
		Class<?>[] screens = { MoreRescueActivity_.class, MorePrivateActivity_.class, MoreNotificationActivity_.class,
				MoreHelpFeedBackActivity_.class, MoreAboutActivity_.class };
		for (int i = 0; i < items.length; i++) {
			more.get().findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), nextScreen());
		}

		more.get().findViewById(R.id.more_exist_app).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Logout is confirmed through the negative button.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitFor(() -> more.get().isFinishing());
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity_.class.getName(), back.getComponent().getClassName());
		// Logout returns to the home screen with CLEAR_TOP and clears both the stored user id and
		// the password to empty strings.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("", SharedPreferencesUtils.getUserId(home));
		assertEquals("", SharedPreferencesUtils.getString(home, "password"));
	}

	@Test
	public void rescueSwitchAndContactPickedFromThePhone() throws Exception {
		// the phone's contacts: 王强 with two numbers
		Uri wang = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
		// Two cursors are registered: the contact row at the picked URI, with its phone-number
		// flag set, and the phone rows, which hold two numbers for that contact with the second
		// padded by spaces.
		RoboCursor contact = new RoboCursor();
		contact.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER));
		contact.setResults(new Object[][] { { "7", 1 } });
		RoboCursor phones = new RoboCursor();
		phones.setColumnNames(Arrays.asList(Phone.NUMBER, Phone.DISPLAY_NAME));
		phones.setResults(new Object[][] { { "13511110000", "王强" }, { " 13611112222 ", "王强" } });
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(wang, contact);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, phones);
		// user is fetched before sign-in and read again later for swi, rescueTel and lkm.
		JsonObject user = user("1001");
		Ui.signIn("10001", "123456");
		MoreRescueActivity rescue = Robolectric.buildActivity(MoreRescueActivity_.class).setup().get();
		// The screen first shows the contact and rescue phone already stored for this user.
		Ui.waitFor(() -> text(rescue, R.id.more_rescue_contacts_tv).equals("李华 (13900000002)"));
		assertEquals("13800000001", text(rescue, R.id.more_rescue_tel_tv));
		rescue.findViewById(R.id.more_rescue_tel_check_btn).performClick();
		Ui.waitFor(() -> user.get("swi").getAsInt() == 0);

		ShadowActivity shadow = shadowOf(rescue);
		rescue.findViewById(R.id.more_rescue_contacts).performClick();
		// The request is recorded so that the contacts screen's result can be fed back to rescue
		// later.
		Intent contactsIntent = shadow.getNextStartedActivityForResult().intent;
		MoreRescueContactsActivity contacts = Robolectric.buildActivity(MoreRescueContactsActivity_.class, contactsIntent).setup().get();
		assertEquals("李华(13900000002)", text(contacts, R.id.more_rescue_contacts_phone_et));
		contacts.findViewById(R.id.more_rescue_contacts_phone_img).performClick();
		Intent pick = shadowOf(contacts).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning the contact URI makes the screen query both cursors. With two numbers to
		// choose from, it asks through a list dialog.
		shadowOf(contacts).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(wang));
		// Item 1 is the padded number, and the field shows it trimmed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("王强(13611112222)", text(contacts, R.id.more_rescue_contacts_phone_et));
		contacts.findViewById(R.id.more_rescue_contacts_done_btn).performClick();
		Ui.waitFor(contacts::isFinishing);
		// The contacts screen's result code and intent are handed to rescue by hand, since nothing
		// routes results between screens that were built separately.
		shadow.receiveResult(contactsIntent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		assertEquals("王强(13611112222)", text(rescue, R.id.more_rescue_contacts_tv));
		assertEquals("13611112222", user.get("rescueTel").getAsString());
		assertEquals("王强", user.get("lkm").getAsString());
		// Changing the contact leaves the switch at the 0 set above.
		assertEquals(0, user.get("swi").getAsInt());
	}

	@Test
	public void friendVerificationSwitch() throws Exception {
		Ui.signIn("10001", "123456");
		MorePrivateActivity privacy = Robolectric.buildActivity(MorePrivateActivity_.class).setup().get();
		Ui.waitFor(() -> privacy.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
		View check = privacy.findViewById(R.id.more_private_friend_check_btn);
		// The switch starts off and turns on at once when clicked, before the store shows ifc as
		// 1.
		assertEquals(R.drawable.off_btn_bg, shadowOf(check.getBackground()).getCreatedFromResId());
		check.performClick();
		assertEquals(R.drawable.on_btn_bg, shadowOf(check.getBackground()).getCreatedFromResId());
		Ui.waitFor(() -> user("1001").get("ifc").getAsInt() == 1);
	}

	@Test
	public void strangerMessageSwitch() throws Exception {
		Ui.signIn("10001", "123456");
		MoreNotificationActivity notification = Robolectric.buildActivity(MoreNotificationActivity_.class).setup().get();
		Ui.waitFor(() -> notification.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
		notification.findViewById(R.id.more_notification_check_btn).performClick();
		// Each click toggles isp, first to 1 and then back to 0.
		Ui.waitFor(() -> user("1001").get("isp").getAsInt() == 1);
		notification.findViewById(R.id.more_notification_check_btn).performClick();
		Ui.waitFor(() -> user("1001").get("isp").getAsInt() == 0);
	}

	@Test
	public void visitorCannotChangeASwitch() throws Exception {
		// The user enters as a visitor from the login screen instead of signing in.
		Robolectric.buildActivity(LoginActivity_.class).setup().get().findViewById(R.id.login_visitor_tv).performClick();
		Ui.next();
		MorePrivateActivity privacy = Robolectric.buildActivity(MorePrivateActivity_.class).setup().get();
		Ui.waitFor(() -> privacy.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
		// The CMS request count is taken before the click; a visitor's click may show the dialog
		// but must send nothing.
		int before = StandIns.get().cms.received.size();
		privacy.findViewById(R.id.more_private_friend_check_btn).performClick();
		assertTrue(Ui.dialogText().contains("游客身份"));
		Ui.waitFor(() -> true);
		assertEquals(before, StandIns.get().cms.received.size());
	}

	@Test
	public void feedbackIsSent() throws Exception {
		Ui.signIn("10001", "123456");
		MoreHelpFeedBackActivity feedback = Robolectric.buildActivity(MoreHelpFeedBackActivity_.class).setup().get();
		// The send control stays hidden while the field is empty.
		assertEquals(View.GONE, feedback.findViewById(R.id.more_feedback_send_tv).getVisibility());
		((TextView) feedback.findViewById(R.id.more_feedback_et)).setText(" 导航偶尔卡顿 ");
		assertEquals("144 ×", text(feedback, R.id.more_feedback_clear_tv));
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.more_feedback_send_tv).getVisibility());
		feedback.findViewById(R.id.more_feedback_send_tv).performClick();
		Ui.waitFor(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
		// The row is found by the trimmed text, so the surrounding spaces must have been stripped
		// before the feedback was stored.
		JsonObject row = StandIns.get().store.find("feedback", "info", "导航偶尔卡顿");
		assertEquals("1001", row.get("uid").getAsString());
		assertEquals("1.0", row.get("ver").getAsString());
	}

	@Test
	public void aboutShowsTheVersionWelcomeAndClause() throws Exception {
		MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity_.class).setup().get();
		assertTrue(text(about, R.id.more_about_version).startsWith("驭途车联 1.0"));
		about.findViewById(R.id.more_about_welcome).performClick();
		assertEquals(WelcomeActivity.class.getName(), nextScreen());
		about.findViewById(R.id.more_about_protocol).performClick();
		android.app.Activity clause = Ui.next();
		String url = shadowOf((WebView) clause.findViewById(R.id.load_web_wv)).getLastLoadedUrl();
		// The expected URL is the GET_PRIVACY_POLICY template with @pkg replaced by the package
		// name and @ver replaced by 1.
		assertEquals(WebUrlConfig.GET_PRIVACY_POLICY.replace("@pkg", about.getPackageName()).replace("@ver", "1"), url);
		// Fetches the URL over a real HTTP connection to check that the page exists and carries
		// the expected title.
		java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("<title>用户协议</title>"));
	}
}
