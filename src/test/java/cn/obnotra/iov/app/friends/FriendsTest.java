/*
 * Exercises the friends screens against the shared store. phone plays another user's device by
 * sending a CMS 88 packet over TCP, friendRow and befriend read and write the store's friends
 * table, and poll advances the main looper so the screens' five-second refreshes run. Each test
 * signs in, opens a screen either through a home click and Ui.next or by building the activity
 * directly, and then checks list rows, toasts, started intents and the store's tables.
 */
package cn.obnotra.iov.app.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.db.DbUtilsUserInfo;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.util.MessageUtil;
import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.HomeActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;

import com.cylemex.android.carter.cms.CmsUtils;

import standin.StandIns;
import standin.Store;

/** Friends home, finding and adding people, friend requests, profile and remark. */
public class FriendsTest extends AppTest {

	/** Another user's phone sends CMS 88 (a chat message or a friend request); returns the reply code. */
	public static int phone(String json) throws Exception {
		// Sends a type 88 string request, built by CmsUtils, to the CMS address and port from
		// Configs. The first body byte of the decoded reply is the code, and every test here
		// expects 0.
		byte[] reply = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS).send(true,
				CmsUtils.createStringRequestPacket(88, json));
		return MessageUtil.toObject(reply).getBody()[0];
	}

	/** Lets the screens' 5-second polls run until the condition holds. */
	public static void poll(Callable<Boolean> condition) throws Exception {
		Ui.waitFor(() -> {
			// Each check first advances the main looper's clock by five seconds, so a screen that
			// refreshes every five seconds refreshes once per check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			return condition.call();
		});
	}

	/** The server's friend row of uid for fid, or null. */
	public static JsonObject friendRow(String uid, String fid) throws Exception {
		// Scans the uid's rows linearly; the first row with a matching fid wins. Null means there
		// is no friendship in that direction.
		for (JsonObject f : StandIns.get().store.all("friends", "uid", uid)) {
			if (f.get("fid").getAsString().equals(fid)) {
				return f;
			}
		}
		return null;
	}

	/** Makes two users friends on the server, as accepting a request would. */
	public static void befriend(String a, String b) throws Exception {
		Store store = StandIns.get().store;
		// Locking the store keeps each check-then-add pair from interleaving with other code that
		// synchronizes on the same store.
		synchronized (store) {
			// A friendship is stored as two rows, one for each direction. Each row is added only
			// if it is missing, so calling befriend twice creates no duplicates.
			for (String[] pair : new String[][] { { a, b }, { b, a } }) {
				if (friendRow(pair[0], pair[1]) == null) {
					JsonObject f = new JsonObject();
					f.addProperty("uid", pair[0]);
					f.addProperty("fid", pair[1]);
					// des starts empty; friendProfileAndRemark later expects the remark to be
					// written into this field.
					f.addProperty("des", "");
					store.table("friends").add(f);
				}
			}
		}
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	public static View row(ListView list, int position) {
		// The adapter builds a fresh row with no convertView, so this works on a list that has not
		// been laid out. The row is detached from the list.
		return list.getAdapter().getView(position, null, list);
	}

	public static String nextStarted() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Drops everything up to the last dot, leaving the simple class name. Each call consumes
		// one recorded intent, and the result is null when no further activity has been started.
		return next == null ? null : next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
	}

	@Test
	public void friendsHomeShowsTheLatestChatsAndOpensEachPart() throws Exception {
		HomeActivity home = Ui.signIn("10001", "123456");
		// Another user's message reaches this user before the friends home opens.
		assertEquals(0, phone("{\"typ\":1,\"uid\":\"1002\",\"rid\":\"1001\",\"msg\":\"明天见\",\"flg\":1,\"lat\":0.0,\"lng\":0.0}"));
		home.findViewById(R.id.home_entry_friends).performClick();
		FriendsHomeActivity friendsHome = Ui.next();
		Ui.runStartedServices();
		Ui.fireAlarms();
		ListView latest = (ListView) friendsHome.findViewById(R.id.lv_friends_latest);
		// The adapter can be null or empty until a refresh has loaded the latest chats, so both
		// guards come before the row is read.
		poll(() -> latest.getAdapter() != null && latest.getAdapter().getCount() > 0
				&& text(row(latest, 0), R.id.latest_message).equals("明天见"));
		assertEquals("李华", text(row(latest, 0), R.id.friend_name));
		// The unread badge is checked as at least one, not exactly one.
		assertTrue(Integer.parseInt(text(row(latest, 0), R.id.message_unread)) >= 1);

		latest.performItemClick(row(latest, 0), 0, 0);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("1002", chat.getStringExtra("friendId"));
		int[] entries = { R.id.friends_home_friends_layout, R.id.friends_home_circle_layout, R.id.friends_home_merchant_layout,
				R.id.friends_home_verify_layout };
		String[] screens = { "FriendsActivity", "FriendsCircleActivity", "MerchantActivity", "FriendsVerifyActivity" };
		// Each click starts one activity and nextStarted consumes it, so entries and screens must
		// stay in the same order.
		for (int i = 0; i < entries.length; i++) {
			friendsHome.findViewById(entries[i]).performClick();
			assertEquals(screens[i], nextStarted());
		}
	}

	@Test
	public void findSomeoneAndAskToBeFriends() throws Exception {
		Ui.signIn("10001", "123456");
		FriendsSearchActivity search = Robolectric.buildActivity(FriendsSearchActivity_.class).setup().get();
		((EditText) search.findViewById(R.id.friends_search_edit)).setText("陈");
		search.findViewById(R.id.friends_search_btn).performClick();
		ListView found = (ListView) search.findViewById(R.id.friends_search_list);
		Ui.waitFor(() -> found.getAdapter().getCount() == 1);
		assertEquals("陈晨", text(row(found, 0), R.id.friends_nick_name));

		// the cached row has no sex yet: the profile opens, and the server's sex shows the badge
		ContentValues cached = new ContentValues();
		// Blanking the cached sex for 1005 makes the badge depend on the profile's fetch from the
		// server.
		cached.put("sex", "");
		DbUtilsUserInfo.updateUserInfo("1005", cached);
		found.performItemClick(row(found, 0), 0, 0);
		FriendsNonInfoDetailActivity profile = Ui.next();
		Ui.waitFor(() -> text(profile, R.id.friends_info_userId_tv).equals("驾图号: 10005"));
		Ui.waitFor(() -> profile.findViewById(R.id.friends_info_sex_tv).getVisibility() == View.VISIBLE);
		assertEquals("陈晨", text(profile, R.id.friends_info_userName_tv));
		profile.findViewById(R.id.add_friend_btn).performClick();
		Ui.waitFor(() -> "请求发送成功，等待验证...".equals(ShadowToast.getTextOfLatestToast()));
		boolean asked = false;
		for (JsonObject m : StandIns.get().store.all("chats", "to", "1005")) {
			// The request is matched as a chat row to 1005 from 1001 with flg 4, the same flag
			// acceptAFriendRequest's packet uses.
			asked |= m.get("uid").getAsString().equals("1001") && m.get("flg").getAsInt() == 4;
		}
		assertTrue(asked);
	}

	@Test
	public void acceptAFriendRequest() throws Exception {
		Ui.signIn("10001", "123456");
		// The msg field is itself a JSON string with an empty con field, so its quotes are escaped
		// twice.
		assertEquals(0, phone("{\"typ\":0,\"uid\":\"1003\",\"rid\":\"1001\",\"msg\":\"{\\\"con\\\":\\\"\\\"}\",\"flg\":4}"));
		// Services and alarms run first so the request is received before the verify list is
		// built.
		Ui.runStartedServices();
		Ui.fireAlarms();
		FriendsVerifyActivity verify = Robolectric.buildActivity(FriendsVerifyActivity.class).setup().get();
		ListView requests = (ListView) verify.findViewById(R.id.lv);
		Ui.waitFor(() -> requests.getAdapter() != null && requests.getAdapter().getCount() > 0);
		View request = row(requests, 0);
		assertEquals("王强", text(request, R.id.friend_nick_name));
		assertEquals("申请加我为好友", text(request, R.id.apply_state_text));

		request.findViewById(R.id.agree_btn).performClick();
		Ui.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row is rebuilt after the click so that its updated state text is read.
		assertEquals("已添加我为好友", text(row(requests, 0), R.id.apply_state_text));
		assertTrue(DbUtilsFriends.isMyFriend("1001", "1003"));
		assertTrue(friendRow("1001", "1003") != null && friendRow("1003", "1001") != null);
	}

	@Test
	public void friendProfileAndRemark() throws Exception {
		// The friendship is seeded before sign-in, so the profile finds 1004 as a friend from the
		// start.
		befriend("1001", "1004");
		Ui.signIn("10001", "123456");
		ActivityController<FriendsInfoDetailActivity_> controller = Robolectric.buildActivity(FriendsInfoDetailActivity_.class,
				new Intent().putExtra("friendId", "1004")).setup();
		FriendsInfoDetailActivity profile = controller.get();
		Ui.waitFor(() -> text(profile, R.id.friends_info_userId_tv).equals("驾图号: 10004"));
		assertEquals("赵敏", text(profile, R.id.friends_info_userName_tv));
		assertEquals("喜欢自驾游", text(profile, R.id.friends_info_sign_tv));

		profile.findViewById(R.id.friends_info_remark_layout).performClick();
		FriendsRemarkAddActivity remark = Ui.next();
		((EditText) remark.findViewById(R.id.friends_remark_edit)).setText("敏敏");
		remark.findViewById(R.id.activity_right_btn).performClick();
		Ui.waitFor(remark::isFinishing);
		assertEquals("敏敏", friendRow("1001", "1004").get("des").getAsString());
		// Pausing and resuming the profile makes it reload, after which the remark replaces the
		// displayed name.
		controller.pause().resume();
		assertEquals("敏敏", text(profile, R.id.friends_info_userName_tv));

		profile.findViewById(R.id.friends_info_send_msg_btn).performClick();
		assertEquals("1004", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("friendId"));
	}
}
