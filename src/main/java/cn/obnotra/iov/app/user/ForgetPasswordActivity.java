package cn.obnotra.iov.app.user;

import org.androidannotations.annotations.EActivity;

import cn.mitenix.kartor.config.WebUrlConfig;

/**
 * 找回密码 web page, opened from the login screen: the bind-email page's web view on the reset URL
 * (no user is logged in yet, so only the package is filled in).
 */
@EActivity(resName = "common_webview_activity")
public class ForgetPasswordActivity extends UserInfoBindEmailActivity {

    @Override
    protected String getStartUrl() {
        return WebUrlConfig.FORGET_PASSWORD_URL.replace("@pkg", getPackageName());
    }
}
