/*
 * Lists incoming friend-verification messages, loaded from the chat database on a background
 * HandlerThread. onResume shows the dialog and posts GET_VERIFY_MSG to the background handler.
 * That handler replaces chatMegList and posts GET_VERIFY_MSG_BACK to uIhandler on the main thread.
 * The main thread then either shows an empty notice or marks the messages read and installs a
 * fresh adapter. Tapping an item opens that sender's detail page. The thread is quit in onDestroy.
 */
package cn.obnotra.iov.app.friends;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.mitenix.kartor.activity.adapter.FriendVerifyAdapter;
import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.Utils;

import java.util.ArrayList;

public class FriendsVerifyActivity extends BaseActivity {

    private FriendVerifyAdapter adapter;
    private ArrayList<ChatMeg> chatMegList;
    private OnFriendsItemClickListener onItemClickListener;
    private MyHandlerThread handlerThread;
    private Handler myHandler, uIhandler;
    private BlockDialog dialog;

    private String userId;
    private ListView lv;
    private ImageButton backBtn;

    private static final int GET_VERIFY_MSG = 1;
    private static final int GET_VERIFY_MSG_BACK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_verify_activity);
        initView();
        initData();
        // Created on the main thread, so its callback runs there; it is built after initData
        // starts the background thread, but the first load is only posted in onResume, after
        // onCreate finishes.
        uIhandler = new android.os.Handler(new android.os.Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int flag = msg.what;
                switch (flag) {
                case GET_VERIFY_MSG_BACK:
                    dialog.dismiss();
                    msg.getData();
                    // The empty case leaves any earlier adapter in place and shows the empty-list
                    // notice instead.
                    if (chatMegList == null || chatMegList.size() == 0) {
                        Utils.displayListEmptyInfo(FriendsVerifyActivity.this, lv, "无验证消息");
                    } else {
                        // Messages are marked read in the database only when at least one was
                        // loaded.
                        DbUtilsChat.updataFriendVerifyReadStateByUid(userId);
                        // A new adapter is built on every load so it holds the freshly assigned
                        // list object.
                        adapter = new FriendVerifyAdapter(chatMegList, FriendsVerifyActivity.this);
                        lv.setAdapter(adapter);
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        });
        addViewListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dialog.show();
        // Refreshes the current rows immediately while the reload runs; adapter is still null on
        // the first resume.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        myHandler.obtainMessage(GET_VERIFY_MSG).sendToTarget();
    }

    @Override
    protected void onDestroy() {
        handlerThread.quit();
        super.onDestroy();
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        lv = (ListView) findViewById(R.id.lv);
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                FriendsVerifyActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }

    private void initData() {
        userId = SharedPreferencesUtils.getUserId(this);
        chatMegList = new ArrayList<ChatMeg>();
        onItemClickListener = new OnFriendsItemClickListener();

        handlerThread = new MyHandlerThread("MyCarActivityHT");
        handlerThread.start();
        // The Handler uses the thread's looper with the thread object as callback, so
        // GET_VERIFY_MSG is handled in MyHandlerThread.handleMessage; getLooper waits until the
        // started thread has prepared its looper.
        myHandler = new Handler(handlerThread.getLooper(), handlerThread);

        dialog = new BlockDialog(this);
    }

    private void addViewListener() {
        lv.setOnItemClickListener(onItemClickListener);
    }

    // Loads verification messages from the database off the UI thread
    private class MyHandlerThread extends HandlerThread implements Handler.Callback {

        public MyHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case GET_VERIFY_MSG:
                // Replaces chatMegList from the background thread, and the main thread reads it
                // only after the reply message arrives.
                chatMegList = DbUtilsChat.getAllFriendVerifyMsgByUserId(userId);
                uIhandler.obtainMessage(GET_VERIFY_MSG_BACK, 0).sendToTarget();
                break;
            default:
                break;
            }
            return true;
        }

    }

    private class OnFriendsItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // adapter exists only after a non-empty load, which is also the only time the list has
            // rows to click.
            ChatMeg msg = (ChatMeg) adapter.getItem(position);
            ActivityNav.startFriendsDetail(mActivity, msg.getuId());
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }

}
