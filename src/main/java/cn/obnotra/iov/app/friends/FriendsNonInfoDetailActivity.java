/*
 * Shows another user's profile (or the signed-in user's own) and lets the user send a friend
 * request. onCreate decides between the two cases. For another user, it first fills the view from
 * the local user database and then refreshes it from the network through loadData. updateUi is the
 * single place that writes the profile into the views. The add-friend click sends a request whose
 * parameter map is built by getRequestParam. The blocking dialog is created only for another
 * user's profile, so loadData and the add-friend click both rely on that branch having run.
 */
package cn.obnotra.iov.app.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.user.UserInfo;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.db.DbUtilsUserInfo;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.app.GetFriendsInfoDetailOp;
import com.cylemex.android.carter.cms.CommonDualisticOp;
import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.widget.CacheableImageViewRounded;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONStringer;

@EActivity
public class FriendsNonInfoDetailActivity extends BaseActivity {

    private BlockDialog mBlockDialog;

    private String mFriendId;

    @ViewById(resName = "add_btn_layout")
    LinearLayout mAddLayout;

    @ViewById(resName = "friends_info_userId_tv")
    TextView mFriendIdTv;
    @ViewById(resName = "friends_info_userName_tv")
    TextView mFriendNameTv;
    @ViewById(resName = "friends_info_sex_tv")
    TextView mFriendSexTv;
    @ViewById(resName = "friends_info_user_img")
    CacheableImageViewRounded mUserHeadImg;
    DisplayImageOptions sLoadImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_non_detail_activity);
        setupBackBtn();
        // Without the extra, mFriendId stays null, equals below returns false, and the other-user
        // branch runs with a null friend id.
        if (getIntent().hasExtra("friendId")) {
            mFriendId = getIntent().getStringExtra("friendId");
        }
        // mUserId comes from BaseActivity; when it matches the requested id, the page shows the
        // user's own temp profile and hides the add section.
        if (mUserId.equals(mFriendId)) {
            mAddLayout.setVisibility(View.GONE);
            UserInfo info = UserData.getInstance(mActivity).getTempUserInfo();
            // The temp info's una is overwritten with the stored account name, so the displayed
            // number comes from preferences.
            info.setUna(SharedPreferencesUtils.getUserAccountName(mActivity));
            updateUi(info);
        } else {
            mBlockDialog = new BlockDialog(mActivity, mResources.getString(R.string.please_wait));
            // Cached data is shown at once and then replaced by the network result, so the page is
            // not blank while the request runs.
            updateUi(DbUtilsUserInfo.getUserInfo(mFriendId));
            loadData();
        }
    }

    private void loadData() {
        mBlockDialog.show();
        new GetFriendsInfoDetailOp(new HttpOperation.IHttpOperationListener() {

            @Override
            public void onHttpOperationComplete(HttpOperation op) {
                mBlockDialog.dismiss();
                // A failed request only dismisses the dialog, and the cached values stay on
                // screen.
                if (op.getOperationResult().isSuccess) {
                    try {
                        UserInfo info = ((GetFriendsInfoDetailOp) op).getData();
                        if (info == null) {
                            ToastUtils.showPromptFail(mActivity);
                        } else {
                            updateUi(info);
                        }
                    } catch (Exception e) {
                        ToastUtils.showPromptException(mActivity);
                    }
                }
            }
        }, mUserId, mFriendId).startThreaded();
    }

    private void updateUi(UserInfo info) {
        if (info != null) {
            // The avatar path is derived from mFriendId, not from info; in the self case mFriendId
            // equals mUserId, so the user's own avatar loads.
            String avatarPath = FtpUtils.getUserAvatarRemoteFilePath(mFriendId);
            mUserHeadImg.loadFtpImage(avatarPath);
            // A locally stored remark for this friend takes precedence over the nickname from
            // info, as resolved by DbUtilsFriends.
            mFriendNameTv.setText(DbUtilsFriends.getFriendRemarkOrNickname(mUserId, mFriendId, info.getNna()));
            mFriendIdTv.setText("驾图号: " + info.getUna());
            // A missing or non-numeric sex is treated as unknown.
            int mFriendSex;
            try {
                mFriendSex = Integer.valueOf(info.getSex());
            } catch (NumberFormatException e) {
                mFriendSex = 0;
            }
            // 1 = male, 2 = female; anything else hides the sex badge
            if(mFriendSex == 1 || mFriendSex == 2) {
                mFriendSexTv.setVisibility(View.VISIBLE);
                mFriendSexTv.setBackgroundResource(mFriendSex == 1 ? R.drawable.friends_info_sex_man: R.drawable.friends_info_sex_women);
            }else {
                mFriendSexTv.setVisibility(View.GONE);
            }
        }
    }

    @Click(resName = "add_friend_btn")
    void addFriendBtnClick() {
        // Calls show on mBlockDialog, which exists only if onCreate took the other-user branch.
        mBlockDialog.show();
        new CommonDualisticOp(88, getRequestParam(), false,
                new CmsSocketOperation.CmsSocketOperationListener() {
                    @Override
                    public void onOperationComplete(CmsSocketOperation op) {
                        mBlockDialog.dismiss();
                        if (op.getOperationResult().isSuccess) {
                            // A result of 1 counts as a refusal, and every other value on a
                            // successful operation is reported as a sent request.
                            if (((CommonDualisticOp) op).getResult() == 1) {
                                ToastUtils.showPromptFail(mActivity);
                            } else {
                                ToastUtils.showPromptOkShort(mActivity, "请求发送成功，等待验证...");
                            }
                        } else {
                            ToastUtils.showPromptException(mActivity);
                        }
                    }
                }).startThreaded();
    }

    /**
     * Builds the request fields; msg holds a JSON object string with empty con and bei values,
     * e.g. {"con":"","bei":""}.
     */
    private Map<String, Object> getRequestParam() {
        JSONStringer jText = new JSONStringer();
        String msgContent = "";
        try {
            jText.object();
            jText.key("con");
            jText.value("");
            jText.key("bei");
            jText.value("");
            jText.endObject();
            msgContent = jText.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("typ", 0);
        paramMap.put("uid", mUserId);
        paramMap.put("rid", mFriendId);
        paramMap.put("msg", msgContent);
        paramMap.put("flg", 4);
        paramMap.put("mid", SharedPreferencesUtils.getDefaultCarBean(mActivity).getMid());
        // Coordinates are sent as explicit double zeros rather than a real position.
        paramMap.put("lat", 0.0d);
        paramMap.put("lng", 0.0d);
        return paramMap;
    }
}
