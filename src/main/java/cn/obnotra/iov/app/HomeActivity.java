/*
 * Runs the home screen: a banner pager of events, a two-page weather and oil-price card pager,
 * entry buttons that open feature screens, and the slide-out main menu from the base class.
 * Creating the screen starts polling for unread chat and service messages, and only the back-key
 * path in onKeyDown2 tells the application to stop it. The event list is shown from the
 * shared-preferences cache first and then replaced by the server copy when it differs. The
 * mIsDestroyed flag, set in onDestroy, makes the network callback ignore results that arrive after
 * the screen is gone.
 */
package cn.obnotra.iov.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import cn.obnotra.iov.app.condition.CarConditionHomeActivity_;
import cn.obnotra.iov.app.config.UmengConfig;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.activity.BMapApplication;
import cn.mitenix.kartor.activity.CarTrackListActivity_;
import cn.mitenix.kartor.activity.MyCarMapActivity_;
import cn.mitenix.kartor.activity.SquareBreakRulesActivity;
import cn.mitenix.kartor.util.MyJsonUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import com.cylemex.android.carter.app.GetEventShowListOp;
import com.cylemex.android.carter.network.HttpOperation;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 首页: 活动横幅, 天气和油价卡片, 各功能入口, 右侧滑出的主菜单.
 * 按返回键离开首页时停止拉取未读消息的服务.
 */
@EActivity(resName = "home_activity")
public class HomeActivity extends BaseFragmentActivity implements
		HttpOperation.IHttpOperationListener {

	// ======================views======================
	@ViewById(resName = "home_event_layout")
	View mEventLayout;
	/**
	 * Event banners, one fragment per event. It swipes horizontally, so it is kept out of the
	 * menu's swipe gesture.
	 */
	@ViewById(resName = "home_event_pager")
	ViewPager mEventPager;
	@ViewById(resName = "home_event_indicator")
	CirclePageIndicator mEventIndicator;

	/**
	 * Weather and oil-price cards. This pager is also excluded from the menu gesture.
	 */
	@ViewById(resName = "home_card_pager")
	ViewPager mCardPager;
	@ViewById(resName = "home_card_indicator")
	CirclePageIndicator mCardIndicator;
	// ======================views======================

	private boolean mIsDestroyed;

	/**
	 * Polling starts here rather than in afterViews, so it runs once per creation of the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 首页创建时开始定时拉取未读的聊天消息和服务消息
		BMapApplication.onMainActivityCreate(mActivity);
	}

	/**
	 * The cached list is shown before the request is sent, so banners appear at once. An empty or
	 * missing cache hides the banner area until the server answers.
	 */
	@AfterViews
	void afterViews() {
		setupMainMenu();
		setupMainMenuBtn();
		// 横滑用于翻页, 不拉出菜单
		addMainMenuIgnoredView(mEventPager);
		addMainMenuIgnoredView(mCardPager);

		initCardPager();

		// 先显示缓存的活动列表, 再从服务器取新的
		showEventShowList(SharedPreferencesUtils.getEventShowList(mActivity));
		loadEventShowList();
	}

	/**
	 * The flag is set before the base class tears down, so a request finishing during or after
	 * destruction touches no views.
	 */
	@Override
	protected void onDestroy() {
		mIsDestroyed = true;
		super.onDestroy();
	}

	/**
	 * 返回键在菜单关闭时才到这里 (见 BaseFragmentActivity.onKeyDown): 停止拉取服务, 关闭首页.
	 */
	@Override
	public boolean onKeyDown2(int keyCode, KeyEvent event) {
		// A repeat count of 0 acts only on the first press. A held key's repeats fall through to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			BMapApplication.onMainActivityFinishByBackKey(mActivity);
			finish();
			return true;
		}
		// Other keys, and repeated back presses, keep the base class behaviour.
		return super.onKeyDown2(keyCode, event);
	}

	// ======================天气和油价========================

	/**
	 * 第 0 页天气, 第 1 页油价. 油价按天气定位得到的省份查询, 所以放在天气之后, 翻到时才刷新.
	 */
	private void initCardPager() {
		// The fragment manager keeps the two card fragments, and the indicator then shows one dot
		// per page.
		mCardPager.setAdapter(new HomeCardPagerAdapter(getSupportFragmentManager()));
		mCardIndicator.setViewPager(mCardPager);
	}

	/**
	 * Page count is fixed at 2, so getItem is only asked for positions 0 and 1.
	 */
	private static final class HomeCardPagerAdapter extends FragmentPagerAdapter {
		private static final int PAGE_INDEX_WEATHER = 0;
		private static final int PAGE_INDEX_OIL_PRICE = 1;
		private static final int PAGE_COUNT = 2;

		public HomeCardPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case PAGE_INDEX_WEATHER:
				return new HomeWeatherFragment_();
			case PAGE_INDEX_OIL_PRICE:
				return new HomeOilPriceFragment_();
			default:
				// Not reached while PAGE_COUNT is 2.
				return null;
			}
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}

	// ======================活动横幅========================

	private void loadEventShowList() {
		// A null user id would make the op's String.replace throw.
		String uid = mUserId != null ? mUserId : "";
		// The user type goes to the request with the id, so the server can pick events for that
		// kind of user.
		int utp = UserData.getInstance(mActivity).getUserType();
		// The op runs on its own thread, and its result comes back through onHttpOperationComplete
		// on this activity.
		new GetEventShowListOp(this, uid, mActivity, utp).startThreaded();
	}

	@Override
	public void onHttpOperationComplete(HttpOperation operation) {
		// Results arriving after onDestroy are dropped.
		if (mIsDestroyed) {
			return;
		}
		if (operation instanceof GetEventShowListOp) {
			if (operation.getOperationResult().isSuccess) {
				ArrayList<GetEventShowListOp.EventShow> data = ((GetEventShowListOp) operation).getData();
				// 与缓存相同时不重建横幅, 免得翻到的页跳回第一页
				String json = MyJsonUtils.beanToJson(data);
				// When the new JSON matches the cached JSON, nothing is saved or rebuilt. When
				// beanToJson gives null, the comparison is skipped, and the list is saved and
				// shown anyway.
				if (json == null || !json.equals(SharedPreferencesUtils.getEventShowListJson(mActivity))) {
					SharedPreferencesUtils.saveEventShowList(mActivity, data);
					showEventShowList(data);
				}
			}
			// 失败时保留缓存的横幅
		}
	}

	/**
	 * Null and empty lists both hide the whole banner block, indicator included.
	 */
	private void showEventShowList(ArrayList<GetEventShowListOp.EventShow> eventShowList) {
		if (eventShowList == null || eventShowList.isEmpty()) {
			ViewUtils.gone(mEventLayout);
			return;
		}
		// A new adapter restarts the pager at the first page. This is why the caller skips
		// unchanged lists.
		mEventPager.setAdapter(new HomeInfoPagerAdapter(getSupportFragmentManager(), eventShowList));
		mEventIndicator.setViewPager(mEventPager);
		ViewUtils.visible(mEventLayout);
	}

	// ======================功能入口========================

	@Click(resName = "home_entry_car_condition")
	void onEntryCarConditionClick() {
		// Each entry logs an analytics event before navigating, except the friends and car-map
		// entries.
		MobclickAgent.onEvent(mActivity, UmengConfig.EVENT_ID_SQUARE_VEHICLE_CONDITION);
		startActivity(new Intent(mActivity, CarConditionHomeActivity_.class));
	}

	@Click(resName = "home_entry_track_list")
	void onEntryTrackListClick() {
		MobclickAgent.onEvent(mActivity, UmengConfig.EVENT_ID_SQUARE_TRACK_LIST);
		startActivity(new Intent(mActivity, CarTrackListActivity_.class));
	}

	@Click(resName = "home_entry_statistics")
	void onEntryStatisticsClick() {
		MobclickAgent.onEvent(mActivity, UmengConfig.EVENT_ID_SQUARE_OIL_DATA_ANALYSIS);
		ActivityNav.startCarStatistics(mActivity);
	}

	@Click(resName = "home_entry_break_rules")
	void onEntryBreakRulesClick() {
		MobclickAgent.onEvent(mActivity, UmengConfig.EVENT_ID_SQUARE_VIOLATION_FUNCTION);
		startActivity(new Intent(mActivity, SquareBreakRulesActivity.class));
	}

	@Click(resName = "home_entry_security")
	void onEntrySecurityClick() {
		MobclickAgent.onEvent(mActivity, UmengConfig.EVENT_ID_SQUARE_SECURITY_PROTECTION);
		ActivityNav.startSecurity(mActivity);
	}

	@Click(resName = "home_entry_service")
	void onEntryServiceClick() {
		MobclickAgent.onEvent(mActivity, UmengConfig.EVENT_ID_SQUARE_SERVICE);
		ActivityNav.startServiceHome(mActivity);
	}

	/**
	 * No analytics event is logged for this entry.
	 */
	@Click(resName = "home_entry_friends")
	void onEntryFriendsClick() {
		ActivityNav.startFriendsHome(mActivity);
	}

	@Click(resName = "home_entry_car_map")
	void onEntryCarMapClick() {
		startActivity(new Intent(mActivity, MyCarMapActivity_.class));
	}
}
