/*
 * Tests registration on the single screen that shows its three steps one after another; each
 * step's layout becomes visible once the previous step succeeds. The main test fills the account
 * form and then finds the new users row by account name. That row's uid fixes the avatar path, and
 * the same live row is checked for the uploaded icon and the email. The second test checks the
 * step-1 form in the order it validates: account name, then password confirmation, then an account
 * name already in the store.
 */
package cn.obnotra.iov.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.google.gson.JsonObject;

import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.obnotra.iov.app.AppTest;
import cn.obnotra.iov.app.HomeActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.Ui;
import standin.StandIns;

/** Register in three steps (account, profile with avatar, then straight into the app). */
public class RegisterTest extends AppTest {

	/**
	 * The cast is unchecked; an id that is not a TextView throws instead of failing an assertion.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void registerInThreeStepsThenUseTheApp() throws Exception {
		StandIns servers = StandIns.get();
		// The screen is built directly, with no sign-in first.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
		type(reg, R.id.register_step1_account_name_et, "newdriver01");
		type(reg, R.id.register_step1_nick_name_et, "新司机");
		type(reg, R.id.register_step1_password_et, "secret1");
		type(reg, R.id.register_step1_confirm_password_et, "secret1");
		((CheckBox) reg.findViewById(R.id.register_step1_confirm_clause_cb)).setChecked(true);
		reg.findViewById(R.id.register_step1_next_btn).performClick();
		// Step 2 appears only after the server has accepted step 1, so the new row exists before
		// it is looked up below.
		Ui.waitFor(() -> reg.findViewById(R.id.register_step2_ll).getVisibility() == View.VISIBLE);
		JsonObject user = servers.store.find("users", "lna", "newdriver01");
		String uid = user.get("uid").getAsString();

		// avatar: album picture -> crop -> FTP upload + CMS 119
		reg.findViewById(R.id.register_step2_head_image_iv).performClick();
		// Writes a 300×200 PNG into the cache dir for the album result to point at.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShadowActivity shadow = shadowOf(reg);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.image_choose_album_btn).performClick();
		Intent album = shadow.getNextStartedActivityForResult().intent;
		// The album result carries the picture as a file URI in its data.
		shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
		Activity crop = Robolectric.buildActivity(com.cylemex.android.carter.activity.cropimage.CropImageActivity.class, cropIntent).setup()
				.get();
		crop.findViewById(R.id.crop_image_ok_btn).performClick();
		shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// The icon field stays empty until the upload and profile update finish.
		Ui.waitFor(() -> user.get("icon").getAsString().length() > 0);
		assertEquals(FtpUtils.getUserAvatarRemoteFilePath(uid), user.get("icon").getAsString());
		assertTrue(new File(servers.ftp.root, user.get("icon").getAsString()).length() > 0);

		type(reg, R.id.register_step2_email_et, "new@example.com");
		reg.findViewById(R.id.register_step2_next_btn).performClick();
		Ui.waitFor(() -> reg.findViewById(R.id.register_step3_ll).getVisibility() == View.VISIBLE);
		assertEquals("new@example.com", user.get("eml").getAsString());

		// The loop empties the application's started-activity queue, so the next started activity
		// read is the one the step-3 button opens.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the album and crop screens started above
		}
		reg.findViewById(R.id.register_step3_use_btn).performClick();
		assertTrue(Ui.next() instanceof HomeActivity);
	}

	@Test
	public void stepOneChecksAndTakenAccount() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
		type(reg, R.id.register_step1_account_name_et, "ab");
		reg.findViewById(R.id.register_step1_next_btn).performClick();
		// A two-character account name is rejected before the other fields are checked.
		assertEquals(reg.getString(R.string.user_account_name_error_tip), Ui.dialogText());
		type(reg, R.id.register_step1_account_name_et, "driver02");
		type(reg, R.id.register_step1_nick_name_et, "x");
		type(reg, R.id.register_step1_password_et, "secret1");
		type(reg, R.id.register_step1_confirm_password_et, "secret2");
		reg.findViewById(R.id.register_step1_next_btn).performClick();
		// Mismatched passwords are reported even though the clause box is not yet ticked.
		assertEquals(reg.getString(R.string.user_confirm_password_error_tip), Ui.dialogText());
		JsonObject taken = new JsonObject();
		taken.addProperty("lna", "taken001");
		// A row holding only the account name is enough for the server to report the name as
		// taken.
		StandIns.get().store.table("users").add(taken);
		type(reg, R.id.register_step1_account_name_et, "taken001");
		type(reg, R.id.register_step1_confirm_password_et, "secret1");
		((CheckBox) reg.findViewById(R.id.register_step1_confirm_clause_cb)).setChecked(true);
		reg.findViewById(R.id.register_step1_next_btn).performClick();
		// The taken-name message comes from a server round trip, so the test polls for it.
		Ui.waitFor(() -> reg.getString(R.string.user_account_name_repeat_tip).equals(Ui.dialogText()));
	}
}
