/*
 * Runs the chat screen for one friend (mode 1) or one group identified by gId (mode 2). It loads
 * the stored messages, polls for new ones, and sends text, emoji, voice, picture, position and
 * track messages. User actions on the UI thread queue work to a background HandlerThread through
 * myHandler. That thread encodes, uploads by FTP, builds a JSON body, sends it over TCP and posts
 * a result code back to uIhandler, which updates chatList and the adapter. Stored history is
 * loaded first, and polling for new messages starts only once that load has replied. While the
 * screen is resumed, a one-second timer redraws the list so live track countdowns move; onPause
 * stops polling, the timer, playback and any recording in progress.
 */
package cn.mitenix.kartor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.CarData;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.obnotra.iov.app.user.UserInfo;
import cn.mitenix.kartor.Constants;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.content.TempFileProvider;
import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.db.DbUtilsUserInfo;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.domain.MsgContent;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.ui.VoicePlayViewBase;
import cn.mitenix.kartor.util.ImageUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.TimeUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;
import cn.mitenix.kartor.util.VoicePlayUtils;
import cn.mitenix.kartor.util.VoiceRecorder;

import com.cylemex.android.carter.activity.ActivityHelper;
import com.cylemex.android.carter.service.PullUnreadChatMsgService;
import com.cylemex.android.carter.service.UpdateChatMsgService;
import com.cylemex.android.carter.util.MyViewUtils;
import com.cylemex.android.carter.widget.CacheableImageViewRounded;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

@SuppressLint({ "NewApi", "SdCardPath" })
public class FriendsChatActivity extends BaseFragmentActivity {

    private static final String LOGTAG = FriendsChatActivity.class.getSimpleName();

    public static final String PARAM_USER_NAME = "paramUserName";

    // Chat target kind, read from the "chatMode" extra in initData. Mode 1 addresses the friend in
    // mFriendId and mode 2 the group in gId and gName. The value is also sent as the "flg" field
    // of outgoing bodies. It picks the shape of saved records: flg 1 with gId "0", or flg 2 with
    // an empty uId.
    private int CHAT_MODE = 1;

    // The voice button must still be held this long before the recorder starts, so a quick tap
    // never starts recording.
    private static final int START_RECORD_DELAY_MILLIS = 500;
    // Compared with a strict greater-than in stopRecordVoice, so a recording of exactly 1000 ms
    // counts as too short.
    private static final int RECORD_DURATION_MILLIS_MIN = 1000;

    // Bundle key that carries the measured recording length from the UI thread to the background
    // voice send, where it becomes the "sec" field.
    private static final String BUNDLE_KEY_MSG_RECORD_DURATION_MILLIS = "recordDurationMillis";

    // The single recorder for the screen. startRecorder starts it on the UI thread; a release,
    // onPause, a failure or onDestroy stops it; the background thread encodes it to a file in
    // ENCODE_AND_SEND_VOICE_MSG.
    private final VoiceRecorder mVoiceRecorder = new VoiceRecorder();

    // One shared instance, so both removeCallbacks calls can cancel the 50 s recording cap that
    // StartRecordRunnable posts.
    private final StartRecordWatchRunnable mStartRecordWatchRunnable = new StartRecordWatchRunnable();

    // Hold-to-talk state. The down and up counters each grow by one per press and per release,
    // which lets a delayed start tell whether a release came after its press. The flags record a
    // queued start, a held button, a recording or send in progress, and a running recorder.
    private volatile long mStartRecordTimeMillis;
    private volatile int mPopVoiceBtnDownCount;
    private volatile int mPopVoiceBtnUpCount;
    private volatile boolean mIsStartRecordOnPending;
    private volatile boolean mIsPopVoiceBtnPressed;
    private volatile boolean mIsVoiceMsgOnProcessing;
    private volatile boolean mIsRecording;

    // Emoji pager state: mExpressionData holds the items of each page and mGvLists the GridView
    // built for each page, in the same order.
    private MyViewPagerAdapter mMyViewPagerAdapter;
    private List<GridView> mGvLists;
    private List<ArrayList<ExpressionItem>> mExpressionData;
    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;

    private View mStartRecordView;

    // Request codes for startActivityForResult, handled in onActivityResult. They are a separate
    // set from the Message.what codes below, so equal values such as 3 or 20 never collide.
    private static final int REQUEST_CODE_PHOTOALBUM = 3;
    private static final int REQUEST_CODE_CAMERA = 4;
    private static final int CAR_REQUESTCODE = 18;
    private static final int ME_REQUESTCODE = 19;
    private static final int REQUEST_CODE_TRACK_SHARE = 20;
    private static final int REQUEST_CODE_REAL_TIME_TRACK_SHARE = 21;
    private static final int REQUEST_CODE_EDIT_CIRCLE = 13;

    // uIhandler code posted from onActivityResult, not from the background thread, for both
    // track-share results.
    private static final int TRACK_SHARE_BACK = 23;

    // Message.what codes. Each request that MyHandlerThread handles is paired with a _BACK code
    // one higher that uIhandler handles. The _BACK message carries an Integer in obj: 0 for
    // success, -100 when the server status byte is 2, and -1 or -2 for other failures.
    private static final int SEND_MESSAGE = 1;
    private static final int SEND_MESSAGE_BACK = 2;
    private static final int GET_CHAT_MESSAGE_STORED = 3;
    private static final int GET_CHAT_MESSAGE_STORED_BACK = 4;
    private static final int SEND_IMAGE = 5;
    private static final int SEND_IMAGE_BACK = 6;
    private static final int ENCODE_AND_SEND_VOICE_MSG = 9;
    private static final int ENCODE_AND_SEND_VOICE_MSG_BACK = 10;
    private static final int SEND_LOCATION = 20;
    private static final int SEND_LOCATION_BACK = 21;

    private ImageButton backBtn;
    private TextView title;
    private ImageButton editBtn;
    private ListView chatListView;
    private List<ChatMeg> chatList;
    private ChatAdapter chatAdapter;
    private Button chatExpressionBtn, keyboardSmall1, keyboardSmall2;
    private Button moreTypeBtn;// 加号按钮
    private EditText chatContent;
    private Button popVoiceBtn;
    private Button voiceSwitchBtn;
    private Button keyboardBigBtn;
    private Button sendBtn;

    // expressionLayout is the emoji panel and addLayout the plus panel with the extra message
    // types; the button handlers show one while hiding the other.
    private LinearLayout expressionLayout;
    private ViewGroup addLayout;

    private Button chooseMoreTypeMsgChoosePic;
    private Button chooseMoreTypeMsgChooseTrackRealTime;
    private Button chooseMoreTypeMsgTrack;
    private Button chooseMoreTypeMsgCapturePhoto;
    private Button chooseMoreTypeMsgMyPos;
    private Button chooseMoreTypeMsgCarPos;

    // handlerThread runs MyHandlerThread's callback through myHandler. uIhandler is the
    // main-thread handler for its replies and for the delayed record runnables.
    private MyHandlerThread handlerThread;
    private Handler myHandler;
    private Handler uIhandler;
    private ViewListener viewListener;
    private BlockDialog dialog;
    // Refresh timer for live track rows. cancleTask sets both to null in onPause, and they are
    // rebuilt in onResume.
    private Timer timer;
    private TimerTask timerTask;

    // Chat target: the friend's id and nickname in mode 1, the group's id and name in mode 2.
    private String mFriendId;
    private String mFriendNickName;
    private String gId;
    private String gName;
    private ImageView popImg;
    private SmileyParser smileyParser;
    private MyCarBean mMyCarBean;
    private String mUserId;
    private Bitmap breakPic;
    // A single MsgContent reused by the text and voice sends. Only the background thread touches
    // it, and that thread handles one message at a time.
    private MsgContent msgContent;
    private List<String> uIdIsFrends;
    /**
     * true表示聊天记录已从数据库加载完毕，onResume时会开启新消息拉取；false表示聊天记录未加载或正在加载
     */
    private boolean mIsChatHistoryLoaded;
    private Context mContext;

    // The start time and the press counters go through synchronized accessors. This keeps each
    // increment in the add methods atomic, which volatile alone does not do for ++.
    private synchronized long getStartRecordTimeMillis() {
        return mStartRecordTimeMillis;
    }

    private synchronized void setStartRecordTimeMillis(long timeMillis) {
        mStartRecordTimeMillis = timeMillis;
    }

    private synchronized int getPopVoiceBtnDownCount() {
        return mPopVoiceBtnDownCount;
    }

    private synchronized void addPopVoiceBtnDownCount() {
        mPopVoiceBtnDownCount++;
    }

    private synchronized int getPopVoiceBtnUpCount() {
        return mPopVoiceBtnUpCount;
    }

    private synchronized void addPopVoiceBtnUpCount() {
        mPopVoiceBtnUpCount++;
    }

    // Registers the receiver, then asks UpdateChatMsgService to reschedule polling for this chat
    // with the mode and the friend id (mode 1) or the group id. It runs when stored history
    // arrives and on each later onResume; stopGetChatMsgs undoes both.
    private void startGetChatMsgs() {
        setReceiver();
        UpdateChatMsgService.actionReschedule(mContext, CHAT_MODE,
                CHAT_MODE == 1 ? mFriendId : gId);
    }

    // Registers through LocalBroadcastManager, so only broadcasts sent inside this app process
    // reach the receiver. The filter is copied into a new IntentFilter.
    private void setReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UpdateChatMsgService.getBroadcastAction());
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiverListener, new IntentFilter(filter));
    }

    // Called from onPause: cancels the service's polling and removes the receiver, so no batch
    // arrives while the screen is hidden.
    private void stopGetChatMsgs() {
        UpdateChatMsgService.actionCancel(mContext);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiverListener);
    }

    // Receives batches of new messages from UpdateChatMsgService and appends them to the list. A
    // null payload or a null list is ignored. Any exception while handling a batch is swallowed,
    // so a bad broadcast never reaches the user.
    private final BroadcastReceiver mBroadcastReceiverListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (UpdateChatMsgService.getBroadcastAction().equals(action)) {
                    UpdateChatMsgService.ChatMsgs carsData = UpdateChatMsgService.getChatMsgs(intent);
                    if (carsData == null) {
                        return;
                    }
                    ArrayList<ChatMeg> data = carsData.data;
                    if (data == null) {
                        return;
                    }
                    // from 2 marks a received message and any other value a sent one. isComeMsg
                    // then picks the left or right row layout in ChatAdapter.
                    for (ChatMeg chatMeg : data) {
                        if (chatMeg.getFrom() == 2) {
                            chatMeg.setComeMsg(true);
                        } else {
                            chatMeg.setComeMsg(false);
                        }
                    }
                    // Items are appended as they come, with no check against messages already in
                    // chatList, and the list scrolls to the newest row.
                    chatList.addAll(data);
                    chatAdapter.notifyDataSetChanged();
                    chatListView.setSelection(chatList.size() - 1);
                }
            } catch (Exception e) {
            }
        }
    };

    // Blocks a second text send while one is in flight. The send button sets it; SEND_MESSAGE_BACK
    // clears it for results 0, -100 and -1.
    private boolean isSending = false;
    /** the text of the message in flight */
    private String mSendingText;
    List<Byte> audio = new ArrayList<Byte>();

    // The order matters. initView finds the views that initData writes to (title, chatListView).
    // initData creates viewListener and myHandler. uIhandler must exist before the history request
    // is queued, because the background thread posts its reply to uIhandler.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Log.e(LOGTAG, "onCreate()");
        ActivityHelper.hideAutoSoftInput(getWindow());

        // 设置语言流为多媒体音量
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_friends_chat);

        setupMainMenu();

        initView();
        initData();
        // Handles every reply from MyHandlerThread on the main thread, so chatList, the adapter
        // and the dialog change only on this thread.
        uIhandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // obj is the result of SEND_MESSAGE. On 0 the sent text becomes a stored
                    // outgoing record; -100 and -1 show a prompt and allow sending again.
                    case SEND_MESSAGE_BACK:
                        dialog.dismiss();
                        if ((Integer) msg.obj == 0) {
                            ChatMeg chatMsg = new ChatMeg();
                            chatMsg.setSendTime(Utils.getCurrentTimeSS());
                            chatMsg.setComeMsg(false);
                            // The saved message text is the text sent, and the box is cleared
                            // afterwards.
                            chatMsg.setMsg(mSendingText);
                            chatMsg.setTyp(1);
                            // Friend records carry the friend's id and nickname, gId and gName
                            // "0", and flg 1. Group records leave uId empty and carry the group id
                            // and name, the user's own nickname, and flg 2. The image, voice and
                            // location records use the same layout.
                            if (CHAT_MODE == 1) {
                                chatMsg.setuId(mFriendId);
                                chatMsg.setuName("");
                                chatMsg.setgId("0");
                                chatMsg.setgName("0");
                                chatMsg.setNickName(mFriendNickName);
                                chatMsg.setFlg(1);
                            } else {
                                chatMsg.setuId("");
                                chatMsg.setuName("");
                                chatMsg.setgId(gId);
                                chatMsg.setgName(gName);
                                chatMsg.setNickName(myNickName);
                                chatMsg.setFlg(2);
                            }
                            chatMsg.setMyUserId(mUserId);
                            // from 1 marks the record as sent by this user, so ChatAdapter draws
                            // it with chat_to_item and loads the avatar of getMyUserId().
                            chatMsg.setFrom(1);
                            chatMsg.setIsRead(1);
                            chatList.add(chatMsg);
                            DbUtilsChat.save(chatMsg);
                            // Clearing the box fires mTextWatcher, which hides the send button and
                            // shows the voice switch again.
                            chatContent.setText("");
                            chatAdapter.notifyDataSetChanged();
                            chatListView.setSelection(chatList.size() - 1);

                            isSending = false;
                        } else if ((Integer) msg.obj == -100) {
                            ToastUtils.showPromptAlertShort(mContext, "对方已经把你从好友中删除，无法发送消息！");
                            isSending = false;
                        } else if ((Integer) msg.obj == -1) {
                            ToastUtils.showPromptException(mContext);
                            isSending = false;
                        } else {
                            ToastUtils.showPromptFail(mContext);
                        }
                        break;
                    // Reply to the first history load. The list is replaced only when the stored
                    // list is non-empty, so an empty result keeps the current rows. Setting
                    // mIsChatHistoryLoaded and starting polling here means new messages are
                    // fetched only after history is on screen.
                    case GET_CHAT_MESSAGE_STORED_BACK:
                        dialog.dismiss();
                        List<ChatMeg> list = (List<ChatMeg>) msg.getData().getSerializable("msgList");
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getFrom() == 2) {
                                    list.get(i).setComeMsg(true);
                                } else {
                                    list.get(i).setComeMsg(false);
                                }
                            }
                            chatList.clear();
                            chatList.addAll(list);
                        }
                        chatAdapter.notifyDataSetChanged();
                        if (chatList.size() > 0) {
                            chatListView.setSelection(chatList.size() - 1);
                        }
                        mIsChatHistoryLoaded = true;
                        startGetChatMsgs();
                        break;
                    // Reply to SEND_IMAGE. On 0 the bean was already saved by saveImageToDb on the
                    // background thread, so it is only appended here. -2 comes from an unreadable
                    // image, a failed upload or an unexpected status, and shows the general
                    // failure prompt.
                    case SEND_IMAGE_BACK:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        int imgResult = (Integer) msg.obj;
                        if (imgResult == 0) {
                            ChatMeg picBackBean = (ChatMeg) msg.getData().getSerializable("bean");
                            chatList.add(picBackBean);
                            chatAdapter.notifyDataSetChanged();
                            chatListView.setSelection(chatList.size() - 1);
                        } else if (imgResult == -1) {
                            ToastUtils.showPromptException(mContext);
                        } else if (imgResult == -100) {
                            ToastUtils.showPromptAlertShort(mContext, "对方已经把你从好友中删除，无法发送消息！");
                        } else {
                            ToastUtils.showPromptFail(mContext);
                        }

                        break;
                    // The processing flag is cleared before the result is looked at, so
                    // startRecordVoice accepts the next press whatever happened.
                    case ENCODE_AND_SEND_VOICE_MSG_BACK:
                        mIsVoiceMsgOnProcessing = false;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // On 0 the record is built from the {path, sec} JSON that was sent. The
                        // position fields are "0". isDownload 0 marks the local file as usable,
                        // and isPlayed 1 keeps the unread marker off the user's own voice message.
                        if ((Integer) msg.obj == 0) {
                            String voiceMsg = msg.getData().getString("msg");
                            ChatMeg bean = new ChatMeg();
                            bean.setSendTime(Utils.getCurrentTimeSS());
                            bean.setMsg(voiceMsg);
                            bean.setTyp(2);
                            if (CHAT_MODE == 1) {
                                bean.setuId(mFriendId);
                                bean.setuName("");
                                bean.setgId("0");
                                bean.setgName("0");
                                bean.setNickName(mFriendNickName);
                                bean.setFlg(1);
                            } else {
                                bean.setuId("");
                                bean.setuName("");
                                bean.setgId(gId);
                                bean.setgName(gName);
                                bean.setNickName(myNickName);
                                bean.setFlg(2);
                            }
                            bean.setMyUserId(mUserId);
                            bean.setFrom(1); // from为1表示发出去的消息，2表示收到的消息
                            bean.setIsRead(1);
                            bean.setCarLat("0");
                            bean.setCarLng("0");
                            bean.setPersonLat("0");
                            bean.setPersonLng("0");
                            bean.setIsDownload(0);
                            bean.setIsPlayed(1);
                            // The random id later goes to the voice view's setVoiceFile and to
                            // DbUtilsChat.updataVoicePlayStateById.
                            bean.setId(new Random().nextInt());
                            DbUtilsChat.save(bean);
                            chatList.add(bean);
                            chatContent.setText("");
                            chatAdapter.notifyDataSetChanged();
                            chatListView.setSelection(chatList.size() - 1);
                        } else if ((Integer) msg.obj == -1) {
                            ToastUtils.showPromptException(FriendsChatActivity.this);
                        } else if ((Integer) msg.obj == -100) {
                            ToastUtils.showPromptAlertShort(mContext, "对方已经把你从好友中删除，无法发送消息！");
                        } else {
                            ToastUtils.showPromptFail(mContext);
                        }
                        break;
                    // On 0 the bean returned by the share screen is appended as is, with no
                    // database write in this class; -1 means that screen returned no bean.
                    case TRACK_SHARE_BACK:
                        if ((Integer) msg.obj == 0) {
                            ChatMeg tChatBean = (ChatMeg) msg.getData().getSerializable("bean");
                            chatList.add(tChatBean);
                            chatAdapter.notifyDataSetChanged();
                            chatListView.setSelection(chatList.size() - 1);
                        } else if ((Integer) msg.obj == -1) {
                            ToastUtils.showPromptException(FriendsChatActivity.this);
                        } else {
                            ToastUtils.showPromptFail(FriendsChatActivity.this);
                        }
                        break;
                    // Reply to SEND_LOCATION. On 0 the bean was saved on the background thread and
                    // is only appended here; the other codes end in a prompt.
                    case SEND_LOCATION_BACK:
                        dialog.dismiss();
                        if ((Integer) msg.obj == 0) {
                            ChatMeg chatBean = (ChatMeg) msg.getData().getSerializable("bean");
                            chatList.add(chatBean);
                            chatAdapter.notifyDataSetChanged();
                            chatListView.setSelection(chatList.size() - 1);
                        } else if ((Integer) msg.obj == -1) {
                            ToastUtils.showPromptException(FriendsChatActivity.this);
                        } else if ((Integer) msg.obj == -100) {
                            ToastUtils.showPromptAlertShort(mContext, "对方已经把你从好友中删除，无法发送消息！");
                        } else {
                            ToastUtils.showPromptFail(mContext);
                        }
                        break;
                }
                // Returning false lets Handler go on to its own handleMessage, which does nothing
                // for a plain Handler.
                return false;
            }
        });
        addViewListener();
        // 在子线程中拉取数据库中的聊天记录，完成后通知uIhandler更新界面
        myHandler.obtainMessage(GET_CHAT_MESSAGE_STORED).sendToTarget();
    }

    // One BlockDialog ("发送中...") is reused by every send, and most _BACK branches dismiss it.
    private void showWaitingDialog() {
        dialog.show();
    }

    // The title is read again from the stored user info and friend remark on each resume, so a
    // rename made in FriendsEditActivity shows on return. Polling restarts here only after the
    // first history load; until then, the load's reply starts it.
    @Override
    protected void onResume() {
        super.onResume();
        PullUnreadChatMsgService.keepAlive(mContext);
        uIdIsFrends = DbUtilsFriends.getAllFriend(mUserId);
        if (CHAT_MODE == 1) {
            // 刷新好友昵称，标题显示最新的备注名或昵称
            UserInfo info = DbUtilsUserInfo.getUserInfo(mFriendId);
            if (info != null) {
                mFriendNickName = info.getNna();
            }
            title.setText(DbUtilsFriends.getFriendRemarkOrNickname(mUserId, mFriendId, mFriendNickName));
        }
        // Skipped on the resume that follows onCreate if the history load has not replied yet;
        // GET_CHAT_MESSAGE_STORED_BACK starts polling in that case.
        if (mIsChatHistoryLoaded) {
            startGetChatMsgs();
        }
        lanuchRealTimeTrackTime();
    }

    // Creates the timer and the task when they are absent and schedules a list redraw every 1000
    // ms, starting at once. A cancelled Timer or TimerTask cannot be scheduled again, which is why
    // cancleTask sets both to null and this method builds new ones after each pause.
    private void lanuchRealTimeTrackTime() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the redraw is posted to
                    // uIhandler; the adapter may only be touched on the main thread.
                    uIhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(LOGTAG, "notify");
                            chatAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
        }
        timer.schedule(timerTask, 0, 1000);
    }

    // Undoes what onResume or a held voice button started. A recording still running is stopped,
    // which may queue its send. The 50 s cap is removed, playback stops, polling and its receiver
    // are removed, and the refresh timer is cancelled.
    @Override
    protected void onPause() {
        if (mIsPopVoiceBtnPressed) {
            stopRecordVoice();
        }
        if (uIhandler != null) {
            uIhandler.removeCallbacks(mStartRecordWatchRunnable);
        }
        VoicePlayUtils.stop();
        stopGetChatMsgs();
        cancleTask();
        super.onPause();
    }

    // Only finds views and builds the dialog, the failure bitmap and the emoji pager. Listeners
    // are attached later by addViewListener, once initData has created viewListener.
    private void initView() {
        dialog = new BlockDialog(this, "发送中...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        title = (TextView) findViewById(R.id.title);
        chatListView = (ListView) findViewById(R.id.chat_lv);
        chatListView.setVerticalScrollBarEnabled(false);// 隐藏滚动条
        editBtn = (ImageButton) findViewById(R.id.edit_btn);
        chatExpressionBtn = (Button) findViewById(R.id.chat_expression_btn);// 表情按钮
        keyboardSmall1 = (Button) findViewById(R.id.chat_keyboard_small_1);// 表情里的小键盘
        keyboardSmall2 = (Button) findViewById(R.id.chat_keyboard_small_2);// 加号里的小键盘
        moreTypeBtn = (Button) findViewById(R.id.chat_more_type_btn);// 加号按钮
        chatContent = (EditText) findViewById(R.id.message_send_tv);
        chatContent.requestFocus();
        popVoiceBtn = (Button) findViewById(R.id.chat_voice_btn);
        voiceSwitchBtn = (Button) findViewById(R.id.chat_voice_switch_btn);
        keyboardBigBtn = (Button) findViewById(R.id.chat_keyboard_big);
        sendBtn = (Button) findViewById(R.id.chat_send_btn);
        addLayout = (ViewGroup) findViewById(R.id.lv_choose_more_type_msg);

        chooseMoreTypeMsgChoosePic = (Button) findViewById(R.id.choose_more_type_msg_choose_pic);
        chooseMoreTypeMsgChooseTrackRealTime = (Button) findViewById(R.id.choose_more_type_msg_track_real_time);
        chooseMoreTypeMsgTrack = (Button) findViewById(R.id.choose_more_type_msg_track);
        chooseMoreTypeMsgCapturePhoto = (Button) findViewById(R.id.choose_more_type_msg_capture_photo);
        chooseMoreTypeMsgMyPos = (Button) findViewById(R.id.choose_more_type_msg_my_pos);
        chooseMoreTypeMsgCarPos = (Button) findViewById(R.id.choose_more_type_msg_car_pos);

        expressionLayout = (LinearLayout) findViewById(R.id.expression_layout);
        popImg = new ImageView(this);
        // Shown in image rows whose download is marked failed (isDownload 1).
        breakPic = BitmapFactory.decodeResource(getResources(), R.drawable.chat_pic_fail_bg);

        mViewPager = (ViewPager) findViewById(R.id.myviewpager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // Must run before the pager adapter is built, because it fills mGvLists with one GridView
        // per emoji page.
        initExpressionGv();
        mMyViewPagerAdapter = new MyViewPagerAdapter(this, mGvLists);
        mViewPager.setAdapter(mMyViewPagerAdapter);
        mIndicator.setViewPager(mViewPager);
    }

    // Resets the left-hand buttons: the emoji and plus buttons become visible and both small
    // keyboard buttons are hidden.
    private void showLeftInitState() {
        hiddenView(keyboardSmall1);
        hiddenView(keyboardSmall2);
        showView(chatExpressionBtn);
        showView(moreTypeBtn);
    }

    private String myNickName = "";

    // Reads the user id, the user's own nickname and the default car, whose mid goes into outgoing
    // bodies. It then takes the chat target from the intent, binds an empty list to the adapter,
    // and starts the thread that runs MyHandlerThread.handleMessage.
    private void initData() {
        mUserId = SharedPreferencesUtils.getUserId(this);
        myNickName = SharedPreferencesUtils.getString(mContext, "nickName");
        mMyCarBean = CarData.getInstance(mContext).getDefaultCar();
        viewListener = new ViewListener();
        Intent intent = getIntent();
        // A missing "chatMode" extra gives 0, which matches neither branch below.
        CHAT_MODE = intent.getIntExtra("chatMode", 0);
        if (CHAT_MODE == 2) {
            gId = intent.getStringExtra("gId");
            gName = intent.getStringExtra("gName");
            title.setText(gName);
        } else if (CHAT_MODE == 1) {
            mFriendId = intent.getStringExtra("friendId");
            mFriendNickName = intent.getStringExtra("friendNickName");
        }
        chatList = new ArrayList<ChatMeg>();
        chatAdapter = new ChatAdapter(this, chatList);
        chatListView.setAdapter(chatAdapter);
        if (CHAT_MODE == 1) {
            editBtn.setImageResource(R.drawable.friends_chat_right);
        } else if (CHAT_MODE == 2) {
            editBtn.setImageResource(R.drawable.friends_chat_right_circle);
        }
        msgContent = new MsgContent();
        handlerThread = new MyHandlerThread("ChatHT");
        handlerThread.start();
        // MyHandlerThread is both the thread and the callback. Every myHandler message therefore
        // runs on it in posting order, one at a time; this is what allows msgContent to be reused
        // between sends.
        myHandler = new Handler(handlerThread.getLooper(), handlerThread);
        // init runs before getInstance and before any row calls smileyParser.strToSmiley.
        SmileyParser.init(this);
        smileyParser = SmileyParser.getInstance();
    }

    private void addViewListener() {
        backBtn.setOnClickListener(viewListener);
        editBtn.setOnClickListener(viewListener);
        chatExpressionBtn.setOnClickListener(viewListener);
        keyboardSmall1.setOnClickListener(viewListener);
        keyboardSmall2.setOnClickListener(viewListener);
        moreTypeBtn.setOnClickListener(viewListener);
        keyboardBigBtn.setOnClickListener(viewListener);
        voiceSwitchBtn.setOnClickListener(viewListener);
        sendBtn.setOnClickListener(viewListener);
        // Hold-to-talk. A press queues a delayed start, and a release stops the recorder and may
        // send. Both events are consumed, so the button never sees a click.
        popVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isConsumed = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        VoicePlayUtils.stop();
                        startRecordVoice();
                        isConsumed = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release acts only while the button is marked pressed. onPause or the
                        // 50 s cap may already have run stopRecordVoice and cleared that flag, and
                        // then the later release is ignored.
                        if (mIsPopVoiceBtnPressed) {
                            stopRecordVoice();
                        }
                        isConsumed = true;
                        break;
                    default:
                        break;
                }
                return isConsumed;
            }
        });
        chatContent.addTextChangedListener(mTextWatcher);
        chatContent.setOnClickListener(new View.OnClickListener() {// 打开键盘
            @Override
            public void onClick(View v) {
                hiddenView(addLayout);// 关闭加号
                hiddenView(expressionLayout);
                showView(chatExpressionBtn);
                hiddenView(keyboardSmall1);
                hiddenView(keyboardSmall2);
                showView(moreTypeBtn);
                chatListView.setSelection(chatAdapter.getCount());
            }
        });

        chooseMoreTypeMsgChoosePic.setOnClickListener(viewListener);
        chooseMoreTypeMsgChooseTrackRealTime.setOnClickListener(viewListener);
        chooseMoreTypeMsgCapturePhoto.setOnClickListener(viewListener);
        chooseMoreTypeMsgTrack.setOnClickListener(viewListener);
        chooseMoreTypeMsgMyPos.setOnClickListener(viewListener);
        chooseMoreTypeMsgCarPos.setOnClickListener(viewListener);

        popImg.setOnClickListener(viewListener);
        // Returning false keeps the list scrolling and clickable while the panels and the keyboard
        // close.
        chatListView.setOnTouchListener(new View.OnTouchListener() {// 点击聊天列表时收起表情、加号面板和键盘
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hiddenView(addLayout);
                hiddenView(expressionLayout);
                showLeftInitState();
                ActivityHelper.hideSoftInput(mActivity, chatContent.getWindowToken());
                return false;
            }
        });

    }

    // Every press counts as a down and marks the button pressed. If no voice message is recording
    // or sending and no start is already queued, a StartRecordRunnable carrying the current down
    // count runs after START_RECORD_DELAY_MILLIS. During a send only a prompt appears. A press
    // made while an earlier start is still queued posts no runnable of its own.
    private void startRecordVoice() {
        mIsPopVoiceBtnPressed = true;
        addPopVoiceBtnDownCount();
        if (!mIsVoiceMsgOnProcessing) {
            if (!mIsStartRecordOnPending) {
                mIsStartRecordOnPending = true;
                uIhandler.postDelayed(new StartRecordRunnable(getPopVoiceBtnDownCount()), START_RECORD_DELAY_MILLIS);
            }
        } else {
            ToastUtils.showPromptAlertShort(this, "正在发送，请稍后");
        }
        changePopVoiceBtnStatus(true);
    }

    // Runs on release or at the recording cap. The cap runnable is removed first so it cannot fire
    // again after a release. The recorder is stopped and a send is queued only when recording
    // actually began (mIsRecording).
    private void stopRecordVoice() {
        if (uIhandler != null) {
            uIhandler.removeCallbacks(mStartRecordWatchRunnable);
        }
        mIsPopVoiceBtnPressed = false;
        addPopVoiceBtnUpCount();
        if (mIsRecording) {
            mIsRecording = false;
            mVoiceRecorder.stop();
            // 仅当录音时间大于RECORD_DURATION_MILLIS_MIN时才发送语音消息
            long recordDurationMillis = SystemClock.elapsedRealtime() - getStartRecordTimeMillis();
            // Example: a hold of 1500 ms after startRecorder stamped the time gives 1500 > 1000,
            // so the duration goes to the background thread in the bundle. A hold of exactly 1000
            // ms is refused as too short, and the processing flag is cleared so the next press can
            // record.
            if (recordDurationMillis > RECORD_DURATION_MILLIS_MIN) {
                showWaitingDialog();
                Message msg = myHandler.obtainMessage(ENCODE_AND_SEND_VOICE_MSG);
                Bundle data = new Bundle();
                data.putLong(BUNDLE_KEY_MSG_RECORD_DURATION_MILLIS, recordDurationMillis);
                msg.setData(data);
                msg.sendToTarget();
            } else {
                ToastUtils.showPromptAlertShort(this, "录音时间太短");
                mIsVoiceMsgOnProcessing = false;
            }
        }
        // The overlay and the button look are reset even when no recording began, for example
        // after a release inside the 500 ms delay.
        setStartRecordView(false);
        changePopVoiceBtnStatus(false);
    }

    private void changePopVoiceBtnStatus(boolean isPressed) {
        if (isPressed) {
            popVoiceBtn.setBackgroundResource(R.drawable.chat_voice_input_btn_down);
        } else {
            popVoiceBtn.setBackgroundResource(R.drawable.chat_voice_input_btn_on);
        }
    }

    // Finds the overlay on first use. Showing it starts the frame animation of the status view's
    // background when that background is an AnimationDrawable; hiding it stops the animation
    // before the overlay goes.
    private void setStartRecordView(boolean show) {
        if (mStartRecordView == null) {
            mStartRecordView = findViewById(R.id.view_start_record);
        }
        if (show) {
            mStartRecordView.setVisibility(View.VISIBLE);
            // 设置动画
            Drawable d = findViewById(R.id.voice_start_record_status_anim).getBackground();
            if (d != null && d instanceof AnimationDrawable) {
                ((AnimationDrawable) d).start();
            }
        } else {
            // 取消动画
            Drawable d = findViewById(R.id.voice_start_record_status_anim).getBackground();
            if (d != null && d instanceof AnimationDrawable) {
                ((AnimationDrawable) d).stop();
            }
            mStartRecordView.setVisibility(View.GONE);
        }
        mStartRecordView.invalidate();
    }

    private void startRecorder() {
        if (mVoiceRecorder.isOnUsing()) {
            showShortMsg("请稍等...");
        } else {
            // The flags and the start time are set before start(). A false return or any Throwable
            // then goes through onVoiceRecordingFailed, which clears both flags again. While the
            // recorder reports itself in use, only a prompt is shown.
            mIsVoiceMsgOnProcessing = true;
            mIsRecording = true;
            setStartRecordTimeMillis(SystemClock.elapsedRealtime());
            try {
                if (!mVoiceRecorder.start()) {
                    onVoiceRecordingFailed();
                }
            } catch (Throwable e) {
                onVoiceRecordingFailed();
            }
        }
    }

    // Stops the recorder and clears both flags. The next release then skips the send path, and the
    // next press can record again.
    private void onVoiceRecordingFailed() {
        mVoiceRecorder.stop();
        showShortMsg("发生错误，请重试...");
        mIsRecording = false;
        mIsVoiceMsgOnProcessing = false;
    }

    // Swaps the send button and the voice switch as the box fills or empties, including when the
    // code clears it after a send. The big keyboard button stays hidden either way.
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Acts only while the text box is shown; in voice mode showVoiceMode sets the buttons.
            if (chatContent.getVisibility() == View.VISIBLE) {
                String content = chatContent.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    showView(sendBtn);
                    hiddenView(keyboardBigBtn);
                    hiddenView(voiceSwitchBtn);
                } else {
                    hiddenView(sendBtn);
                    showView(voiceSwitchBtn);
                    hiddenView(keyboardBigBtn);
                }
            }
        }
    };

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    // GONE rather than INVISIBLE, so hidden buttons and panels also give up their layout space.
    private void hiddenView(View view) {
        view.setVisibility(View.GONE);
    }

    // Hides the soft keyboard, opens the emoji panel and closes the plus panel. showTextMode then
    // brings the text box back in case voice mode was showing.
    private void showExpression() {
        ActivityHelper.hideSoftInput(this, chatContent.getWindowToken());

        showView(keyboardSmall1);
        hiddenView(chatExpressionBtn);
        showView(moreTypeBtn);
        hiddenView(keyboardSmall2);
        showView(expressionLayout);
        hiddenView(addLayout);
        showTextMode();
    }

    // Hold-to-talk layout: the text box, the send and voice-switch buttons and both panels are
    // hidden, and the big keyboard button leads back to text mode.
    private void showVoiceMode() {
        showView(chatExpressionBtn);
        showView(moreTypeBtn);
        showView(keyboardBigBtn);
        showView(popVoiceBtn);
        hiddenView(keyboardSmall1);
        hiddenView(keyboardSmall2);
        hiddenView(voiceSwitchBtn);
        hiddenView(chatContent);
        hiddenView(sendBtn);
        hiddenView(addLayout);
        hiddenView(expressionLayout);
    }

    // Shows the text box again and picks the send button or the voice switch by whether the box
    // holds text, the same choice mTextWatcher makes.
    private void showTextMode() {
        showView(chatContent);
        hiddenView(popVoiceBtn);
        hiddenView(keyboardBigBtn);
        String str = chatContent.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            showView(sendBtn);
            hiddenView(voiceSwitchBtn);
        } else {
            hiddenView(sendBtn);
            showView(voiceSwitchBtn);
        }
        chatContent.requestFocus();
    }

    /**
     * 判断车辆是否存在
     * 
     * @return true:存在，false：不存在
     */
    private boolean hasCar() {
        // Reloads the default car on each call, so mMyCarBean used by later sends follows the
        // current choice. A missing car, or a car without a machine, shows a dialog and returns
        // false; the callers then do nothing.
        boolean result = false;
        mMyCarBean = CarData.getInstance(mContext).getDefaultCar();
        if (CarData.carNotExist(mMyCarBean)) {
            DialogUtils.showOkAlertDialog(mContext, getString(R.string.error_no_car));
        } else if (CarData.carMachineNotExist(mMyCarBean)) {
            DialogUtils.showOkAlertDialog(mContext, getString(R.string.error_no_car_machine));
        } else {
            result = true;
        }
        return result;
    }

    private void showShortMsg(String text) {
        ToastUtils.showPromptAlertShort(this, text);
    }

    @Override
    protected void onStop() {
        Log.i(LOGTAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(LOGTAG, "onDestroy()");
        super.onDestroy();
        if (mVoiceRecorder != null) {
            mVoiceRecorder.stop();
        }
        if (handlerThread != null) {
            // Quit after the sends already queued, so none is dropped.
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    handlerThread.quit();
                }
            });
        }
    }

    // Queues a position send for the background thread. type 1 is the car position and becomes
    // message typ 6; any other value becomes typ 5, and the own-position result passes 2.
    // String.valueOf turns a null extra into "null", which Double.valueOf later rejects, leaving
    // the position JSON empty.
    private void sendToHandler(String lg, String lt, int type) {
        String lgStr = String.valueOf(lg);
        String ltStr = String.valueOf(lt);

        Message mgHandler = myHandler.obtainMessage(SEND_LOCATION);
        Bundle carData = new Bundle();
        carData.putString("lgStr", lgStr);
        carData.putString("ltStr", ltStr);
        carData.putInt("type", type);
        mgHandler.setData(carData);
        mgHandler.sendToTarget();
    }

    // Turns the result of each picker or share screen into a queued send or a list update, chosen
    // by request code.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PHOTOALBUM:
                if (data != null) {
                    Uri uri = data.getData();
                    // The picked URI is queried for its first row, and the cursor is closed as
                    // soon as the path has been read.
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();
                    // The DATA column of the picked row is used as the image file path.
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                    // 得到新生成的文件的路径
                    String uuidStr = UUID.randomUUID().toString() + ".jpg";
                    String time = (String) android.text.format.DateFormat.format("yyyy_MM_dd", Calendar.getInstance(Locale.CHINA));
                    String hh = Utils.getHHOfDate(System.currentTimeMillis());
                    // The picture gets a random name. The remote path imgStr is
                    // "yyyy_MM_dd/HH/name.jpg", the remote directory is its date and hour part,
                    // and the local copy is Constants.CHAT_MSG_PIC_PATH plus the name. ChatAdapter
                    // recovers the name by dropping the first 14 characters of the remote path.
                    String imgStr = time + "/" + hh + "/" + uuidStr;
                    String imgFilepath = time + "/" + hh;

                    String imgPath = Constants.CHAT_MSG_PIC_PATH + uuidStr;
                    // scaleImageByShortSide writes a scaled copy to imgPath. The send is queued
                    // only when it reports success, and SEND_IMAGE reads that copy, not the
                    // original.
                    if (ImageUtils.scaleImageByShortSide(this, path, imgPath)) {
                        sendImage(imgPath, imgStr, uuidStr, imgFilepath);
                    } else {
                        ToastUtils.showPromptErrorShort(this,"发送图片失败");
                    }
                }
                break;
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    Log.i("TAG", "RESULT_OK");
                    // 得到新生成的文件的路径
                    String uuidStr = UUID.randomUUID().toString() + ".jpg";
                    String time = (String) android.text.format.DateFormat.format("yyyy_MM_dd", Calendar.getInstance(Locale.CHINA));
                    String hh = Utils.getHHOfDate(System.currentTimeMillis());
                    String imgStr = time + "/" + hh + "/" + uuidStr;
                    String imgFile = time + "/" + hh;
                    String imgPath = Constants.CHAT_MSG_PIC_PATH + uuidStr;
                    // The camera was told to write to TempFileProvider.CONTENT_URI_CAPTURE_IMAGE;
                    // the file is read back through the provider's temp path with key 101.
                    String srcPath = TempFileProvider.getTempFilePath(this, 101);
                    if (ImageUtils.scaleImageByShortSide(this, srcPath, imgPath)) {
                        sendImage(imgPath, imgStr, uuidStr, imgFile);
                    } else {
                        ToastUtils.showPromptErrorShort(this,"发送图片失败");
                    }
                }
                break;
            // The group detail screen may rename the group. The new name replaces gName, which
            // later group records use.
            case REQUEST_CODE_EDIT_CIRCLE:
                if (resultCode == RESULT_OK) {
                    gName = data.getExtras().getString("gName");
                    title.setText(gName);
                }
                break;
            // The position pickers report success with result code 1 rather than RESULT_OK and
            // return the coordinates as strings in their extras.
            case CAR_REQUESTCODE:
                if (resultCode == 1) {
                    dialog.show();
                    Bundle bundle = data.getExtras();
                    String carlg = bundle.getString("carlg");
                    String carlt = bundle.getString("carlt");
                    sendToHandler(carlg, carlt, 1);
                }
                break;
            // The track screens return the bean of the message they sent. It is handed to
            // uIhandler as a TRACK_SHARE_BACK reply, so both share flows end in the same list
            // update; a missing bean becomes result -1.
            case REQUEST_CODE_TRACK_SHARE:
                if (resultCode == RESULT_OK) {
                    ChatMeg bean = (ChatMeg) data.getSerializableExtra("bean");
                    if (bean != null) {
                        Message tMsg = uIhandler.obtainMessage(TRACK_SHARE_BACK);
                        tMsg.obj = 0;
                        Bundle data1 = new Bundle();
                        data1.putSerializable("bean", bean);
                        tMsg.setData(data1);
                        tMsg.sendToTarget();
                    } else {
                        uIhandler.obtainMessage(TRACK_SHARE_BACK, Integer.valueOf(-1)).sendToTarget();
                    }
                }
                break;
            case REQUEST_CODE_REAL_TIME_TRACK_SHARE:
                if (resultCode == RESULT_OK) {
                    ChatMeg bean = (ChatMeg) data.getSerializableExtra("bean");
                    if (bean != null) {
                        Message tMsg = uIhandler.obtainMessage(TRACK_SHARE_BACK);
                        tMsg.obj = 0;
                        Bundle data1 = new Bundle();
                        data1.putSerializable("bean", bean);
                        tMsg.setData(data1);
                        tMsg.sendToTarget();
                    } else {
                        uIhandler.obtainMessage(TRACK_SHARE_BACK, Integer.valueOf(-1)).sendToTarget();
                    }
                }
                break;
            case ME_REQUESTCODE:
                if (resultCode == 1) {
                    dialog.show();
                    Bundle bundle = data.getExtras();
                    String meLg = bundle.getString("meLg");
                    String meLt = bundle.getString("meLt");
                    sendToHandler(meLg, meLt, 2);
                }
                break;
        }
    }

    // Shows the waiting dialog and queues SEND_IMAGE with the file name, the remote directory, the
    // remote path and the local path; the reply comes back as SEND_IMAGE_BACK.
    private void sendImage(String imgPath, String imgStr, String uuidStr, String imgFile) {
        showWaitingDialog();
        Message mgHandler = myHandler.obtainMessage(SEND_IMAGE);
        Bundle data = new Bundle();
        data.putString("picName", uuidStr);
        data.putString("dir", imgFile);
        data.putString("imgStr", imgStr);
        data.putString("imgPath", imgPath);
        mgHandler.setData(data);
        mgHandler.sendToTarget();
    }

    // Builds and saves the outgoing image record (typ 3) with the same friend or group fields as
    // the other sends. It runs on the background thread only after the server has accepted the
    // message, so a failed send stores nothing.
    private ChatMeg saveImageToDb(String picMsg) {
        ChatMeg chatImg = new ChatMeg();
        chatImg.setSendTime(Utils.getCurrentTimeSS());
        chatImg.setMsg(picMsg);
        chatImg.setTyp(3);
        if (CHAT_MODE == 1) {
            chatImg.setuId(mFriendId);
            chatImg.setuName("");
            chatImg.setgId("0");
            chatImg.setgName("0");
            chatImg.setNickName(mFriendNickName);
            chatImg.setFlg(1);
        } else {
            chatImg.setuId("");
            chatImg.setuName("");
            chatImg.setgId(gId);
            chatImg.setgName(gName);
            chatImg.setNickName(myNickName);
            chatImg.setFlg(2);
        }
        chatImg.setMyUserId(mUserId);
        chatImg.setFrom(1); // from为1表示发出去的消息，2表示收到的消息
        chatImg.setIsRead(1);
        DbUtilsChat.save(chatImg);
        return chatImg;
    }

    // Cancels the task and the timer and purges the timer's queue. Both are then set to null even
    // when only one existed, so lanuchRealTimeTrackTime starts again with new objects.
    private void cancleTask() {
        if (timer != null && timerTask != null) {
            Log.i(LOGTAG, "cancleTask");
            timerTask.cancel();
            timer.cancel();
            timer.purge();
        }
        timer = null;
        timerTask = null;
    }

    // One emoji cell: expName is the key put into the text and expResId its drawable. An item with
    // resource id 0 and an empty name is the delete key.
    public class ExpressionItem {
        public String expName;

        public Integer expResId;
    }

    // Puts every entry of SmileyParser.sSmileyToRes into items, splits them into pages of 20 plus
    // a delete key, and builds one 7-column GridView per page; the pager shows these grids in
    // order.
    public void initExpressionGv() {
        mGvLists = new ArrayList<GridView>();
        mExpressionData = new ArrayList<ArrayList<ExpressionItem>>();
        // 把键盘上的表情平铺开
        ArrayList<ExpressionItem> mResLists = new ArrayList<ExpressionItem>();

        for (String key : SmileyParser.sSmileyToRes.keySet()) {// 取出哈希表的键，并添加到mResLists中
            ExpressionItem item = new ExpressionItem();
            item.expName = key;
            item.expResId = SmileyParser.sSmileyToRes.get(key);
            mResLists.add(item);
        }
        setExpressionData(mResLists);
        int PageCount = mExpressionData.size();

        for (int i = 0; i < PageCount; i++) {
            GridView gv = new GridView(mContext);
            final ChatExpressionAdapter adapter = new ChatExpressionAdapter(this, mExpressionData.get(i));
            gv.setAdapter(adapter);
            gv.setGravity(Gravity.CENTER);
            gv.setClickable(true);
            gv.setFocusable(true);
            // Seven columns give three full rows for a page of 20 emoji plus the delete key.
            gv.setNumColumns(7);
            gv.setSelector(new ColorDrawable(0x00000000));
            gv.setVerticalSpacing(ImageUtils.dip2px(mContext, 15));
            gv.setPadding(ImageUtils.dip2px(mContext, 20), ImageUtils.dip2px(mContext, 10), ImageUtils.dip2px(mContext, 10),
                    ImageUtils.dip2px(mContext, 10));

            // 设置点击事件
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    int resId = adapter.getItem(position).expResId;// 返回的是当前位置的资源Id

                    if (resId != 0) {// 如果当前的资源Id不是代表<删除>的默认资源Id
                        String name = adapter.getItem(position).expName;
                        // 表情的图片资源Id对应的Bitmap
                        Bitmap bitmap = BitmapFactory.decodeResource(mResources, resId);
                        // 把表情通过addPic，添加到chatContent中
                        addPic(mContext, chatContent, bitmap, name);
                    } else {// 点击的是最后一个 是删除键
                        // The delete key sends a KEYCODE_DEL key-down to the text box, which
                        // deletes before the cursor as a backspace key would.
                        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        chatContent.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                    }
                }
            });

            mGvLists.add(gv);
        }
    }

    /**
     * 设置表情数据，把每一页的要显示的表情的信息封装为一个ArrayList<ExpressionItem>，放入mExpressionData中
     */
    private void setExpressionData(ArrayList<ExpressionItem> resIdList) {
        // Example with 45 emoji: after 20 items, the next pass adds a delete key and closes the
        // page without advancing i. This gives pages of 20+1 and 20+1, then a last page of 5 that
        // the check below finishes with its own delete key. With exactly 40, the second page is
        // still open when the loop ends and gets its delete key there. With none, a single page
        // holds only the delete key.
        int m = 20;
        int size = resIdList.size();// 一共多少个表情
        ArrayList<ExpressionItem> list = new ArrayList<ExpressionItem>();
        int i = 0;
        while (i < size) {
            if (list.size() < m) {
                list.add(resIdList.get(i));
                i++;
            } else {
                ExpressionItem item = new ExpressionItem();
                item.expName = "";
                item.expResId = 0;
                list.add(item);
                mExpressionData.add(list);
                list = new ArrayList<ExpressionItem>();
            }
        }

        if (list.size() < 21) {// 最后一页没有凑齐21个，把最后一个放为删除键
            ExpressionItem item = new ExpressionItem();
            item.expName = "";
            item.expResId = 0;
            list.add(item);
        }
        mExpressionData.add(list);
    }

    /**
     * 添加表情
     */
    private void addPic(Context ctx, EditText et, Bitmap bitmap, String name) {

        // 把表情图片转化为ImageSpan，ImageSpan可以被设置到文本中
        ImageSpan imageSpan = new ImageSpan(ctx, bitmap);

        // 以表情名作为文本，与imageSpan绑定
        SpannableString spannableString = new SpannableString(name);
        // The span covers the whole name, so the box shows the picture while getText() still
        // returns the emoji key. Sent text therefore carries keys, which ChatAdapter passes
        // through smileyParser.strToSmiley when it shows them.
        spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Editable e = et.getText();
        int st = et.getSelectionStart();
        int en = et.getSelectionEnd();

        // 用表情替换当前选中的文本，或插入到光标处
        e.replace(st, en, spannableString);
    }

    /********************************** 图片或者表情切换view ***********************************/

    private class MyViewPagerAdapter extends PagerAdapter {
        // 用于保存所有子view的数组
        private List<GridView> mLists;

        /**
         * Serves the prebuilt emoji grids as pages. A grid is added to the pager when its page is
         * needed and removed when it leaves, and the grid view itself is the key of its page.
         */
        public MyViewPagerAdapter(Context context, List<GridView> array) {
            mLists = array;
        }

        // 返回Pager的数量
        @Override
        public int getCount() {
            return mLists.size();


        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {


            // instantiateItem returns the grid itself, so a page matches an object only when both
            // are the same instance.
            return arg0 == arg1;
        }

        // 用于将子view添加到ViewPager
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mLists.get(arg1));
            // The same GridView instance is added each time its page is created again; destroyItem
            // has removed it from the pager before that happens.
            return mLists.get(arg1);
        }

        // 从ViewPager中删除第arg1页子View
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }
    }

    /********************************* Adapter ***********************************/

    private class ChatAdapter extends BaseAdapter {

        private Context context = null;
        private List<ChatMeg> chatList = null;
        private LayoutInflater inflater = null;

        /**
         * Values returned by getItemViewType. ListView requires them to lie from 0 to
         * getViewTypeCount() - 1.
         */
        private int COME_MSG = 0;
        private int TO_MSG = 1;

        /**
         * The adapter holds the activity's own chatList, not a copy, so calling
         * notifyDataSetChanged after each change to that list is enough. It draws received and
         * sent rows, each showing only the views for its message typ.
         */
        public ChatAdapter(Context context, List<ChatMeg> chatList) {
            this.context = context;
            this.chatList = chatList;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return chatList.size();
        }

        @Override
        public Object getItem(int position) {
            return chatList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Separate view types make ListView recycle received rows only into received rows. A
         * reused convertView therefore has the layout that matches the message direction.
         */
        public int getItemViewType(int position) {
            int i = 0;
            if (chatList != null && chatList.size() > 0) {
                // 根据状态是否消息,是收,还是发,为0:消息来 1:消息发
                ChatMeg entity = chatList.get(position);
                i = entity.isComeMsg() ? COME_MSG : TO_MSG;
            }
            return i;
        }

        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Inflates chat_from_item or chat_to_item only when there is no recycled view and keeps
         * the child views in a ChatHolder tag. It clears the recycled state, then fills the time
         * header, the avatar and the views for the message typ.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 如果缓存convertView为空，则需要创建View
            if (convertView == null) {
                if (chatList.get(position).isComeMsg()) {
                    convertView = inflater.inflate(R.layout.chat_from_item, null);
                } else {
                    convertView = inflater.inflate(R.layout.chat_to_item, null);
                }
            }

            ChatHolder chatHolder = (ChatHolder) convertView.getTag();
            if (chatHolder == null) {
                chatHolder = new ChatHolder();
                chatHolder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
                chatHolder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
                chatHolder.voiceSec = (TextView) convertView.findViewById(R.id.voice_sec);
                chatHolder.userImageView = (CacheableImageViewRounded) convertView.findViewById(R.id.iv_user_image);
                chatHolder.trackBtn = (ImageButton) convertView.findViewById(R.id.track_image);
                chatHolder.trackRealTimeBtn = (ImageButton) convertView.findViewById(R.id.track_image_real_time);
                chatHolder.img = (ImageView) convertView.findViewById(R.id.chat_image);
                chatHolder.voiceBtn = (VoicePlayViewBase) convertView.findViewById(R.id.voice_image);
                chatHolder.seatImgBtn = (ImageButton) convertView.findViewById(R.id.seat_image);
                chatHolder.voiceFail = (Button) convertView.findViewById(R.id.voice_fail_bg);
                chatHolder.picFail = (Button) convertView.findViewById(R.id.pic_fail_bg);
                chatHolder.voiceUnRead = (Button) convertView.findViewById(R.id.voice_unread_bg);
                chatHolder.nickNameTv = (TextView) convertView.findViewById(R.id.nick_name_tv);
                chatHolder.realTrackTime = (TextView) convertView.findViewById(R.id.real_track_time);
                convertView.setTag(chatHolder);
            }

            // Rows are recycled, so the images and listeners of the previous message are cleared
            // before this one is bound. Otherwise a tap could open the earlier row's track or
            // photo.
            chatHolder.clearView();
            final ChatMeg bean = chatList.get(position);
            // The avatar shows the sender: this user's id for from 1, the other party's uId for
            // from 2, and an empty id otherwise.
            String picUserId = "";
            int from = bean.getFrom();
            if (from == 1) {
                picUserId = bean.getMyUserId();
            } else if (from == 2) {
                picUserId = bean.getuId();
            }

            // Sender names appear only on received rows in a group chat, using the remark or
            // nickname this user stored for that member.
            if (CHAT_MODE == 2 && from == 2) {
                chatHolder.nickNameTv.setVisibility(View.VISIBLE);
                String nickName = DbUtilsFriends.getFriendRemarkOrNickname(mUserId, bean.getuId(), bean.getNickName());
                chatHolder.nickNameTv.setText(nickName);
            } else {
                chatHolder.nickNameTv.setVisibility(View.GONE);
            }

            chatHolder.userImageView.loadFtpImage(FtpUtils.getUserAvatarRemoteFilePath(picUserId));

            // Send times are parsed as int strings. A time header is shown on the first row, and
            // on any row for which TimeUtils.isLessOneMinutes(previous time, this time) is false.
            int msgTime = Integer.valueOf(bean.getSendTime());
            if (position == 0) {
                chatHolder.timeTextView.setVisibility(View.VISIBLE);
                chatHolder.timeTextView.setText(TimeUtils.getDisplayTime(msgTime));
            } else {
                int timeBefore = Integer.valueOf(chatList.get(position - 1).getSendTime());
                boolean isLessOneMin = TimeUtils.isLessOneMinutes(timeBefore, msgTime);
                if (isLessOneMin) {
                    chatHolder.timeTextView.setVisibility(View.GONE);
                } else {
                    chatHolder.timeTextView.setVisibility(View.VISIBLE);
                    chatHolder.timeTextView.setText(TimeUtils.getDisplayTime(msgTime));
                }
            }

            // All type-specific views are hidden first, so each branch below only has to show its
            // own; an unknown typ leaves the row without a content view.
            int type = chatList.get(position).getTyp();
            chatHolder.voiceFail.setVisibility(View.GONE);
            chatHolder.picFail.setVisibility(View.GONE);
            chatHolder.contentTextView.setVisibility(View.GONE);
            chatHolder.voiceSec.setVisibility(View.GONE);
            chatHolder.trackBtn.setVisibility(View.GONE);
            chatHolder.trackRealTimeBtn.setVisibility(View.GONE);
            chatHolder.img.setVisibility(View.GONE);
            chatHolder.voiceBtn.setVisibility(View.GONE);
            chatHolder.seatImgBtn.setVisibility(View.GONE);
            chatHolder.voiceUnRead.setVisibility(View.GONE);

            if (type == 1) {// text
                chatHolder.contentTextView.setVisibility(View.VISIBLE);
                String msg = chatList.get(position).getMsg();
                CharSequence replace = smileyParser.strToSmiley(msg);
                chatHolder.contentTextView.setText(replace);
            } else if (type == 4) {// track
                chatHolder.trackBtn.setVisibility(View.VISIBLE);
                // Track rows: a tap opens TrackShowActivity with mid, sti and eti read from the
                // message JSON and the sender's id. A body that cannot be parsed leaves those
                // extras empty.
                final ChatMeg chatMsg = chatList.get(position);
                chatHolder.trackBtn.setOnClickListener(new View.OnClickListener() {
                    private String trackUserId = "";

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(FriendsChatActivity.this, TrackShowActivity.class);

                        int from = chatMsg.getFrom();
                        String trackMsg = chatMsg.getMsg();
                        String mId = "", sTime = "", eTime = "";
                        try {
                            JSONTokener jsonParser = new JSONTokener(trackMsg);
                            JSONObject msg = (JSONObject) jsonParser.nextValue();
                            mId = msg.getString("mid");
                            sTime = msg.getString("sti");
                            eTime = msg.getString("eti");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (from == 1) {
                            trackUserId = chatMsg.getMyUserId();
                        } else if (from == 2) {
                            trackUserId = chatMsg.getuId();
                        }
                        intent.putExtra("uId", trackUserId);
                        intent.putExtra("sTime", sTime);
                        intent.putExtra("eTime", eTime);
                        intent.putExtra("mId", mId);

                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            } else if (type == 7) {// real-time track
                final ChatMeg chatMsg = chatList.get(position);
                // Live track rows read eti as an int; a parse failure leaves eTime at 0. When
                // TimeUtils.isOverNow(eTime) is true, the live icon and the remaining seconds
                // eTime - now are shown, for example 90 when eti is 90 s ahead. The one-second
                // timer redraws the rows, so the number counts down.
                String trackMsg = chatMsg.getMsg();
                int eTime = 0;
                try {
                    JSONObject msg = (JSONObject) new JSONTokener(trackMsg).nextValue();
                    eTime = msg.getInt("eti");
                    msg.getInt("sti");
                } catch (JSONException e) {
                }

                chatHolder.trackRealTimeBtn.setVisibility(View.VISIBLE);
                if (TimeUtils.isOverNow(eTime)) {
                    chatHolder.trackRealTimeBtn.setImageResource(R.drawable.chat_track_real_time);
                    chatHolder.realTrackTime.setVisibility(View.VISIBLE);
                    final int now = (int) (System.currentTimeMillis() / 1000);
                    String t = TimeUtils.formatTimeToStr(eTime - now);
                    chatHolder.realTrackTime.setText(t);
                } else {
                    chatHolder.trackRealTimeBtn.setImageResource(R.drawable.chat_track);
                }
                // The tap handler parses the JSON again with string getters, converts sti and eti
                // to Integer extras for RealTimeTrackShowActivity, and passes pla through as text.
                chatHolder.trackRealTimeBtn.setOnClickListener(new View.OnClickListener() {
                    private String trackUserId = "";

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(FriendsChatActivity.this, RealTimeTrackShowActivity.class);

                        int from = chatMsg.getFrom();
                        String trackMsg = chatMsg.getMsg();
                        String mId = "", sTime = "", eTime = "", pla = "";
                        try {
                            JSONTokener jsonParser = new JSONTokener(trackMsg);
                            JSONObject msg = (JSONObject) jsonParser.nextValue();
                            mId = msg.getString("mid");
                            sTime = msg.getString("sti");
                            eTime = msg.getString("eti");
                            pla = msg.getString("pla");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (from == 1) {
                            trackUserId = chatMsg.getMyUserId();
                        } else if (from == 2) {
                            trackUserId = chatMsg.getuId();
                        }
                        intent.putExtra("uid", trackUserId);
                        intent.putExtra("sti", Integer.valueOf(sTime));
                        intent.putExtra("eti", Integer.valueOf(eTime));
                        intent.putExtra("mid", mId);
                        intent.putExtra("pla", pla);

                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            } else if (type == 3) {// image
                // Image rows read the remote path from the message JSON and show the local copy
                // under Constants.CHAT_MSG_PIC_PATH. The file name is found by dropping the
                // 14-character "yyyy_MM_dd/HH/" prefix, so "yyyy_MM_dd/HH/x.jpg" becomes "x.jpg".
                chatHolder.img.setVisibility(View.VISIBLE);
                ChatMeg chatMsgPic = chatList.get(position);
                String picMsgStr = chatMsgPic.getMsg();
                String picFtpPath = "";
                String fileName = "";
                JSONObject jsonObj;

                try {
                    jsonObj = new JSONObject(picMsgStr);
                    picFtpPath = jsonObj.getString("path");
                    fileName = picFtpPath.substring(14, picFtpPath.length());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                final String picPathLocal = Constants.CHAT_MSG_PIC_PATH + fileName;
                try {
                    // isDownload 1 marks a failed download: the placeholder bitmap and the failure
                    // marker are shown, and the image cannot be opened. Otherwise the thumbnail of
                    // the local file is shown, and a tap opens the full file.
                    if (chatMsgPic.getIsDownload() == 1) {
                        chatHolder.img.setImageBitmap(breakPic);
                        chatHolder.picFail.setVisibility(View.VISIBLE);

                    } else {
                        chatHolder.img.setImageBitmap(ImageUtils.getChatListImageThumbnail(FriendsChatActivity.this, picPathLocal));
                        chatHolder.img.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(FriendsChatActivity.this, ViewPhotoActivity.class);
                                intent.putExtra("photoPath", picPathLocal);
                                startActivity(intent);
                            }

                        });
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (type == 2) {// voice
                // Voice rows: the unread marker follows isPlayed. A failed download (isDownload 1)
                // shows the failure marker and a player that cannot play. Otherwise path and sec
                // come from the message JSON; sec is shown as, for example, 5", and the local file
                // under Constants.CHAT_MSG_VOICE_PATH is bound with the message id.
                final ChatMeg chatMsgVoice = chatList.get(position);
                // The recycled player loses its file and listener before this message is bound.
                chatHolder.voiceBtn.clearVoiceFile();
                chatHolder.voiceBtn.setOnClickListener(null);
                final int id = chatMsgVoice.getId();
                final int isDownload = chatMsgVoice.getIsDownload();
                final int isPlayed = chatMsgVoice.getIsPlayed();
                if (isPlayed == 1) {
                    chatHolder.voiceUnRead.setVisibility(View.GONE);
                } else {
                    chatHolder.voiceUnRead.setVisibility(View.VISIBLE);
                }
                // 如果语音文件下载失败,isDowload=1;语音文件下载不失败,isDowload=0;
                if (isDownload == 1) {
                    chatHolder.voiceBtn.setVisibility(View.VISIBLE);
                    chatHolder.voiceFail.setVisibility(View.VISIBLE);
                    chatHolder.voiceUnRead.setVisibility(View.GONE);
                    chatHolder.voiceBtn.setVoiceCantPlay();
                } else {
                    chatHolder.voiceBtn.setVisibility(View.VISIBLE);
                    chatHolder.voiceSec.setVisibility(View.VISIBLE);
                    String voiceMsgStr = chatMsgVoice.getMsg();
                    String voiceFtpPath = "";
                    int sec = 0;
                    String fileName = "";
                    JSONObject jsonObj;

                    try {
                        jsonObj = new JSONObject(voiceMsgStr);
                        voiceFtpPath = jsonObj.getString("path");
                        sec = jsonObj.getInt("sec");

                        chatHolder.voiceSec.setText(sec + "\"");

                        fileName = voiceFtpPath.substring(14, voiceFtpPath.length());
                        chatHolder.voiceBtn.setVoiceFile(Constants.CHAT_MSG_VOICE_PATH + fileName, sec, id);
                        final VoicePlayViewBase voiceBtn = chatHolder.voiceBtn;
                        final Button voiceState = chatHolder.voiceUnRead;
                        // A tap plays or stops the file. The first play of an unplayed, downloaded
                        // message marks it played in the database and in the bean and hides the
                        // marker, so a later redraw also shows it as played.
                        chatHolder.voiceBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                voiceBtn.playOrStop();
                                if (isPlayed == 0 && isDownload == 0) {
                                    DbUtilsChat.updataVoicePlayStateById(id);
                                    chatMsgVoice.setIsPlayed(1);
                                    voiceState.setVisibility(View.GONE);
                                }
                            }
                        });
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (type == 6) {// car position
                // Car position rows open ViewMapLocationActivity with the lat/lng JSON as
                // "position" and flag 17. For a received message the sender is also passed as
                // friendId.
                chatHolder.seatImgBtn.setVisibility(View.VISIBLE);
                chatHolder.seatImgBtn.setImageResource(R.drawable.msg_car_pos);
                final ChatMeg chatMsg = chatList.get(position);
                chatHolder.seatImgBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ViewMapLocationActivity.class);
                        intent.putExtra("position", chatMsg.getMsg());
                        int from = chatMsg.getFrom();
                        if (from == 1) {
                        } else if (from == 2) {
                            intent.putExtra("friendId", chatMsg.getuId());
                        }
                        intent.putExtra("flag", 17);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });

            } else if (type == 5) {// my position
                // Own-position rows work the same way as car position rows but pass flag 16.
                chatHolder.seatImgBtn.setVisibility(View.VISIBLE);
                chatHolder.seatImgBtn.setImageResource(R.drawable.msg_my_pos);
                final ChatMeg chatMsg = chatList.get(position);
                chatHolder.seatImgBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ViewMapLocationActivity.class);
                        intent.putExtra("position", chatMsg.getMsg());
                        int from = chatMsg.getFrom();
                        if (from == 1) {
                        } else if (from == 2) {
                            intent.putExtra("friendId", chatMsg.getuId());
                        }
                        intent.putExtra("flag", 16);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            }

            // Only received rows open the sender's profile when the avatar is tapped; sent rows
            // get a listener that does nothing.
            if (chatList.get(position).isComeMsg()) {
                chatHolder.userImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatMeg chatMeg = chatList.get(position);
                        ActivityNav.startFriendsDetail(mContext, chatMeg.getuId());
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    }
                });
            } else {
                chatHolder.userImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            return convertView;
        }

        /**
         * Child views of one row, kept as the row's tag, so findViewById runs only when a row is
         * first inflated.
         */
        private class ChatHolder {
            private TextView timeTextView;
            private TextView contentTextView;
            private TextView voiceSec;
            private CacheableImageViewRounded userImageView;
            private ImageButton trackBtn;
            private ImageButton trackRealTimeBtn;
            private ImageView img;
            private VoicePlayViewBase voiceBtn;
            private ImageButton seatImgBtn;
            private Button voiceFail;
            private Button picFail;
            private Button voiceUnRead;
            private TextView nickNameTv;
            private TextView realTrackTime;

            /**
             * Clears the avatar, the picture, the live track time and every click listener the
             * bind code may have set.
             */
            public void clearView() {
                MyViewUtils.clearCacheableImageViewRounded(userImageView);
                img.setImageBitmap(null);
                img.setOnClickListener(null);
                userImageView.setOnClickListener(null);
                seatImgBtn.setOnClickListener(null);
                voiceBtn.setOnClickListener(null);
                trackBtn.setOnClickListener(null);
                trackRealTimeBtn.setOnClickListener(null);
                MyViewUtils.clearTextView(realTrackTime);
            }
        }

    }

    /********************************* 点击事件 ***********************************/

    private final class ViewListener implements View.OnClickListener {
        /**
         * One click handler for the title buttons, the input-bar buttons and the plus-panel
         * entries, chosen by view id.
         */
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.back_btn) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            } else if (viewId == R.id.choose_more_type_msg_track_real_time) {
                // Live track sharing needs a car with a machine. The share screen gets the target
                // id, the mode and a display name, and replies through
                // REQUEST_CODE_REAL_TIME_TRACK_SHARE.
                if (hasCar()) {
                    Intent intentRealTrack = new Intent();
                    intentRealTrack.setClass(FriendsChatActivity.this, RealTimeTrackSendActivity_.class);
                    if (CHAT_MODE == 1) {
                        intentRealTrack.putExtra("rid", mFriendId);
                        intentRealTrack.putExtra("mode", 1);
                        intentRealTrack.putExtra("uName", mFriendNickName);
                    } else {
                        intentRealTrack.putExtra("rid", gId);
                        intentRealTrack.putExtra("mode", 2);
                        intentRealTrack.putExtra("gName", gName);
                    }
                    startActivityForResult(intentRealTrack, REQUEST_CODE_REAL_TIME_TRACK_SHARE);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else if (viewId == R.id.edit_btn) {
                // Friend chats open the friend editor without a result, and onResume refreshes the
                // title afterwards. Group chats open the group detail for a result, so a rename
                // updates gName.
                if (CHAT_MODE == 1) {
                    Intent intent3 = new Intent();
                    intent3.setClass(mContext, FriendsEditActivity.class);
                    intent3.putExtra("friendId", mFriendId);
                    intent3.putExtra("friendNickName", mFriendNickName);
                    startActivity(intent3);
                } else if (CHAT_MODE == 2) {
                    Intent i = new Intent();
                    i.setClass(mContext, FriendsCircleDetailActivity.class);
                    i.putExtra("gId", gId);
                    i.putExtra("gName", gName);
                    startActivityForResult(i, REQUEST_CODE_EDIT_CIRCLE);
                }
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (viewId == R.id.chat_expression_btn) {
                showExpression();
            } else if (viewId == R.id.chat_keyboard_small_1) {
                // The small keyboard button in the emoji panel closes that panel and forces the
                // soft keyboard open on the text box; the one in the plus panel does the same for
                // that panel.
                showView(chatExpressionBtn);
                hiddenView(keyboardSmall1);
                hiddenView(expressionLayout);
                hiddenView(addLayout);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(chatContent, InputMethodManager.SHOW_FORCED);
            } else if (viewId == R.id.chat_keyboard_small_2) {
                hiddenView(keyboardSmall2);
                showView(moreTypeBtn);
                hiddenView(addLayout);
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.showSoftInput(chatContent, InputMethodManager.SHOW_FORCED);
            } else if (viewId == R.id.chat_more_type_btn) {
                // Opens the plus panel instead of the keyboard and the emoji panel, and returns to
                // text mode if voice mode was showing.
                ActivityHelper.hideSoftInput(FriendsChatActivity.this, chatContent.getWindowToken());
                showView(addLayout);
                hiddenView(moreTypeBtn);
                hiddenView(expressionLayout);
                showView(keyboardSmall2);
                showView(chatExpressionBtn);
                hiddenView(keyboardSmall1);
                showTextMode();
            } else if (viewId == R.id.chat_voice_switch_btn) {
                ActivityHelper.hideSoftInput(FriendsChatActivity.this, chatContent.getWindowToken());
                showVoiceMode();
            } else if (viewId == R.id.chat_keyboard_big) {
                showView(voiceSwitchBtn);
                showView(chatContent);
                hiddenView(popVoiceBtn);
                hiddenView(keyboardBigBtn);
                hiddenView(keyboardBigBtn);
                chatContent.requestFocus();
            } else if (viewId == R.id.chat_send_btn) {
                // Sends non-empty text of at most 140 characters; for example, 141 characters is
                // refused with a prompt. The text goes to SEND_MESSAGE as the message obj and is
                // kept in mSendingText for the record made on success.
                String content = chatContent.getText().toString();
                if (!Utils.isStrEmpty(content)) {
                    if (content.length() > 140) {
                        ToastUtils.showPromptAlertShort(FriendsChatActivity.this, "超出发送最大信息长度140字");
                        return;
                    }
                    if (!isSending) {
                        dialog.show();
                        isSending = true;
                        mSendingText = content;
                        myHandler.obtainMessage(SEND_MESSAGE, content).sendToTarget();
                    } else {
                        ToastUtils.showPromptAlertShort(FriendsChatActivity.this, "消息发送中，请稍等...");
                    }
                }
            } else if (viewId == R.id.choose_more_type_msg_choose_pic) {
                // The album pick returns a content URI under REQUEST_CODE_PHOTOALBUM.
                Intent intentChoosePic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(
                        Intent.createChooser(intentChoosePic, getString(R.string.action_chooser_title_msg_choose_pic)),
                        REQUEST_CODE_PHOTOALBUM);
            } else if (viewId == R.id.choose_more_type_msg_capture_photo) {
                // The camera writes to the provider's capture URI; the REQUEST_CODE_CAMERA branch
                // then reads the image back by path.
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, TempFileProvider.CONTENT_URI_CAPTURE_IMAGE);
                startActivityForResult(Intent.createChooser(captureIntent, getString(R.string.action_chooser_title_msg_capture_photo)),
                        REQUEST_CODE_CAMERA);
            } else if (viewId == R.id.choose_more_type_msg_track) {
                // Track sharing needs a car. It opens the track list in send mode with the chat
                // mode and the target's id and name, and the sent bean returns through
                // REQUEST_CODE_TRACK_SHARE.
                if (hasCar()) {
                    Intent intentTrack = new Intent(mContext, CarTrackListActivity_.class);
                    intentTrack.setAction("ACTION_SEND_TRACK");
                    intentTrack.putExtra("EXTRA_CHAT_MODE", CHAT_MODE);
                    if (CHAT_MODE == 1) {
                        intentTrack.putExtra("EXTRA_KEY_RECEIVE_ID", mFriendId);
                        intentTrack.putExtra("EXTRA_KEY_RECEIVE_NICKNAME", mFriendNickName);
                    } else {
                        intentTrack.putExtra("EXTRA_KEY_RECEIVE_ID", gId);
                        intentTrack.putExtra("EXTRA_KEY_RECEIVE_NICKNAME", gName);
                    }
                    startActivityForResult(intentTrack, REQUEST_CODE_TRACK_SHARE);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else if (viewId == R.id.choose_more_type_msg_car_pos) {
                // The car position picker returns carlg and carlt with result code 1.
                if (hasCar()) {
                    Intent carIntent = new Intent(mContext, GetCarMapPositionActivity_.class);
                    startActivityForResult(carIntent, CAR_REQUESTCODE);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else if (viewId == R.id.choose_more_type_msg_my_pos) {
                // The own-position picker opens without a car check and returns meLg and meLt with
                // result code 1.
                Intent meIntent = new Intent(mContext, ManCarSeatActivity.class);
                startActivityForResult(meIntent, ME_REQUESTCODE);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }

    }

    // Runs the network and database jobs of the screen, one message at a time in posting order.
    // Each send builds a JSON body, wraps it in a message with id 88 and sends it over TCP to
    // Configs.SERVER_ADDRESS_CMS. The first body byte of the reply is the status: 0 accepted, 2
    // refused (shown as removal from the friend's list), anything else a failure.
    private final class MyHandlerThread extends HandlerThread implements Handler.Callback {

        public MyHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Text send: fills the shared msgContent from obj and the chat target; the reply
                // is SEND_MESSAGE_BACK with 0, -100 or -1.
                case SEND_MESSAGE: { // 发送文本
                    cn.mitenix.kartor.message.Message m = new cn.mitenix.kartor.message.Message();
                    String msgStr = msg.obj.toString();

                    msgContent.setMsg(msgStr);
                    msgContent.setType(1);
                    if (CHAT_MODE == 1) {
                        msgContent.setReceiveId(mFriendId);
                    } else {
                        msgContent.setReceiveId(gId);
                    }
                    msgContent.setuId(mUserId);
                    msgContent.setFlg(CHAT_MODE);
                    msgContent.setmId(mMyCarBean.getMid());
                    // Body fields: typ (1 text, 2 voice, 3 image, 5 or 6 position), uid the
                    // sender, rid the friend or group id, msg the payload, flg the chat mode, mid
                    // the car id, and lat and lng fixed at 0.
                    JSONStringer jText = new JSONStringer();
                    String sendContent = "";
                    try {
                        jText.object();
                        jText.key("typ");
                        jText.value(msgContent.getType());
                        jText.key("uid");
                        jText.value(msgContent.getuId());
                        jText.key("rid");
                        jText.value(msgContent.getReceiveId());
                        jText.key("msg");
                        jText.value(msgContent.getMsg());
                        jText.key("flg");
                        jText.value(msgContent.getFlg());
                        jText.key("mid");
                        jText.value(msgContent.getmId());
                        jText.key("lat");
                        jText.value(0d);
                        jText.key("lng");
                        jText.value(0d);
                        jText.endObject();
                        sendContent = jText.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The JSON is encoded with the platform default charset (UTF-8 on Android) and
                    // copied into an array of the same length, which becomes the message body.
                    byte[] msgSend = new byte[sendContent.getBytes().length];
                    Arrays.fill(msgSend, (byte) 0);
                    byte[] msgSendBytes = sendContent.getBytes();
                    System.arraycopy(msgSendBytes, 0, msgSend, 0, msgSendBytes.length);
                    m.setBody(msgSend);

                    int msgID = 88; // 消息ID
                    m.setMsgID(msgID);

                    // 取得封包
                    byte[] packet;
                    packet = m.toBytes();

                    // Each send opens a new TCP connection. Any exception, including a reply too
                    // short to read a status byte from, is reported as -1.
                    try {
                        TCPUtil tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
                        byte[] result = tCPUtil.send(true, packet);
                        // 封包转换成Message
                        m = MessageUtil.toObject(result);

                        // Status byte: 0 gives result 0, 2 gives -100, and any other value gives
                        // -1.
                        int sendResult = m.getBody()[0];

                        if (sendResult == 0) {
                            uIhandler.obtainMessage(SEND_MESSAGE_BACK, Integer.valueOf(0)).sendToTarget();
                        } else if (sendResult == 2) {
                            uIhandler.obtainMessage(SEND_MESSAGE_BACK, Integer.valueOf(-100)).sendToTarget();
                        } else {
                            uIhandler.obtainMessage(SEND_MESSAGE_BACK, Integer.valueOf(-1)).sendToTarget();
                        }
                    } catch (Exception e) {
                        uIhandler.obtainMessage(SEND_MESSAGE_BACK, Integer.valueOf(-1)).sendToTarget();
                        e.printStackTrace();
                    }

                    break;
                }
                // Image send: the bounds of the scaled local copy are read first. A width or
                // height below 1 means the file could not be decoded, and the reply is -2 without
                // any upload.
                case SEND_IMAGE: // 发送图片
                    Bundle imgDate = msg.getData();
                    String picName = imgDate.getString("picName");
                    String dir = imgDate.getString("dir");
                    ImageUtils.BitmapBoundsInfo bitInfo = new ImageUtils.BitmapBoundsInfo(FriendsChatActivity.this, Uri.fromFile(
                            new File(Constants.CHAT_MSG_PIC_PATH + picName)));
                    int width = bitInfo.getWidth();
                    int height = bitInfo.getHeight();
                    if (width < 1 || height < 1) {
                        uIhandler.obtainMessage(SEND_IMAGE_BACK, Integer.valueOf(-2)).sendToTarget();
                        // Returning here ends handling of this message before the upload.
                        return true;
                    }

                    cn.mitenix.kartor.message.Message imgMsg = new cn.mitenix.kartor.message.Message();
                    // The file is uploaded by FTP into the date/hour directory before any message
                    // is sent, so the path in the body names an uploaded file.
                    Boolean isSuccess = FtpUtils.uploadChatMsgImageFile(picName, dir); // 上传图片
                    if (isSuccess) {
                        MsgContent imgContents = new MsgContent();
                        String url = imgDate.getString("imgStr");
                        if (CHAT_MODE == 1) {
                            imgContents.setReceiveId(mFriendId);
                        } else {
                            imgContents.setReceiveId(gId);
                        }
                        imgContents.setFlg(CHAT_MODE);
                        imgContents.setmId(mMyCarBean.getMid());
                        // Inner payload: the remote path plus width and height. This same string
                        // is what saveImageToDb stores and what ChatAdapter parses for the row.
                        JSONStringer jsonStringer = new JSONStringer();
                        String picMsg = "";

                        try {
                            jsonStringer.object();
                            jsonStringer.key("path");
                            jsonStringer.value(url);
                            jsonStringer.key("w");
                            jsonStringer.value(width);
                            jsonStringer.key("h");
                            jsonStringer.value(height);
                            jsonStringer.endObject();
                            picMsg = jsonStringer.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        imgContents.setMsg(picMsg);
                        imgContents.setType(3);
                        imgContents.setuId(mUserId);
                        imgContents.setFlg(CHAT_MODE);

                        // Outer body: the same fields as the text body, except that mid is not
                        // included for images.
                        JSONStringer imgText = new JSONStringer();
                        String sendImg = "";
                        try {
                            imgText.object();
                            imgText.key("typ");
                            imgText.value(imgContents.getType());
                            imgText.key("uid");
                            imgText.value(imgContents.getuId());
                            imgText.key("rid");
                            imgText.value(imgContents.getReceiveId());
                            imgText.key("msg");
                            imgText.value(imgContents.getMsg());
                            imgText.key("flg");
                            imgText.value(imgContents.getFlg());
                            imgText.key("lat");
                            imgText.value(0d);
                            imgText.key("lng");
                            imgText.value(0d);
                            imgText.endObject();
                            sendImg = imgText.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        byte[] imgSend = new byte[sendImg.getBytes().length];
                        Arrays.fill(imgSend, (byte) 0);
                        byte[] imgSendBytes = sendImg.getBytes();
                        System.arraycopy(imgSendBytes, 0, imgSend, 0, imgSendBytes.length);
                        imgMsg.setBody(imgSend);

                        int imgMsgID = 88; // 消息ID
                        imgMsg.setMsgID(imgMsgID);
                        // 取得封包

                        byte[] imgPacket;

                        imgPacket = imgMsg.toBytes();

                        try {
                            TCPUtil tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
                            byte[] result = tCPUtil.send(true, imgPacket);

                            cn.mitenix.kartor.message.Message m = MessageUtil.toObject(result);
                            // Status 0 saves the record on this thread and sends the bean with the
                            // reply; 2 gives -100 and any other value -2.
                            int picSendResult = m.getBody()[0];
                            if (picSendResult == 0) {
                                ChatMeg chatMsgPic = saveImageToDb(picMsg);

                                Message picMsgBack = uIhandler.obtainMessage(SEND_IMAGE_BACK, Integer.valueOf(0));
                                Bundle bundlePic = new Bundle();
                                bundlePic.putSerializable("bean", chatMsgPic);
                                picMsgBack.setData(bundlePic);
                                picMsgBack.sendToTarget();
                            } else if (picSendResult == 2) {
                                uIhandler.obtainMessage(SEND_IMAGE_BACK, Integer.valueOf(-100))
                                        .sendToTarget();
                            } else {
                                uIhandler.obtainMessage(SEND_IMAGE_BACK, Integer.valueOf(-2)).sendToTarget();
                            }
                        } catch (Exception e) {
                            uIhandler.obtainMessage(SEND_IMAGE_BACK, Integer.valueOf(-1)).sendToTarget();
                            e.printStackTrace();
                        }
                    } else {
                        uIhandler.obtainMessage(SEND_IMAGE_BACK, Integer.valueOf(-2)).sendToTarget();
                    }
                    break;
                // Voice send: the recording is encoded into a .spx file with a random name and
                // uploaded into the date/hour directory. A body whose msg is {path, sec} is then
                // sent. An encode failure, a failed upload or an unexpected status replies -2; an
                // exception replies -1.
                case ENCODE_AND_SEND_VOICE_MSG: {
                    String uuidStr = UUID.randomUUID().toString() + ".spx";
                    String time = (String) android.text.format.DateFormat.format("yyyy_MM_dd", Calendar.getInstance(Locale.CHINA));
                    String hh = Utils.getHHOfDate(System.currentTimeMillis());
                    String audioFtpPath = time + "/" + hh + "/" + uuidStr;
                    String path = Constants.CHAT_MSG_VOICE_PATH + uuidStr;
                    // The encoded file sits in the local voice folder under the same name used for
                    // the upload and the path. ChatAdapter strips the 14-character prefix from
                    // that path, so it finds the sender's own file locally.
                    if (!mVoiceRecorder.encode(path)) {
                        uIhandler.obtainMessage(ENCODE_AND_SEND_VOICE_MSG_BACK, -2).sendToTarget();
                        return true;
                    }
                    if (FtpUtils.uploadChatMsgVoiceFile(uuidStr, time + "/" + hh)) {
                        long voiceDurationMillis = msg.getData().getLong(BUNDLE_KEY_MSG_RECORD_DURATION_MILLIS);
                        // Rounds to the nearest second with halves going up: 3499 ms gives 3 and
                        // 3500 ms gives 4.
                        int voiceDuration = (int) ((voiceDurationMillis % 1000L) < 500 ? (voiceDurationMillis / 1000L)
                                : (voiceDurationMillis / 1000L + 1L));
                        String voiceMsg = "";
                        JSONStringer msgjson;
                        try {
                            msgjson = new JSONStringer();
                            msgjson.object();
                            msgjson.key("path");
                            msgjson.value(audioFtpPath);
                            msgjson.key("sec");
                            msgjson.value(voiceDuration);
                            msgjson.endObject();
                            voiceMsg = msgjson.toString();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        msgContent.setMsg(voiceMsg);
                        msgContent.setType(2);
                        if (CHAT_MODE == 1) {
                            msgContent.setReceiveId(mFriendId);
                        } else {
                            msgContent.setReceiveId(gId);
                        }
                        msgContent.setuId(mUserId);
                        msgContent.setFlg(CHAT_MODE);
                        msgContent.setmId(mMyCarBean.getMid());

                        JSONStringer js = new JSONStringer();
                        String sendStr = "";
                        try {
                            js.object();
                            js.key("typ");
                            js.value(msgContent.getType());
                            js.key("uid");
                            js.value(msgContent.getuId());
                            js.key("rid");
                            js.value(msgContent.getReceiveId());
                            js.key("msg");
                            js.value(msgContent.getMsg());
                            js.key("flg");
                            js.value(msgContent.getFlg());
                            js.key("mid");
                            js.value(msgContent.getmId());
                            js.key("lat");
                            js.value(0d);
                            js.key("lng");
                            js.value(0d);
                            js.endObject();
                            sendStr = js.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        int msgAudoID = 88;// 消息ID
                        byte[] msgAudoSend = new byte[sendStr.getBytes().length];
                        Arrays.fill(msgAudoSend, (byte) 0);
                        byte[] msgAudoBytes = sendStr.getBytes();
                        System.arraycopy(msgAudoBytes, 0, msgAudoSend, 0, msgAudoBytes.length);
                        cn.mitenix.kartor.message.Message audioMsg = new cn.mitenix.kartor.message.Message();
                        audioMsg.setBody(msgAudoSend);
                        audioMsg.setMsgID(msgAudoID);
                        byte[] packetAudo;
                        packetAudo = audioMsg.toBytes();
                        try {
                            TCPUtil tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
                            byte[] result = tCPUtil.send(true, packetAudo);
                            audioMsg = MessageUtil.toObject(result);
                            int sendResult = audioMsg.getBody()[0];

                            if (sendResult == 0) {
                                Message message = uIhandler.obtainMessage(ENCODE_AND_SEND_VOICE_MSG_BACK, Integer.valueOf(0));
                                Bundle bundle = new Bundle();
                                // The reply carries the inner {path, sec} JSON, from which the UI
                                // thread builds the stored record.
                                bundle.putString("msg", msgContent.getMsg());
                                message.setData(bundle);
                                message.sendToTarget();
                            } else if (sendResult == 2) {
                                uIhandler.obtainMessage(ENCODE_AND_SEND_VOICE_MSG_BACK, Integer.valueOf(-100))
                                        .sendToTarget();
                            } else {
                                uIhandler.obtainMessage(ENCODE_AND_SEND_VOICE_MSG_BACK, Integer.valueOf(-2)).sendToTarget();
                            }
                        } catch (Exception e) {
                            uIhandler.obtainMessage(ENCODE_AND_SEND_VOICE_MSG_BACK, Integer.valueOf(-1)).sendToTarget();
                            e.printStackTrace();
                        }
                    } else {
                        uIhandler.obtainMessage(ENCODE_AND_SEND_VOICE_MSG_BACK, Integer.valueOf(-2)).sendToTarget();
                    }

                    break;
                }
                // Loads this chat's stored messages for the current user from the database and
                // hands them to the UI thread in a bundle; the UI side sets each message's
                // direction.
                case GET_CHAT_MESSAGE_STORED: {// 拉取数据库中的信息
                    int tye = CHAT_MODE;
                    String key = CHAT_MODE == 1 ? mFriendId : gId;
                    ArrayList<ChatMeg> list = DbUtilsChat.getUserChatMsg(tye, key, mUserId, 1);
                    Log.i(LOGTAG, " DB 中 num: " + list.size());
                    Message messageHandler = uIhandler.obtainMessage(GET_CHAT_MESSAGE_STORED_BACK, Integer.valueOf(0));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgList", list);
                    messageHandler.setData(bundle);
                    messageHandler.sendToTarget();
                    break;
                }
                // Position send: builds {lat, lng} from the strings put by sendToHandler; a value
                // that is not a number leaves the payload empty. typ is 6 for the car (type 1) and
                // 5 otherwise.
                case SEND_LOCATION: {
                    MsgContent bean = new MsgContent();
                    cn.mitenix.kartor.message.Message messagePoints = new cn.mitenix.kartor.message.Message();
                    Bundle msgBundle = msg.getData();
                    String lat = msgBundle.getString("ltStr");
                    String lng = msgBundle.getString("lgStr");
                    int locationType = msgBundle.getInt("type");

                    String locationMsg = "";
                    try {
                        JSONStringer msgjson = new JSONStringer();
                        msgjson.object();
                        msgjson.key("lat");
                        msgjson.value(Double.valueOf(lat));
                        msgjson.key("lng");
                        msgjson.value(Double.valueOf(lng));
                        msgjson.endObject();
                        locationMsg = msgjson.toString();
                    } catch (Exception e) {
                    }

                    bean.setMsg(locationMsg);
                    if (locationType == 1) {
                        bean.setType(6);
                    } else {
                        bean.setType(5);
                    }
                    if (CHAT_MODE == 1) {
                        bean.setReceiveId(mFriendId);
                    } else {
                        bean.setReceiveId(gId);
                    }
                    bean.setuId(mUserId);
                    bean.setFlg(CHAT_MODE);
                    bean.setmId(mMyCarBean.getMid());

                    JSONStringer jTxt = new JSONStringer();
                    String sendLoaction = "";
                    try {
                        jTxt.object();
                        jTxt.key("typ");
                        jTxt.value(bean.getType());
                        jTxt.key("uid");
                        jTxt.value(bean.getuId());
                        jTxt.key("rid");
                        jTxt.value(bean.getReceiveId());
                        jTxt.key("msg");
                        jTxt.value(bean.getMsg());
                        jTxt.key("flg");
                        jTxt.value(bean.getFlg());
                        jTxt.key("mid");
                        jTxt.value(bean.getmId());
                        jTxt.endObject();
                        sendLoaction = jTxt.toString();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    byte[] mPoints = new byte[sendLoaction.getBytes().length];
                    Arrays.fill(mPoints, (byte) 0);
                    byte[] mPointsBytes = sendLoaction.getBytes();
                    System.arraycopy(mPointsBytes, 0, mPoints, 0, mPointsBytes.length);
                    messagePoints.setBody(mPoints);
                    int msgID = 88;// 消息ID
                    messagePoints.setMsgID(msgID);
                    // 取得封包
                    byte[] packetPoints;
                    packetPoints = messagePoints.toBytes();

                    try {
                        TCPUtil tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
                        byte[] result = tCPUtil.send(true, packetPoints);
                        messagePoints = MessageUtil.toObject(result);
                        int sendResult = messagePoints.getBody()[0];

                        // The record is saved on this thread only for status 0 and passed to the
                        // UI as a bean, which the UI side just appends.
                        if (sendResult == 0) {
                            ChatMeg chatbean = new ChatMeg();
                            chatbean.setSendTime(Utils.getCurrentTimeSS());
                            chatbean.setMsg(locationMsg);
                            if (locationType == 1) {
                                chatbean.setTyp(6);
                            } else {
                                chatbean.setTyp(5);
                            }
                            if (CHAT_MODE == 1) {
                                chatbean.setuId(mFriendId);
                                chatbean.setuName("");
                                chatbean.setgId("0");
                                chatbean.setgName("0");
                                chatbean.setNickName(mFriendNickName);
                                chatbean.setFlg(1);
                            } else {
                                chatbean.setuId("");
                                chatbean.setuName("");
                                chatbean.setgId(gId);
                                chatbean.setgName(gName);
                                chatbean.setNickName(myNickName);
                                chatbean.setFlg(2);
                            }
                            chatbean.setMyUserId(mUserId);
                            chatbean.setFrom(1); // from为1表示发出去的消息，2表示收到的消息
                            chatbean.setIsRead(1);
                            DbUtilsChat.save(chatbean);

                            Message msg1 = uIhandler.obtainMessage(SEND_LOCATION_BACK, Integer.valueOf(0));
                            Bundle data = new Bundle();
                            data.putSerializable("bean", chatbean);
                            msg1.setData(data);
                            msg1.sendToTarget();
                        } else if (sendResult == 2) {
                            uIhandler.obtainMessage(SEND_LOCATION_BACK, Integer.valueOf(-100))
                                    .sendToTarget();
                        } else {
                            uIhandler.obtainMessage(SEND_LOCATION_BACK, Integer.valueOf(-2)).sendToTarget();
                        }
                    } catch (Exception e) {
                        uIhandler.obtainMessage(SEND_LOCATION_BACK, Integer.valueOf(-1)).sendToTarget();
                        e.printStackTrace();
                    }
                    break;
                }
            }
            // Returning true ends dispatch at this callback for every message.
            return true;
        }

    }

    // Fires 50 s after a recording starts and ends it the way a release would, queuing the send
    // when the minimum length is met. A later physical release is then ignored, because the
    // pressed flag is already cleared.
    private class StartRecordWatchRunnable implements Runnable {
        @Override
        public void run() {
            stopRecordVoice();
            if (uIhandler != null) {
                uIhandler.removeCallbacks(mStartRecordWatchRunnable);
            }
        }
    }

    // Delayed start for one press, carrying the down count that the press produced.
    private final class StartRecordRunnable implements Runnable {
        private final int mDownCount;

        public StartRecordRunnable(int downCount) {
            this.mDownCount = downCount;
        }

        @Override
        public void run() {
            // Starts only if the button is still held and no release came after this press.
            // Example: with both counts starting at 0, a press makes down 1 and this runnable
            // carries 1. If the user lets go before 500 ms, up becomes 1 and 1 is not 1 + 1, so
            // nothing starts. Either way the queued flag is cleared, so a later press can queue a
            // new start.
            if (mIsPopVoiceBtnPressed && mDownCount == getPopVoiceBtnUpCount() + 1) {
                setStartRecordView(true);
                startRecorder();
                // 录音时长上限
                uIhandler.postDelayed(mStartRecordWatchRunnable, 50000L);
                mIsStartRecordOnPending = false;
            } else {
                mIsStartRecordOnPending = false;
            }
        }
    }

}
