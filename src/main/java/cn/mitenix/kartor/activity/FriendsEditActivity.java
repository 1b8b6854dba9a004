/*
 * Shows one friend's avatar and remark-or-nickname and offers four actions: go back, open the
 * friend's detail page, start a chat session with this friend, or delete the friend. Deletion is
 * split across two handlers. A click shows a blocking dialog and posts DEL_FRIEND to a background
 * HandlerThread, which sends a delete-friend packet over TCP and reports 0, -2 or -1 back to
 * uIhandler as DEL_FRIEND_BACK. On 0 the UI side deletes the chat's local voice and picture files,
 * removes the friend and chat rows from the databases, and returns to the friends list. uIhandler
 * is created before the listeners are attached, so a delete click can't reach a null handler.
 */
package cn.mitenix.kartor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.mitenix.kartor.Constants;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.domain.Friend;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.widget.CacheableImageViewRounded;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import cn.mitenix.kartor.comm.Command;

/**
 *  朋友资料编辑页
 *
 */
public class FriendsEditActivity extends BaseActivity{
    private static final String LOGTAG = "FriendsEditActivity";
    
    private ImageButton backBtn;                    //左上角返回按钮
    private View addCircle;
    private Button deleteFriend;                    //删除好友按钮
    private TextView nickNameTv;                    //好友昵称
    private CacheableImageViewRounded userHead;     //好友头像
    private List<ChatMeg> chatHelperList;
    private ViewListener viewListener;
    /**
     * Started in initData and quit in onDestroy; its looper runs myHandler.
     */
    private MyHandlerThread handlerThread;
    private Handler uIhandler;
    private Handler myHandler;
    private BlockDialog dialog;
    private String mFriendId="";
    private String mFriendNickName;
    /**
     * DEL_FRIEND goes to myHandler on the background thread; DEL_FRIEND_BACK comes back to
     * uIhandler with an Integer result in obj.
     */
    private static final int DEL_FRIEND = 1;
    private static final int DEL_FRIEND_BACK = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFriendId = getIntent().getStringExtra("friendId");
        setContentView(R.layout.activity_friend_edit);
        initView();
        initData();
        // Built on the main thread with no Looper argument, so results are handled on the UI
        // thread, where the dialog, toasts and navigation must run.
        uIhandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int flag = msg.what;
                // Every DEL_FRIEND_BACK carries one of three Integer codes: 0 if the server
                // accepted, -2 if it replied with a non-zero status, -1 if the send or the parse
                // threw.
                int result = (Integer)msg.obj;
                switch(flag) {
                    case DEL_FRIEND_BACK:
                        dialog.dismiss();
                        if (result==-1) ToastUtils.showPromptException(FriendsEditActivity.this);
                        else if (result==-2) ToastUtils.showPromptFail(FriendsEditActivity.this);
                        else {
                            /*清理本地文件*/
                            chatHelperList = DbUtilsChat.getUserChatMsg(1, mFriendId, mUserId, 3);
                            if (chatHelperList!= null && chatHelperList.size()>0){
                                for (int j=0;j<chatHelperList.size();j++){
                                    ChatMeg bean = chatHelperList.get(j);
                                    int type = bean.getTyp();
                                    String path = bean.getMsg();
                                    // For messages of type 2 or 3, the msg field names the
                                    // file, whose local copy is in the chat folder.
                                    if (type== 2 || type== 3){
                                        // localFile turns the JSON msg into the file's path in the
                                        // voice or picture folder, and falls back to msg itself
                                        // when msg is not that JSON.
                                        File file = new File(localFile(type, path));
                                        if (file!=null) {
                                            file.delete();
                                        }
                                    }
                                }
                            }
                            // These deletes run after the file loop because that loop reads the
                            // very chat rows that deleteFriendMsgById removes.
                            DbUtilsFriends.deleteFriend(mUserId, mFriendId);
                            DbUtilsChat.deleteFriendMsgById(mUserId, mFriendId, 1);
                            /*返回好友列表*/
                            Intent intent = new Intent();
                            intent.setClass(FriendsEditActivity.this, FriendsActivity.class);
                            // CLEAR_TOP finishes the activities above an existing FriendsActivity
                            // instead of stacking a new list on top of this page.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler go on to its own handleMessage, which does
                // nothing for this plain Handler.
                return false;
            }
        });
        addViewListener();
    }

    /**
     * The local copy of a voice (2) or picture (3) message {"path":"yyyy_MM_dd/HH/name",...}: the
     * name (the path minus its 14-character folder part) in the chat folder, as the chat shows it.
     */
    private static String localFile(int type, String msg) {
        // Example: type 2 with {"path":"yyyy_MM_dd/HH/a.amr"} drops the 14-character folder part
        // and gives CHAT_MSG_VOICE_PATH + "a.amr". Any parse or substring failure, such as a path
        // shorter than 14 characters, returns msg unchanged.
        try {
            return (type == 2 ? Constants.CHAT_MSG_VOICE_PATH : Constants.CHAT_MSG_PIC_PATH)
                    + new JSONObject(msg).getString("path").substring(14);
        } catch (Exception e) {
            return msg;
        }
    }

    private void initView() {
        backBtn = (ImageButton)findViewById(R.id.back_btn);
        addCircle = findViewById(R.id.img_circle_add);
        deleteFriend = (Button)findViewById(R.id.delete_friend_btn);
        nickNameTv = (TextView)findViewById(R.id.nick_name_tv);
        userHead = (CacheableImageViewRounded)findViewById(R.id.default_lcon);
    }
    
    private void initData() {
        handlerThread = new MyHandlerThread("MyCarActivityHT");
        handlerThread.start();
        // The thread is also the callback, so DEL_FRIEND work runs on its looper, off the UI
        // thread.
        myHandler = new Handler(handlerThread.getLooper(), handlerThread);
        dialog = new BlockDialog(this, mResources.getString(R.string.please_wait));
        userHead.loadFtpImage(FtpUtils.getUserAvatarRemoteFilePath(mFriendId));
        userHead.setRoundBackground(true);
        // Read once here and passed on each onResume when the shown name is refreshed.
        mFriendNickName = getIntent().getStringExtra("friendNickName");
    }

    private void addViewListener() {
        viewListener = new ViewListener();
        backBtn.setOnClickListener(viewListener);
        deleteFriend.setOnClickListener(viewListener);
        addCircle.setOnClickListener(viewListener);
        userHead.setOnClickListener(viewListener);
    }

    /**
     * Dispatches by view id; each navigation pairs startActivity or finish with a slide
     * transition.
     */
    class ViewListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.back_btn) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            } else if (viewId == R.id.default_lcon) {
                ActivityNav.startFriendsDetail(FriendsEditActivity.this, mFriendId);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (viewId == R.id.delete_friend_btn) {
                // The dialog stays up until DEL_FRIEND_BACK dismisses it, which happens on success
                // and on both failure codes.
                dialog.show();
                myHandler.obtainMessage(DEL_FRIEND).sendToTarget();
            } else if (viewId == R.id.img_circle_add) {
                // 进入聊天发起页面
                Intent intent = new Intent();
                intent.setClass(FriendsEditActivity.this, FriendsLaunchSessionActivity.class);
                intent.putExtra("from", "FriendsChat");
                // The session page receives a one-item list holding only this friend's id, with an
                // unread value of 3.
                ArrayList<Friend> fList = new ArrayList<Friend>();
                Friend bean = new Friend();
                bean.setuId(mFriendId);
                bean.setUnRead(3);
                fList.add(bean);
                intent.putParcelableArrayListExtra("friendsListFromChat", fList);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate, so a remark changed on the detail page shows when
        // the user returns here.
        nickNameTv.setText(DbUtilsFriends.getFriendRemarkOrNickname(mUserId, mFriendId, mFriendNickName));
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper stops the background thread, and any DEL_FRIEND still queued is
        // dropped.
        handlerThread.quit();
        super.onDestroy();
    }
    
    private class MyHandlerThread extends HandlerThread implements Handler.Callback {

        public MyHandlerThread(String name) {
            super(name);
        }

        @SuppressWarnings("static-access")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case DEL_FRIEND:    //删除好友
                cn.mitenix.kartor.message.Message messageDel = new cn.mitenix.kartor.message.Message();
                // Body layout: bytes 0–33 hold the user id and bytes 34–67 the friend id, each
                // padded with zero bytes. For example, a 4-byte user id fills bytes 0–3 and leaves
                // 4–33 zero.
                byte[] tagDeleteFriend = new byte[68];
                byte[] uIdSend = new byte[34];
                Arrays.fill(uIdSend, (byte)0x0);
                byte[] uIdBytes = mUserId.getBytes();
                System.arraycopy(uIdBytes, 0, uIdSend, 0, uIdBytes.length);
                System.arraycopy(uIdSend, 0, tagDeleteFriend, 0, 34);
                
                // Only the first 34 of these 52 bytes are copied into the body.
                byte[] fIdSend = new byte[52];
                Arrays.fill(fIdSend, (byte)0x0);
                byte[] fIdBytes = mFriendId.getBytes();
                System.arraycopy(fIdBytes, 0, fIdSend, 0, fIdBytes.length);
                System.arraycopy(fIdSend, 0, tagDeleteFriend, 34, 34);
                
                messageDel.setBody(tagDeleteFriend);
                messageDel.setMsgID(Command.MSG_CP_DELETE_FRIEND);
                
                byte[] packetDel = messageDel.toBytes();
                try {
                    byte[] bytes = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS).send(true, packetDel);
                    cn.mitenix.kartor.message.Message messageBack = MessageUtil.toObject(bytes);
                    // Only the first byte of the reply body is read: 0 reports success as 0, and
                    // any other value reports failure as -2.
                    int r = messageBack.getBody()[0];
                    if (r == 0x0)
                        uIhandler.obtainMessage(DEL_FRIEND_BACK, 0).sendToTarget();
                    else
                        uIhandler.obtainMessage(DEL_FRIEND_BACK, -2).sendToTarget();
                } catch (Exception e) {
                    // Network or parse errors, including a reply with an empty body, report -1.
                    uIhandler.obtainMessage(DEL_FRIEND_BACK, -1).sendToTarget();
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    }
}
