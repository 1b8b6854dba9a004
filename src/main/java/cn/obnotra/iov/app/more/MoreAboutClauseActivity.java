/*
 * Loads this app's privacy policy page into a WebView, using the shared web view layout named in
 * the annotation. init sets up the back button and the WebView, builds the URL from a template and
 * loads it. The chrome client mirrors load progress on the progress bar and shows the page title
 * in the header. onDestroy tears the WebView down.
 */
package cn.obnotra.iov.app.more;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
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

@EActivity(resName = "common_webview_activity")
public class MoreAboutClauseActivity extends BaseActivity {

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
		// Stays 0 when the package lookup fails, so the URL is still built, with @ver set to 0.
		int currVersionCode = 0;
		try {
			currVersionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException nameFoundExcetion) {
			nameFoundExcetion.printStackTrace();
		}
		// Fills the @pkg and @ver placeholders in the template with the package name and the
		// version code.
		String resultUrl = WebUrlConfig.GET_PRIVACY_POLICY.replace(
				"@pkg", getPackageName()).replace("@ver",
				String.valueOf(currVersionCode));
		return resultUrl;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadWebWv != null) {
			// Detached from its parent before destroy, so the view hierarchy no longer holds the
			// destroyed WebView.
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

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webView, int progress) {
				// The bar is visible while a page loads and hidden once progress reaches 100.
				mProgressBar.setVisibility(progress == 100 ? View.GONE
						: View.VISIBLE);
				mProgressBar.setProgress(progress);
				super.onProgressChanged(webView, progress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The header follows the title of whatever page is loaded, including pages reached
				// through links.
				setHeader(title);
			}
		});
	}
	private final class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every followed link inside this
			// WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any SSL error cancels the load rather than letting it go on.
			handler.cancel();
		}
	}

}
