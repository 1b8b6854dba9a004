/*
 * Shows the menu screen: the user's nickname, account name and avatar, navigation buttons, an SOS
 * button, and either the car list or an add-car prompt when there are no cars. Views are injected
 * by AndroidAnnotations, and afterViews wires up the list adapter. Each onResume registers a local
 * broadcast receiver, restarts the unread-message and car-status services, and reloads the cars
 * and user info; onPause stops the services and the receiver again. Broadcasts refresh the unread
 * count and car positions, and tapping a car makes it the default. Visitor-login mode blocks or
 * replaces several actions.
 */
package cn.obnotra.iov.app.mainmenu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.CarData;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.ui.CacheableCirculeImage;
import cn.obnotra.iov.app.ui.CountIcon;
import cn.obnotra.iov.app.user.UserInfo;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.AccountUtils;
import cn.mitenix.kartor.util.AlertDialogUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import com.cylemex.android.carter.service.GetCarStatusDataService;
import com.cylemex.android.carter.service.GetUnreadMsgCountService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 一键SOS和添加第一辆车
 */
@EFragment(resName = "mainmenu_fragment")
public class MainMenuFragment extends Fragment {

    /**
     * Shared across instances and built once, in onAttach; images loaded with it are cached in
     * memory only, not on disk.
     */
    static DisplayImageOptions sLoadImageOptions; // 加载用户头像Option

    // ======================views======================
    Activity mActivity;
    @ViewById(resName = "user_avatar")
    CacheableCirculeImage mUserAvatar;
    @ViewById(resName = "user_nickname")
    TextView mUserNickname;
    @ViewById(resName = "user_account_name")
    TextView mUserAccountName;
    @ViewById(resName = "mainmenu_navbtn_mycar_list")
    Button mNavBtnMyCarList;
    @ViewById(resName = "mainmenu_navbtn_message_unread")
    CountIcon mSysMessageUnread;

    // 添加第一辆车时显示的view,如果有车，就不显示
    @ViewById(resName = "mainmenu_add_car_layout")
    ViewGroup mAddCarLayout;

    @ViewById(resName = "mainmenu_car_list")
    ListView mCarListView;

    // ======================views======================

    CarListAdapter mCarListAdapter;

    // ======================onClick========================

    @Click(resName = "mainmenu_navbtn_user_info")
    void onNavBtnUserInfoClick() {
		// Visitors get no reaction here, whereas the car-list buttons show them a dialog instead.
		if (!AccountUtils.isVisitorLoginMode(mActivity)) {
			ActivityNav.startUserInfoEdit(mActivity);
		}
    }

    @Click(resName = "mainmenu_navbtn_home")
    void onNavBtnHomeClick() {
        // Opens home with the activities above it cleared, then closes the host activity.
        ActivityNav.startHomeClearTop(mActivity);
        mActivity.finish();
    }

    /**
     * 点击我的车进入我的车列表
     */
    @Click(resName = "mainmenu_navbtn_mycar_list")
    void onNavBtnMyCarListClick() {
    	// Visitors see AccountUtils' dialog instead of the car list; the add-car button follows
    	// the same rule.
    	if (AccountUtils.isVisitorLoginMode(mActivity)) {
			AccountUtils.showDialog(mActivity);
		} else {
			ActivityNav.startMyCarList(mActivity);
		}
    }

    @Click(resName = "mainmenu_navbtn_message")
    void onNavBtnMessageClick() {
        ActivityNav.startMessageSys(mActivity);
    }

    @Click(resName = "mainmenu_navbtn_more")
    void onNavBtnMoreClick() {
        ActivityNav.startMoreMain(mActivity);
    }

    /**
     * SOS按钮click事件
     */
    @Click(resName = "mainmenu_sos")
    void onSOSClick() {
        // Hands the SOS flow to AlertDialogUtils with the host activity.
        AlertDialogUtils.sosBuilder(mActivity);
    }

    /**
     * 点击添加第一辆车进入添加车辆列表
     */
    @Click(resName = "mainmenu_add_car_btn")
    void onAddCarBtnClick() {
		if (AccountUtils.isVisitorLoginMode(mActivity)) {
			AccountUtils.showDialog(mActivity);
		} else {
			ActivityNav.startMyCarList(mActivity);
		}
    }

    // ======================onClick========================

    // ======================相关设置========================

    private void setReceiver(boolean isRegister) {
        // Called with true in onResume and false in onPause, so the receiver listens only while
        // the fragment is resumed.
        if (isRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(GetUnreadMsgCountService.getBroadcastAction());
            filter.addAction(GetCarStatusDataService.getBroadcastAction());
            // Registers for both the unread-count and the car-status actions, passing a copy built
            // from the filter.
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mBroadcastReceiver, new IntentFilter(filter));
        } else {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mBroadcastReceiver);
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                // Any exception thrown while reading or applying a broadcast is caught and
                // dropped, so a bad intent changes nothing on screen.
                if (GetUnreadMsgCountService.getBroadcastAction().equals(action)) {
                    int count = GetUnreadMsgCountService.getServiceMsgCount(intent);
                    updateSysMsgUnreadIcon(count);

                } else if (GetCarStatusDataService.getBroadcastAction().equals(action)) {
                    // The adapter exists only after afterViews, so a status broadcast that arrives
                    // earlier is ignored.
                    if (mCarListAdapter != null) {
                        mCarListAdapter.updateCarStatusData();
                    }
                }
            } catch (Exception e) {
                // nothing to do
            }
        }
    };

    private void updateSysMsgUnreadIcon(int count) {
        // Shows the count as plain text, zero included.
        mSysMessageUnread.setText(String.valueOf(count));
    }

    /**
     * Runs once the injected views are bound. Visitors get the disabled background on the car-list
     * button.
     */
    @AfterViews
    void afterViews() {
        // 按钮
		if (AccountUtils.isVisitorLoginMode(mActivity)) {
			mNavBtnMyCarList.setBackgroundResource(R.drawable.common_right_my_car_disabled);
		}

        // 车列表
        mCarListAdapter = new CarListAdapter(mActivity, null);
        mCarListView.setAdapter(mCarListAdapter);
        mCarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The default car changes only when none is set, or when the tapped car's cid is
                // null or differs; tapping the current default does nothing.
                boolean isUpdate = false;

                final MyCarBean clickedCarBean = mCarListAdapter.getItem(position);
                if (clickedCarBean != null) {
                    MyCarBean defaultCar = CarData.getInstance(mActivity).getDefaultCar();
                    if (defaultCar != null) {
                        String cid = clickedCarBean.getCid();
                        if (cid == null || !cid.equals(defaultCar.getCid())) {
                            isUpdate = true;
                        }
                    } else {
                        isUpdate = true;
                    }

                    if (isUpdate) {
                        // Rows take their highlight from CarData's default car, so the list is
                        // asked to redraw together with the change.
                        mCarListAdapter.notifyDataSetChanged();
                        CarData.getInstance(mActivity).setDefaultCar(clickedCarBean);
                    }
                }
            }
        });
        if (AccountUtils.isVisitorLoginMode(mActivity)) {
            // Visitors see the app name in place of an account name.
            mUserAccountName.setText(getString(R.string.app_name));
        } else {
        	mUserAccountName.setText(SharedPreferencesUtils.getUserAccountName(mActivity));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (sLoadImageOptions == null) {
            sLoadImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true) // 允许缓存到内存
                    .cacheOnDisc(false) // 不允许缓存到磁盘
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 用于同设置的大小相同
                    .resetViewBeforeLoading(true) // 在加载前重置ImageView
                    .build();
        }

        // Kept until onDestroy; the click handlers, receiver registration and service calls all
        // use this reference.
        mActivity = getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Injected views are released once the view hierarchy is destroyed, so the fragment holds
        // no stale views.
        mAddCarLayout = null;
        mCarListView = null;

        mNavBtnMyCarList = null;
        mSysMessageUnread = null;

        mUserAccountName = null;
        mUserAvatar = null;
        mUserNickname = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared last, after onDestroyView has already released the view fields.
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver registration and the service rescheduling here are undone in onPause, in
        // reverse order.
        setReceiver(true);
        GetUnreadMsgCountService.actionReschedule(mActivity);
        GetCarStatusDataService.actionReschedule(mActivity);

        // cars
        {
            // The car list is re-read from CarData on every resume, so changes made on other
            // screens show up on return.
            ArrayList<MyCarBean> cars = CarData.getInstance(mActivity).getCarList();

            // no cars
            if (cars == null || cars.size() < 1) {
                ViewUtils.visible(mAddCarLayout);
                ViewUtils.gone(mCarListView);
            } else { // has some cars
                ViewUtils.gone(mAddCarLayout);
                ViewUtils.visible(mCarListView);
            }

            // A null list is passed on as well; the adapter then reports zero rows.
            mCarListAdapter.setData(cars);
            // Scrolls back to the first car on each resume.
            mCarListView.setSelection(0);
        }
        updateUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The services are cancelled before the receiver is unregistered.
        GetCarStatusDataService.actionCancel(mActivity);
        GetUnreadMsgCountService.actionCancel(mActivity);
        setReceiver(false);
    }

    // ======================相关设置========================

    private void updateUserInfo() {
        UserInfo userInfo = UserData.getInstance(mActivity).getTempUserInfo();
        // Visitors get a fixed guest label as nickname; other users get the nickname from the
        // cached user info.
        if (AccountUtils.isVisitorLoginMode(mActivity)) {
            mUserNickname.setText("游客");
        } else {
        	mUserNickname.setText(userInfo.getNna());
        }
        
		// The avatar path is built from the stored user id in every mode, visitors included.
		String remoteUrl = FtpUtils.getUserAvatarRemoteFilePath(SharedPreferencesUtils.getUserId(mActivity));
		mUserAvatar.loadFtpImage(remoteUrl);
    }
}
