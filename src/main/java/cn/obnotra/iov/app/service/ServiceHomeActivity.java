/*
 * Shows a web-based service home page in a WebView and links it to native screens. init sets up
 * the view and then loads a start URL built from the default car's cid, the stored user id, a city
 * and the user type. Every link the page opens passes through MyWebViewClient. It turns "appcall"
 * links into a phone action sheet, a map screen or a service-apply screen through ActivityNav, and
 * loads any other link in the same WebView. The action sheet is built once in init and reused by
 * callPhone, which refills its button container each time. Returning from request code 100 reloads
 * the page.
 */
package cn.obnotra.iov.app.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.AppData;
import cn.obnotra.iov.app.sys.CarData;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.ui.ActionSheetDialog;
import cn.obnotra.iov.app.user.UserInfo;
import cn.mitenix.kartor.activity.MerchantAddressActivity;
import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "common_webview_activity")
public class ServiceHomeActivity extends BaseFragmentActivity {
	@ViewById(resName = "load_web_wv")
	WebView loadWebWv;
	@ViewById(resName = "loading")
	ProgressBar mProgressBar;
	/**
	 * Holds the action sheet's button container; callPhone empties it and adds one button per
	 * number on each call.
	 */
	ViewGroup containerView;
	ActionSheetDialog telDialog;

	/**
	 * Back moves through the WebView's own history first and closes the activity only when there
	 * is no earlier page to return to.
	 */
	@Override
	protected void onBackBtnClick() {
		if (loadWebWv.canGoBack()) {
			loadWebWv.goBack();
		} else {
			finish();
		}
	}
	
	/**
	 * Sends the hardware back key through the same history-aware logic as the header back button.
	 */
	public void onBackPressed() {
		onBackBtnClick();
	}

	@AfterViews
	void init() {
		setupBackBtn();
		setupMainMenu();
		setMainMenuTouchModeFullscreen();
		addMainMenuIgnoredView(findViewById(R.id.webview_layout));
		setRefreshOnDefaultCarChanged(true);
		// The WebView is configured before loadUrl so that the first page already reports progress
		// and title and has its links intercepted.
		setupWebView(loadWebWv);
		String url = getStartUrl();
		loadWebWv.loadUrl(url);
		//initial ActionSheet
		initTelActionSheet();
	}
	
	/**
	 * 生成电话本列表样式
	 */
	void initTelActionSheet() {
		// The sheet layout is inflated without a parent; later code reaches the sheet only through
		// containerView and telDialog.
		LayoutInflater inflater = mActivity.getLayoutInflater();
		telDialog = new ActionSheetDialog(mActivity);
		View rootView = inflater.inflate(
				R.layout.mobile_list_action_sheet, null);
		containerView = (ViewGroup) rootView.findViewById(R.id.container);
		Button cancelBtn = (Button) rootView
				.findViewById(R.id.action_sheet_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				telDialog.dismiss();
			}
		});

		telDialog.setContentView(rootView);
	}


	/**
	 * Fills the placeholders of the configured URL template. cid stays empty when there is no
	 * default car or its cid is empty, and the os placeholder always gets the fixed value 2.
	 */
	protected String getStartUrl() {
		String pkg = getPackageName();
		MyCarBean myCarBean = CarData.getInstance(mActivity).getDefaultCar();
		String cid = "";
		if (myCarBean != null && !Utils.isStrEmpty(myCarBean.getCid())) {
			cid = myCarBean.getCid();
		}
		//获取用户id
		String userId = SharedPreferencesUtils.getUserId(mActivity);
		// The located city is preferred; when it is empty the user's profile city is used, and
		// when both are empty the city stays an empty string.
		String city = "";
		String locationCity = AppData.getInstance(mActivity).getLocationCity();
		if (Utils.isStrEmpty(locationCity)) {
			UserInfo userInfo = UserData.getInstance(mActivity).getUserInfo();
			if (! Utils.isStrEmpty(userInfo.getWcity())) {
				city = userInfo.getWcity();
			}
		} else {
			city  = locationCity;
		}
		//用户类型
		int utp = UserData.getInstance(mActivity).getUserType();
		// String.replace substitutes every occurrence of each placeholder. Only the city is
		// URI-encoded, so a city such as "San Jose" goes in as "San%20Jose", while the other
		// values are inserted as they are.
		String loadUrl = WebUrlConfig.LOAD_SERVICE_HOME_URL;
		loadUrl = loadUrl.replace("@os", String.valueOf(2)).
				replace("@utp", String.valueOf(utp)).
				replace("@vid", cid).
				replace("@uid", userId).
				replace("@pkg", pkg).
				replace("@city", Uri.encode(city));
		System.out.println("====="+loadUrl);
		return loadUrl;
	}


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onDestroy() {
		// The WebView is removed from its parent before destroy, so it is no longer in the view
		// hierarchy when it is torn down.
		super.onDestroy();
		if (loadWebWv != null) {
			if (loadWebWv.getParent() instanceof ViewGroup) {
				((ViewGroup) loadWebWv.getParent()).removeView(loadWebWv);
			}
			loadWebWv.destroy();
		}
	}

	protected void setupWebView(WebView webView) {
		// setInitialScale takes a percentage, so the page starts at 100 percent.
		webView.setInitialScale(100);
		webView.setVerticalScrollBarEnabled(true);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(false);
		// LOAD_NO_CACHE makes every load fetch from the network, including the reload in onResult.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				int visibility;
				// The bar is hidden only at exactly 100; any lower value shows it and updates its
				// level.
				if (progress == 100) {
					visibility = View.GONE;
				} else {
					visibility = View.VISIBLE;
				}
				mProgressBar.setVisibility(visibility);
				mProgressBar.setProgress(progress);
				super.onProgressChanged(view, progress);
			}
			
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Each title the page reports replaces the activity header.
				setHeader(title);
			}
		});
		
		
	}

	/**
	 * shouldOverrideUrlLoading returns true in every case, so the WebView never follows a link by
	 * itself. Links without the appcall scheme are loaded explicitly through loadUrl instead.
	 */
	final private class MyWebViewClient extends WebViewClient {

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("WEB地址====="+url);
			Uri requestUri = Uri.parse(url);
			String scheme = requestUri.getScheme();
			if ("appcall".equals(scheme)) { //根据不同类型调用，拨打电话或者跳转指定页面
				String functionPath = requestUri.getHost();
				if ("phone".equals(functionPath)) {
					String telStr = requestUri.getQueryParameter("numbers");
					callPhone(telStr);
				}else if ("map".equals(functionPath)) {
					String lng = requestUri.getQueryParameter("lng");
					String lat = requestUri.getQueryParameter("lat");
					String title = requestUri.getQueryParameter("title");
					String address = requestUri.getQueryParameter("address");
					String correct = requestUri.getQueryParameter("correct");
					toMap(lng, lat, title, address, correct);
				}else if ("rescue".equals(functionPath)) { //救援列表详情单跳转
					// serviceType stores the matched host in the DTO. Query parameters missing
					// from the link are stored as null.
					ServiceApplyWebDTO serviceApplyDto = new ServiceApplyWebDTO();
					serviceApplyDto.serviceType = functionPath;
					serviceApplyDto.status = requestUri.getQueryParameter("status");
					serviceApplyDto.serviceid = requestUri.getQueryParameter("serviceid");
					serviceApplyDto.sellerid = requestUri.getQueryParameter("sellerid");
					serviceApplyDto.uid = requestUri.getQueryParameter("uid");
					serviceApplyDto.cid = requestUri.getQueryParameter("cid");
					serviceApplyDto.mid = requestUri.getQueryParameter("mid");
					serviceApplyDto.oid = requestUri.getQueryParameter("oid");
					serviceApplyDto.paddr = requestUri.getQueryParameter("paddr");
					serviceApplyDto.caddr = requestUri.getQueryParameter("caddr");
					serviceApplyDto.phone = requestUri.getQueryParameter("phone");
					ActivityNav.startRescueApply(mActivity, serviceApplyDto);
				}else if ("driving".equals(functionPath)) { //代驾列表详情单跳转
					// Fills the same fields as the rescue branch except caddr, which is not read
					// here and so keeps its default. It opens the same startRescueApply screen.
					ServiceApplyWebDTO serviceApplyDto = new ServiceApplyWebDTO();
					serviceApplyDto.serviceType = functionPath;
					serviceApplyDto.status = requestUri.getQueryParameter("status");
					serviceApplyDto.serviceid = requestUri.getQueryParameter("serviceid");
					serviceApplyDto.sellerid = requestUri.getQueryParameter("sellerid");
					serviceApplyDto.uid = requestUri.getQueryParameter("uid");
					serviceApplyDto.cid = requestUri.getQueryParameter("cid");
					serviceApplyDto.mid = requestUri.getQueryParameter("mid");
					serviceApplyDto.oid = requestUri.getQueryParameter("oid");
					serviceApplyDto.paddr = requestUri.getQueryParameter("paddr");
					serviceApplyDto.phone = requestUri.getQueryParameter("phone");
					ActivityNav.startRescueApply(mActivity, serviceApplyDto);
				}
			}else {
				view.loadUrl(url);
			}
			return true;
		}

		public void onReceivedError(WebView view,  int errorCode,  String description,  String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
		}

		/**
		 * Any certificate error cancels the load.
		 */
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// 证书无效时不继续加载
			handler.cancel();
		}

	}

	/**
	 * 添加拨打电话按钮
	 */
	void callPhone(String telephoneStr) {
		// Example: "123,456" splits into two buttons; the first gets style 2 and the last gets
		// style 3. A single number gets only the bottom style 3.
		String[] telNums = telephoneStr.split(",");
		if (telNums.length > 0) {
			containerView.removeAllViews();
			// 2: 中间按钮样式, 3: 底部按钮样式
			int position = 2;
			int len = telNums.length;
			for (int i = 0; i < len; i++) {
				if (i == len - 1) {
					position = 3;
				}
				View btnView = createTelButton(telNums[i], position);
				containerView.addView(btnView);
			}
		}
		telDialog.show();
	}
	
	/**
	 * Inflates a styled button for one number. Tapping it starts an ACTION_CALL intent for "tel:"
	 * plus that number and then closes the sheet.
	 */
	private View createTelButton(String telNum, int position) {
		LayoutInflater inflater = getLayoutInflater();
		Button btn = null;
		switch (position) {
		case 1:
			break;
		case 2:
			btn = (Button) inflater.inflate(R.layout.action_sheet_item_center,
					null);
			break;
		case 3:
			btn = (Button) inflater.inflate(
					R.layout.action_sheet_item_bottom, null);
			break;
		}
		btn.setText(telNum);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentText = new Intent();
				intentText.setAction(Intent.ACTION_CALL);
				intentText.setData(Uri.parse("tel:" + telNum));
				startActivity(intentText);
				telDialog.dismiss();
			}
		});
		return btn;
	}
	
	/**
	 * Passes the map values from the link unchanged as string extras to MerchantAddressActivity;
	 * values absent from the link arrive as null extras.
	 */
	void toMap(String longitude, String latitude, String title, String address, String correct) {
		Intent intent = new Intent();
		intent.putExtra("longitude", longitude);
		intent.putExtra("latitude", latitude);
		intent.putExtra("title", title);
		intent.putExtra("address", address);
		intent.putExtra("correct", correct);
		intent.setClass(mActivity, MerchantAddressActivity.class);
		startActivity(intent);
	}
	

	/**
	 * 页面跳转返回后重新加载网页
	 * @param resultCode
	 * @param data
	 */
	@OnActivityResult(100)
	void onResult(int resultCode, Intent data) {
		// resultCode and data are not read, so any result from request code 100, including a
		// cancel, triggers the reload.
		if (loadWebWv != null) {
			loadWebWv.reload();
		}
	}
}
