/*
 * Drives the live car map for car 2001 of user 10001 against the StandIns servers. It checks the
 * first poll's readings and icons, then changes the car's mileage in the store and waits for later
 * polls to show it. Between polls it resets the trip and edits the total through dialogs, then
 * follows the break-rule icon and the map bubble's navigation button. The helpers count requests
 * by message id in the CMS server's received list, so a step can wait until more polls have
 * happened after an action. The car's mileage in the store is put back in the finally block.
 */
package cn.mitenix.kartor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mitenix.kartor.domain.BreakListItemBean;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;
import cn.obnotra.iov.app.condition.ConditionTest;
import standin.StandIns;

/** The live car map polls the device (CMS 123, one kept-open socket), shows break rules, resets the trip, edits the total (CMS 124), navigates. */
public class MyCarMapTest extends AppTest {

	private static String text(MyCarMapActivity map, int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the logged requests with one message id. The list is locked while it is streamed, so
	 * no other holder of the same lock can change it mid-count.
	 */
	private static long received(StandIns servers, int msgId) {
		synchronized (servers.cms.received) {
			return servers.cms.received.stream().filter(r -> r.msgId == msgId).count();
		}
	}

	/**
	 * Poll requests carry message id 0x7b, which is 123.
	 */
	private static long polls(StandIns servers) {
		return received(servers, 0x7b);
	}

	@Test
	public void liveMapShowsTheReadingsResetsTheTripAndNavigates() throws Exception {
		StandIns servers = StandIns.get();
		JsonObject car = servers.store.find("cars", "cid", "2001");
		// The starting mileage is kept so the finally block can restore it; the screen shows it as
		// the total 12346.
		double mile = car.get("mile").getAsDouble();
		ActivityController<MyCarMapActivity_> controller = ConditionTest.carMap(Ui.signIn("10001", "123456"));
		MyCarMapActivity map = controller.get();
		try {
			Ui.waitFor(() -> text(map, R.id.total_miles_show_btn).equals("12346"));
			assertEquals("0", text(map, R.id.current_miles_show_btn));
			assertEquals("11.2", text(map, R.id.map_battery_voltage_tv));
			assertEquals("21", text(map, R.id.map_temperature_tv));
			// Each icon is checked by the resource id its background drawable was created from,
			// read through the Robolectric shadow.
			assertEquals(R.drawable.map_trouble_on, shadowOf(map.findViewById(R.id.map_trouble_icon).getBackground()).getCreatedFromResId());
			assertEquals(R.drawable.map_break_rule_on, shadowOf(map.findViewById(R.id.map_break_rule_icon).getBackground()).getCreatedFromResId());

			// the car drives 20 km: the next poll shows them as the current trip
			car.addProperty("mile", mile + 20);
			ConditionTest.until(() -> text(map, R.id.total_miles_show_btn).equals("12366"));
			// The current trip is the total minus the reset point: 12366 - 12346 = 20.
			assertEquals("20", text(map, R.id.current_miles_show_btn));
			map.findViewById(R.id.current_miles_show_btn).performClick();
			assertEquals("确定要清除当前里程？", Ui.dialogText());
			// Confirming stores the shown total 12366 as the reset point, under KEY_CURRENT_MILES
			// plus the car id, so the current trip becomes 12366 - 12366 = 0.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Ui.waitFor(() -> true);
			assertEquals("0", text(map, R.id.current_miles_show_btn));
			assertEquals(12366, SharedPreferencesUtils.getInt(map, SharedPreferencesUtils.KEY_CURRENT_MILES + "2001"));
			// Waiting for two more polls, not one, means at least one poll was sent wholly after
			// the reset, and it must still give 0.
			long polls = polls(servers);
			ConditionTest.until(() -> polls(servers) > polls + 1);
			assertEquals("0", text(map, R.id.current_miles_show_btn));

			// a poll without a total keeps the reset point
			car.addProperty("mile", "");
			// An empty mile string reaches the app as a poll without a total; the stored reset
			// point must stay 12366, neither cleared nor overwritten.
			long blank = polls(servers);
			ConditionTest.until(() -> polls(servers) > blank + 1);
			assertEquals(12366, SharedPreferencesUtils.getInt(map, SharedPreferencesUtils.KEY_CURRENT_MILES + "2001"));
			// The mileage comes back so that the edit below starts from a shown total of 12366.
			car.addProperty("mile", mile + 20);
			ConditionTest.until(() -> text(map, R.id.total_miles_show_btn).equals("12366"));

			// the total is edited: an empty entry sends nothing, 13000 shows at once and in the next poll, 634 past the reset
			map.findViewById(R.id.total_miles_show_btn).performClick();
			AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
			// The edit dialog's view is the text field, taken from the shadow; it is prefilled
			// with the shown total.
			EditText total = (EditText) shadowOf(edit).getView();
			Ui.waitFor(() -> true);
			assertEquals("12366", total.getText().toString());
			// An empty entry is refused with a toast and sends no CMS 124 request, as the count of
			// one further down confirms.
			total.setText("");
			edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Ui.waitFor(() -> "请输入正确的总里程".equals(ShadowToast.getTextOfLatestToast()));
			// The dialog found above is reused on the second click, so its field and button are
			// used again.
			map.findViewById(R.id.total_miles_show_btn).performClick();
			Ui.waitFor(() -> true);
			total.setText("13000");
			edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Ui.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
			// Exactly one total edit reached the server: the 13000, not the empty entry.
			assertEquals(1, received(servers, 124));
			assertEquals("13000", text(map, R.id.total_miles_show_btn));
			long edited = polls(servers);
			ConditionTest.until(() -> polls(servers) > edited + 1);
			assertEquals("13000", text(map, R.id.total_miles_show_btn));
			// A later poll keeps 13000, and the trip counts from the stored reset point: 13000 -
			// 12366 = 634.
			assertEquals("634", text(map, R.id.current_miles_show_btn));

			map.findViewById(R.id.map_break_rule_icon).performClick();
			// The break-rule icon starts the rule detail screen with the rule passed as a
			// serializable bean.
			Intent rules = shadowOf(map).getNextStartedActivity();
			assertEquals(SquareBreakRulesDetailActivity.class.getName(), rules.getComponent().getClassName());
			assertEquals("京A12345", ((BreakListItemBean) rules.getSerializableExtra("bean")).getPla());

			MapView mapView = (MapView) map.findViewById(R.id.my_car_map);
			ConditionTest.tapCar(mapView);
			// The bubble's address fills in after the tap, hence the wait.
			Ui.waitFor(() -> ((TextView) mapView.findViewById(R.id.mycar_map_pop_address)).getText().toString().contains("王府井大街88号"));
			mapView.findViewById(R.id.mycar_map_pop_to_btn).performClick();
			// The go button starts a chooser that wraps a geo: intent at the car's latitude and
			// longitude.
			Intent chooser = shadowOf(map).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("geo:39.915,116.404", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		} finally {
			// Runs even after a failed assertion, so the store gets its mileage back; the activity
			// is then paused, stopped and destroyed.
			car.addProperty("mile", mile);
			controller.pause().stop().destroy();
		}
	}
}
