/*
 * Drives the friend, chat, circle and merchant screens under Robolectric. It checks both what the
 * screens show and what reaches the store held by StandIns.get(). Most tests sign in and inject
 * incoming messages with phone. receive then runs started services and fires alarms until the
 * expected row appears. stored reads sent messages back by recipient and sender, and find locates
 * list rows by visible text, so assertions do not depend on fixed row positions.
 */
package cn.mitenix.kartor.activity;

import static cn.obnotra.iov.app.friends.FriendsTest.befriend;
import static cn.obnotra.iov.app.friends.FriendsTest.friendRow;
import static cn.obnotra.iov.app.friends.FriendsTest.nextStarted;
import static cn.obnotra.iov.app.friends.FriendsTest.phone;
import static cn.obnotra.iov.app.friends.FriendsTest.poll;
import static cn.obnotra.iov.app.friends.FriendsTest.row;
import static cn.obnotra.iov.app.friends.FriendsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonObject;

import cn.mitenix.kartor.Constants;
import cn.mitenix.kartor.content.TempFileProvider;
import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;
import standin.StandIns;

/** Friend list, friend settings, chat, circles, merchants. */
public class ChatTest extends AppTest {

	/** The messages the server keeps for a user, of one sender. */
	private static List<JsonObject> stored(String to, String from) throws Exception {
		// Scans every chats record addressed to the recipient and keeps those whose uid equals the
		// sender, in store order. An empty list means nothing from that sender was stored.
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject m : StandIns.get().store.all("chats", "to", to)) {
			if (m.get("uid").getAsString().equals(from)) {
				out.add(m);
			}
		}
		return out;
	}

	/** The position of the first list row whose view with that id shows the text, or -1. */
	private static int find(ListView list, int id, String shown) {
		// The adapter is rechecked on each pass because a screen that is still loading may have
		// none yet; then the loop ends at once with -1.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = row(list, i).findViewById(id);
			// Rows whose view is missing or not visible are skipped, so a row counts only when
			// that text is actually showing. Rows are rebuilt through row() on every call.
			if (v != null && v.getVisibility() == View.VISIBLE && text(row(list, i), id).equals(shown)) {
				return i;
			}
		}
		return -1;
	}

	/** Pulls unread messages and lets the open chat pick them up, as the services' alarms do. */
	private static void receive(Callable<Boolean> condition) throws Exception {
		// Started services run first so their alarms exist. Each poll round then fires the pending
		// alarms before testing the condition, so messages arrive the way they would on a device.
		Ui.runStartedServices();
		poll(() -> {
			Ui.fireAlarms();
			return condition.call();
		});
	}

	@Test
	public void friendListShowsUnreadCountsAndFilters() throws Exception {
		Ui.signIn("10001", "123456");
		assertEquals(0, phone("{\"typ\":1,\"uid\":\"1002\",\"rid\":\"1001\",\"msg\":\"在吗\",\"flg\":1}"));
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.lv_friends);
		// Passes only once the sender's row exists with its unread badge visible, which needs the
		// injected message to have been pulled.
		receive(() -> {
			int i = find(list, R.id.friend_name, "李华");
			return i >= 0 && row(list, i).findViewById(R.id.pending_icon_small).getVisibility() == View.VISIBLE;
		});

		((EditText) friends.findViewById(R.id.search_friend)).setText("华");
		// Filtering by one character leaves a single row at position 0, and the side index becomes
		// invisible while the filter is active.
		Ui.waitFor(() -> list.getAdapter().getCount() == 1 && find(list, R.id.friend_name, "李华") == 0);
		assertEquals(View.INVISIBLE, friends.findViewById(R.id.list_index).getVisibility());
		((EditText) friends.findViewById(R.id.search_friend)).setText("没有这个人");
		// A name that matches nobody must empty the adapter, not leave the earlier rows.
		Ui.waitFor(() -> list.getAdapter().getCount() == 0);

		friends.findViewById(R.id.add_btn).performClick();
		assertEquals("FriendsSearchActivity_", nextStarted());
	}

	@Test
	public void sendAPhotoThenDeleteTheFriendWithTheChat() throws Exception {
		// The friendship is created beforehand so the chat and the later delete have something to
		// act on.
		befriend("1001", "1003");
		Ui.signIn("10001", "123456");
		FriendsChatActivity chat = Robolectric.buildActivity(FriendsChatActivity.class,
				new Intent().putExtra("friendId", "1003").putExtra("chatMode", 1)).setup().get();
		chat.findViewById(R.id.choose_more_type_msg_capture_photo).performClick();
		// The camera launch is captured instead of run. The test writes the photo itself to the
		// temp file the app will read, an 800 by 600 JPEG at quality 90, and then answers the
		// request with RESULT_OK.
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		try (FileOutputStream out = new FileOutputStream(TempFileProvider.getTempFilePath(chat, 101))) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		ListView lines = (ListView) chat.findViewById(R.id.chat_lv);
		// Sending the photo must add one chat row. The stored message's msg is JSON whose path
		// names a non-empty uploaded file under the ftp root.
		Ui.waitFor(() -> lines.getAdapter().getCount() == 1);
		JsonObject sent = stored("1003", "1001").get(0);
		assertEquals(3, sent.get("typ").getAsInt());
		String path = new org.json.JSONObject(sent.get("msg").getAsString()).getString("path");
		assertTrue(new File(StandIns.get().ftp.root, path).length() > 0);
		// The sender keeps a local copy under CHAT_MSG_PIC_PATH named from the uploaded path;
		// tapping the image must open the viewer with that local path.
		File local = new File(Constants.CHAT_MSG_PIC_PATH + path.substring(14));
		assertTrue(local.exists());
		row(lines, 0).findViewById(R.id.chat_image).performClick();
		assertEquals(local.getPath(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("photoPath"));

		chat.findViewById(R.id.edit_btn).performClick();
		FriendsEditActivity edit = Ui.next();
		// Deleting the friend from the edit screen must finish it and reopen the friend list. It
		// must also remove the friendship in both directions, empty the local chat history and
		// delete the local photo copy.
		edit.findViewById(R.id.delete_friend_btn).performClick();
		Ui.waitFor(edit::isFinishing);
		assertEquals("FriendsActivity", nextStarted());
		assertNull(friendRow("1001", "1003"));
		assertNull(friendRow("1003", "1001"));
		assertTrue(DbUtilsChat.getUserChatMsg(1, "1003", "1001", 3).isEmpty());
		assertFalse(local.exists());
	}

	@Test
	public void chatWithAFriend() throws Exception {
		Ui.signIn("10001", "123456");
		// A position message whose msg holds lat and lng is injected before a text message, so the
		// position row lands just above the text row.
		assertEquals(0, phone("{\"typ\":6,\"uid\":\"1002\",\"rid\":\"1001\",\"msg\":\"{\\\"lat\\\":39.915,\\\"lng\\\":116.404}\",\"flg\":1}"));
		assertEquals(0, phone("{\"typ\":1,\"uid\":\"1002\",\"rid\":\"1001\",\"msg\":\"车停在王府井\",\"flg\":1}"));
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.lv_friends);
		Ui.waitFor(() -> find(list, R.id.friend_name, "李华") >= 0);
		list.performItemClick(null, find(list, R.id.friend_name, "李华"), 0);
		FriendsChatActivity chat = Ui.next();
		assertEquals("李华", text(chat, R.id.title));
		ListView lines = (ListView) chat.findViewById(R.id.chat_lv);
		receive(() -> find(lines, R.id.tv_content, "车停在王府井") >= 0);

		// the friend's car position opens on the map under the friend's name
		int position = find(lines, R.id.tv_content, "车停在王府井") - 1;
		row(lines, position).findViewById(R.id.seat_image).performClick();
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(17, map.getIntExtra("flag", 0));
		Activity mapScreen = Robolectric.buildActivity(ViewMapLocationActivity.class, map).setup().get();
		assertEquals("李华的车位置", text(mapScreen, R.id.seat));

		// an emoticon and text go to the friend
		chat.findViewById(R.id.chat_expression_btn).performClick();
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) chat.findViewById(R.id.myviewpager);
		// The emoticon pager fills its pages asynchronously, so the test waits for the first
		// GridView. Tapping its first cell inserts a code starting with '[' into the input box.
		Ui.waitFor(() -> pages.getChildCount() > 0);
		GridView emoticons = (GridView) pages.getChildAt(0);
		emoticons.performItemClick(null, 0, 0);
		EditText box = (EditText) chat.findViewById(R.id.message_send_tv);
		String emoticon = box.getText().toString();
		assertTrue(emoticon.startsWith("["));
		box.append("好的");
		chat.findViewById(R.id.chat_send_btn).performClick();
		// The sent line shows the emoticon code and the text together. The last stored message to
		// 1002 holds exactly that string, and the box is cleared after sending.
		Ui.waitFor(() -> find(lines, R.id.tv_content, emoticon + "好的") >= 0);
		List<JsonObject> sent = stored("1002", "1001");
		assertEquals(emoticon + "好的", sent.get(sent.size() - 1).get("msg").getAsString());
		assertEquals("", box.getText().toString());
	}

	/**
	 * Returns the circleMembers record for that user in that circle, or null when the user is not
	 * a member.
	 */
	private static JsonObject member(String gid, String uid) throws Exception {
		for (JsonObject m : StandIns.get().store.all("circleMembers", "gid", gid)) {
			if (m.get("uid").getAsString().equals(uid)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void findJoinRenameAndLeaveACircleThenStartOne() throws Exception {
		befriend("1001", "1004");
		// A membership left in circle 6002 by an earlier run is removed, so the join starts from a
		// non-member; the list wait below also depends on that.
		if (member("6002", "1001") != null) {
			StandIns.get().store.remove("circleMembers", member("6002", "1001"));
		}
		Ui.signIn("10001", "123456");
		FriendsCircleActivity circles = Robolectric.buildActivity(FriendsCircleActivity.class).setup().get();
		ListView list = (ListView) circles.findViewById(R.id.lv_circle);
		// The user's own circles list must show one circle and not yet the one to be joined.
		Ui.waitFor(() -> find(list, R.id.friends_circle_item_name, "周末自驾群") >= 0 && find(list, R.id.friends_circle_item_name, "北京车友会") < 0);

		((EditText) circles.findViewById(R.id.circle_search_edit)).setText("车友");
		circles.findViewById(R.id.circle_search_btn).performClick();
		Ui.waitFor(() -> find(list, R.id.friends_circle_item_name, "北京车友会") >= 0);
		int found = find(list, R.id.friends_circle_item_name, "北京车友会");
		// A search by part of the name finds the circle, and its row offers the join label because
		// the user is not a member.
		assertEquals("加入", text(row(list, found), R.id.friends_circle_item_sign));
		list.performItemClick(null, found, 0);
		FriendsCircleAddActivity join = Ui.next();
		join.findViewById(R.id.add_friend_btn).performClick();
		// After joining, the membership record exists and the same button changes to the
		// send-message label. Pressing it again opens the circle chat titled with the circle name.
		Ui.waitFor(() -> member("6002", "1001") != null && text(join, R.id.add_friend_btn).equals("发消息"));
		join.findViewById(R.id.add_friend_btn).performClick();
		FriendsChatActivity chat = Ui.next();
		assertEquals("北京车友会", text(chat, R.id.title));

		// members, rename, quit
		chat.findViewById(R.id.edit_btn).performClick();
		// The detail screen is started for a result from the chat, so it is built by hand from the
		// captured intent.
		FriendsCircleDetailActivity detail = Robolectric
				.buildActivity(FriendsCircleDetailActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
		GridView members = (GridView) detail.findViewById(R.id.circle_gv);
		Ui.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 4);
		assertEquals("李华", text(members.getAdapter().getView(0, null, members), R.id.circle_friend_name));
		detail.findViewById(R.id.circle_name).performClick();
		ShadowActivity.IntentForResult renaming = shadowOf(detail).getNextStartedActivityForResult();
		CircleEditNameActivity rename = Robolectric.buildActivity(CircleEditNameActivity.class, renaming.intent).setup().get();
		((EditText) rename.findViewById(R.id.amend_et)).setText("北京车友会北京车友会北京车友会北京车友会");
		// A 20-character name is rejected with the failure prompt and the stored name stays
		// unchanged. The shorter name that follows is saved and finishes the screen.
		rename.findViewById(R.id.circle_save).performClick();
		Ui.waitFor(() -> rename.getString(R.string.prompt_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("北京车友会", StandIns.get().store.find("circles", "gid", "6002").get("gna").getAsString());
		((EditText) rename.findViewById(R.id.amend_et)).setText("北京车友会·周末");
		rename.findViewById(R.id.circle_save).performClick();
		Ui.waitFor(rename::isFinishing);
		assertEquals("北京车友会·周末", StandIns.get().store.find("circles", "gid", "6002").get("gna").getAsString());
		// The rename result is handed back to the detail screen by hand so it can show the new
		// name.
		shadowOf(detail).receiveResult(renaming.intent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		assertEquals("北京车友会·周末", text(detail, R.id.circle_name));
		// Quitting must remove the membership and return to the circles list.
		detail.findViewById(R.id.quit_btn).performClick();
		Ui.waitFor(detail::isFinishing);
		assertNull(member("6002", "1001"));
		assertEquals("FriendsCircleActivity", nextStarted());

		// a new circle with two friends
		circles.findViewById(R.id.create_circle_btn).performClick();
		FriendsLaunchSessionActivity launch = Ui.next();
		ListView friends = (ListView) launch.findViewById(R.id.lv_friends);
		Ui.waitFor(() -> find(friends, R.id.friend_name, "李华") >= 0 && find(friends, R.id.friend_name, "赵敏") >= 0);
		friends.performItemClick(null, find(friends, R.id.friend_name, "李华"), 0);
		friends.performItemClick(null, find(friends, R.id.friend_name, "赵敏"), 0);
		// Empties the record of started activities so the next one read is the screen started by
		// done_btn.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the screens started for a result above
		}
		launch.findViewById(R.id.done_btn).performClick();
		Intent created = Ui.next().getIntent();
		// The new circle's gid comes from the started screen's gId extra. The store must hold the
		// circle under its default name with the creator and both ticked friends as members.
		String gid = created.getStringExtra("gId");
		assertEquals("张明的圈子", StandIns.get().store.find("circles", "gid", gid).get("gna").getAsString());
		assertTrue(member(gid, "1001") != null && member(gid, "1002") != null && member(gid, "1004") != null);
	}

	@Test
	public void chatWithAMerchantAndFindItOnTheMap() throws Exception {
		Ui.signIn("10001", "123456");
		// The merchant message is injected with flg 3, the same value the user's reply is later
		// expected to carry.
		assertEquals(0, phone("{\"typ\":1,\"uid\":\"3001\",\"rid\":\"1001\",\"msg\":\"保养已完成，欢迎取车\",\"flg\":3}"));
		MerchantActivity merchants = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		ListView list = (ListView) merchants.findViewById(R.id.lv_merchant);
		receive(() -> {
			int i = find(list, R.id.friend_name, "车之家汽车服务");
			return i >= 0 && row(list, i).findViewById(R.id.pending_icon_small).getVisibility() == View.VISIBLE;
		});
		list.performItemClick(null, find(list, R.id.friend_name, "车之家汽车服务"), 0);
		MerchantChatActivity chat = Ui.next();
		assertEquals("车之家汽车服务", text(chat, R.id.title));
		ListView lines = (ListView) chat.findViewById(R.id.chat_lv);
		receive(() -> find(lines, R.id.tv_content, "保养已完成，欢迎取车") >= 0);

		((EditText) chat.findViewById(R.id.message_send_tv)).setText(" 谢谢，马上到 ");
		// The leading and trailing spaces in the input must be trimmed in both the shown line and
		// the stored message.
		chat.findViewById(R.id.chat_send_btn).performClick();
		Ui.waitFor(() -> find(lines, R.id.tv_content, "谢谢，马上到") >= 0);
		List<JsonObject> sent = stored("3001", "1001");
		assertEquals("谢谢，马上到", sent.get(sent.size() - 1).get("msg").getAsString());
		assertEquals(3, sent.get(sent.size() - 1).get("flg").getAsInt());

		// the merchant's address on the map (from the service pages' appcall://map link)
		MerchantAddressActivity map = Robolectric.buildActivity(MerchantAddressActivity.class,
				new Intent().putExtra("title", "车之家汽车服务").putExtra("address", "王府井大街88号")).setup().get();
		// The address screen is opened directly with the title and address extras that the service
		// pages pass. Its first overlay must end up with one marker at the geocoded point, titled
		// with the merchant name.
		com.baidu.mapapi.map.MapView mapView = (com.baidu.mapapi.map.MapView) map.findViewById(R.id.merchant_map);
		com.baidu.mapapi.map.ItemizedOverlay<?> marker = (com.baidu.mapapi.map.ItemizedOverlay<?>) mapView.getOverlays().get(0);
		// Geocoding finishes asynchronously, so the marker is awaited; getLatitudeE6 gives the
		// latitude in millionths of a degree.
		Ui.waitFor(() -> marker.size() == 1);
		assertEquals(39915000, marker.getItem(0).getPoint().getLatitudeE6());
		assertEquals("车之家汽车服务", marker.getItem(0).getTitle());
	}

	@Test
	public void holdToTalkSendsAVoiceMessage() throws Exception {
		// the microphone: a 440 Hz tone at 8 kHz, 16 bit, delivered in real time
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Counts 16-bit samples across all reads, so the sine wave stays continuous from one
			// buffer to the next.
			private long sample;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// size*1000/16000 ms paces delivery at 16000 bytes per second, which is 8000
					// two-byte samples. A 320-byte read therefore takes 20 ms and carries 160
					// samples.
					Thread.sleep(size * 1000L / 16000);
				} catch (InterruptedException e) {
					return 0;
				}
				// Each sample is written little-endian, low byte first, with amplitude 8000. The i
				// + 1 bound leaves a trailing odd byte unwritten.
				for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
					short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000));
					data[i] = (byte) v;
					data[i + 1] = (byte) (v >> 8);
				}
				return size;
			}
		});
		// The source is cleared in finally so later tests do not inherit the fake microphone.
		try {
			Ui.signIn("10001", "123456");
			FriendsChatActivity chat = Robolectric.buildActivity(FriendsChatActivity.class,
					new Intent().putExtra("friendId", "1002").putExtra("chatMode", 1)).setup().get();
			int before = stored("1002", "1001").size();
			chat.findViewById(R.id.chat_voice_switch_btn).performClick();
			View talk = chat.findViewById(R.id.chat_voice_btn);
			// The press starts recording. Advancing the main looper and letting real time pass
			// gives the recorder thread enough audio for the stored length of 2.
			talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// a press while it is still being sent records and sends nothing more
			talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			// A second press while the first clip is still being sent must only toast.
			assertEquals("正在发送，请稍后", ShadowToast.getTextOfLatestToast());
			talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			ListView lines = (ListView) chat.findViewById(R.id.chat_lv);
			Ui.waitFor(() -> lines.getAdapter().getCount() > 0
					&& row(lines, lines.getAdapter().getCount() - 1).findViewById(R.id.voice_image).getVisibility() == View.VISIBLE);
			List<JsonObject> sent = stored("1002", "1001");
			JsonObject voice = sent.get(sent.size() - 1);
			// The stored voice message has typ 2 and len 2, and its msg JSON names a non-empty
			// .spx file under the ftp root.
			assertEquals(2, voice.get("typ").getAsInt());
			assertEquals("2", voice.get("len").getAsString());
			String path = new org.json.JSONObject(voice.get("msg").getAsString()).getString("path");
			assertTrue(path.endsWith(".spx") && new File(StandIns.get().ftp.root, path).length() > 0);
			// After more real time and an idle main looper, exactly one message must have been
			// added, so the second press sent nothing.
			Thread.sleep(2000);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(before + 1, stored("1002", "1001").size());
		} finally {
			ShadowAudioRecord.clearSource();
		}
	}

	@Test
	public void aFriendWhoRemovedYouGetsNoMessage() throws Exception {
		// Signs in as a different user whose message to 1005 must be refused with a toast. No row
		// is shown and nothing is stored for 1005.
		Ui.signIn("10002", "123456");
		FriendsChatActivity stranger = Robolectric.buildActivity(FriendsChatActivity.class,
				new Intent().putExtra("friendId", "1005").putExtra("chatMode", 1)).setup().get();
		((EditText) stranger.findViewById(R.id.message_send_tv)).setText("你好");
		stranger.findViewById(R.id.chat_send_btn).performClick();
		Ui.waitFor(() -> "对方已经把你从好友中删除，无法发送消息！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) stranger.findViewById(R.id.chat_lv)).getAdapter().getCount());
		assertTrue(stored("1005", "1002").isEmpty());
	}

	@Test
	public void manyUnreadMessagesArriveInRoundsAndAreAcknowledged() throws Exception {
		Ui.signIn("10001", "123456");
		// Twenty-five circle messages from 1004 are injected with flg 2. The last one must be
		// copied to member 1002, while the sender gets no copy of its own.
		for (int i = 1; i <= 25; i++) {
			assertEquals(0, phone("{\"typ\":1,\"uid\":\"1004\",\"rid\":\"6001\",\"msg\":\"第" + i + "条\",\"flg\":2}"));
		}
		List<JsonObject> toMember = stored("1002", "1004");
		assertEquals("第25条", toMember.get(toMember.size() - 1).get("msg").getAsString());
		assertTrue(stored("1004", "1004").isEmpty());
		// After services start, the first alarm round must leave some messages unacknowledged, so
		// one pull does not take all 25. The second round must acknowledge the rest.
		Ui.runStartedServices();
		Ui.fireAlarms();
		assertTrue(unacked("1001") > 0);
		Ui.fireAlarms();
		assertEquals(0, unacked("1001"));
		// The local circle history must then hold all 25 in sending order, the newest last.
		List<ChatMeg> circle = DbUtilsChat.getUserChatMsg(2, "6001", "1001", 3);
		assertEquals("第25条", circle.get(circle.size() - 1).getMsg());
		assertEquals("第1条", circle.get(circle.size() - 25).getMsg());
	}

	/**
	 * Counts the stored messages to that user whose acked flag is false.
	 */
	private static int unacked(String to) throws Exception {
		int n = 0;
		for (JsonObject m : StandIns.get().store.all("chats", "to", to)) {
			n += m.get("acked").getAsBoolean() ? 0 : 1;
		}
		return n;
	}

	@Test
	public void reloadingTheFriendPickerClearsTheTicks() throws Exception {
		Ui.signIn("10001", "123456");
		// Opened from the groups screen, ticking a friend enables done. A pause and resume must
		// reload the list and clear the tick, disabling done again.
		ActivityController<FriendsLaunchSessionActivity> controller = Robolectric.buildActivity(FriendsLaunchSessionActivity.class,
				new Intent().putExtra("from", "FriendsGroupsActivity")).setup();
		FriendsLaunchSessionActivity launch = controller.get();
		ListView friends = (ListView) launch.findViewById(R.id.lv_friends);
		Ui.waitFor(() -> find(friends, R.id.friend_name, "李华") >= 0);
		friends.performItemClick(null, find(friends, R.id.friend_name, "李华"), 0);
		assertTrue(launch.findViewById(R.id.done_btn).isEnabled());
		controller.pause().resume();
		Ui.waitFor(() -> find(friends, R.id.friend_name, "李华") >= 0);
		assertFalse(launch.findViewById(R.id.done_btn).isEnabled());
	}
}
