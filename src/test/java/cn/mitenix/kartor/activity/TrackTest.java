/*
 * Covers the trip screens of user 10001's car against the StandIns servers and store. It goes
 * through yesterday's trip list with its totals and deletion, and a trip's detail. It shares by
 * SMS, WeChat, to a friend and to a circle, then checks monthly and yearly statistics, sending a
 * track into a chat, refusals, and historic and live track maps. Expected times are built with at,
 * so links and message fields match whatever day the test runs. List rows are laid out with layout
 * before their child views are read, and sent chat messages are read back from the store's chats
 * table by receiver and type.
 */
package cn.mitenix.kartor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import antistatic.spinnerwheel.AbstractWheel;
import cn.mitenix.kartor.activity.adapter.StatisticsMileAdapter;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.wxapi.WXEntryActivity;
import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.HomeActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;
import standin.StandIns;

/** A day's tracks, a track's detail and its sharing, statistics, a track sent into a chat, historic and live tracks. */
public class TrackTest extends AppTest {

	/**
	 * Device id of the signed-in user's car, found in share links and in the mid field of track
	 * messages.
	 */
	private static final String MID = "860001000000001";

	/** Seconds of the local time hh:mm, days before today. */
	private static int at(int daysAgo, int hour, int minute) {
		// Uses the default time zone. For example, at(1, 8, 5) is yesterday 08:05:00 as epoch
		// seconds, the s value of that trip's share link. Milliseconds are never reset, but
		// dividing by 1000 drops them.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		return (int) (c.getTimeInMillis() / 1000);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * A ListView creates its row views only when laid out, so before this getChildAt returns null.
	 * The list is laid out again after its content changes.
	 */
	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Returns all stored messages for receiver to with the given typ. In these tests typ 3 is a
	 * statistics share, 4 a track and 7 a live track.
	 */
	private static List<JsonObject> chats(String to, int typ) throws Exception {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : StandIns.get().store.all("chats", "to", to)) {
			if (c.get("typ").getAsInt() == typ) {
				rows.add(c);
			}
		}
		return rows;
	}

	/** Signs in, opens the track list from home and steps back to yesterday: two trips (a third is too short to list). */
	private static CarTrackListActivity yesterdaysTracks() throws Exception {
		HomeActivity home = Ui.signIn("10001", "123456");
		home.findViewById(R.id.home_entry_track_list).performClick();
		CarTrackListActivity list = Ui.next();
		return yesterday(list);
	}

	private static CarTrackListActivity yesterday(CarTrackListActivity list) throws Exception {
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// The adapter is set only once the day's trips arrive, hence the null check.
		Ui.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1); // today: the trip being driven
		list.findViewById(R.id.day_before).performClick();
		Ui.waitFor(() -> rows.getAdapter().getCount() == 2);
		// Idles the main looper for 300 ms of shadow time before the rows are laid out.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		layout(rows);
		return list;
	}

	/** The list of the mileage and oil page. */
	private static ListView mileage(CarStatisticsActivity stats) {
		// Each pager page has an lv_meter list; the page whose list has a StatisticsMileAdapter is
		// the mileage page. Returns null when no page has that adapter.
		ViewGroup pager = (ViewGroup) stats.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView rows = (ListView) pager.getChildAt(i).findViewById(R.id.lv_meter);
			if (rows.getAdapter() instanceof StatisticsMileAdapter) {
				layout(rows);
				return rows;
			}
		}
		return null;
	}

	/**
	 * Returns the first overlay of the type, or null. drawn calls methods on the result, so it
	 * relies on both overlay kinds being present.
	 */
	private static <T extends Overlay> T overlay(MapView map, Class<T> type) {
		for (Overlay o : map.getOverlays()) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}

	/** The map shows a track: its line and its begin and end markers. */
	private static boolean drawn(MapView map) {
		return overlay(map, GraphicsOverlay.class).getAllGraphics().size() == 1 && overlay(map, ItemizedOverlay.class).size() == 2;
	}

	@Test
	public void trackListShowsADaysTripsWithTotalsAndMapsAndDeletesOne() throws Exception {
		CarTrackListActivity list = yesterdaysTracks();
		// Yesterday has 38.0 km and 3.8 L over two trips, so the consumption is 3.8 / 38.0 × 100 =
		// 10.0 L/100km.
		assertEquals("38.0Km", text(list.getWindow().getDecorView(), R.id.track_total_miles_blow));
		assertEquals("27.1Km/h", text(list.getWindow().getDecorView(), R.id.track_average_speed));
		assertEquals("3.8L", text(list.getWindow().getDecorView(), R.id.track_total_oil_cut));
		assertEquals("10.0L/100km", text(list.getWindow().getDecorView(), R.id.track_average_oil_cut));
		ListView rows = (ListView) list.findViewById(R.id.listview);
		View first = rows.getChildAt(0);
		assertEquals("08:05", text(first, R.id.track_time_begin));
		assertEquals("08:47", text(first, R.id.track_time_end));
		assertEquals("42分钟", text(first, R.id.track_total_time));
		assertEquals("18.6Km", text(first, R.id.track_total_miles));
		// The place names arrive after the row is shown, so they are awaited and matched by street
		// only.
		Ui.waitFor(() -> text(first, R.id.track_place_begin).contains("王府井大街") && text(first, R.id.track_place_end).contains("中关村大街"));
		// the map picture of each trip: its points (CMS 5) drawn by Baidu's static map
		Ui.waitFor(() -> ((ImageView) rows.getChildAt(1).findViewById(R.id.track_shot)).getDrawable() != null);

		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// Edit mode adds a delete button to each row; the list is laid out again so the second
		// row's button exists.
		list.findViewById(R.id.edit_btn).performClick();
		layout(rows);
		rows.getChildAt(1).findViewById(R.id.track_del).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确认删除该条轨迹?", Ui.dialogText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor(() -> "删除成功".equals(toast()));
		// Deleting the second trip removes track 7002 from the store and leaves one row, so the
		// day's total falls from 38.0 to 18.6 km.
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(StandIns.get().store.all("tracks", "gid", "7002").isEmpty());
		list.findViewById(R.id.done_btn).performClick();
		assertEquals("18.6Km", text(list.getWindow().getDecorView(), R.id.track_total_miles_blow));
	}

	@Test
	public void trackDetailDrawsTheTripWithPlacesAndScore() throws Exception {
		CarTrackListActivity list = yesterdaysTracks();
		((ListView) list.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.track_item).performClick();
		CarTrackDetailActivity detail = Ui.next();
		View root = detail.getWindow().getDecorView();
		MapView map = (MapView) detail.findViewById(R.id.mapview);
		// The map needs one line and two markers, and the end place fills in later, so both are
		// awaited together.
		Ui.waitFor(() -> drawn(map) && text(root, R.id.track_place_end).contains("中关村大街"));
		assertTrue(text(root, R.id.track_place_begin).contains("王府井大街"));
		assertEquals("42 分钟", text(root, R.id.track_total_time));
		assertEquals("26.6Km/h", text(root, R.id.track_average_speed));
		assertEquals("86", text(root, R.id.track_score_total_score));
		assertEquals("驾驶平稳，继续保持！", text(root, R.id.track_score_des));
		ListView items = (ListView) detail.findViewById(R.id.track_score_info_list);
		layout(items);
		// Two score items; the second is hard braking, counted 3 times.
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("急刹车", text(items.getChildAt(1), R.id.item_tv));
		assertEquals("3次", text(items.getChildAt(1), R.id.time_tv));
	}

	@Test
	public void shareMenuSendsTheTrackLinkBySmsAndToWeChat() throws Exception {
		CarTrackListActivity list = yesterdaysTracks();
		((ListView) list.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.track_item).performClick();
		CarTrackDetailActivity detail = Ui.next();
		Ui.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.track_place_end).contains("中关村大街"));
		detail.findViewById(R.id.share_btn).performClick();
		ShareItemizeActivity share = Ui.next();

		share.findViewById(R.id.share_sms).performClick();
		// The SMS intent is started on the application, not the share activity. Its body is the
		// link, ending in the device id and the trip's start and end seconds.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		String link = sms.getStringExtra("sms_body");
		assertTrue(link, link.endsWith("/app/track/share?m=" + MID + "&s=" + at(1, 8, 5) + "&e=" + at(1, 8, 47)));
		// the friend who opens the link sees the trip
		String page = new String(new java.net.URL(link).openStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("京A12345") && page.contains("王府井大街88号") && page.contains("staticimage"));

		share.findViewById(R.id.share_wechat_friend).performClick();
		// lastSentReq returns the last request given to the WeChat API. The friend option goes to
		// the session scene with the link and the trip's times and places as description.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastSentReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("08:05——08:47\n从王府井大街88号到中关村大街27号", req.message.description);
		share.findViewById(R.id.share_wechat_circle).performClick();
		// The circle option sends to the timeline scene instead.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastSentReq()).scene);

		// WeChat answers through WXEntryActivity
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		// The response is packed into a bundle the way WeChat delivers it. A user cancel shows
		// 发送取消 (sending cancelled), and the entry activity finishes right away.
		resp.errCode = SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL;
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup().get();
		assertEquals("发送取消", toast());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void shareATrackToAFriendAndToACircle() throws Exception {
		Ui.signIn("10001", "123456");
		// The extras mirror ShareItemizeActivity's: trip start and end as epoch-second strings,
		// and the default car as bean.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseShareFriendActivity.class).putExtra("from", "ShareItemizeActivity")
				.putExtra("startTime", String.valueOf(at(1, 8, 5))).putExtra("endTime", String.valueOf(at(1, 8, 47)))
				.putExtra("bean", cn.obnotra.iov.app.sys.CarData.getInstance(RuntimeEnvironment.getApplication()).getDefaultCar());
		ChooseShareFriendActivity friends = Robolectric.buildActivity(ChooseShareFriendActivity.class, intent).setup().get();
		ListView rows = (ListView) friends.findViewById(R.id.lv_friends);
		Ui.waitFor(() -> rows.getAdapter().getCount() == 1);
		// Clicking row 0 with a null view selects the only friend listed.
		rows.performItemClick(null, 0, 0);
		friends.findViewById(R.id.share_btn).performClick();
		Ui.waitFor(() -> "分享轨迹成功".equals(toast()));
		assertTrue(friends.isFinishing());
		// The chat row's msg is a JSON string carrying the device id and the trip start.
		JsonObject msg = JsonParser.parseString(chats("1002", 4).get(0).get("msg").getAsString()).getAsJsonObject();
		assertEquals(MID, msg.get("mid").getAsString());
		assertEquals(at(1, 8, 5), msg.get("sti").getAsInt());

		// The same intent and extras are reused with the circle chooser as target.
		intent.setClass(RuntimeEnvironment.getApplication(), ChooseShareCircleActivity.class);
		ChooseShareCircleActivity circles = Robolectric.buildActivity(ChooseShareCircleActivity.class, intent).setup().get();
		ListView circleRows = (ListView) circles.findViewById(R.id.lv);
		Ui.waitFor(() -> circleRows.getAdapter().getCount() == 1);
		circleRows.performItemClick(null, 0, 0);
		circles.findViewById(R.id.share_btn).performClick();
		Ui.waitFor(() -> circles.isFinishing());
		assertEquals("分享轨迹成功", toast());
		// The circle share gives member 1002 a second track message and member 1004 one, stored
		// with the circle's gid 6001.
		assertEquals(2, chats("1002", 4).size());
		assertEquals("6001", chats("1004", 4).get(0).get("gid").getAsString());
	}

	@Test
	public void statisticsSumTheTripsOfAMonthAndAYearAndShareTheChartToACircle() throws Exception {
		HomeActivity home = Ui.signIn("10001", "123456");
		Ui.waitFor(() -> text(home.getWindow().getDecorView(), R.id.city).equals("北京市")); // located
		home.findViewById(R.id.home_entry_statistics).performClick();
		CarStatisticsActivity stats = Ui.next();
		View root = stats.getWindow().getDecorView();
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, -2);
		// Only the year and month are used: yyyy-MM for row dates and yyyy年MM月 for the header.
		String ym = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(month.getTime());
		// two months back: trips on the 5th and two on the 12th
		stats.findViewById(R.id.date_show_tv).performClick();
		((AbstractWheel) stats.findViewById(R.id.date_picker)).setCurrentItem(9);
		stats.findViewById(R.id.date_picker_popup_confirm).performClick();
		Ui.waitFor(() -> text(root, R.id.date_show_tv).equals(new SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(month.getTime()))
				&& mileage(stats).getCount() == 2);
		ListView rows = mileage(stats);
		assertEquals(ym + "-05", text(rows.getChildAt(0), R.id.day_tv));
		assertEquals("42.0", text(rows.getChildAt(0), R.id.mileage_tv));
		// The 12th has two trips, summed into a single row.
		assertEquals(ym + "-12", text(rows.getChildAt(1), R.id.day_tv));
		assertEquals("30.0", text(rows.getChildAt(1), R.id.mileage_tv));
		assertEquals("2.7", text(rows.getChildAt(1), R.id.oil_tv));
		assertEquals("20.1", text(rows.getChildAt(1), R.id.oil_price)); // 2.7 L at 北京市's 7.45

		// the year of that month, by month
		stats.findViewById(R.id.date_show_tv).performClick();
		stats.findViewById(R.id.radio_btn_year).performClick();
		((AbstractWheel) stats.findViewById(R.id.date_picker)).setCurrentItem(4 - (Calendar.getInstance().get(Calendar.YEAR) - month.get(Calendar.YEAR)));
		stats.findViewById(R.id.date_picker_popup_confirm).performClick();
		Ui.waitFor(() -> text(root, R.id.date_show_tv).equals(month.get(Calendar.YEAR) + "年"));
		// The year list has one row per month. The chosen month's row must hold 42.0 + 30.0 = 72.0
		// km and 6.3 L, and the lambda stays false until that row exists.
		Ui.waitFor(() -> {
			ListView l = mileage(stats);
			for (int i = 0; i < l.getChildCount(); i++) {
				if (text(l.getChildAt(i), R.id.day_tv).equals(ym)) {
					return text(l.getChildAt(i), R.id.mileage_tv).equals("72.0") && text(l.getChildAt(i), R.id.oil_tv).equals("6.3");
				}
			}
			return false;
		});

		// The whole screen is laid out before the chart is shared; the image file checked at the
		// end must not be empty.
		layout(root);
		stats.findViewById(R.id.chart_share_btn).performClick();
		StatisticsShareItemActivity share = Ui.next();
		share.findViewById(R.id.share_circle).performClick();
		ChooseShareCircleActivity circles = Ui.next();
		ListView circleRows = (ListView) circles.findViewById(R.id.lv);
		Ui.waitFor(() -> circleRows.getAdapter().getCount() == 1);
		circleRows.performItemClick(null, 0, 0);
		circles.findViewById(R.id.share_btn).performClick();
		Ui.waitFor(() -> "统计分享成功".equals(toast()));
		// The statistics message (typ 3) names a path under the FTP server's root, and the
		// uploaded file there must have content.
		String path = JsonParser.parseString(chats("1002", 3).get(0).get("msg").getAsString()).getAsJsonObject().get("path").getAsString();
		assertTrue(path, new File(StandIns.get().ftp.root, path).length() > 0);
	}

	@Test
	public void sendMode_aTrackTappedGoesIntoTheChat() throws Exception {
		Ui.signIn("10001", "123456");
		// ACTION_SEND_TRACK with chat mode 1 opens the list as a picker for a chat with 1002.
		// Tapping a track finishes the list with a result instead of opening the detail.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarTrackListActivity_.class).setAction("ACTION_SEND_TRACK")
				.putExtra("EXTRA_CHAT_MODE", 1).putExtra("EXTRA_KEY_RECEIVE_ID", "1002").putExtra("EXTRA_KEY_RECEIVE_NICKNAME", "李华");
		CarTrackListActivity list = yesterday(Robolectric.buildActivity(CarTrackListActivity_.class, intent).setup().get());
		((ListView) list.findViewById(R.id.listview)).getChildAt(1).findViewById(R.id.track_item).performClick();
		Ui.waitFor(() -> list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The result carries the sent ChatMeg, of type 4.
		ChatMeg sent = (ChatMeg) shadowOf(list).getResultIntent().getSerializableExtra("bean");
		assertEquals(4, sent.getTyp());
		JsonObject msg = JsonParser.parseString(chats("1002", 4).get(0).get("msg").getAsString()).getAsJsonObject();
		// The stored message spans the second row's trip, yesterday from 18:20 to 19:02.
		assertEquals(at(1, 18, 20), msg.get("sti").getAsInt());
		assertEquals(at(1, 19, 2), msg.get("eti").getAsInt());
	}

	@Test
	public void refusals_tripBeingDriven_receiverWhoRemovedYou_trackScreensWithoutATrack() throws Exception {
		Ui.signIn("10001", "123456");
		// Receiver 1003 has removed the user as a friend.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarTrackListActivity_.class).setAction("ACTION_SEND_TRACK")
				.putExtra("EXTRA_CHAT_MODE", 1).putExtra("EXTRA_KEY_RECEIVE_ID", "1003").putExtra("EXTRA_KEY_RECEIVE_NICKNAME", "王强");
		CarTrackListActivity list = Robolectric.buildActivity(CarTrackListActivity_.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		Ui.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		layout(rows);
		rows.getChildAt(0).findViewById(R.id.track_item).performClick();
		// Today's only row is the trip still being driven; it is refused at once with a toast
		// pointing to live sharing.
		assertEquals("车辆正在行驶中，请在好友或者圈子里进行实时轨迹分享！", toast());
		yesterday(list);
		rows.getChildAt(0).findViewById(R.id.track_item).performClick();
		// Yesterday's trip is refused by the server's answer: nothing is stored and the list stays
		// open.
		Ui.waitFor(() -> "对方已经把你从好友中删除，无法发送消息！".equals(toast()));
		assertTrue(chats("1003", 4).isEmpty());
		assertTrue(!list.isFinishing());

		// A detail screen started without extras finishes at once.
		CarTrackDetailActivity detail = Robolectric.buildActivity(CarTrackDetailActivity_.class, new Intent()).setup().get();
		assertTrue(detail.isFinishing());
		// Empty start and end times make the track screen show the general exception prompt.
		Robolectric.buildActivity(TrackShowActivity.class, new Intent().putExtra("uId", "1001").putExtra("sTime", "").putExtra("eTime", "")
				.putExtra("mId", MID)).setup();
		Ui.waitFor(() -> cn.mitenix.kartor.util.ToastUtils.PROMPT_EXCEPTION.equals(toast()));
	}

	@Test
	public void historicTrackAndLiveTrack_sentAndViewed() throws Exception {
		Ui.signIn("10001", "123456");
		// A trip three days back, from 09:10 to 09:35.
		Intent show = new Intent(RuntimeEnvironment.getApplication(), TrackShowActivity.class).putExtra("uId", "1001")
				.putExtra("sTime", String.valueOf(at(3, 9, 10))).putExtra("eTime", String.valueOf(at(3, 9, 35))).putExtra("mId", MID);
		TrackShowActivity track = Robolectric.buildActivity(TrackShowActivity.class, show).setup().get();
		MapView map = (MapView) track.findViewById(R.id.track_show_map);
		Ui.waitFor(() -> drawn(map));
		// Tapping marker 1, the end, opens the bubble with its time and place.
		overlay(map, ItemizedOverlay.class).onTap(1);
		assertTrue(text(track.mPopView, R.id.track_time).endsWith(" 09:35"));
		// the end as the track list names it, though the bubble asks the geocoder in map coordinates
		assertTrue(text(track.mPopView, R.id.track_place), text(track.mPopView, R.id.track_place).contains("东长安街1号"));

		// Live sending to 1002 in mode 1; the stored typ 7 message spans 30 minutes from start to
		// end.
		Intent send = new Intent(RuntimeEnvironment.getApplication(), RealTimeTrackSendActivity_.class).putExtra("rid", "1002").putExtra("mode", 1)
				.putExtra("uName", "李华");
		RealTimeTrackSendActivity live = Robolectric.buildActivity(RealTimeTrackSendActivity_.class, send).setup().get();
		live.findViewById(R.id.btn_send).performClick();
		Ui.waitFor(() -> live.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
		JsonObject msg = JsonParser.parseString(chats("1002", 7).get(0).get("msg").getAsString()).getAsJsonObject();
		assertEquals(30 * 60, msg.get("eti").getAsInt() - msg.get("sti").getAsInt());

		// the friend opens a live share that began ten minutes ago: the points the car has reported since then
		int now = (int) (System.currentTimeMillis() / 1000);
		// The window runs from ten minutes ago to twenty minutes ahead.
		Intent view = new Intent(RuntimeEnvironment.getApplication(), RealTimeTrackShowActivity.class).putExtra("uid", "1001")
				.putExtra("sti", now - 600).putExtra("eti", now + 1200).putExtra("mid", MID).putExtra("pla", "京A12345");
		RealTimeTrackShowActivity watch = Robolectric.buildActivity(RealTimeTrackShowActivity.class, view).setup().get();
		MapView liveMap = (MapView) watch.findViewById(R.id.real_time_track_show_map);
		// The live map has one line but a single marker, unlike the begin and end pair of a
		// finished trip.
		Ui.waitFor(() -> overlay(liveMap, GraphicsOverlay.class).getAllGraphics().size() == 1 && overlay(liveMap, ItemizedOverlay.class).size() == 1);
		// The title shows the plate passed as pla.
		assertEquals("京A12345", text(watch.getWindow().getDecorView(), R.id.title));
	}
}
