/*
 * Decides which screen follows startup. When started with the main action it first asks the update
 * service to check for updates. On a first launch (per a stored flag) it waits 500 ms, clears the
 * flag and opens the welcome screen. Otherwise it opens login if the stored user name or password
 * is empty, or runs a threaded LoginOp whose listener opens home on success and login on any
 * failure. Each branch ends in a nav method that starts the next screen and finishes this one.
 */
package cn.obnotra.iov.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.obnotra.iov.app.sys.ActivityNav;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.cms.LoginOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.service.CheckAppUpdateService;
import com.umeng.analytics.MobclickAgent;

public final class LaunchActivity extends Activity {

    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        // A failing update check is only printed, so startup still goes on to choose the next
        // screen.
        try {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (Intent.ACTION_MAIN.equals(action)) {
                    CheckAppUpdateService.actionCheck(mActivity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.launch_activity);

        // first launch?
        final boolean isFirstLaunch = SharedPreferencesUtils.isFirstLaunch(mActivity);
        if (isFirstLaunch) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared inside the delayed task, just before navigating, not as
                    // soon as the first launch is detected.
                    SharedPreferencesUtils.setFirstLaunch(mActivity, false);

                    navToWelcome();
                }
            }, 500);

            // Returning here keeps a first launch from also trying an auto-login.
            return;
        }

        // not first launch
        // if userName or password is EMPTY, no auto login

        final String userName = SharedPreferencesUtils.getString(mActivity, "userName");
        final String password = SharedPreferencesUtils.getString(mActivity, "password");

        if (Utils.isStrEmpty(userName) || Utils.isStrEmpty(password)) {
            navToLogin();
            return;
        }

        // auto login
        final LoginOp op = new LoginOp(false, userName, password, mActivity, new CmsSocketOperation.CmsSocketOperationListener() {
            @Override
            public void onOperationComplete(CmsSocketOperation op) {
                // Stays false unless both the operation result and the LoginResult report success,
                // so a completed exchange whose LoginResult says failure still lands on the login
                // screen.
                boolean isSuccess = false;

                if (op.getOperationResult().isSuccess) {
                    LoginOp lgop = (LoginOp) op;
                    LoginOp.LoginResult lgRslt = lgop.getResult();
                    isSuccess = lgRslt.isSuccess;
                }

                if (isSuccess) {
                    navToHome();
                } else {
                    navToLogin();
                }
            }
        });
        op.startThreaded();
    }

    /**
     * Calling finish() after starting the next screen drops this activity from the back stack, so
     * Back never returns to the launch screen.
     */
    void navToWelcome() {
        ActivityNav.startWelcomeFirstLaunch(mActivity);
        finish();
    }

    void navToHome() {
        ActivityNav.startHome(mActivity);
        finish();
    }

    void navToLogin() {
        ActivityNav.startLogin(mActivity);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics needs onResume and onPause called in pairs for every activity to measure
        // sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
