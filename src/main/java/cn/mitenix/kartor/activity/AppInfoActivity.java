/*
 * Shows a web page in a WebView. The page is either the URL passed in the EXTRA_KEY_URL extra
 * (detail mode) or, when no URL is given, a list URL built from a template (list mode). onCreate
 * picks the URL, records the mode in mIsDetailPage, configures the WebView and loads the page. The
 * chrome client drives the progress bar and the header title. Back first walks the WebView
 * history; leaving a detail page opens a list-mode instance before finishing. onDestroy detaches
 * and destroys the WebView.
 */
package cn.mitenix.kartor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.util.Views;
import cn.mitenix.kartor.config.WebUrlConfig;

public class AppInfoActivity extends BaseActivity {
    public static final String EXTRA_KEY_URL    = "EXTRA_KEY_URL";

    private WebView                            mWebView;
    private ProgressBar                        mProgressBar;
    private boolean                            mIsDetailPage;

    protected String getInfoListUrl() {
        String uid = mUserId != null ? mUserId : "";
        int utp = UserData.getInstance(mActivity).getUserType();
        return WebUrlConfig.APP_INFO_LIST_URL.replace("@uid", uid)
                .replace("@pkg", mActivity.getPackageName())
                .replace("@utp", String.valueOf(utp));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = null;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_KEY_URL)) {
            url = intent.getStringExtra(EXTRA_KEY_URL);
        }
        // A missing extra and an extra holding null both fall back to list mode.
        if (url == null) {
            url=getInfoListUrl();
            mIsDetailPage = false;
        } else {
            mIsDetailPage = true;
        }
        this.setContentView(R.layout.common_webview_activity);
        setupBackBtn();
        mProgressBar = Views.findById(this, R.id.loading);
        mWebView = Views.findById(this, R.id.load_web_wv);
        setupWebView(mWebView);
        mWebView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView(WebView webv) {
        webv.setInitialScale(100);
        webv.setVerticalScrollBarEnabled(true);

        WebSettings setting = webv.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(false);
        // With LOAD_NO_CACHE, every load fetches the page from the network instead of the WebView
        // cache.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webv.setWebViewClient(new MyWebViewClient());
        webv.setWebChromeClient(new MyWebChromeClient());
    }

    @Override
    protected void onBackBtnClick() {
        // Back moves through the page history first and only leaves the activity once that history
        // is exhausted.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if(mIsDetailPage){
                // Finishing a detail page would not return to a list, so a new list-mode instance
                // is started (no extra, so its URL is null) before this one finishes.
                startActivity(new Intent(mActivity,AppInfoActivity.class));
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key runs the same logic as the header back button; returning true
        // keeps the default finish from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackBtnClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearWebView(mWebView);
    }

    /**
     * Detaching both clients first stops late callbacks from touching the progress bar or header.
     * The view is removed from its parent before destroy() is called on it.
     */
    private void clearWebView(WebView webv) {
        webv.setWebViewClient(null);
        webv.setWebChromeClient(null);
        webv.stopLoading();
        if (webv.getParent() instanceof ViewGroup) {
            ((ViewGroup) webv.getParent()).removeView(webv);
        }
        webv.destroy();
    }

    private final class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // On any SSL error the load is cancelled rather than continued.
            handler.cancel();
        }
    }

    private final class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar stays visible for every value below 100 and is hidden only at 100.
            int visibility = newProgress == 100 ? View.GONE : View.VISIBLE;
            mProgressBar.setVisibility(visibility);
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each page's title replaces the activity header, including after back navigation
            // within the WebView.
            setHeader(title);
        }
    }
}
