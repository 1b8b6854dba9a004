/*
 * Robolectric tests of the security screen: a test signs in, opens the screen from the home entry,
 * waits until either the main layout or the load-failure layout shows, then reads the warning list
 * and the door-and-light list row by row. The store behind the server is edited mid-test
 * (alertTypes, alertSettings, users) to force rejections and failed loads, and cms.received counts
 * the requests sent. list() lays a ListView out at a fixed size so its rows exist as children, and
 * row() turns a warning row into the text a user sees. The default time zone is saved when the
 * test instance is made and restored after each test, since one test changes it.
 */
package cn.obnotra.iov.app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.HomeActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;
import standin.StandIns;

/** Alert types, toggles, door and light state, and the alert messages of one type. */
public class SecurityTest extends AppTest {

	private StandIns servers;
	/**
	 * JUnit 4 makes a new instance for every test method, so this holds the zone as it was before
	 * that test.
	 */
	private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

	@Before
	public void servers() throws Exception {
		servers = StandIns.get();
	}

	@After
	public void backToTheZone() {
		java.util.TimeZone.setDefault(zone);
	}

	private static SecurityActivity open(String user) throws Exception {
		HomeActivity home = Ui.signIn(user, "123456");
		home.findViewById(R.id.home_entry_security).performClick();
		SecurityActivity security = Ui.next();
		// Waits on either outcome, so a failed load returns the screen as well.
		Ui.waitFor(() -> security.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE
				|| security.findViewById(R.id.common_load_page_fail_layout).getVisibility() == View.VISIBLE);
		return security;
	}

	/** The rows of the page's list, laid out as on screen. */
	private static ListView list(Activity activity, int id) {
		// Keeps the last visible view with the id in tree order.
		ListView lv = null;
		for (View v : allViews(activity.getWindow().getDecorView())) {
			if (v.getId() == id && v.isShown()) {
				lv = (ListView) v;
			}
		}
		// Measured at exactly 480 by 1600 and laid out so the adapter's rows become children that
		// getChildAt can reach.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 1600);
		return lv;
	}

	private static java.util.List<View> allViews(View v) {
		// Pre-order list of the view and every descendant, hidden ones included; list() does the
		// isShown check.
		java.util.List<View> out = new java.util.ArrayList<View>();
		out.add(v);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				out.addAll(allViews(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** A warn row as the user reads it: name, then the badge or "已关闭" shown, if any. */
	private static String row(ListView lv, int i) {
		// Starts from the name and adds, in this order and each after a space, the text of each of
		// the three badge or closed views that is VISIBLE. "车门未关提醒 1" is a name with a badge of 1.
		View r = lv.getChildAt(i);
		StringBuilder s = new StringBuilder(((TextView) r.findViewById(R.id.message_item_name)).getText());
		for (int id : new int[] { R.id.pending_icon_small, R.id.pending_icon_large, R.id.message_close_tv }) {
			if (r.findViewById(id).getVisibility() == View.VISIBLE) {
				s.append(' ').append(((TextView) r.findViewById(id)).getText());
			}
		}
		return s.toString();
	}

	private int sta(String uid, String mid) {
		// sta of the user's alertSettings row for type mid, or -1 when the user has no row for
		// that type.
		for (JsonObject s : servers.store.all("alertSettings", "uid", uid)) {
			if (s.get("mid").getAsString().equals(mid)) {
				return s.get("sta").getAsInt();
			}
		}
		return -1;
	}

	@Test
	public void securityShowsAlertTypesSavesTogglesAndShowsDoorsAndLights() throws Exception {
		SecurityActivity security = open("10001");
		ListView warn = list(security, R.id.secutiry_warn_lv);
		// Five alert types; the first four rows show badges of 2 and 1, no badge, and the closed
		// label.
		assertEquals(5, warn.getAdapter().getCount());
		assertEquals("非法启动提醒 2", row(warn, 0));
		assertEquals("车门未关提醒 1", row(warn, 1));
		assertEquals("碰撞报警", row(warn, 2));
		assertEquals("设备拔出报警 已关闭", row(warn, 3));

		security.findViewById(R.id.secutiry_edit_btn).performClick();
		// The toggle is reached on a freshly laid-out list, since edit mode changes the rows.
		list(security, R.id.secutiry_warn_lv).getChildAt(0).findViewById(R.id.state_img).performClick();
		// The server row for user 1001 and type 1 goes to 0 before the row is checked.
		Ui.waitFor(() -> sta("1001", "1") == 0);
		security.findViewById(R.id.secutiry_done_btn).performClick();
		assertEquals("非法启动提醒 已关闭", row(list(security, R.id.secutiry_warn_lv), 0));

		// The data tab is laid out only after a pass of the wait loop.
		security.findViewById(R.id.secutiry_data_btn).performClick();
		Ui.waitFor(() -> true);
		ListView data = list(security, R.id.secutiry_data_lv);
		// car 2001 reports its doors, trunk and four lights closed; it has no rear fog lamp
		assertEquals(9, data.getAdapter().getCount());
		View first = data.getChildAt(0);
		assertEquals("左前门", ((TextView) first.findViewById(R.id.security_data_item_title)).getText().toString());
		assertEquals("关", ((TextView) first.findViewById(R.id.security_data_item_value)).getText().toString());
		assertEquals("前雾灯", ((TextView) data.getChildAt(8).findViewById(R.id.security_data_item_title)).getText().toString());
	}

	@Test
	public void alertMessagesOfOneTypeAreListedNewestFirstAndClearTheBadge() throws Exception {
		// The message time text is formatted in the default zone, so the zone is fixed to get the
		// expected text.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
		SecurityActivity security = open("10001");
		ListView warn = list(security, R.id.secutiry_warn_lv);
		warn.performItemClick(warn.getChildAt(0), 0, 0);
		// peek leaves the intent queued, and it is kept as the request intent for receiveResult
		// below.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		RemindDetailActivity detail = Ui.next();
		assertEquals("非法启动提醒", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());
		ListView lv = ((PullToRefreshListView) detail.findViewById(R.id.lv_message_detail)).getRefreshableView();
		Ui.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		// Measure specs of 0 are unspecified; the layout at 480 by 1600 attaches the three rows.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 1600);
		// Newest first: the second car's message is on top, car 2001's below it.
		assertTrue(((TextView) lv.getChildAt(0).findViewById(R.id.message_detail_item_content)).getText().toString().contains("京B67890"));
		assertEquals("2025-12-16 15:00", ((TextView) lv.getChildAt(0).findViewById(R.id.message_detail_item_time)).getText().toString());
		assertTrue(((TextView) lv.getChildAt(1).findViewById(R.id.message_detail_item_content)).getText().toString().contains("京A12345"));

		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The result is handed back by hand; the badge on the first row is gone after it.
		shadowOf(security).receiveResult(started, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		Ui.waitFor(() -> true);
		assertEquals("非法启动提醒", row(list(security, R.id.secutiry_warn_lv), 0));
		// the server counts them as read too: the next visit shows no badge
		SecurityActivity again = Robolectric.buildActivity(SecurityActivity_.class).setup().get();
		Ui.waitFor(() -> again.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
		assertEquals("非法启动提醒", row(list(again, R.id.secutiry_warn_lv), 0));
		assertEquals("车门未关提醒 1", row(list(again, R.id.secutiry_warn_lv), 1));
	}

	@Test
	public void aToggleTheServerRejectsOrThatCannotBeSentTurnsBack() throws Exception {
		SecurityActivity security = open("10001");
		security.findViewById(R.id.secutiry_edit_btn).performClick();
		// the server no longer knows type 3, so it rejects the list that names it
		servers.store.remove("alertTypes", servers.store.find("alertTypes", "mid", "3"));
		// The first row's toggle is on and tapping it would turn it off.
		View toggle = list(security, R.id.secutiry_warn_lv).getChildAt(0).findViewById(R.id.state_img);
		toggle.performClick();
		Ui.waitFor(() -> security.getString(R.string.prompt_fail).equals(ShadowToast.getTextOfLatestToast()));
		// Back on the on drawable, and the server row still has sta 1.
		assertEquals(R.drawable.on_btn_bg, shadowOf(toggle.getBackground()).getCreatedFromResId());
		assertEquals(1, sta("1001", "1"));

		// a type id that is no number cannot be put in the request: the toggle turns back and nothing is sent
		JsonObject bad = new JsonObject();
		bad.addProperty("mid", "x");
		bad.addProperty("mna", "未知提醒");
		servers.store.table("alertTypes").add(bad);
		// A fresh screen so its list includes the type whose mid is "x".
		SecurityActivity again = Robolectric.buildActivity(SecurityActivity_.class).setup().get();
		Ui.waitFor(() -> again.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.secutiry_edit_btn).performClick();
		// Count of requests before the tap, compared after.
		int sent = servers.cms.received.size();
		View toggle2 = list(again, R.id.secutiry_warn_lv).getChildAt(0).findViewById(R.id.state_img);
		toggle2.performClick();
		// The pause leaves time for any request to go out before the count is compared.
		Thread.sleep(300);
		Ui.waitFor(() -> true);
		assertEquals(R.drawable.on_btn_bg, shadowOf(toggle2.getBackground()).getCreatedFromResId());
		assertEquals(sent, servers.cms.received.size());
	}

	@Test
	public void withoutACarOnlyAlertsShowAndAFailedLoadOffersRefresh() throws Exception {
		// Kept so the same row can be put back after the failed load.
		JsonObject user = servers.store.find("users", "uid", "1002");
		HomeActivity home = Ui.signIn("10002", "123456");
		SecurityActivity security;
		// an account the server does not know gets no alert types either: both loads fail
		servers.store.remove("users", user);
		// finally puts the user back even if an assertion fails, so the refresh below can succeed.
		try {
			home.findViewById(R.id.home_entry_security).performClick();
			security = Ui.next();
			Ui.waitFor(() -> security.findViewById(R.id.common_load_page_fail_layout).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, security.findViewById(R.id.main_layout).getVisibility());
		} finally {
			servers.store.table("users").add(user);
		}
		// With the user back, a refresh loads both parts and the main layout shows.
		security.findViewById(R.id.refresh_btn).performClick();
		Ui.waitFor(() -> security.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, security.findViewById(R.id.common_load_page_fail_layout).getVisibility());
		// no car, no door and light page: the switch bar stays hidden; every type is on until the user turns it off
		assertEquals(View.GONE, security.findViewById(R.id.security_switch_layout).getVisibility());
		ListView warn = list(security, R.id.secutiry_warn_lv);
		assertEquals(5, warn.getAdapter().getCount());
		// A type that showed "已关闭" for user 1001 shows no label for this user, who has no settings
		// rows.
		assertEquals("设备拔出报警", row(warn, 3));
	}
}
