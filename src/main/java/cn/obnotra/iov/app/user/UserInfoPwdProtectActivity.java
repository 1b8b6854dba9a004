/*
 * Shows the email bound for password protection, fetching the user's details in the background
 * each time the screen resumes. While a request runs, the main layout is hidden and the fail
 * layout shows a disabled refresh button with a loading label. On success the email is filled in
 * and the main layout replaces the fail layout. On failure the refresh button is re-enabled with a
 * failure prompt. The isLoading flag stops onResume from starting a second request while one is in
 * flight. The refresh handler calls loadUserInfo directly, and tapping the email row opens the
 * bind-email screen.
 */
package cn.obnotra.iov.app.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import com.cylemex.android.carter.cms.UserInfoDetailOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class UserInfoPwdProtectActivity extends BaseActivity {

    @ViewById(resName="main_layout")
    LinearLayout mainLayout;

    @ViewById(resName="common_load_page_fail_layout")
    LinearLayout failLayout;

    @ViewById(resName="refresh_btn")
    Button refreshBtn;

    UserInfo mUserInfo;

    @ViewById(resName = "user_info_pwd_protect_email_tv")
    TextView bindEmailTv;

    /**
     * Set when onResume starts a request and cleared on both the success and failure paths.
     */
    boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_pwd_protect);
        setupBackBtn();
        setHeader(getString(R.string.user_info_pwd_protect_title));
        isLoading = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume drops back to the loading view, even if data was already shown, so the
        // details are fetched again whenever the screen returns to the foreground.
        mainLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        refreshBtn.setText(mActivity.getResources().getString(R.string.loading_tv));
        refreshBtn.setEnabled(false);
        if (!isLoading) {
            isLoading = true;
            loadUserInfo();
        }
    }

    @Click(resName = "refresh_btn")
    void refresh() {
        refreshBtn.setText(mActivity.getResources().getString(R.string.loading_tv));
        refreshBtn.setEnabled(false);
        loadUserInfo();
    }

    void loadUserInfo() {
        String miNo = SharedPreferencesUtils.getUserId(mActivity);
        // The user ID comes from shared preferences, and startThreaded runs the detail request off
        // the calling thread.
        new UserInfoDetailOp(mActivity, miNo, new CmsSocketOperation.CmsSocketOperationListener() {
            @Override
            public void onOperationComplete(CmsSocketOperation operation) {
                if (operation.getOperationResult().isSuccess) {
                    mUserInfo = ((UserInfoDetailOp) operation).getResult();
                    // A successful result with null user info leaves the email text unchanged but
                    // still reveals the main layout.
                    if (mUserInfo != null) {
                        bindEmailTv.setText(mUserInfo.getBeml());
                    }
                    isLoading = false;
                    mainLayout.setVisibility(View.VISIBLE);
                    failLayout.setVisibility(View.GONE);
                }else {
                    onFail();
                }
            }
        }).startThreaded();
    }

    /**
     * mainLayout is left hidden from the loading state, so only the fail layout with an enabled
     * retry button is visible.
     */
    private void onFail(){
        isLoading = false;
        failLayout.setVisibility(View.VISIBLE);
        refreshBtn.setEnabled(true);
        refreshBtn.setText(mResources.getString(R.string.prompt_load_page_fail));
    }

    @Click(resName = "user_info_pwd_protect_email_rl")
    void bindEmail(){
        ActivityNav.startUserBindEmail(mActivity);
    }
}
