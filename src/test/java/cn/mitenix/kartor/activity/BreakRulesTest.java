/*
 * Exercises the break rules screens under Robolectric from a signed-in session. It covers the
 * user's car list with open violations, one car's violation detail, and the custom query by city,
 * plate and engine number. myCars reaches the list from the home screen. queryIn opens the query
 * form from the list's third row and picks a city the way the chooser would return it. ask fills
 * in and submits the form.
 */
package cn.mitenix.kartor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.mitenix.kartor.domain.BreakRulesProvinceBean;
import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.HomeActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;

/** The break rules of my cars and of one plate, and the violation query by city and plate. */
public class BreakRulesTest extends AppTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// getView with a null convertView builds a new row, so assertions read what the adapter
		// renders rather than what is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, int position) {
		// The position is passed as the row id too.
		list.performItemClick(row(list, position), position, position);
	}

	/** 张明's break rules list, opened from the home screen. */
	private static ListView myCars() throws Exception {
		HomeActivity home = Ui.signIn("10001", "123456");
		home.findViewById(R.id.home_entry_break_rules).performClick();
		Activity screen = Ui.next();
		ListView list = (ListView) screen.findViewById(R.id.lv_break);
		// The list loads asynchronously; the signed-in user's data must give exactly three items.
		Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return list;
	}

	/** From the list's footer, the query form with the city chosen as the user does. */
	private static BreakRulesCustomQueryActivity queryIn(String province) throws Exception {
		ListView list = myCars();
		click(list, 2);
		BreakRulesCustomQueryActivity query = Ui.next();
		query.findViewById(R.id.choose_city).performClick();
		Intent choosing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The chooser is started for a result and is not launched by Robolectric. It is built by
		// hand from the captured intent, and its result is later handed back to the form with
		// receiveResult.
		Activity chooser = Robolectric.buildActivity(BreakRulesCustomQueryChooseCityActivity_.class, choosing).setup().get();
		ListView provinces = (ListView) chooser.findViewById(R.id.list_province);
		Ui.waitFor(() -> provinces.getAdapter() != null);
		ListAdapter adapter = provinces.getAdapter();
		// Every province row whose bean matches is clicked, and items that are not
		// BreakRulesProvinceBean are skipped. The first city of the chosen province is then
		// picked.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof BreakRulesProvinceBean && ((BreakRulesProvinceBean) adapter.getItem(i)).province.equals(province)) {
				click(provinces, i);
			}
		}
		click((ListView) chooser.findViewById(R.id.list_city), 0);
		shadowOf(query).receiveResult(choosing, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return query;
	}

	private static void ask(Activity query, String plate, String engineNo) {
		((TextView) query.findViewById(R.id.etxt_plate)).setText(plate);
		((TextView) query.findViewById(R.id.etxt_engineno)).setText(engineNo);
		query.findViewById(R.id.query_start).performClick();
	}

	@Test
	public void myCarsBreakRulesAndTheViolationsOfOnePlate() throws Exception {
		ListView list = myCars();
		View first = row(list, 0);
		// The first car shows its plate, a summary of unhandled count, fine and points, and a
		// visible badge with the count. The second car must have no badge.
		assertEquals("京A12345", text(first, R.id.my_car_panle));
		assertEquals("未处理2条，罚款300元，扣5分", text(first, R.id.break_non_handle));
		assertEquals("2", text(first, R.id.pending_icon_small));
		assertEquals(View.VISIBLE, first.findViewById(R.id.pending_icon_small).getVisibility());
		View second = row(list, 1);
		assertEquals("京B67890", text(second, R.id.my_car_panle));
		assertEquals(View.GONE, second.findViewById(R.id.pending_icon_small).getVisibility());

		click(list, 0);
		Activity detail = Ui.next();
		assertEquals("京A12345", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		ListView violations = (ListView) detail.findViewById(R.id.lv_break_detail);
		// The detail list loads asynchronously and must hold four violations. The no-violation
		// prompt stays hidden because there are some.
		Ui.waitFor(() -> violations.getAdapter() != null && violations.getAdapter().getCount() == 4);
		View latest = row(violations, 0);
		assertEquals("2026-11-02 08:15:00", text(latest, R.id.break_time));
		assertEquals("东长安街天安门东", text(latest, R.id.break_place));
		assertEquals("罚款金额： 200", text(latest, R.id.break_cash));
		assertEquals(View.GONE, detail.findViewById(R.id.no_promt_layout).getVisibility());
	}

	@Test
	public void violationQueryByCityAndPlateListsTheOpenViolations() throws Exception {
		BreakRulesCustomQueryActivity query = queryIn("北京");
		assertEquals("北京", ((TextView) query.findViewById(R.id.choose_city)).getText().toString());
		// Choosing the city fills its label and prefills the plate field with the province's
		// character. It also shows the engine number field and hides the class number field.
		assertEquals("京", ((TextView) query.findViewById(R.id.etxt_plate)).getText().toString());
		assertEquals(View.VISIBLE, query.findViewById(R.id.layout_engineno).getVisibility());
		assertEquals(View.GONE, query.findViewById(R.id.layout_classno).getVisibility());

		// A lower-case plate is accepted and appears upper-case in the result title, with two open
		// violations listed.
		ask(query, "京a12345", "E123456");
		Activity result = Ui.next();
		assertEquals("京A12345", ((TextView) result.findViewById(R.id.title)).getText().toString());
		ListView rows = (ListView) result.findViewById(R.id.lv_break_detail);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("机动车不按规定车道行驶", text(row(rows, 1), R.id.break_content));
	}

	@Test
	public void queryChecksThePlateAndTheEngineNumberAndFiltersByCity() throws Exception {
		BreakRulesCustomQueryActivity query = queryIn("上海");
		// An invalid plate is rejected with a toast, and a wrong engine number ends in a failure
		// toast once the asynchronous query returns. The right engine number lists only the
		// violation in the chosen city.
		ask(query, "沪12345", "E123456");
		assertEquals("请输入正确的车牌号码", ShadowToast.getTextOfLatestToast());
		ask(query, "京A12345", "E000000");
		Ui.waitFor(() -> "查询失败！".equals(ShadowToast.getTextOfLatestToast()));

		ask(query, "京A12345", "E123456");
		Activity result = Ui.next();
		ListView rows = (ListView) result.findViewById(R.id.lv_break_detail);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("南京东路河南中路口", text(row(rows, 0), R.id.break_place));
	}
}
