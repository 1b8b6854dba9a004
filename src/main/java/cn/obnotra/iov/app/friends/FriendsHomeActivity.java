package cn.obnotra.iov.app.friends;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.ui.CountIcon;
import cn.mitenix.kartor.activity.FriendsActivity;
import cn.mitenix.kartor.activity.FriendsCircleActivity;
import cn.mitenix.kartor.activity.MerchantActivity;
import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.fragment.FriendsLatestContFragment;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 好友首页: the recent chats (FriendsLatestContFragment) under four entries, the friend list, the
 * circles, the merchants and the friend requests. The requests entry carries the number of unread
 * verification messages, re-read from the local database every 5 seconds while resumed.
 */
@EActivity(resName = "friends_home_activity")
public class FriendsHomeActivity extends BaseFragmentActivity {

    private static final String LATEST_TAG = "latestTag";
    /** ChatMeg isRead value of a received message not yet seen */
    private static final int UNREAD = 2;

    @ViewById(resName = "friends_home_verify_count")
    CountIcon mVerifyCount;

    private Handler mUiHandler = new Handler();
    private boolean mIsUpdateCountStopped;

    Runnable mUpdateCountRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsUpdateCountStopped) {
                updateVerifyCount();
                mUiHandler.postDelayed(mUpdateCountRunnable, 5000);
            }
        }
    };

    @AfterViews
    void init() {
        setHeader(R.string.friends_home_title);
        setupBackBtn();
        setupMainMenu();

        // After a re-creation the fragment manager has already restored the fragment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(LATEST_TAG) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.friends_home_latest_layout, new FriendsLatestContFragment(), LATEST_TAG);
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsUpdateCountStopped = false;
        mUiHandler.post(mUpdateCountRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsUpdateCountStopped = true;
        mUiHandler.removeCallbacks(mUpdateCountRunnable);
    }

    /**
     * Counts the friend requests and "added you" notices still unread. FriendsVerifyActivity marks
     * them read when it shows them.
     */
    private void updateVerifyCount() {
        int count = 0;
        ArrayList<ChatMeg> verifyList = DbUtilsChat.getAllFriendVerifyMsgByUserId(mUserId);
        if (verifyList != null) {
            for (ChatMeg chatMeg : verifyList) {
                if (chatMeg.getIsRead() == UNREAD) {
                    count++;
                }
            }
        }
        mVerifyCount.setText(String.valueOf(count));
    }

    @Click(resName = "friends_home_friends_layout")
    void onFriendsClick() {
        startNext(FriendsActivity.class);
    }

    @Click(resName = "friends_home_circle_layout")
    void onCircleClick() {
        startNext(FriendsCircleActivity.class);
    }

    @Click(resName = "friends_home_merchant_layout")
    void onMerchantClick() {
        startNext(MerchantActivity.class);
    }

    @Click(resName = "friends_home_verify_layout")
    void onVerifyClick() {
        startNext(FriendsVerifyActivity.class);
    }

    /**
     * These screens have no ActivityNav start method and read no extras.
     */
    private void startNext(Class<?> cls) {
        Intent intent = new Intent(mActivity, cls);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
