/*
 * Drives the car condition screens through Robolectric. Each test signs a user in and reaches a
 * screen by clicking its entry on the home screen or the live map. It then waits for the screen's
 * asynchronous results to reach its views and checks texts, background drawables, started intents
 * and rows in the shared store. The static helpers carry the repeated steps: until pumps the main
 * looper against a wall-clock deadline, home and conditionHome reach the condition home, and
 * carMap and tapCar drive the map. A test that builds a map controller destroys it in a finally
 * block, so its timer does not keep polling after the test ends.
 */
package cn.obnotra.iov.app.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;

import cn.mitenix.kartor.activity.CarConditionActivity;
import cn.mitenix.kartor.activity.CarConditionActivity_;
import cn.mitenix.kartor.activity.MyCarMapActivity_;
import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.HomeActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;
import standin.StandIns;
import standin.Store;

/** The car condition home, its health check, security and dial pages, the condition data and tabs. */
public class ConditionTest extends AppTest {

	/** Runs the main looper with its clock moving on (the screens poll on delays) until the condition holds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The deadline is measured in real time, not looper time. A condition that never holds
		// therefore fails after 15 seconds of wall clock instead of looping forever.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Each pass runs the main-looper tasks due within the next 100 ms of its clock. The
			// short real sleep gives background threads time to post their results before the
			// condition is checked again.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/**
	 * The cast is unchecked, so the id must name a TextView in the screen's layout or the call
	 * throws.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the drawable resource id the view's background was created from, so tests can
	 * compare it with R.drawable constants.
	 */
	static int drawn(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Signs in as 张明; with second, picks his second car (京B67890, running) in the main menu as the default. */
	static HomeActivity home(boolean second) throws Exception {
		HomeActivity home = Ui.signIn("10001", "123456");
		if (second) {
			// Opening the main menu makes its car list reachable. The list is then measured and
			// laid out at 480×800 so that getChildAt returns real rows; a ListView that has not
			// been laid out has no children.
			home.findViewById(R.id.topbar_btn_mainmenu).performClick();
			ListView cars = (ListView) home.findViewById(R.id.mainmenu_car_list);
			cars.measure(0, 0);
			cars.layout(0, 0, 480, 800);
			// Position 1 is the second row of the car list.
			cars.performItemClick(cars.getChildAt(1), 1, 1);
		}
		return home;
	}

	/** Opens the condition home from the home screen and lets the car-status service report the car. */
	static CarConditionHomeActivity conditionHome(HomeActivity home) throws Exception {
		home.findViewById(R.id.home_entry_car_condition).performClick();
		// Ui.next returns the activity started by the click. Running the started services and
		// firing the pending alarms then lets the background work the screen waits on report back.
		CarConditionHomeActivity screen = Ui.next();
		Ui.runStartedServices();
		Ui.fireAlarms();
		return screen;
	}

	/** Opens the live car map from the home screen; its timer polls the device until the caller pauses it. */
	public static ActivityController<MyCarMapActivity_> carMap(HomeActivity home) {
		home.findViewById(R.id.home_entry_car_map).performClick();
		// The click only records the intent. Building the activity from that intent with setup
		// runs create, start and resume, so the caller owns the map's lifecycle through the
		// returned controller.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MyCarMapActivity_.class, started).setup();
	}

	/** Taps the car's marker on the map, as a finger would. */
	public static void tapCar(MapView map) {
		// Only ItemizedOverlay instances carry a marker, and each one gets a single tap on its
		// first item.
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				// The item's geo point is projected to screen pixels, and the touch lands 4 px
				// above the projected point.
				Point p = map.getProjection().toPixels(((ItemizedOverlay<?>) overlay).getItem(0).getPoint(), null);
				long t = SystemClock.uptimeMillis();
				// A down event and an up event at the same spot, 50 ms apart, make a tap.
				map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
				map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
			}
		}
	}

	/** A map app on the phone that opens geo: links. */
	static void installMapApp() {
		// Registers an activity in the shadow package manager with an ACTION_VIEW filter for the
		// geo scheme. A navigation intent then resolves to exactly this one handler.
		ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(maps);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("geo");
		pm.addIntentFilterForActivity(maps, filter);
	}

	@Test
	public void homeShowsTheCarItsSecurityAndBreakRulesAndNavigatesToTheParkedCar() throws Exception {
		CarConditionHomeActivity screen = conditionHome(home(false));
		assertEquals("京A12345", text(screen, R.id.activity_header_title));
		// CMS 138: armed and nothing open → the green ring; the break-rule badge sums the untreated violations
		until(() -> screen.findViewById(R.id.car_condition_home_btn_security_rotate_green).getVisibility() == View.VISIBLE);
		// The security drawable is checked only after the ring shows, because both are set from
		// the same asynchronous status.
		assertEquals(R.drawable.car_condition_home_btn_security_on_safe_selector, drawn(screen.findViewById(R.id.car_condition_home_btn_security)));
		until(() -> text(screen, R.id.car_condition_home_btn_break_rules_unread).equals("2"));

		MapView map = (MapView) screen.findViewById(R.id.map_view);
		// The marker overlay appears only once the car's position has arrived; tapping earlier
		// would hit nothing.
		until(() -> map.getOverlays().stream().anyMatch(o -> o instanceof ItemizedOverlay));
		tapCar(map);
		// The address view is looked up once, before the wait. If the popup is not yet attached to
		// the map, address stays null and the wait below times out.
		TextView address = (TextView) map.findViewById(R.id.mycar_map_pop_address);
		until(() -> address != null && address.getText().toString().contains("王府井大街88号"));

		// The handler is installed just before the navigation click, so that intent has a geo:
		// target to resolve to.
		installMapApp();
		map.findViewById(R.id.mycar_map_pop_to_btn).performClick();
		Intent nav = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.example.maps", nav.getPackage());
		// The failure message is the actual data string. Only the latitude prefix and the label
		// suffix are pinned.
		assertTrue(nav.getDataString(), nav.getDataString().startsWith("geo:39.91") && nav.getDataString().endsWith("(车辆位置)"));

		screen.findViewById(R.id.car_condition_home_btn_break_rules).performClick();
		assertTrue(shadowOf(screen).getNextStartedActivity().getComponent().getClassName().endsWith("SquareBreakRulesActivity"));
	}

	@Test
	public void healthCheckScoresTheSystemsAndOpensTheFaultsOfAnAbnormalOne() throws Exception {
		CarConditionHomeActivity screen = conditionHome(home(false));
		// 100 − 15 (fault P0301 in the power system) − 10 (battery at 11.2 V in the data stream)
		until(() -> text(screen, R.id.car_condition_home_score).equals("75")
				&& screen.findViewById(R.id.score_dynamic_run_state).getVisibility() == View.VISIBLE);
		// The power and data-stream states show the exception drawable, matching the two
		// deductions above, while score_batholith_state stays normal.
		assertEquals(R.drawable.car_condition_score_exception, drawn(screen.findViewById(R.id.score_power_state)));
		assertEquals(R.drawable.car_condition_score_normal, drawn(screen.findViewById(R.id.score_batholith_state)));
		assertEquals(R.drawable.car_condition_score_exception, drawn(screen.findViewById(R.id.score_data_stream_state)));

		// Each system button opens a SystemFaultActivity that lists only that system's entries.
		screen.findViewById(R.id.score_power_btn).performClick();
		SystemFaultActivity faults = Ui.next();
		assertEquals("动力系统", text(faults, R.id.activity_header_title));
		ListView list = (ListView) faults.findViewById(R.id.condition_system_lv);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("P0301 1缸失火", ((TextView) row.findViewById(R.id.condition_system_title_tv)).getText().toString());
		// Clicking the row expands it: its content becomes visible and the toggle text switches to
		// the collapse label.
		row.findViewById(R.id.condition_system).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.condition_system__content_tv).getVisibility());
		assertEquals("点击收起", ((TextView) row.findViewById(R.id.condition_system__click_tv)).getText().toString());

		screen.findViewById(R.id.score_data_stream_btn).performClick();
		SystemFaultActivity stream = Ui.next();
		View reading = ((ListView) stream.findViewById(R.id.condition_system_lv)).getChildAt(0);
		assertEquals("电瓶电压为11.2V", ((TextView) reading.findViewById(R.id.condition_system_title_tv)).getText().toString());
	}

	@Test
	public void leavingDuringTheHealthCheckStopsItsReveal() throws Exception {
		home(false).findViewById(R.id.home_entry_car_condition).performClick();
		// The activity is built by hand instead of through Ui.next, so the test holds its
		// controller and can tear it down while the check is still running.
		ActivityController<CarConditionHomeActivity_> screen = Robolectric.buildActivity(CarConditionHomeActivity_.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// Right after setup the score still reads 100, because no deduction has been revealed yet.
		assertEquals("100", text(screen.get(), R.id.car_condition_home_score));
		// After destroy, two seconds of real time pass and then ten seconds of looper time. Any
		// reveal steps still queued therefore run against the destroyed screen, and the test
		// passes as long as nothing throws.
		screen.pause().stop().destroy();
		Thread.sleep(2000);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
	}

	@Test
	public void securityAndDialPagesShowTheRunningCar() throws Exception {
		// home(true) selects the running second car, whose door and dial readings differ from the
		// first car's.
		CarConditionHomeActivity screen = conditionHome(home(true));
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager_bottom_panel_content);
		// The wait is on a door view, which becomes visible once the security data has arrived,
		// before the pages are switched.
		until(() -> screen.findViewById(R.id.condition_car_door_left_front).getVisibility() == View.VISIBLE);
		// The security button moves the bottom ViewPager to page 1, and the dial button moves it
		// to page 2.
		screen.findViewById(R.id.car_condition_home_btn_security).performClick();
		assertEquals(1, pager.getCurrentItem());
		// 京B67890: not armed, low beam on, locked, left front door open
		assertEquals(R.drawable.car_condition_home_btn_security_off_selector, drawn(screen.findViewById(R.id.car_condition_home_btn_security)));
		assertEquals(R.drawable.condition_light_normal, drawn(screen.findViewById(R.id.condition_car_light)));
		assertEquals(R.drawable.condition_lock_close, drawn(screen.findViewById(R.id.condition_car_lock)));
		assertEquals(R.drawable.condition_door_left_front, drawn(screen.findViewById(R.id.condition_car_door_left_front)));
		// A closed door is hidden with GONE rather than drawn closed.
		assertEquals(View.GONE, screen.findViewById(R.id.condition_car_door_right_front).getVisibility());

		screen.findViewById(R.id.car_condition_home_btn_dial).performClick();
		assertEquals(2, pager.getCurrentItem());
		// All four dial texts are polled together because they can fill in at different times.
		until(() -> text(screen, R.id.car_condition_dial_speed_tv).equals("46") && text(screen, R.id.car_condition_dial_rpm_tv).equals("2100")
				&& text(screen, R.id.car_condition_dial_mileage_tv).equals("5321") && text(screen, R.id.car_condition_dial_volt_tv).equals("18.0"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.car_condition_home_btn_dial_rotate).getVisibility());
	}

	@Test
	public void conditionDataShowsTodaysOverviewAndTheReadings() throws Exception {
		CarConditionHomeActivity home = conditionHome(home(false));
		home.findViewById(R.id.car_condition_home_btn_condition_data).performClick();
		CarConditionDataActivity data = Ui.next();
		// today's two trips: 18.4 + 21.1 km, 1.62 + 1.95 L, 36 + 48 min
		Ui.waitFor(() -> text(data, R.id.run_mileage).equals("39.5 "));
		// The texts carry a trailing space. Fuel is 1.62 + 1.95 = 3.57, shown as 3.6. Average use
		// is 3.57 / 39.5 × 100 ≈ 9.04 per 100 km, shown as 9.0. Average speed is 39.5 km over 84
		// min = 39.5 / 1.4 ≈ 28.2 km/h.
		assertEquals("3.6 ", text(data, R.id.consume_oil));
		assertEquals("9.0 ", text(data, R.id.avg_oil));
		assertEquals("28.2 ", text(data, R.id.avg_speed));
		assertEquals("84 ", text(data, R.id.motor_run_time));
		assertEquals("4 ", text(data, R.id.show_down));
		// CMS 74: P0301 is stored for this car
		Ui.waitFor(() -> text(data, R.id.fault).equals("有故障"));
		// While a fault is stored, the fault row is clickable and opens a dialog with the advice
		// text.
		data.findViewById(R.id.fault_layout).performClick();
		assertEquals("您的车存在故障，建议您尽快到4S店进行详细检查", Ui.dialogText());

		data.findViewById(R.id.car_condition_data_detail_btn).performClick();
		ListView readings = (ListView) data.findViewById(R.id.lv_meter);
		Ui.waitFor(() -> readings.getAdapter().getCount() == 21);
		// getView with no convertView builds a fresh row straight from the adapter, with no layout
		// needed. Row 0 is the battery reading, the same 11.2 V that cost the health score its 10
		// points, so it is drawn in the abnormal colour.
		View battery = readings.getAdapter().getView(0, null, readings);
		assertEquals("11.2", ((TextView) battery.findViewById(R.id.meter_item_value)).getText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.adapter_item_abnormal),
				((TextView) battery.findViewById(R.id.meter_item_value)).getCurrentTextColor());
	}

	@Test
	public void conditionTabsCheckUpTheRunningCar() throws Exception {
		// The tab screen is reached from the live map, and the finally block destroys the map even
		// if an assertion fails.
		ActivityController<MyCarMapActivity_> map = carMap(home(true));
		try {
			map.get().findViewById(R.id.map_car_condition_btn).performClick();
			CarConditionActivity tabs = Ui.next();
			ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
			assertEquals(3, pager.getAdapter().getCount());
			// 26.0 is the running second car's mileage, which differs from the first car's 39.5.
			Ui.waitFor(() -> text(tabs, R.id.run_mileage).equals("26.0 "));
			// Page 1 holds the readings list and page 2 holds the detection, so each page is
			// selected before its views are used.
			pager.setCurrentItem(1);
			ListView readings = (ListView) tabs.findViewById(R.id.lv_meter);
			Ui.waitFor(() -> readings.getAdapter().getCount() == 21);

			pager.setCurrentItem(2);
			tabs.findViewById(R.id.btn_start_detect).performClick();
			// all six items at 100 but the chassis (C0035, −10): 590 / 6 → 98
			until(() -> text(tabs, R.id.detect_result_score).equals("98"));
			// The description text and the result popup follow the score once the detection
			// finishes.
			assertEquals("车况优秀", text(tabs, R.id.detect_result_des));
			assertEquals(View.VISIBLE, tabs.findViewById(R.id.detect_result_popup).getVisibility());
			ListView items = (ListView) tabs.findViewById(R.id.detect_result_info_list);
			assertEquals(6, items.getAdapter().getCount());
			// Index 5 is the last of the six items; its detail text names the chassis fault code.
			View last = items.getAdapter().getView(5, null, items);
			assertEquals("底盘", ((TextView) last.findViewById(R.id.detect_item_name)).getText().toString());
			assertTrue(((TextView) last.findViewById(R.id.detect_item_real)).getText().toString().contains("C0035"));
		} finally {
			map.pause().stop().destroy();
		}
	}

	@Test
	public void aUserWithoutACarGetsTheNoticeInsteadOfTheMap() throws Exception {
		HomeActivity carless = Ui.signIn("10002", "123456");
		carless.findViewById(R.id.home_entry_car_condition).performClick();
		Activity condition = Ui.next();
		assertTrue(condition instanceof CarConditionHomeActivity);
		assertEquals("您还没有添加车辆，请先添加车辆", text(condition, R.id.mask_activity_error));
		assertEquals("您还没有添加车辆，请先添加车辆", text(carMap(carless).get(), R.id.mask_activity_error));
	}

	@Test
	public void aParkedCarWithoutFaultsCannotBeCheckedUp() throws Exception {
		Store store = StandIns.get().store;
		// Deleting the fault-code rows whose cid is 2001 before any screen opens lets the overview
		// reach its no-fault state.
		store.remove("faultCodes", store.find("faultCodes", "cid", "2001"));
		ActivityController<MyCarMapActivity_> map = carMap(home(false));
		try {
			map.get().findViewById(R.id.map_car_condition_btn).performClick();
			ActivityController<CarConditionActivity_> screen = Robolectric.buildActivity(CarConditionActivity_.class,
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
			CarConditionActivity tabs = screen.get();
			// The fault row becoming disabled is the sign that the fault query has returned.
			Ui.waitFor(() -> !tabs.findViewById(R.id.fault_layout).isEnabled());
			assertEquals("无故障", text(tabs, R.id.fault));
			((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(2);
			tabs.findViewById(R.id.btn_start_detect).performClick();
			// Detection on the parked first car ends in a toast instead of the result popup.
			Ui.waitFor(() -> "车辆未点火，无法进行车况检查！".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.INVISIBLE, tabs.findViewById(R.id.detect_result_popup).getVisibility());
			// a second check-up whose answer waits on the store until the screen is gone shows nothing late
			ShadowToast.reset();
			synchronized (store) {
				// Both the click and the destroy run while this thread holds the store's monitor,
				// so the screen is gone before the lock is released.
				tabs.findViewById(R.id.btn_start_detect).performClick();
				screen.pause().stop().destroy();
			}
			// The sleep gives the released request time to finish on its own thread. Idling the
			// looper then delivers whatever it posted, and no toast may have appeared.
			Thread.sleep(2000);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			map.pause().stop().destroy();
		}
	}
}
