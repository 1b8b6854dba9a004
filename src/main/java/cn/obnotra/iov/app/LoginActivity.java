/*
 * Login screen whose views and click handlers are bound by AndroidAnnotations. A normal or guest
 * login stores the credentials in fields, shows a blocking dialog and runs a threaded LoginOp. Its
 * listener dismisses the dialog, then shows a generic exception toast if the operation failed, or
 * otherwise passes the LoginResult to onLoginBack. onLoginBack opens home on success, or picks a
 * failure message from the visitor flag and failType. A shared text watcher shows each clear
 * button only while its field has text, and the last user name saved in preferences is prefilled.
 */
package cn.obnotra.iov.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.cms.LoginOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class LoginActivity extends Activity {

    private Context mContext;

    @ViewById(resName = "login_user_name_edit")
    EditText loginUserNameEdit;

    @ViewById(resName = "login_user_name_del_btn")
    ImageButton loginUserNameDelBtn;

    @ViewById(resName = "login_password_etit")
    EditText loginPasswordEtit;

    @ViewById(resName = "login_password_del_btn")
    ImageButton loginPasswordDelBtn;

    @ViewById(resName = "login_confirm_btn")
    Button loginConfirmBtn;

    @ViewById(resName = "login_forget_password_tv")
    TextView loginForgetPasswordTv;

    @ViewById(resName = "login_reg_btn")
    Button loginRegBtn;

    @ViewById(resName = "login_visitor_tv")
    TextView loginVisitorTv;

    /**
     * Written just before each startLogin call; startLogin reads these fields instead of taking
     * the credentials as arguments.
     */
    private String mUserName; // use for login and vistor login
    private String mPassword; // use for login and vistor login
    /**
     * Set by startLogin so that onLoginBack, which runs later, can choose the visitor failure
     * message.
     */
    private boolean mIsVisitorLogin = false;

    /**
     * Created once in onCreate; startLogin assumes it already exists.
     */
    private BlockDialog mBlockDialog;

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // The same watcher is attached to both fields, so a change in either one recomputes the
        // visibility of both clear buttons. For example, typing in an empty password field shows
        // its button, and clearing the user name hides the other.
        @Override
        public void afterTextChanged(Editable s) {
            if (loginUserNameEdit.getText().toString() != null
                    && !loginUserNameEdit.getText().toString().equals("")) {
                loginUserNameDelBtn.setVisibility(View.VISIBLE);
            } else {
                loginUserNameDelBtn.setVisibility(View.INVISIBLE);
            }

            if (loginPasswordEtit.getText().toString() != null
                    && !loginPasswordEtit.getText().toString().equals("")) {
                loginPasswordDelBtn.setVisibility(View.VISIBLE);
            } else {
                loginPasswordDelBtn.setVisibility(View.INVISIBLE);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setContentView(R.layout.login_activity);

        // The views are used only after setContentView, because the annotation-generated subclass
        // binds @ViewById fields at that point. INVISIBLE keeps the register button's space in the
        // layout.
        if (!getResources().getBoolean(R.bool.register_enabled)) {
            loginRegBtn.setVisibility(View.INVISIBLE);
        }

        // addViewListener for selected view
        addViewListener();

        // Keeps the keyboard hidden when the screen opens and resizes the window when it does
        // appear, rather than panning.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mBlockDialog = new BlockDialog(mContext, "登录中...");

        // Only a non-empty saved name is written into the field, so the field's initial content is
        // kept otherwise.
        String lastUserName = SharedPreferencesUtils.getString(mContext, "KEY_LAST_USER_NAME");
        if (!Utils.isStrEmpty(lastUserName)) {
            loginUserNameEdit.setText(lastUserName);
        }

    }

    private void addViewListener() {
        loginUserNameEdit.addTextChangedListener(mTextWatcher);
        loginPasswordEtit.addTextChangedListener(mTextWatcher);
    }

    @Click(resName = "login_user_name_del_btn")
    void clearUserName() {
        loginUserNameEdit.setText("");
    }

    @Click(resName = "login_password_del_btn")
    void clearPassWord() {
        loginPasswordEtit.setText("");
    }

    @Click(resName = "login_confirm_btn")
    void login() {
        // Trimming makes whitespace-only input count as empty. For example, "  " becomes "", which
        // shows the alert instead of starting a login.
        mUserName = loginUserNameEdit.getText().toString().trim();
        mPassword = loginPasswordEtit.getText().toString().trim();

        if (!TextUtils.isEmpty(mUserName)
                && !TextUtils.isEmpty(mPassword)) {
            startLogin(false);
        } else {
            DialogUtils.showOkAlertDialog(mContext, "驾图号或密码不能为空");
        }
    }

    void startLogin(boolean isVisitorLogin) {
        mIsVisitorLogin = isVisitorLogin;
        mBlockDialog.show();
        LoginOp op = new LoginOp(isVisitorLogin, mUserName, mPassword, mContext, new CmsSocketOperation.CmsSocketOperationListener() {
            @Override
            public void onOperationComplete(CmsSocketOperation op) {
            	// Dismissed before the branch so the dialog closes whichever way the operation
            	// ends.
            	mBlockDialog.dismiss();
                // This result covers the operation itself. When it fails there is no LoginResult
                // to read, so only the generic exception toast is shown.
                if (op.getOperationResult().isSuccess) {

                    LoginOp.LoginResult lgRslt = ((LoginOp) op).getResult();
                    onLoginBack(lgRslt);

                } else {
                	mBlockDialog.dismiss();
                	ToastUtils.showPromptException(mContext);
                }
            }
        });
        op.startThreaded();
    }

    @Click(resName = "login_reg_btn")
    void reg() {
        // Finishes the login screen, unlike forgetPassword, which leaves it on the back stack to
        // return to.
        ActivityNav.startRegister(mContext);
        finish();
    }

    @Click(resName = "login_forget_password_tv")
    void forgetPassword() {
        ActivityNav.startForgetPassword(mContext);
    }

    @Click(resName = "login_visitor_tv")
    void visitorLogin() {
        // Guest credentials come from string resources and replace whatever the fields hold, while
        // the visible fields stay unchanged.
        mUserName = getString(R.string.guest_username);
        mPassword = getString(R.string.guest_password);
        startLogin(true);
    }

    /**
     * Failure messages are ranked. A visitor failure always gives a short toast whatever failType
     * is. Otherwise failType 1 gives the wrong-credentials dialog, and any other value gives the
     * generic prompt_fail text.
     */
    private void onLoginBack(final LoginOp.LoginResult lgRslt) {
        if (lgRslt.isSuccess) {
            ActivityNav.startHome(mContext);
            finish();
        } else {
            if (mIsVisitorLogin) {
                ToastUtils.showPromptAlertShort(mContext, "游客登录失败");
            } else if (lgRslt.failType == 1) {
                DialogUtils.showOkAlertDialog(mContext, "登录失败", "驾图号或密码错误，请重新输入。");
            } else {
                DialogUtils.showOkAlertDialog(mContext, "登录失败", getString(R.string.prompt_fail));
            }
        }
    }

}
