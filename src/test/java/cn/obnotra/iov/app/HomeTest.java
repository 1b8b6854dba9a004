/*
 * Drives the home screen after a real sign-in through Ui.signIn, covering the weather and
 * oil-price cards, the event banner, the eight entry buttons and the main menu. The main menu part
 * checks the car list, the unread message count and the SOS call. Most checks poll with Ui.waitFor
 * because the app fills these views from background work. Clicks that start an activity are
 * checked through the next intent Robolectric recorded, without opening that screen.
 */
package cn.obnotra.iov.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.mitenix.kartor.activity.AppInfoActivity;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import standin.StandIns;

/** The home screen's cards, banner and entries, and the main menu. */
public class HomeTest extends AppTest {

	/**
	 * Looks up a TextView by id under any root, so callers can pass either the window's decor view
	 * or a single list row.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsWeatherOilPriceAndEventsAndOpensEachArea() throws Exception {
		HomeActivity home = Ui.signIn("10001", "123456");
		// Polls until the weather card shows the seeded city before reading today's temperature
		// range.
		Ui.waitFor(() -> text(home.getWindow().getDecorView(), R.id.city).equals("北京市"));
		assertEquals("-5℃~5℃", text(home.getWindow().getDecorView(), R.id.weather_item_temperature_today));
		((ViewPager) home.findViewById(R.id.home_card_pager)).setCurrentItem(1);
		// Page 1 of the card pager is the oil-price card, and its 93 price field fills in after
		// the swipe.
		Ui.waitFor(() -> text(home.getWindow().getDecorView(), R.id.oil_price_93).contains("7.45"));

		ViewPager events = (ViewPager) home.findViewById(R.id.home_event_pager);
		// The banner adapter exists only once the event list has arrived, so the null check has to
		// come before getCount.
		Ui.waitFor(() -> events.getAdapter() != null && events.getAdapter().getCount() == 2);
		// Clicking the first banner image must open AppInfoActivity with that event's info URL
		// under EXTRA_KEY_URL.
		events.getChildAt(0).findViewById(R.id.image).performClick();
		Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(Configs.WEB_HOST_ADDRESS + "/app/info?id=1", info.getStringExtra("EXTRA_KEY_URL"));

		int[] entries = { R.id.home_entry_car_condition, R.id.home_entry_track_list, R.id.home_entry_statistics,
				R.id.home_entry_break_rules, R.id.home_entry_security, R.id.home_entry_service, R.id.home_entry_friends,
				R.id.home_entry_car_map };
		String[] screens = { "CarConditionHomeActivity_", "CarTrackListActivity_", "CarStatisticsActivity_", "SquareBreakRulesActivity",
				"SecurityActivity_", "ServiceHomeActivity_", "FriendsHomeActivity_", "MyCarMapActivity_" };
		// entries and screens are parallel arrays, so the click at each index must start the
		// screen named at the same index. Matching the class name by its suffix leaves out the
		// packages.
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName()
					.endsWith("." + screens[i]));
		}
	}

	@Test
	public void mainMenuListsCarsWithAddressesAndSwitchesTheDefaultCar() throws Exception {
		HomeActivity home = Ui.signIn("10001", "123456");
		home.findViewById(R.id.topbar_btn_mainmenu).performClick();
		assertEquals("张明", text(home.getWindow().getDecorView(), R.id.user_nickname));
		ListView cars = (ListView) home.findViewById(R.id.mainmenu_car_list);
		assertEquals(2, cars.getAdapter().getCount());
		// A ListView creates no child rows until it is measured and laid out, so without these two
		// calls getChildAt would return null.
		cars.measure(0, 0);
		cars.layout(0, 0, 480, 800);
		// Each row's location text is filled in later, so the test waits until both rows show
		// their expected street.
		Ui.waitFor(() -> text(cars.getChildAt(0), R.id.car_location).contains("王府井大街")
				&& text(cars.getChildAt(1), R.id.car_location).contains("中关村大街"));
		// After sign-in the default car is 2001, and clicking row 1 makes 2002 the default.
		assertEquals("2001", SharedPreferencesUtils.getDefaultCarBean(home).getCid());
		cars.performItemClick(cars.getChildAt(1), 1, 1);
		assertEquals("2002", SharedPreferencesUtils.getDefaultCarBean(home).getCid());
	}

	@Test
	public void mainMenuShowsUnreadServiceMessages() throws Exception {
		HomeActivity home = Ui.signIn("10001", "123456");
		// runStartedServices runs the services started at sign-in, and each fireAlarms call runs
		// every alarm-scheduled service once. Two rounds are fired before one unread message is
		// expected.
		Ui.runStartedServices();
		Ui.fireAlarms();
		Ui.fireAlarms();
		Ui.waitFor(() -> text(home.getWindow().getDecorView(), R.id.mainmenu_navbtn_message_unread).equals("1"));
	}

	@Test
	public void sosCallsTheUserAndReportsTheCall() throws Exception {
		StandIns servers = StandIns.get();
		HomeActivity home = Ui.signIn("10001", "123456");
		// Counts the server's sos rows before the call, so the final check looks for exactly one
		// new report.
		int before = servers.store.table("sos").size();
		home.findViewById(R.id.mainmenu_sos).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// On the SOS confirmation dialog, the negative button is the one that places the call.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitFor(() -> true);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the account's phone number, the same value login stores as userTel.
		assertEquals("tel:13800000001", call.getDataString());
		// The SOS report reaches the server asynchronously, so the test polls for the extra row.
		Ui.waitFor(() -> servers.store.table("sos").size() == before + 1);
	}
}
