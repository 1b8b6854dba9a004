/*
 * Shows the bind-email web page inside a WebView: init configures the view and loads a URL built
 * from the stored user id and user type, and each page title becomes the screen header.
 */
package cn.obnotra.iov.app.user;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.sys.UserData;
import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "common_webview_activity")
public class UserInfoBindEmailActivity extends BaseActivity {

    @ViewById(resName = "load_web_wv")
    WebView loadWebWv;

    @AfterViews
    void init() {
        setupBackBtn();

        setupWebView(loadWebWv);
        // getStartUrl is protected, so a subclass can supply a different start page; the null
        // check always falls through to it here.
        String url = null;
        if (url == null) {
            url = getStartUrl();
        }
        loadWebWv.loadUrl(url);
    }

    protected String getStartUrl() {
        String userId = SharedPreferencesUtils.getUserId(mActivity);
        int utp = UserData.getInstance(mActivity).getUserType();

        return WebUrlConfig.USER_BIND_EMAIL_URL.replace("@uid", userId).replace("@utp", String.valueOf(utp));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from its parent before destroying it, and skips both if view
        // binding never set the field.
        if (loadWebWv != null) {
            if (loadWebWv.getParent() instanceof ViewGroup) {
                ((ViewGroup) loadWebWv.getParent()).removeView(loadWebWv);
            }
            loadWebWv.destroy();
        }
    }

    protected void setupWebView(WebView webView) {
        webView.setInitialScale(100);
        webView.setVerticalScrollBarEnabled(true);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(false);
        webView.setWebViewClient(new MyWebViewClient());

        // Each title the loaded page reports replaces the activity header.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setHeader(title);
            }
        });
    }

    private final class MyWebViewClient extends WebViewClient {
        // 链接在当前 WebView 内跳转，不跳到浏览器
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the URL was handled here, after loadUrl has already
            // started it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts any page load that reports a certificate error, so such a page is
            // never shown.
            handler.cancel();
        }
    }
}
