package cn.obnotra.iov.app.user;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.obnotra.iov.app.BaseActivity;
import cn.mitenix.kartor.config.WebUrlConfig;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 找回密码 web page, opened from the login screen (no user is logged in yet). Each page title the
 * page reports becomes the screen header.
 */
@EActivity(resName = "common_webview_activity")
public class ForgetPasswordActivity extends BaseActivity {

    @ViewById(resName = "loading")
    ProgressBar mProgressBar;
    @ViewById(resName = "load_web_wv")
    WebView loadWebWv;

    @AfterViews
    void init() {
        setupBackBtn();

        setupWebView(loadWebWv);
        String url = getStartUrl();
        loadWebWv.loadUrl(url);
    }

    protected String getStartUrl() {
        // Fills the "@pkg" placeholder; the page needs no user id, since nobody is logged in.
        return WebUrlConfig.FORGET_PASSWORD_URL.replace("@pkg", getPackageName());
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView(WebView webView) {
        webView.setInitialScale(100);
        webView.setVerticalScrollBarEnabled(true);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(false);
        webView.setWebViewClient(new MyWebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar hides once the page is fully loaded.
                mProgressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
                mProgressBar.setProgress(progress);
                super.onProgressChanged(view, progress);
            }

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
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load.
            handler.cancel();
        }
    }
}
