/*
 * Robolectric tests that drive the car screens through their views as a user would: a test signs
 * in with Ui.signIn, opens screens by tapping or by building activities, taps views and types
 * text, then checks both the screen and the rows of the shared Store that the server side reads
 * and writes. Helpers walk the view tree to find visible views by type or text, scroll lists until
 * a row appears, and hand a sub-screen's result back to its caller with receiveResult. cameraSees
 * and scan work as a pair: the first writes a QR picture and names it in a system property, the
 * second runs CaptureCodeActivity on it. The @After hook clears that property again.
 */
package cn.obnotra.iov.app.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureCodeActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.HomeActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;
import cn.obnotra.iov.app.sys.CarData;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.StandIns;
import standin.Store;

/** The car list, detail, add, edit/delete, the type chooser, plate entry, VIN and device scans. */
public class MyCarTest extends AppTest {

	/**
	 * Tables of rows keyed by name such as "cars"; tests seed rows before signing in and read them
	 * afterwards to see what the screens sent.
	 */
	private Store store;

	@Before
	public void servers() throws Exception {
		// Fetched again before every test, so each test works on the store that StandIns.get()
		// holds at that moment.
		store = StandIns.get().store;
	}

	@After
	public void noScannerPicture() {
		// Removes the picture path that cameraSees set, so a later test's scanner does not find a
		// leftover picture.
		System.clearProperty(CaptureCodeActivity.PROPERTY_IMAGE);
	}

	/**
	 * Walks the tree depth first in child order and keeps each view of the type whose isShown is
	 * true, which needs the view and all its ancestors visible. Hidden groups are still descended,
	 * but their children fail isShown, so a hidden subtree adds nothing. The list passed in is
	 * filled and returned, so a call can be iterated in one expression.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type, List<T> into) {
		if (type.isInstance(root) && root.isShown()) {
			into.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				views(((ViewGroup) root).getChildAt(i), type, into);
			}
		}
		return into;
	}

	private static View withText(View root, String text) {
		// Returns the first match in depth-first order and compares the whole text exactly.
		// Buttons and edit fields match too, since they extend TextView; null when nothing visible
		// matches.
		for (TextView v : views(root, TextView.class, new ArrayList<TextView>())) {
			if (v.getText().toString().equals(text)) {
				return v;
			}
		}
		return null;
	}

	private static View rowWith(AbsListView list, String text) {
		// Only the children the list has attached are searched, so a row scrolled out of view
		// gives null; tapRow scrolls until it appears.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Scrolls the list to the row that shows the text and taps it, as a finger does. */
	private static void tapRow(AbsListView list, String text) throws Exception {
		// Scrolls by half the list height up to 20 times while the row is missing; if it never
		// shows, the assertion below fails and names the text.
		for (int tries = 0; rowWith(list, text) == null && tries < 20; tries++) {
			list.scrollListBy(list.getHeight() / 2);
			Ui.waitFor(() -> true);
		}
		View row = rowWith(list, text);
		assertTrue("no row " + text, row != null);
		// performItemClick needs the adapter position, not the child index, because after
		// scrolling the first child is no longer position 0.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The laid-out page of the car list whose grid holds that many cells. */
	private static GridView page(ViewPager pager, int cells) throws Exception {
		List<GridView> grids = new ArrayList<GridView>();
		// Polls until exactly one visible grid has both an adapter count and an attached child
		// count equal to cells, so a page that is still loading or only partly laid out is not
		// picked. With six cells split four and two, page(pager, 4) finds the first page and
		// page(pager, 2) the second.
		Ui.waitFor(() -> {
			grids.clear();
			for (GridView g : views(pager, GridView.class, new ArrayList<GridView>())) {
				if (g.getCount() == cells && g.getChildCount() == cells) {
					grids.add(g);
				}
			}
			return grids.size() == 1;
		});
		return grids.get(0);
	}

	private static String cell(GridView page, int i, int id) {
		// i is a child index, so it matches the adapter position only while the grid is
		// unscrolled.
		return ((TextView) page.getChildAt(i).findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text straight on the view, with no key events.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private JsonObject storedCar(String cid) {
		// Tests expect null here once the row has been removed from the table.
		return store.find("cars", "cid", cid);
	}

	/** A car of user 1001 that the server knows, without a device. */
	private void serverHasCar(String cid, String plate) {
		// Copies car 2001's row so the new car has every field that row has, then overrides cid
		// and pla and blanks mid and chk. deepCopy keeps the copy from sharing nested objects with
		// 2001's row.
		JsonObject car = storedCar("2001").deepCopy();
		car.addProperty("cid", cid);
		car.addProperty("pla", plate);
		car.addProperty("mid", "");
		car.addProperty("chk", "");
		store.table("cars").add(car);
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the returned screen is
		// already showing.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static Intent carIntent(Class<?> screen, String cid) {
		// The extra "carInfo" is the one the car list puts on the detail intent, holding the
		// MyCarBean cached in CarData.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("carInfo",
				CarData.getInstance(RuntimeEnvironment.getApplication()).getCar(cid));
	}

	/** The caller goes to the background and the screen it started opens. */
	private static <T extends Activity> T subScreen(ActivityController<?> caller) throws Exception {
		// Pausing matches what happens when another activity comes on top; the tests resume the
		// caller afterwards and only then read the updated form.
		caller.pause();
		return Ui.next();
	}

	/** Brand, type and model picked in the chooser that the caller started for a result; the result goes back. */
	private static void chooseModel(ActivityController<?> caller, String brand, String type, String model) throws Exception {
		// Robolectric records startActivityForResult instead of opening the chooser, so the
		// chooser is built from the recorded intent, tapped through, and its result code and
		// intent are handed to the caller's onActivityResult through receiveResult. The pause
		// before and resume after frame that handoff as a device would.
		Activity activity = caller.pause().get();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		CarTypeChooseActivity chooser = open(CarTypeChooseActivity_.class, started.intent).get();
		pickModel(chooser, brand, type, model);
		chooser.findViewById(R.id.activity_right_btn).performClick();
		shadowOf(activity).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		caller.resume();
	}

	private static void pickModel(CarTypeChooseActivity chooser, String brand, String type, String model) throws Exception {
		View root = chooser.getWindow().getDecorView();
		// Each level waits for its items first: the brand grid, then the series list, whose inner
		// wrapped list takes the item click under the sticky headers, then the model view found by
		// its text.
		GridView brands = (GridView) chooser.findViewById(R.id.car_brand_choose_list_gv);
		Ui.waitFor(() -> brands.getChildCount() > 0);
		tapRow(brands, brand);
		Ui.waitFor(() -> withText(root, type) != null);
		tapRow(((StickyListHeadersListView) chooser.findViewById(R.id.car_series_choose_list_v)).getWrappedList(), type);
		Ui.waitFor(() -> withText(root, model) != null);
		withText(root, model).performClick();
	}

	/** A QR code picture of the text, where the scanner stand-in's camera looks. */
	private static void cameraSees(String text) throws Exception {
		// Encodes a 240 by 240 matrix and copies each module as an opaque black or white pixel;
		// PNG ignores the quality argument, so the file is lossless.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The property holds the file's full path in the app cache directory.
		System.setProperty(CaptureCodeActivity.PROPERTY_IMAGE, file.getPath());
	}

	/** Runs the scanner the screen started for a result and hands its answer back. */
	private static void scan(Activity screen) {
		// Takes the scanner intent the screen recorded, runs the scanner through setup, and hands
		// whatever result it has set by then to the screen's onActivityResult.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		Activity scanner = Robolectric.buildActivity(CaptureCodeActivity.class, started.intent).setup().get();
		shadowOf(screen).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	/** Taps the wheel row that many rows below its current one. */
	private static void tapWheel(View wheel, int rowsDown) {
		// One row is taken as a fifth of the wheel's height and the tap lands that many rows below
		// the centre. For a 250-pixel wheel and rowsDown 2: row 50, y = 125 + 100 = 225. Down and
		// up at the same point and time make a tap, not a fling.
		int row = wheel.getHeight() / 5;
		float y = wheel.getHeight() / 2f + rowsDown * row;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** Four cars a page then the add cell, addresses, the status refresh, and taps into detail and add. */
	@Test
	public void carListPagesCarsFourAtATimeAndRefreshesTheirStatus() throws Exception {
		// Three more cars join user 1001's two, giving five cars plus the add cell: six cells,
		// split into pages of four and two.
		serverHasCar("2091", "京C00001");
		serverHasCar("2092", "京C00002");
		serverHasCar("2093", "京C00003");
		HomeActivity home = Ui.signIn("10001", "123456");
		home.findViewById(R.id.topbar_btn_mainmenu).performClick();
		home.findViewById(R.id.mainmenu_navbtn_mycar_list).performClick();
		MyCarListActivity list = Ui.next();
		ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
		// Two pages, so the page indicator shows.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.indicator).getVisibility());
		GridView first = page(pager, 4);
		assertEquals("京A12345", cell(first, 0, R.id.mycar_list_item_car_plate_tv));
		// Cell 0 is car 2001, which has a mid; cell 2 is a seeded car with a blank mid, so the two
		// binding labels differ.
		assertEquals("已绑定", cell(first, 0, R.id.mycar_list_item_car_bingding_tv));
		assertEquals("未绑定", cell(first, 2, R.id.mycar_list_item_car_bingding_tv));
		// Addresses arrive after the first layout, so the test waits for both street names.
		Ui.waitFor(() -> cell(first, 0, R.id.mycar_list_item_car_place_tv).contains("王府井大街")
				&& cell(first, 1, R.id.mycar_list_item_car_place_tv).contains("中关村大街"));

		// the status service (CMS 176) reports car 2002 on the road
		Ui.runStartedServices();
		Ui.fireAlarms();
		Ui.waitFor(() -> "行驶中...".equals(cell(first, 1, R.id.mycar_list_item_car_place_tv)));

		first.performItemClick(first.getChildAt(0), 0, 0);
		// The started activity is only recorded, so the intent is checked: the detail screen
		// carrying car 2001's bean.
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyCarInfoDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals("2001", ((MyCarBean) detail.getSerializableExtra("carInfo")).getCid());

		// The second page holds one car in cell 0 and the add cell in cell 1.
		pager.setCurrentItem(1);
		GridView second = page(pager, 2);
		assertEquals(View.VISIBLE, second.getChildAt(1).findViewById(R.id.mycar_list_item_add_car_tv).getVisibility());
		// Tapping the add cell starts the add screen instead of a detail screen.
		second.performItemClick(second.getChildAt(1), 1, 1);
		assertEquals(MyCarInfoAddActivity_.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The detail shows the stored car and its address; the location switch is saved (188), or put back when refused. */
	@Test
	public void detailShowsTheCarAndSwitchesItsLocation() throws Exception {
		Ui.signIn("10001", "123456");
		// Car 2001 is read from CarData, filled by the sign-in above.
		MyCarInfoDetailActivity detail = open(MyCarInfoDetailActivity_.class, carIntent(MyCarInfoDetailActivity_.class, "2001")).get();
		assertEquals("京A12345", text(detail, R.id.mycar_info_car_num_tv));
		assertEquals("5000公里", text(detail, R.id.mycar_info_last_maintenance_mileage_tv));
		assertEquals("860001000000001", text(detail, R.id.mycar_info_machine_binding_tv));
		Ui.waitFor(() -> text(detail, R.id.mycar_info_location_tv).contains("王府井大街"));

		View switchBtn = detail.findViewById(R.id.mycar_info_open_location_btn);
		// One tap turns mup to 0 in the server row and in CarData, and the button shows the off
		// drawable.
		switchBtn.performClick();
		Ui.waitFor(() -> storedCar("2001").get("mup").getAsInt() == 0);
		Ui.waitFor(() -> CarData.getInstance(detail).getCar("2001").getMup() == 0);
		assertEquals(R.drawable.off_btn_bg, shadowOf(switchBtn.getBackground()).getCreatedFromResId());

		// the server no longer has the car: refused, and the switch goes back
		store.remove("cars", storedCar("2001"));
		// This tap would turn the location on; after the refusal the drawable and CarData both
		// stay at 0, so nothing is half-applied.
		switchBtn.performClick();
		Ui.waitFor(() -> detail.getString(R.string.mycar_info_error_prompt).equals(Ui.dialogText()));
		assertEquals(R.drawable.off_btn_bg, shadowOf(switchBtn.getBackground()).getCreatedFromResId());
		assertEquals(0, CarData.getInstance(detail).getCar("2001").getMup());
	}

	/** A new car with model, plate, VIN and device (182); the server lists it (184) at the next sign-in. */
	@Test
	public void addCarWithModelPlateVinAndDevice() throws Exception {
		Ui.signIn("10001", "123456");
		ActivityController<MyCarInfoAddActivity_> controller = open(MyCarInfoAddActivity_.class, new Intent());
		MyCarInfoAddActivity add = controller.get();

		add.findViewById(R.id.mycar_info_vehicle_model_layout).performClick();
		// The model the chooser returns fills the model line of the form.
		chooseModel(controller, "丰田", "卡罗拉", "丰田 卡罗拉 2014款 1.6L");
		assertEquals("丰田 卡罗拉 2014款 1.6L", text(add, R.id.mycar_info_vehicle_model_tv));

		add.findViewById(R.id.mycar_info_car_num_layout).performClick();
		Activity plate = subScreen(controller);
		// The expected "京D12345" shows the typed letters upper-cased with the province put in
		// front.
		type(plate, R.id.mycar_info_item_car_num_edit, "d12345");
		plate.findViewById(R.id.activity_right_btn).performClick();
		controller.resume();
		assertEquals("京D12345", text(add, R.id.mycar_info_car_num_tv));

		add.findViewById(R.id.mycar_info_VIN_layout).performClick();
		Activity vin = subScreen(controller);
		// Typed in lower case; the stored vin below is upper case.
		type(vin, R.id.mycar_info_item_vin_edit, "lfv2a21k9a3059999");
		vin.findViewById(R.id.activity_right_btn).performClick();
		controller.resume();

		add.findViewById(R.id.mycar_info_machine_binding_layout).performClick();
		Activity bind = subScreen(controller);
		type(bind, R.id.mycar_info_item_vehicle_machine_num_edit, "860001000000003");
		// The device number and its serial are entered together on one sub-screen.
		type(bind, R.id.mycar_info_item_serial_num_edit, "8031");
		bind.findViewById(R.id.activity_right_btn).performClick();
		controller.resume();
		assertEquals("860001000000003", text(add, R.id.mycar_info_machine_binding_tv));

		type(add, R.id.mycar_info_vehicle_alias_tv, "小红");
		add.findViewById(R.id.mycar_info_add_btn).performClick();
		// Saving runs in the background; on success the screen finishes with RESULT_OK and a
		// toast.
		Ui.waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		JsonObject car = store.find("cars", "pla", "京D12345");
		assertEquals("LFV2A21K9A3059999", car.get("vin").getAsString());
		// tpn holds the type name the chooser returned, not the full model name.
		assertEquals("卡罗拉", car.get("tpn").getAsString());
		assertEquals(31.2304, car.get("lat").getAsDouble(), 1e-6);
		assertEquals("小红", CarData.getInstance(add).getCar(car.get("cid").getAsString()).getAli());

		// Signing in again loads the car list from the server, so mid, the icon URL built on
		// Configs.WEB_HOST_ADDRESS and the count of three (two seeded plus the new one) come from
		// the server listing.
		Ui.signIn("10001", "123456");
		MyCarBean listed = CarData.getInstance(add).getCar(car.get("cid").getAsString());
		assertEquals("860001000000003", listed.getMid());
		assertEquals(Configs.WEB_HOST_ADDRESS + "/app/car/brand-logo/2.png", listed.getIcon());
		assertEquals(3, CarData.getInstance(add).getCarList().size());
	}

	/** The add form's rules: a model first, a plate no other car has, a device that exists, matches its serial and is free. */
	@Test
	public void addRefusesNoModelATakenPlateAndAWrongDevice() throws Exception {
		Ui.signIn("10001", "123456");
		ActivityController<MyCarInfoAddActivity_> controller = open(MyCarInfoAddActivity_.class, new Intent());
		MyCarInfoAddActivity add = controller.get();
		add.findViewById(R.id.mycar_info_add_btn).performClick();
		// With no model picked, the dialog shows the model default text followed by a full-width
		// exclamation mark.
		assertEquals(add.getString(R.string.mycar_info_vehicle_model_default) + "！", Ui.dialogText());

		add.findViewById(R.id.mycar_info_vehicle_model_layout).performClick();
		chooseModel(controller, "本田", "雅阁", "本田 雅阁 2014款 2.4L");
		// Each case writes pla, mid and chk straight into this form object and cycles pause and
		// resume before tapping add, the same step that follows a sub-screen.
		MyCarBean form = CarData.getInstance(add).getTempCarData();
		// Each row holds plate, mid, chk and the name of the string resource expected in the
		// dialog: a plate car 2001 already has, an unknown device, a known device with a wrong
		// chk, and car 2002's own device.
		String[][] cases = { { "京A12345", "", "", "mycar_info_car_num_exist_tip" },
				{ "京E55555", "860009999999999", "1", "mycar_info_car_machine_error_prompt" },
				{ "京E55555", "860001000000003", "0000", "mycar_info_car_machine_error_prompt" },
				{ "京E55555", "860001000000002", "5000", "mycar_info_car_machine_error_prompt" } };
		for (String[] c : cases) {
			form.setPla(c[0]);
			form.setMid(c[1]);
			form.setChk(c[2]);
			controller.pause().resume();
			// Cleared so dialogText shows this case's dialog and not the previous one.
			ShadowAlertDialog.reset();
			add.findViewById(R.id.mycar_info_add_btn).performClick();
			// The expected message is looked up by its resource name at run time.
			int id = add.getResources().getIdentifier(c[3], "string", add.getPackageName());
			Ui.waitFor(() -> add.getString(id).equals(Ui.dialogText()));
		}
		// No case added a car: user 1001 still has two, and the form stays open.
		assertEquals(2, store.all("cars", "uid", "1001").size());
		assertFalse(add.isFinishing());
	}

	/** Edit saves the form (183); a bound car cannot be deleted, an unbound one is deleted (71) after asking. */
	@Test
	public void editSavesTheCarAndDeleteRemovesAnUnboundOne() throws Exception {
		// An unbound car, for the delete at the end.
		serverHasCar("2091", "京C00001");
		Ui.signIn("10001", "123456");
		MyCarInfoEditActivity edit = open(MyCarInfoEditActivity_.class, carIntent(MyCarInfoEditActivity_.class, "2001")).get();
		assertEquals("小白", text(edit, R.id.mycar_info_vehicle_alias_tv));
		type(edit, R.id.mycar_info_vehicle_alias_tv, "老白");
		type(edit, R.id.mycar_info_next_maintenance_mileage_tv, "20000");
		edit.findViewById(R.id.mycar_info_edit_save_btn).performClick();
		Ui.waitFor(edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("老白", storedCar("2001").get("ali").getAsString());
		// nxt is stored as the string typed into the form.
		assertEquals("20000", storedCar("2001").get("nxt").getAsString());
		assertEquals("老白", CarData.getInstance(edit).getCar("2001").getAli());

		MyCarInfoEditActivity bound = open(MyCarInfoEditActivity_.class, carIntent(MyCarInfoEditActivity_.class, "2001")).get();
		// Car 2001 has a mid, so delete shows a prompt instead of asking to confirm.
		bound.findViewById(R.id.mycar_info_delete_btn).performClick();
		assertEquals(bound.getString(R.string.mycar_info_edit_delete_prompt), Ui.dialogText());

		MyCarInfoEditActivity unbound = open(MyCarInfoEditActivity_.class, carIntent(MyCarInfoEditActivity_.class, "2091")).get();
		unbound.findViewById(R.id.mycar_info_delete_btn).performClick();
		// In this dialog the negative button is the one that goes on with the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitFor(unbound::isFinishing);
		assertNull(storedCar("2091"));
		assertNull(CarData.getInstance(unbound).getCar("2091"));
		// After the delete the car list is started again.
		assertEquals(MyCarListActivity_.class.getName(), shadowOf(unbound).getNextStartedActivity().getComponent().getClassName());
	}

	/** Brand, then the brand's types under series headers, then a model; titles follow, back steps back, finish returns the pick. */
	@Test
	public void typeChooserGoesFromBrandToSeriesToModel() throws Exception {
		// The chooser loads brands without a sign-in.
		CarTypeChooseActivity chooser = open(CarTypeChooseActivity_.class, new Intent()).get();
		View root = chooser.getWindow().getDecorView();
		assertEquals("选择品牌", text(chooser, R.id.activity_header_title));
		Ui.waitFor(() -> withText(root, "奥迪") != null);
		tapRow((GridView) chooser.findViewById(R.id.car_brand_choose_list_gv), "大众");
		Ui.waitFor(() -> withText(root, "一汽-大众") != null);
		assertEquals("选择车型", text(chooser, R.id.activity_header_title));
		// Only the chosen brand's types are listed: one of its types shows, another brand's type
		// does not.
		assertTrue(withText(root, "速腾") != null && withText(root, "卡罗拉") == null);
		chooser.findViewById(R.id.activity_back_btn).performClick();
		// Back from the type level returns to the brand level and its title.
		assertEquals("选择品牌", text(chooser, R.id.activity_header_title));

		pickModel(chooser, "大众", "朗逸", "大众 朗逸 2013款 1.4T");
		// After a model is picked, the title becomes the type name and the finish button appears.
		assertEquals("朗逸", text(chooser, R.id.activity_header_title));
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.activity_right_btn).getVisibility());
		chooser.findViewById(R.id.activity_right_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		// Ids come back as strings, together with the names and the brand logo URL built on
		// Configs.WEB_HOST_ADDRESS.
		assertEquals("3", result.getStringExtra("mModelId"));
		assertEquals("大众 朗逸 2013款 1.4T", result.getStringExtra("mModelName"));
		assertEquals("101", result.getStringExtra("mTypeId"));
		assertEquals("朗逸", result.getStringExtra("mTypeName"));
		assertEquals(Configs.WEB_HOST_ADDRESS + "/app/car/brand-logo/1.png", result.getStringExtra("mBrandPath"));
	}

	/** Province and temporary type from the sheet, six letters or digits; special plates 4-10 chars; bad ones refused. */
	@Test
	public void plateEntryTakesProvinceTypeAndChecksTheNumber() throws Exception {
		Ui.signIn("10001", "123456");
		ActivityController<MyCarInfoAddActivity_> controller = open(MyCarInfoAddActivity_.class, new Intent());
		MyCarInfoAddActivity add = controller.get();
		add.findViewById(R.id.mycar_info_car_num_layout).performClick();
		Activity plate = subScreen(controller);

		plate.findViewById(R.id.mycar_info_item_car_city_layout).performClick();
		android.app.Dialog sheet = ShadowDialog.getLatestDialog();
		View sheetRoot = sheet.getWindow().getDecorView();
		// Measured at 480 wide, up to 800 tall, and laid out by hand so the wheels have a height
		// that tapWheel can divide.
		sheetRoot.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		sheetRoot.layout(0, 0, 480, sheetRoot.getMeasuredHeight());
		// One row down on the type wheel picks the temporary type and two rows down on the city
		// wheel the province checked below.
		tapWheel(sheet.findViewById(R.id.plate_city_type_cwv), 1);
		tapWheel(sheet.findViewById(R.id.plate_city_city_cwv), 2);
		sheet.findViewById(R.id.plate_city_submit_btn).performClick();
		assertEquals("津", text(plate, R.id.mycar_info_item_car_city_tv));
		assertEquals(plate.getString(R.string.mycar_info_item_car_num_temp), text(plate, R.id.mycar_info_item_car_num_temp_tv));
		// Four characters, seven characters and a hyphen are each refused; the rule wants exactly
		// six letters or digits.
		for (String bad : new String[] { "AB12", "AB12345", "AB-123" }) {
			type(plate, R.id.mycar_info_item_car_num_edit, bad);
			plate.findViewById(R.id.activity_right_btn).performClick();
			assertEquals(plate.getString(R.string.mycar_info_car_num_error_tip), Ui.dialogText());
		}
		// Six lower-case characters pass and are upper-cased; getTmp of 1 marks the plate as
		// temporary.
		type(plate, R.id.mycar_info_item_car_num_edit, "ab1234");
		plate.findViewById(R.id.activity_right_btn).performClick();
		assertTrue(plate.isFinishing());
		controller.resume();
		assertEquals("津AB1234", text(add, R.id.mycar_info_car_num_tv));
		assertEquals(1, CarData.getInstance(add).getTempCarData().getTmp());

		// a special plate: 4-10 characters, at most 20 bytes, never temporary
		add.findViewById(R.id.mycar_info_car_num_layout).performClick();
		Activity special = subScreen(controller);
		special.findViewById(R.id.mycar_info_item_car_num_special_btn).performClick();
		// Eight characters fit the 4 to 10 range, yet it is refused, so the byte limit is what
		// stops it: in UTF-8 each of these characters takes three bytes, 24 in all.
		type(special, R.id.mycar_info_item_car_num_special_et, "粤港澳大湾区车牌");
		special.findViewById(R.id.activity_right_btn).performClick();
		assertEquals(special.getString(R.string.mycar_info_car_num_error_tip), Ui.dialogText());
		// Seven characters, 2 × 3 + 5 = 11 bytes in UTF-8, so it is accepted.
		type(special, R.id.mycar_info_item_car_num_special_et, "使馆12345");
		special.findViewById(R.id.activity_right_btn).performClick();
		controller.resume();
		assertEquals("使馆12345", text(add, R.id.mycar_info_car_num_tv));
		// A special plate resets tmp to 0 even after the temporary plate above.
		assertEquals(0, CarData.getInstance(add).getTempCarData().getTmp());
	}

	/** The VIN is scanned from its code and upper-cased into the car being edited. */
	@Test
	public void vinIsScannedIntoTheCar() throws Exception {
		Ui.signIn("10001", "123456");
		ActivityController<MyCarInfoEditActivity_> controller = open(MyCarInfoEditActivity_.class, carIntent(MyCarInfoEditActivity_.class, "2002"));
		MyCarInfoEditActivity edit = controller.get();
		edit.findViewById(R.id.mycar_info_VIN_layout).performClick();
		Activity vin = subScreen(controller);
		// The sub-screen opens with the car's current VIN.
		assertEquals("LFV2A21K9A3052617", text(vin, R.id.mycar_info_item_vin_edit));
		// The picture has to exist before the scanner button starts the scanner.
		cameraSees("lfv2a21k9a3050001");
		vin.findViewById(R.id.mycar_info_item_camera_scanner_btn).performClick();
		scan(vin);
		// The scanned text comes in as read, still in lower case.
		assertEquals("lfv2a21k9a3050001", text(vin, R.id.mycar_info_item_vin_edit));
		vin.findViewById(R.id.activity_right_btn).performClick();
		controller.resume();
		// It is upper-cased only once the VIN screen hands it back to the edit form.
		assertEquals("LFV2A21K9A3050001", text(edit, R.id.mycar_info_VIN_tv));
	}

	/** A new device scanned from its code onto a bound car; saving asks first, then the server binds it (183). */
	@Test
	public void deviceIsScannedAndReplacesTheBoundOne() throws Exception {
		Ui.signIn("10001", "123456");
		ActivityController<MyCarInfoEditActivity_> controller = open(MyCarInfoEditActivity_.class, carIntent(MyCarInfoEditActivity_.class, "2002"));
		MyCarInfoEditActivity edit = controller.get();
		edit.findViewById(R.id.mycar_info_machine_binding_layout).performClick();
		Activity bind = subScreen(controller);
		// The sub-screen opens with the device car 2002 already has.
		assertEquals("860001000000002", text(bind, R.id.mycar_info_item_vehicle_machine_num_edit));
		cameraSees("860001000000004");
		bind.findViewById(R.id.mycar_info_item_two_dimension_code_btn).performClick();
		scan(bind);
		assertEquals("860001000000004", text(bind, R.id.mycar_info_item_vehicle_machine_num_edit));
		// The serial is typed by hand; the scan fills only the device number.
		type(bind, R.id.mycar_info_item_serial_num_edit, "8042");
		bind.findViewById(R.id.activity_right_btn).performClick();
		controller.resume();
		assertEquals("860001000000004", text(edit, R.id.mycar_info_machine_binding_tv));

		edit.findViewById(R.id.mycar_info_edit_save_btn).performClick();
		// The car already has a device, so saving a different one asks before binding.
		assertEquals("是否重新绑定新车机？", Ui.dialogText());
		// The negative button goes on with the rebinding.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitFor(edit::isFinishing);
		assertEquals("860001000000004", storedCar("2002").get("mid").getAsString());
		assertEquals("8042", CarData.getInstance(edit).getCar("2002").getChk());
	}
}
