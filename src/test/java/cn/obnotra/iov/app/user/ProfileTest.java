package cn.obnotra.iov.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import antistatic.spinnerwheel.AbstractWheel;
import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.content.TempFileProvider;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.HomeActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.util.MyDateUtils;
import standin.StandIns;

/** The profile hub and its sheets, avatar, editors, driver licence, password, password protection. */
public class ProfileTest extends AppTest {

	/**
	 * Filled by openProfile; values the app saves are read from here after leave.
	 */
	private JsonObject user;
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen the app started last, opened from its intent. */
	static <T extends Activity> ActivityController<T> start(Class<T> cls) throws Exception {
		// A one-element array lets the polling lambda store the intent it finds.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns. The first start seen is taken even
		// if it is for another screen, and the class-name check below then fails.
		Ui.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(cls, started[0]).setup();
	}

	/** Signs in as 10001 and opens the profile from the main menu, once its city list has loaded. */
	private ActivityController<UserInfoEditActivity_> openProfile() throws Exception {
		// The row is fetched before signing in, so fields() works even for values the app writes
		// during sign-in.
		user = StandIns.get().store.find("users", "uid", "1001");
		HomeActivity home = Ui.signIn("10001", "123456");
		home.findViewById(R.id.mainmenu_navbtn_user_info).performClick();
		ActivityController<UserInfoEditActivity_> hub = start(UserInfoEditActivity_.class);
		// The hub shows the seeded province and city only after its city data has arrived; sheets
		// opened earlier could act on empty wheels.
		Ui.waitFor(() -> text(hub.get(), R.id.user_info_update_city_tv).equals("北京市 北京市"));
		return hub;
	}

	/** Leaves the profile; the app saves it through the service it starts. */
	private static void leave(ActivityController<?> hub) throws Exception {
		// Destroying the hub is what triggers the save, but the service it starts runs only when
		// Ui.runStartedServices is called. Checks on the store must therefore come after this
		// method.
		hub.pause().stop().destroy();
		Ui.runStartedServices();
	}

	/** The stored user's values, space-separated. */
	private String fields(String... keys) {
		StringBuilder b = new StringBuilder();
		for (String k : keys) {
			// Values are joined with single spaces and no leading space: fields("ltp", "lno")
			// gives "C2 11010119850620123X". A missing key throws.
			b.append(b.length() > 0 ? " " : "").append(user.get(k).getAsString());
		}
		return b.toString();
	}

	/**
	 * Sets the wheel index directly, zero-based, without any scroll gesture.
	 */
	private static void pick(Dialog sheet, int wheelId, int index) {
		((AbstractWheel) sheet.findViewById(wheelId)).setCurrentItem(index);
	}

	private static void edit(Activity editor, int inputId, String value) {
		((TextView) editor.findViewById(inputId)).setText(value);
		// The right header button is the editor's save action; it either finishes the editor or
		// shows a dialog.
		editor.findViewById(R.id.activity_right_btn).performClick();
	}

	@Test
	public void sexBirthdayAndCitySheetsAreSavedOnLeaving() throws Exception {
		ActivityController<UserInfoEditActivity_> hub = openProfile();
		UserInfoEditActivity a = hub.get();
		a.findViewById(R.id.user_info_update_sex).performClick();
		// The sex sheet reuses the image-chooser layout ids, and its album button gives the value
		// checked next.
		ShadowDialog.getLatestDialog().findViewById(R.id.image_choose_album_btn).performClick();
		assertEquals("女", text(a, R.id.user_info_update_sex_tv));

		a.findViewById(R.id.user_info_update_birthday).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		// The birthday year wheel starts at 1900, so index 85 is 1985. Month and day are
		// zero-based, so 5 and 19 give 06-20.
		pick(date, R.id.date_sheet_year_wv, 1985 - 1900);
		pick(date, R.id.date_sheet_month_wv, 5);
		pick(date, R.id.date_sheet_day_wv, 19);
		date.findViewById(R.id.date_sheet_submit_btn).performClick();
		assertEquals("1985-06-20", text(a, R.id.user_info_update_birthday_tv));

		a.findViewById(R.id.user_info_update_city).performClick();
		Dialog city = ShadowDialog.getLatestDialog();
		pick(city, R.id.city_choose_province_cwv, 0);
		// Province 0 and city 1 give the pair shown next; the store receives their codes 12 and
		// 133 as well as the names.
		pick(city, R.id.city_choose_city_cwv, 1);
		city.findViewById(R.id.city_choose_submit_btn).performClick();
		assertEquals("安徽省 芜湖市", text(a, R.id.user_info_update_city_tv));

		leave(hub);
		assertEquals("2 1985-06-20 12 133 安徽省 芜湖市", fields("sex", "bth", "pvc", "city", "wpvc", "wcity"));
		// The app's cached user info must also carry the new city name, not just the store.
		assertEquals("芜湖市", UserData.getInstance(a).getUserInfo().getWcity());
	}

	@Test
	public void cameraPictureIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
		UserInfoEditActivity a = openProfile().get();
		a.findViewById(R.id.user_info_update_head_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.image_choose_takephoto_btn).performClick();
		ShadowActivity shadow = shadowOf(a);
		// The camera is started for a result, so its intent comes from the activity's queue, not
		// the application's.
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		// The test writes a 640×480 JPEG to the temp path the app gave the camera, because no
		// camera runs.
		try (FileOutputStream out = new FileOutputStream(TempFileProvider.getTempFilePath(a, 101))) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera returns no data intent; the app has to read the picture from the temp file.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
		Activity crop = Robolectric.buildActivity(com.cylemex.android.carter.activity.cropimage.CropImageActivity.class, cropIntent).setup()
				.get();
		crop.findViewById(R.id.crop_image_ok_btn).performClick();
		// Returning the crop result is what starts the upload and the profile update.
		shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		Ui.waitFor(() -> "头像修改成功".equals(Ui.dialogText()));
		// The expected path comes from the same helper the app uses, so the test follows any
		// change to the path format.
		String remote = FtpUtils.getUserAvatarRemoteFilePath("1001");
		assertEquals(remote, user.get("icon").getAsString());
		assertTrue(new File(StandIns.get().ftp.root, remote).length() > 0);
		assertEquals(remote, UserData.getInstance(a).getUserInfo().getIcon());
	}

	@Test
	public void sixEditorsChangeTheProfile() throws Exception {
		ActivityController<UserInfoEditActivity_> hub = openProfile();
		// Each row holds the hub entry id, editor class, input id and new value; the loop below
		// depends on this column order in its casts.
		Object[][] rows = { { R.id.user_info_update_nick_name, UserInfoNickNameEditActivity_.class, R.id.user_info_update_nick_name_et, "明哥" },
				{ R.id.user_info_update_mood, UserInfoMoodEditActivity_.class, R.id.user_info_update_mood_et, "今天不堵车" },
				{ R.id.user_info_update_telephone, UserInfoTelephoneEditActivity_.class, R.id.user_info_update_telephone_et, "13712345678" },
				{ R.id.user_info_update_email, UserInfoEmailEditActivity_.class, R.id.user_info_update_email_et, "ming@example.cn" },
				{ R.id.user_info_update_weixin, UserInfoWeixinEditActivity_.class, R.id.user_info_update_weixin_et, "ming_wx2" },
				{ R.id.user_info_update_qq, UserInfoQQEditActivity_.class, R.id.user_info_update_qq_et, "20002002" } };
		for (Object[] row : rows) {
			hub.get().findViewById((Integer) row[0]).performClick();
			// Pausing the hub before the editor starts, and resuming it after, matches a real
			// switch of screens.
			hub.pause();
			@SuppressWarnings("unchecked")
			Activity editor = start((Class<Activity>) row[1]).get();
			edit(editor, (Integer) row[2], (String) row[3]);
			// A valid value makes the editor finish itself after saving.
			assertTrue(editor.isFinishing());
			hub.resume();
		}
		assertEquals("明哥", text(hub.get(), R.id.user_info_update_nick_name_tv));
		leave(hub);
		// The keys are listed in the same order as the rows above, so the joined string follows
		// the edit order.
		assertEquals("明哥 今天不堵车 13712345678 ming@example.cn ming_wx2 20002002", fields("nna", "sig", "tel", "eml", "mmsg", "qq"));
	}

	@Test
	public void editorsRefuseWhatTheirChecksReject() throws Exception {
		openProfile();
		// Editors are built directly, each given the hub's temp user info as the "userInfo" extra,
		// without going through the hub.
		UserInfo info = UserData.getInstance(RuntimeEnvironment.getApplication()).getTempUserInfo();
		Object[][] cases = { { UserInfoNickNameEditActivity_.class, R.id.user_info_update_nick_name_et, "", R.string.user_nick_name_null_tip },
				{ UserInfoTelephoneEditActivity_.class, R.id.user_info_update_telephone_et, "1380000", R.string.user_telephone_error_tip },
				{ UserInfoEmailEditActivity_.class, R.id.user_info_update_email_et, "ming@", R.string.user_email_error_tip } };
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			Activity editor = Robolectric.buildActivity((Class<Activity>) c[0], new Intent().putExtra("userInfo", info)).setup().get();
			edit(editor, (Integer) c[1], (String) c[2]);
			// Each rejected value (an empty nickname, a 7-digit phone, an email with nothing after
			// @) shows its resource message, and the editor stays open.
			assertEquals(editor.getString((Integer) c[3]), Ui.dialogText());
			assertTrue(!editor.isFinishing());
		}
		// Rejected values never reach the shared temp info, so the nickname is still the seeded
		// one.
		assertEquals("张明", info.getNna());
	}

	@Test
	public void driverLicenceTypeNumberAndExpiry() throws Exception {
		ActivityController<UserInfoEditActivity_> hub = openProfile();
		hub.get().findViewById(R.id.user_info_update_driver_license).performClick();
		hub.pause();
		ActivityController<UserInfoDriverLincenseEditActivity_> dl = start(UserInfoDriverLincenseEditActivity_.class);
		Activity a = dl.get();
		a.findViewById(R.id.user_info_update_driver_license_type).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.user_info_dl_type_C2_btn).performClick();
		assertEquals("C2", text(a, R.id.user_info_update_driver_license_type_tv));

		a.findViewById(R.id.user_info_update_driver_license_num).performClick();
		dl.pause();
		Activity num = start(UserInfoDriverLincenseNumEditActivity_.class).get();
		edit(num, R.id.user_info_update_driver_license_num_et, "11010119850620123");
		// The 17-character number is rejected; the same number with an 18th character, X, is
		// accepted.
		assertEquals(num.getString(R.string.user_driver_license_num_error_tip), Ui.dialogText());
		edit(num, R.id.user_info_update_driver_license_num_et, "11010119850620123X");
		assertTrue(num.isFinishing());
		dl.resume();
		assertEquals("11010119850620123X", text(a, R.id.user_info_update_driver_license_num_tv));

		a.findViewById(R.id.user_info_update_driver_license_time).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		// This year wheel starts at 1970, unlike the birthday wheel's 1900: index 42 is 2012, and
		// 2 and 14 (zero-based) give 03-15.
		pick(date, R.id.date_sheet_year_wv, 2012 - 1970);
		pick(date, R.id.date_sheet_month_wv, 2);
		pick(date, R.id.date_sheet_day_wv, 14);
		date.findViewById(R.id.date_sheet_submit_btn).performClick();
		assertEquals("2012-03-15", text(a, R.id.user_info_update_driver_license_time_tv));

		// The licence screen is closed before the hub resumes, so the hub's save on leaving
		// includes the licence values.
		dl.pause().stop().destroy();
		hub.resume();
		leave(hub);
		assertEquals("C2 11010119850620123X", fields("ltp", "lno"));
		// The expiry is stored as a timestamp and checked after formatting it back to the
		// displayed form.
		assertEquals("2012-03-15", MyDateUtils.timestampToUserDateString(user.get("lti").getAsLong()));
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		openProfile().get().findViewById(R.id.user_info_update_update_password).performClick();
		Activity pw = start(ChangePwActivity.class).get();
		// In order: a wrong old password, then a confirmation that does not match, then a valid
		// change.
		String[][] tries = { { "654321", "secret9", "secret9" }, { "123456", "secret9", "secret8" }, { "123456", "secret9", "secret9" } };
		String[] answers = { "当前密码输入错误", "输入的新密码不一致", null };
		for (int i = 0; i < tries.length; i++) {
			((TextView) pw.findViewById(R.id.old_pw_edit_tv)).setText(tries[i][0]);
			((TextView) pw.findViewById(R.id.new_pw_edit_tv)).setText(tries[i][1]);
			((TextView) pw.findViewById(R.id.new_pw_confirm_edit_tv)).setText(tries[i][2]);
			pw.findViewById(R.id.activity_right_btn).performClick();
			String answer = answers[i];
			// Failed tries wait for their dialog text; the valid try waits for the screen to
			// finish.
			Ui.waitFor(() -> answer == null ? pw.isFinishing() : answer.equals(Ui.dialogText()));
			// The stored password changes only on the valid try; it stays at the sign-in password
			// until then.
			assertEquals(answer == null ? "secret9" : "123456", user.get("pwd").getAsString());
		}
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordProtectionShowsAndBindsTheEmail() throws Exception {
		openProfile().get().findViewById(R.id.user_info_update_password_protect).performClick();
		ActivityController<UserInfoPwdProtectActivity_> protect = start(UserInfoPwdProtectActivity_.class);
		// The email is loaded from the server after the screen opens, so the test polls for it.
		Ui.waitFor(() -> text(protect.get(), R.id.user_info_pwd_protect_email_tv).equals("zhangming@example.com"));
		protect.get().findViewById(R.id.user_info_pwd_protect_email_rl).performClick();
		protect.pause();
		Activity page = start(UserInfoBindEmailActivity_.class).get();
		String url = shadowOf((WebView) page.findViewById(R.id.load_web_wv)).getLastLoadedUrl();
		assertEquals(WebUrlConfig.USER_BIND_EMAIL_URL.replace("@uid", "1001").replace("@utp", "0"), url);
		// the page's form, as the user sends it
		java.net.HttpURLConnection form = (java.net.HttpURLConnection) new java.net.URL(url + "&eml=safe@example.com").openConnection();
		assertEquals(200, form.getResponseCode());
		// Resuming makes the protect screen show the newly bound email, which the wait below
		// checks.
		protect.resume();
		Ui.waitFor(() -> text(protect.get(), R.id.user_info_pwd_protect_email_tv).equals("safe@example.com"));
	}

	@Test
	public void bindAndUnbindTelephoneScreensOpen() throws Exception {
		// A plain empty activity is enough as the start point for ActivityNav.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityNav.startUserBindTelephone(from);
		// start takes the next queued intent, so each screen must be checked before the next one
		// is started.
		assertEquals("绑定手机", text(start(UserInfoBindTelephoneActivity_.class).get(), R.id.activity_header_title));
		ActivityNav.startUserUnBindTelephone(from);
		assertEquals("解绑手机", text(start(UserInfoUnBindTelephoneActivity_.class).get(), R.id.activity_header_title));
	}
}
