/*
 * Edits the remark (display alias) the user keeps for one friend. The friend id and the current
 * remark are loaded in onCreate. The views are populated after injection. Text changes toggle the
 * clear and complete buttons. Pressing complete sends the trimmed text to the server. The local
 * database is updated only after the server returns ret 0, so local and remote remarks change
 * together.
 */
package cn.obnotra.iov.app.friends;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.app.UpdateFriendsRemarkOp;
import com.cylemex.android.carter.network.HttpOperation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "friends_remark_activity")
public class FriendsRemarkAddActivity extends BaseActivity {

    @ViewById(resName = "activity_right_btn")
    TextView completeBtn;
    @ViewById(resName = "friends_remark_clean")
    ImageButton clearBtn;
    @ViewById(resName = "friends_remark_edit")
    EditText contentInput;

    private String userId ;
    private String friendId;
    private String friendsRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the injected views are bound, so friendsRemark is ready when initView reads
        // it.
        getData();
    }

    private void getData() {
        Intent intent = getIntent();
        if (intent.hasExtra("friendId")) {
            friendId = intent.getStringExtra("friendId");
        }
        userId = SharedPreferencesUtils.getUserId(mActivity);
        friendsRemark = DbUtilsFriends.getFriendRemark(userId, friendId);
    }

    @AfterViews
    void initView() {
        setupBackBtn();
        setHeader(getString(R.string.friends_remark_title));
        if (!Utils.isStrEmpty(friendsRemark)) {
            // Setting the text fires contentChange, which enables the complete button; only the
            // empty case has to disable it explicitly.
            contentInput.setText(friendsRemark);
        }else{
            completeBtn.setTextColor(getResources().getColor(R.color.activity_top_right_text_down));
            completeBtn.setEnabled(false);
        }
    }

    @TextChange(resName = "friends_remark_edit")
    void contentChange(CharSequence text) {
        // Whitespace-only input counts as empty after trim.
        if (!Utils.isStrEmpty(text.toString().trim())) {
            ViewUtils.visible(clearBtn);
            completeBtn.setTextColor(getResources().getColor(R.color.activity_top_right_text));
            completeBtn.setEnabled(true);
        } else {
            // Blank text only hides the clear button and leaves the complete button as it was, so
            // once enabled it stays enabled.
            ViewUtils.gone(clearBtn);
        }
    }

    @Click(resName = "friends_remark_clean")
    void clearContent() {
        contentInput.setText("");
    }

    @Click(resName = "activity_right_btn")
    void completeClick() {
        // The trimmed text is captured as final so the callback stores exactly what was sent, even
        // if the field changes meanwhile.
        final String content = contentInput.getText().toString().trim();
        new UpdateFriendsRemarkOp(new HttpOperation.IHttpOperationListener() {
            @Override
            public void onHttpOperationComplete(HttpOperation op) {
                if (op.getOperationResult().isSuccess) {
                    UpdateFriendsRemarkOp.ResultData result = ((UpdateFriendsRemarkOp) op).getData();
                    if (result == null) {
                        ToastUtils.showPromptFail(mActivity);
                    } else {
                        onGetDataSuccess(result, content);
                    }
                } else {
                    ToastUtils.showPromptException(mActivity);
                }
            }
        }, userId, friendId, content).startThreaded();
    }
    /**
     * Only ret 0 is treated as success; on success the remark is written locally and the screen
     * closes with the back-slide animation, while any other ret keeps the screen open with a
     * failure toast.
     */
    private void onGetDataSuccess(UpdateFriendsRemarkOp.ResultData result, String content) {
        if (result.ret == 0) {
            DbUtilsFriends.updateFriendRemark(userId, friendId, content);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            ToastUtils.showPromptFail(mActivity);
        }
    }
}
