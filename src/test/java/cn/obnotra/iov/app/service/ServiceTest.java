package cn.obnotra.iov.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.JsonObject;

import cn.mitenix.kartor.activity.AppInfoActivity;
import cn.mitenix.kartor.activity.MerchantAddressActivity;
import cn.mitenix.kartor.config.WebUrlConfig;
import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.HomeActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;
import standin.StandIns;

/** The service home page and its links, the rescue request, its progress and tracking map, the info page. */
public class ServiceTest extends AppTest {

	private static final Pattern LINK = Pattern.compile("href=\"(appcall://[^\"]+)\"");

	/**
	 * Opens a real connection, so the URL must point at a server the test process can reach; the
	 * body is decoded as UTF-8 whatever charset the response declares.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The cast is unchecked, so an id that is missing or not a TextView fails with an exception
	 * rather than an assertion message.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Signs in as 张明 and opens the service home from the home screen. */
	private static ServiceHomeActivity serviceHome() throws Exception {
		// These credentials belong to the seeded user whose uid appears as 1001 in the page URL
		// and in the stored order.
		HomeActivity home = Ui.signIn("10001", "123456");
		home.findViewById(R.id.home_entry_service).performClick();
		return Ui.next();
	}

	/** The appcall:// links of the page the screen loaded, as the WebView would hand them on. */
	private static List<String> links(Activity page) throws Exception {
		// Robolectric's WebView does not run pages, so the HTML is downloaded again from the last
		// loaded URL and scanned with the pattern.
		String html = get(shadowOf((WebView) page.findViewById(R.id.load_web_wv)).getLastLoadedUrl());
		List<String> links = new ArrayList<String>();
		for (Matcher m = LINK.matcher(html); m.find();) {
			links.add(m.group(1).replace("&amp;", "&"));
		}
		return links;
	}

	/** The user taps the page's link that starts with the prefix. */
	private static void tap(Activity page, String prefix) throws Exception {
		WebView web = (WebView) page.findViewById(R.id.load_web_wv);
		// Links are tried in document order and the first whose start matches the prefix is used,
		// so a shorter prefix may pick an earlier link than intended.
		for (String link : links(page)) {
			if (link.startsWith(prefix)) {
				// Asserting true checks that the app's client consumed the appcall URL instead of
				// letting the WebView navigate to it.
				assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
				return;
			}
		}
		throw new AssertionError("no link " + prefix);
	}

	private static JsonObject order() throws Exception {
		// The order is found by car id 2001, the car the service page is opened for; the tests
		// change fields on this object and read back values the app wrote.
		return StandIns.get().store.find("rescueOrders", "cid", "2001");
	}

	@Test
	public void serviceHomeLinksCallTheServiceShowItOnTheMapAndOpenTheRescueRequest() throws Exception {
		ServiceHomeActivity page = serviceHome();
		String url = shadowOf((WebView) page.findViewById(R.id.load_web_wv)).getLastLoadedUrl();
		// The message argument prints the whole URL if either id is missing.
		assertTrue(url, url.contains("uid=1001") && url.contains("vid=2001"));

		tap(page, "appcall://phone");
		// The phone link opens a dialog whose container holds one view per number; this merchant
		// has two.
		ViewGroup numbers = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container);
		assertEquals(2, numbers.getChildCount());
		// Clicking the first entry starts a direct ACTION_CALL, not a dial screen, and the intent
		// is read from the application's started-activity queue.
		numbers.getChildAt(0).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());

		tap(page, "appcall://map");
		Activity map = Ui.next();
		assertTrue(map instanceof MerchantAddressActivity);
		assertEquals("北京安达道路救援", map.getIntent().getStringExtra("title"));
		// The map screen receives its coordinates as string extras, not numbers.
		assertEquals("39.9289", map.getIntent().getStringExtra("latitude"));

		tap(page, "appcall://rescue");
		RescueApplyActivity apply = Ui.next();
		assertEquals("道路救援", text(apply, R.id.activity_header_title));
		assertEquals("京A12345", text(apply, R.id.rescue_apply_car_tv));
		assertEquals("提交申请", text(apply, R.id.rescue_apply_submit_btn));
	}

	@Test
	public void rescueRequestWithAnEditedPhoneIsPlaced() throws Exception {
		ServiceHomeActivity page = serviceHome();
		tap(page, "appcall://rescue");
		RescueApplyActivity apply = Ui.next();
		// Both location texts are filled later than the screen's creation, so the test polls until
		// the car's text names the seeded street and the user's text is non-empty.
		Ui.waitFor(() -> text(apply, R.id.rescue_apply_car_location_tv).contains("王府井大街")
				&& !text(apply, R.id.rescue_apply_user_location_tv).isEmpty());
		assertEquals("13800000001", text(apply, R.id.rescue_apply_tel_tv));

		apply.findViewById(R.id.rescue_apply_tel_ll).performClick();
		// The phone row starts the editor; its intent is taken from the application queue so the
		// editor can be built with the same extras.
		Intent editing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity editor = Robolectric.buildActivity(ServiceApplyTelEditActivity_.class, editing).setup().get();
		((TextView) editor.findViewById(R.id.user_info_update_telephone_et)).setText("13911112222");
		editor.findViewById(R.id.activity_right_btn).performClick();
		// The editor's result is passed back by hand, because activities built separately are not
		// linked by Robolectric.
		shadowOf(apply).receiveResult(editing, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("13911112222", text(apply, R.id.rescue_apply_tel_tv));

		apply.findViewById(R.id.rescue_apply_submit_btn).performClick();
		// Submitting first asks for confirmation; only the positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor(() -> "申请成功".equals(Ui.dialogText()));
		// After success the same button changes to open the details, which the click at the end of
		// this test relies on.
		assertEquals("查看详情", text(apply, R.id.rescue_apply_submit_btn));
		JsonObject order = order();
		assertEquals("13911112222", order.get("tel").getAsString());
		assertEquals("1001", order.get("uid").getAsString());
		// The stored car address (addc) must come from the location the screen showed.
		assertTrue(order.get("addc").getAsString().contains("王府井大街"));

		apply.findViewById(R.id.rescue_apply_submit_btn).performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The detail intent carries the order as a serializable ServiceApplyWebDTO under
		// "applyDto", and its oid must equal the stored order's oid.
		assertEquals(order.get("oid").getAsString(), ((ServiceApplyWebDTO) detail.getSerializableExtra("applyDto")).oid);
	}

	@Test
	public void aSecondRequestWhileOneIsOpenIsRefusedAndThePageOpensTheOpenOne() throws Exception {
		ServiceHomeActivity page = serviceHome();
		// These links are captured before any order exists, so they keep the stale state the
		// replay below needs.
		List<String> before = links(page);
		tap(page, "appcall://rescue");
		RescueApplyActivity first = Ui.next();
		first.findViewById(R.id.rescue_apply_submit_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor(() -> "申请成功".equals(Ui.dialogText()));

		// the page as it was before (status 0) asks again for the same car
		String stale = before.get(before.size() - 1);
		WebView web = (WebView) page.findViewById(R.id.load_web_wv);
		// The stale link is sent straight to the client, without re-fetching the page the way tap
		// does.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, stale);
		RescueApplyActivity second = Ui.next();
		second.findViewById(R.id.rescue_apply_submit_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor(() -> "重复预约".equals(Ui.dialogText()));
		// The refusal comes from the server side: the store still holds only the first order.
		assertEquals(1, StandIns.get().store.table("rescueOrders").size());

		// the page now opens the open request's details
		tap(page, "appcall://rescue");
		RescueApplyActivity open = Ui.next();
		assertEquals("查看详情", text(open, R.id.rescue_apply_submit_btn));
		assertTrue(text(open, R.id.rescue_apply_car_location_tv).contains("王府井大街"));
	}

	@Test
	public void rescueProgressShowsTheDriverTracksTheVehicleAndClosesOnceArrived() throws Exception {
		ServiceHomeActivity page = serviceHome();
		tap(page, "appcall://rescue");
		RescueApplyActivity apply = Ui.next();
		apply.findViewById(R.id.rescue_apply_submit_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor(() -> "申请成功".equals(Ui.dialogText()));
		apply.findViewById(R.id.rescue_apply_submit_btn).performClick();
		RescueDetailActivity detail = Ui.next();
		ViewGroup pull = (ViewGroup) detail.findViewById(R.id.rescue_pull_refresh_v);
		// The pull view's first child is its refresh header; it is hidden once the first load has
		// finished.
		Ui.waitFor(() -> pull.getChildAt(0).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rescue_detail_tv_layout_start).getVisibility());
		// While the order is new, the start line shows and the close button stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.rescue_confirm_btn).getVisibility());

		// 100 s later the vehicle is on its way
		JsonObject order = order();
		// Moving the stored "at" back 100 makes the order look that much older, and the header
		// refresh below makes the screen fetch it again.
		order.addProperty("at", order.get("at").getAsLong() - 100);
		((com.handmark.pulltorefresh.library.PullToRefreshView) pull).headerRefreshing();
		Ui.waitFor(() -> "王师傅".equals(text(detail, R.id.rescue_detail_car_driver_tv)));
		assertEquals("13700000007", text(detail, R.id.rescue_detail_phone_num_tv));
		detail.findViewById(R.id.rescue_confirm_btn).performClick();
		// Closing while the vehicle is still on its way only shows the refusal text; the order
		// stays open.
		Ui.waitFor(() -> "该订单正在处理中，暂时无法关闭。".equals(Ui.dialogText()));

		detail.findViewById(R.id.rescue_detail_end_tv).performClick();
		RescueTailAfterActivity map = Ui.next();
		assertEquals("王师傅", text(map, R.id.rescue_tail_after_plate_number_tv));
		ItemizedOverlay<?> cars = null;
		// All overlays are scanned and the last MyOverlay found is kept; if there is none, found
		// stays null and the wait below throws.
		for (Overlay o : ((MapView) map.findViewById(R.id.rescue_tail_after_map_mv)).getOverlays()) {
			if (o instanceof RescueTailAfterActivity.MyOverlay) {
				cars = (ItemizedOverlay<?>) o;
			}
		}
		// Copied into an effectively final local so the lambda can use it.
		ItemizedOverlay<?> found = cars;
		Ui.waitFor(() -> found.size() == 2);
		JsonObject seeded = StandIns.get().store.find("cars", "cid", "2001");
		// The seeded car position is in degrees. It is scaled by 1E6 to GeoPoint's integer
		// micro-degrees (39.9289 gives 39928900, truncated by the cast) and converted from WGS-84
		// to the map's coordinate system, as the screen does.
		GeoPoint car = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (seeded.get("lat").getAsDouble() * 1E6),
				(int) (seeded.get("lng").getAsDouble() * 1E6)));
		// Item 1 must sit exactly at the converted car position, and item 0 at some other
		// latitude.
		assertEquals(car.getLatitudeE6(), found.getItem(1).getPoint().getLatitudeE6());
		assertNotEquals(car.getLatitudeE6(), found.getItem(0).getPoint().getLatitudeE6());

		// arrived: the user confirms and goes back to the service home
		order.addProperty("at", order.get("at").getAsLong() - 300);
		detail.findViewById(R.id.rescue_confirm_btn).performClick();
		Ui.waitFor(() -> "感谢您使用本次服务，祝您生活愉快。".equals(Ui.dialogText()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's positive button finishes the detail screen and starts the service home
		// again.
		ServiceHomeActivity back = Ui.next();
		assertTrue(order.get("done").getAsBoolean());
		assertTrue(detail.isFinishing());
		List<String> links = links(back);
		// With the order done, the reloaded home's last link asks with status=0 again.
		assertTrue(links.get(links.size() - 1).contains("status=0"));
	}

	@Test
	public void infoDetailGoesBackToTheInfoList() throws Exception {
		HomeActivity home = Ui.signIn("10001", "123456");
		// Builds the intent the way a banner would, pointing the info page at item id 2 on the
		// configured web host.
		Intent banner = new Intent(home, AppInfoActivity.class).putExtra(AppInfoActivity.EXTRA_KEY_URL,
				cn.mitenix.kartor.config.Configs.WEB_HOST_ADDRESS + "/app/info?id=2");
		AppInfoActivity detail = Robolectric.buildActivity(AppInfoActivity.class, banner).setup().get();
		// The loaded page is fetched again to check its content, since the WebView renders
		// nothing.
		assertTrue(get(shadowOf((WebView) detail.findViewById(R.id.load_web_wv)).getLastLoadedUrl()).contains("免费车况检测周"));
		detail.findViewById(R.id.activity_back_btn).performClick();
		Activity list = Ui.next();
		String url = shadowOf((WebView) list.findViewById(R.id.load_web_wv)).getLastLoadedUrl();
		// The expected URL is the configured template with @uid set to 1001, @pkg to the package
		// name and @utp to 0.
		assertEquals(WebUrlConfig.APP_INFO_LIST_URL.replace("@uid", "1001").replace("@pkg", list.getPackageName()).replace("@utp", "0"), url);
		String html = get(url);
		assertTrue(html.contains("冬季安全驾驶指南") && html.contains("免费车况检测周"));
	}
}
