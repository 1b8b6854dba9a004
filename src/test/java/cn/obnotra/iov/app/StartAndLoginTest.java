/*
 * Covers how LaunchActivity routes on stored preferences and how the login screen handles good,
 * wrong and empty input. A first launch goes through five welcome pages to Login. Later launches
 * go to Login unless both userName and password are stored and still accepted, and in that case
 * Home opens directly. Each case is set up by writing preferences before launch(), and outcomes
 * are read from preferences, dialogs and the next started activity. The forgot-password case
 * submits the web form's query over HTTP and proves the change by signing in again.
 */
package cn.obnotra.iov.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.util.AccountUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.obnotra.iov.app.user.ForgetPasswordActivity_;

/** Launch routing, welcome pages, login and its errors, visitor login, forgot password. */
public class StartAndLoginTest extends AppTest {

	/**
	 * Builds LaunchActivity as a launcher would, with ACTION_MAIN, and runs it through to resumed.
	 */
	private Activity launch() {
		return Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	@Test
	public void firstLaunchShowsWelcomeThenLoginAndClearsTheFlag() throws Exception {
		launch();
		// Advances the main looper by 600 ms, so the launch screen's delayed move to the welcome
		// pages gets to run.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// The first-launch flag is already cleared by the time the welcome screen opens.
		assertFalse(SharedPreferencesUtils.isFirstLaunch(RuntimeEnvironment.getApplication()));
		Activity welcome = Ui.next();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		View enter = welcome.findViewById(R.id.enter);
		// The enter button stays hidden until the pager reaches its last page, index 4 of the 5.
		assertTrue(enter.getVisibility() != View.VISIBLE);
		pager.setCurrentItem(4);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertTrue(Ui.next() instanceof LoginActivity);
	}

	@Test
	public void launchWithoutStoredPasswordGoesToLogin() throws Exception {
		// Without a stored password the launch goes to Login, even though the user name is known.
		SharedPreferencesUtils.setFirstLaunch(RuntimeEnvironment.getApplication(), false);
		SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "userName", "10001");
		launch();
		assertTrue(Ui.next() instanceof LoginActivity);
	}

	@Test
	public void storedCredentialsLogInAutomatically() throws Exception {
		SharedPreferencesUtils.setFirstLaunch(RuntimeEnvironment.getApplication(), false);
		SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "userName", "10001");
		SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "password", "123456");
		launch();
		assertTrue(Ui.next() instanceof HomeActivity);
		// Auto-login stores the server's uid, 1001, as userId, which differs from the 10001 the
		// user types.
		assertEquals("1001", SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "userId"));
	}

	@Test
	public void storedCredentialsThatFailGoToLogin() throws Exception {
		SharedPreferencesUtils.setFirstLaunch(RuntimeEnvironment.getApplication(), false);
		SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "userName", "10001");
		// A stored password that the server no longer accepts sends the user to Login instead of
		// Home.
		SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "password", "changed");
		launch();
		assertTrue(Ui.next() instanceof LoginActivity);
	}

	@Test
	public void loginOpensHomeAndRemembersTheUser() throws Exception {
		assertTrue(Ui.signIn("10001", "123456") instanceof HomeActivity);
		// After login the typed name is kept under KEY_LAST_USER_NAME and the account's phone
		// number under userTel.
		assertEquals("10001", SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "KEY_LAST_USER_NAME"));
		assertEquals("13800000001", SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "userTel"));
		assertFalse(AccountUtils.isVisitorLoginMode(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void emptyFieldOrWrongPasswordIsRefused() throws Exception {
		// LoginActivity_ is built directly, with no intent, which skips the launch routing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		login.findViewById(R.id.login_confirm_btn).performClick();
		// Empty fields bring up the error dialog at once, with no polling needed.
		assertTrue(Ui.dialogText().contains("驾图号或密码不能为空"));

		((TextView) login.findViewById(R.id.login_user_name_edit)).setText("10001");
		((TextView) login.findViewById(R.id.login_password_etit)).setText("wrong");
		login.findViewById(R.id.login_confirm_btn).performClick();
		// A wrong password is only reported after the reply comes back, so the test polls for the
		// dialog and then checks that no screen was started.
		Ui.waitFor(() -> Ui.dialogText().contains("驾图号或密码错误"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void visitorLoginOpensHomeInVisitorMode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		// Visitor login opens Home without credentials, and the stored password is left empty.
		login.findViewById(R.id.login_visitor_tv).performClick();
		HomeActivity home = Ui.next();
		assertTrue(AccountUtils.isVisitorLoginMode(home));
		assertEquals("", SharedPreferencesUtils.getString(home, "password"));
		// In visitor mode the car-list entry shows a dialog about visitor status instead of
		// starting an activity.
		home.findViewById(R.id.mainmenu_navbtn_mycar_list).performClick();
		assertTrue(Ui.dialogText().contains("游客身份"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordResetsItWithTheBoundEmail() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		login.findViewById(R.id.login_forget_password_tv).performClick();
		Activity page = Ui.next();
		assertTrue(page instanceof ForgetPasswordActivity_);
		// The page loads FORGET_PASSWORD_URL with @pkg replaced by the app's package name.
		String url = shadowOf((WebView) page.findViewById(R.id.load_web_wv)).getLastLoadedUrl();
		assertEquals(WebUrlConfig.FORGET_PASSWORD_URL.replace("@pkg", page.getPackageName()), url);
		// the page's form, as the user sends it: another e-mail changes nothing, the bound one sets the new password
		assertTrue(page(url + "&una=10001&beml=other@example.com&pwd=secret9").contains("密保邮箱不正确"));
		assertTrue(page(url + "&una=10001&beml=zhangming@example.com&pwd=secret9").contains("密码已重置"));
		// Signing in with the new password shows that the reset took effect on the server.
		assertTrue(Ui.signIn("10001", "secret9") instanceof HomeActivity);
	}

	/**
	 * Fetches the URL with java.net.URL and decodes the body as UTF-8, going straight to the
	 * server instead of through the WebView.
	 */
	private static String page(String url) throws Exception {
		return new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
	}

	/**
	 * Delegates to JUnit's assertNull, which is not among the static imports.
	 */
	private static void assertNull(Object o) {
		org.junit.Assert.assertNull(o);
	}
}
