/*
 * FragmentActivity counterpart of the base screen, with the same cached fields, back button,
 * header, error mask and finish-broadcast helpers. It adds an optional right-side sliding main
 * menu and a way to rebuild the screen when the default car changes. The back key first closes an
 * open menu, then goes to onKeyDown2, and only then falls to the normal handling. When a subclass
 * turns on setRefreshOnDefaultCarChanged, onResume compares the car cached at creation with the
 * current default car. It then either recreates the screen at once or listens for the change
 * broadcast until onPause.
 */
package cn.obnotra.iov.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.obnotra.iov.app.sys.ActivityUtils;
import cn.obnotra.iov.app.sys.CarData;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import com.cylemex.android.util.IntentUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class BaseFragmentActivity extends FragmentActivity {

	protected Activity mActivity; // 自己
	protected Resources mResources;

	protected String mUserId;
	protected MyCarBean mDefaultCar;

    // 请在手动调用mBlockDialog.show()方法之前添加必要的设置
	protected BlockDialog mBlockDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mResources = getResources();
		mUserId = SharedPreferencesUtils.getUserId(mActivity);
		mDefaultCar = CarData.getInstance(mActivity).getDefaultCar();
	}
	protected void setupBackBtn() {
		findViewById(R.id.activity_back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onBackBtnClick();
					}
				});
	}
	protected void onBackBtnClick() {
		// Unlike BaseActivity, no slide animation is set here, so the default closing transition
		// is used.
		this.finish();
	}
    /**
     * 设置标题
     *
     * @param header
     */
    protected void setHeader(CharSequence header) {
        TextView tv = (TextView) findViewById(R.id.activity_header_title);
        tv.setText(header);
    }

    /**
     * 设置标题
     *
     * @param header
     */
    protected final void setHeader(int header) {
        setHeader(getString(header));
    }
    
    /**
     * 显示错误信息
     *
     * @param error
     */
    protected void showErrorInfo(CharSequence error) {
        TextView mask = (TextView) findViewById(R.id.mask_activity_error);
        mask.setText(error);
        ViewUtils.visible(mask);
    }

    /**
     * 显示错误信息
     *
     * @param error
     */
    protected final void showErrorInfo(int error) {
        showErrorInfo(getString(error));
    }
    /**
     * 清除错误信息显示
     */
    protected void dismissErrorInfo() {
        TextView mask = (TextView) findViewById(R.id.mask_activity_error);
        ViewUtils.gone(mask);
    }
    
	protected void setupMainMenuBtn() {
		findViewById(R.id.topbar_btn_mainmenu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The null check lets the button be wired before or without setupMainMenu;
						// a tap then does nothing.
						if (mMainMenu != null) {
							mMainMenu.toggle();
						}
					}
				});
	}

	private SlidingMenu mMainMenu;

	/**
	 * Must run before setMainMenuTouchModeFullscreen and addMainMenuIgnoredView, which use
	 * mMainMenu without a null check. The menu opens from the right and, with margin touch mode,
	 * is dragged open only from the screen edge until switched to fullscreen.
	 */
	protected void setupMainMenu() {
		mMainMenu = new SlidingMenu(mActivity);
		mMainMenu.setMode(SlidingMenu.RIGHT);
		mMainMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mMainMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		mMainMenu.setShadowDrawable(R.drawable.slidingmenu_shadow_right);
		mMainMenu.setBehindOffsetRes(R.dimen.slidingmenu_behind_offset);
		mMainMenu.setBehindScrollScale(0);
		mMainMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		mMainMenu.setMenu(R.layout.mainmenu);
	}

	protected void setMainMenuTouchModeFullscreen() {
		mMainMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	protected void addMainMenuIgnoredView(View ignoredView) {
		mMainMenu.addIgnoredView(ignoredView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press while the menu is open only closes the menu and is consumed, so the screen
		// is not finished.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && showSlidingContent()) {
			return true;
		} else if (onKeyDown2(keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private boolean showSlidingContent() {
		if ((mMainMenu != null) && mMainMenu.isMenuShowing()) {
			mMainMenu.showContent();
			return true;
		}

		return false;
	}

	/**
	 * see also onKeyDown()
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown2(int keyCode, KeyEvent event) {
		// By default no key is claimed, so keys fall through to the framework; subclasses override
		// this to take keys after the menu check.
		return false;
	}

	/**
	 * Off by default, so the default-car receiver is only registered when a subclass sets this
	 * before onResume.
	 */
	private boolean mRefreshOnDefaultCarChanged;

	public void setRefreshOnDefaultCarChanged(boolean refresh) {
		mRefreshOnDefaultCarChanged = refresh;
	}

	private final BroadcastReceiver mDefaultCarChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast alone does not cause a rebuild; the car cached at creation is first
			// compared with CarData's current default.
			if (isDefaultCarChanged()) {
				onDefaultCarChanged();
				refreshSelf();
			}
		}
	};

	private void setDefaultCarChangedReceiver(boolean add) {
		if (add) {
			LocalBroadcastManager.getInstance(mActivity).registerReceiver(
					mDefaultCarChangedReceiver,
					IntentUtils.getDefaultCarChangedIntentFilter());
		} else {
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(
					mDefaultCarChangedReceiver);
		}
	}

	private boolean isDefaultCarChanged() {
		return CarData.carChanged(mDefaultCar, CarData.getInstance(mActivity)
				.getDefaultCar());
	}

	protected void onDefaultCarChanged() {

	}

	protected void refreshSelf() {
		// The receiver is unregistered before recreating so the instance being replaced stops
		// reacting to further change broadcasts.
		setDefaultCarChangedReceiver(false);

		ActivityUtils.recreate(mActivity);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checking on resume covers changes made while the screen was paused and the receiver was
		// off. For example, a car switched on another screen triggers a rebuild here as soon as
		// the user returns.
		if (mRefreshOnDefaultCarChanged) {
			if (isDefaultCarChanged()) {
				onDefaultCarChanged();
				refreshSelf();
			} else {
				setDefaultCarChangedReceiver(true);
			}
		} else {
			setDefaultCarChangedReceiver(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with onResume so the change receiver is registered only while the screen is in the
		// foreground.
		setDefaultCarChangedReceiver(false);
	}

   @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters only when setupFinishReceiver actually created a receiver.
        if (mFinishReceiver != null) {
            setFinishReceiver(false, null);
        }
    }

    // 收到本地广播时关闭当前页面
    private BroadcastReceiver mFinishReceiver;

    protected void setupFinishReceiver(IntentFilter intentFilter) {
        if (intentFilter != null) {
            mFinishReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            setFinishReceiver(true, intentFilter);
        }
    }

    private void setFinishReceiver(boolean isRegister, IntentFilter intentFilter) {
        if (isRegister) {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mFinishReceiver, intentFilter);
        } else {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFinishReceiver);
        }
    }
    

}
