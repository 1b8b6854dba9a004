package cn.obnotra.iov.app.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.user.UserInfo;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.db.DbUtilsUserInfo;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.app.GetFriendsInfoDetailOp;
import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.widget.CacheableImageViewRounded;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Profile of a friend: avatar, remark or nickname, 驾图号, sex, region and signature, with "send
 * message" and "remark". Locally known data is shown first and then refreshed from the server,
 * which also brings the local friend and user-info rows up to date.
 */
@EActivity(resName = "friends_info_detail_activity")
public class FriendsInfoDetailActivity extends BaseActivity {

    private String mFriendId;
    /** The latest profile shown, or null while none is known */
    private UserInfo mFriendInfo;

    @ViewById(resName = "friends_info_user_img")
    CacheableImageViewRounded mUserHeadImg;
    @ViewById(resName = "friends_info_userName_tv")
    TextView mFriendNameTv;
    @ViewById(resName = "friends_info_nickname_tv")
    TextView mFriendNickNameTv;
    @ViewById(resName = "friends_info_userId_tv")
    TextView mFriendIdTv;
    @ViewById(resName = "friends_info_sex_tv")
    TextView mFriendSexTv;
    @ViewById(resName = "friends_info_remark_tv")
    TextView mFriendRemarkTv;
    @ViewById(resName = "friends_info_city_tv")
    TextView mFriendCityTv;
    @ViewById(resName = "friends_info_sign_tv")
    TextView mFriendSignTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are bound, so init below already has the id.
        if (getIntent().hasExtra("friendId")) {
            mFriendId = getIntent().getStringExtra("friendId");
        }
    }

    @AfterViews
    void init() {
        setupBackBtn();
        setHeader(R.string.friends_info_detail_title);
        mUserHeadImg.setRoundBackground(true);
        mBlockDialog = new BlockDialog(mActivity, mResources.getString(R.string.please_wait));
        // The cached row is shown at once, and loadData then overwrites it with the server copy.
        updateUi(DbUtilsUserInfo.getUserInfo(mFriendId));
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The remark may have been changed by FriendsRemarkAddActivity meanwhile.
        if (mFriendInfo != null) {
            updateName(mFriendInfo);
        }
    }

    private void loadData() {
        mBlockDialog.show();
        new GetFriendsInfoDetailOp(new HttpOperation.IHttpOperationListener() {

            @Override
            public void onHttpOperationComplete(HttpOperation op) {
                mBlockDialog.dismiss();
                if (op.getOperationResult().isSuccess) {
                    UserInfo info = ((GetFriendsInfoDetailOp) op).getData();
                    if (info == null) {
                        ToastUtils.showPromptFail(mActivity);
                    } else if (!info.isFriend()) {
                        // The op has already removed the local friend row, so the detail screen
                        // chosen now is the non-friend one, which offers to add the user again.
                        ToastUtils.showPromptAlertShort(mActivity, getString(R.string.friends_info_not_friend));
                        ActivityNav.startFriendsDetail(mActivity, mFriendId);
                        finish();
                    } else {
                        updateUi(info);
                    }
                } else {
                    // A failed request leaves the cached values on screen.
                    ToastUtils.showPromptException(mActivity);
                }
            }
        }, mUserId, mFriendId).startThreaded();
    }

    private void updateUi(UserInfo info) {
        if (info == null) {
            return;
        }
        mFriendInfo = info;
        mUserHeadImg.loadFtpImage(FtpUtils.getUserAvatarRemoteFilePath(mFriendId));
        updateName(info);
        mFriendIdTv.setText("驾图号: " + nonNull(info.getUna()));
        mFriendCityTv.setText(nonNull(info.getWcity()));
        mFriendSignTv.setText(nonNull(info.getSig()));

        // 1 = male, 2 = female; anything else, including a missing value, hides the sex badge
        int sex = 0;
        try {
            sex = Integer.valueOf(info.getSex());
        } catch (NumberFormatException e) {
            sex = 0;
        }
        if (sex == 1 || sex == 2) {
            mFriendSexTv.setVisibility(View.VISIBLE);
            mFriendSexTv.setBackgroundResource(sex == 1 ? R.drawable.friends_info_sex_man : R.drawable.friends_info_sex_women);
        } else {
            mFriendSexTv.setVisibility(View.GONE);
        }
    }

    /**
     * The title line shows the remark, falling back to the nickname. With a remark set, the
     * nickname is shown under it.
     */
    private void updateName(UserInfo info) {
        String nickName = nonNull(info.getNna());
        String remark = DbUtilsFriends.getFriendRemark(mUserId, mFriendId);
        mFriendNameTv.setText(DbUtilsFriends.getFriendRemarkOrNickname(mUserId, mFriendId, nickName));
        if (Utils.isStrEmpty(remark)) {
            mFriendRemarkTv.setText("");
            mFriendNickNameTv.setVisibility(View.GONE);
        } else {
            mFriendRemarkTv.setText(remark);
            mFriendNickNameTv.setText(getString(R.string.friends_info_nickname, nickName));
            mFriendNickNameTv.setVisibility(Utils.isStrEmpty(nickName) ? View.GONE : View.VISIBLE);
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    @Click(resName = "friends_info_send_msg_btn")
    void sendMsgClick() {
        ActivityNav.startFriendChatPage(mActivity, mFriendId, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Click(resName = "friends_info_remark_layout")
    void remarkClick() {
        ActivityNav.startFriendsRemarkAdd(mActivity, mFriendId);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
