/*
 * Searches users by the entered text and lists the results, marking which ones are already
 * friends. friendsList is shared by reference with FriendsSearchAdapter, so every change is made
 * in place and followed by notifyDataSetChanged. The ids of current friends are reloaded from the
 * database in onResume and cleared in onPause. Because of that, returning from a detail screen
 * re-marks and re-sorts any results already shown. Tapping a row opens that user's detail page.
 */
package cn.obnotra.iov.app.friends;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.domain.Friend;
import cn.mitenix.kartor.util.ListSortUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.cms.FriendsSearchOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity
public class FriendsSearchActivity extends BaseActivity {
    @ViewById(resName = "friends_search_edit")
    EditText searchContent;
    @ViewById(resName = "friends_search_list")
    ListView listView;
    @ViewById(resName = "friends_search_btn")
    Button searchBtn;
    private List<Friend> friendsList;
    private List<String> myFriends;
    private BlockDialog dialog;
    private FriendsSearchAdapter adapter;
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_search_activity);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        // initData has already set userId in onCreate, so the friend ids belong to the signed-in
        // user; on the first resume friendsList is empty and updateListData does nothing visible.
        myFriends = DbUtilsFriends.getAllFriend(userId);
        updateListData();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (myFriends != null) {
            // The list is emptied rather than nulled, so a search result arriving while paused
            // marks nobody as a friend until onResume reloads the ids.
            myFriends.clear();
        }
        super.onPause();
    }

    private void initView() {
        setupBackBtn();
        setHeader(R.string.friends_add_title);
        searchContent.setHint(getText(R.string.input_carter_no));
    }

    private void initData() {
        userId = SharedPreferencesUtils.getUserId(mActivity);
        dialog = new BlockDialog(this, mResources.getString(R.string.please_wait));
        friendsList = new ArrayList<Friend>();
        adapter = new FriendsSearchAdapter(friendsList, mActivity);
        listView.setAdapter(adapter);
    }

    @Click(resName = "friends_search_btn")
    void searchBtn(){
        String nickName = searchContent.getText().toString().trim();
        if (Utils.isStrEmpty(nickName)) {
            ToastUtils.showPromptAlertShort(mActivity, "搜索内容不能为空");
        } else {
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard before the blocking dialog so the results are not covered.
            imm.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);

            dialog.show();
            new FriendsSearchOp(userId, nickName, 1, new CmsSocketOperation.CmsSocketOperationListener() {

                @Override
                public void onOperationComplete(CmsSocketOperation op) {
                    dialog.dismiss();
                    if (op.getOperationResult().isSuccess) {
                        // The operation result is cast to ArrayList, so getResult must return that
                        // type or the cast throws.
                        onFriendsSearchSuccess((ArrayList<Friend>) ((FriendsSearchOp) op).getResult());
                    } else {
                        ToastUtils.showPromptException(mActivity);
                    }
                }
            }).startThreaded();
        }
    }

    void onFriendsSearchSuccess(ArrayList<Friend> result) {
        // An empty or null result keeps the previous results on screen and only shows a toast.
        if (result != null && result.size() > 0) {
            // Clearing and refilling the same list object keeps the adapter's reference valid;
            // assigning a new list would leave the adapter showing stale rows.
            friendsList.clear();
            friendsList.addAll(result);
            updateListData();
        } else {
            ToastUtils.showPromptAlertShort(mActivity, "未搜索到该好友");
        }
    }

    void updateListData() {
        for (int i=0; i<friendsList.size(); i++) {
            Friend bean = friendsList.get(i);
            String fId = bean.getuId();
            // Each row's friend flag is recomputed from myFriends by a linear contains lookup on
            // the user id.
            bean.setMyFriend(myFriends.contains(fId));
        }
        // Sorts by nickname and segments by the friend flag via ListSortUtils, so the order shown
        // depends on both comparators.
        ListSortUtils.sort(friendsList,
                new Friend.NickNameComparator(),
                new Friend.MyFriendSegmentor());
        adapter.notifyDataSetChanged();
    }

    @ItemClick(resName = "friends_search_list")
    void listClick(int position){
        // position indexes friendsList directly, which matches the adapter because both share the
        // same list.
        Friend bean = friendsList.get(position);
        String friendId = bean.getuId();
        ActivityNav.startFriendsDetail(mActivity, friendId);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
