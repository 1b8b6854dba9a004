/*
 * Runs a one-to-one text chat with a merchant whose id, name and avatar arrive as intent extras.
 * On create, a background HandlerThread loads stored history from the chat database and hands it
 * to a main-thread handler. That handler fills the list and only then starts the update service
 * and a local broadcast receiver that append new messages. Sending follows the same path: the send
 * button queues the text on the worker, which wraps it as JSON in a protocol packet, sends it over
 * TCP and posts a result code back to the main thread. There a confirmed message is added to the
 * list and saved, and the adapter picks each row's layout by direction and fills it by message
 * type.
 */
package cn.mitenix.kartor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.mitenix.kartor.Constants;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.db.DbUtilsChat;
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

import com.cylemex.android.carter.activity.ActivityHelper;
import com.cylemex.android.carter.service.PullUnreadChatMsgService;
import com.cylemex.android.carter.service.UpdateChatMsgService;
import com.cylemex.android.carter.util.MyViewUtils;
import com.cylemex.android.carter.widget.CacheableImageViewRounded;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;
import cn.mitenix.kartor.comm.Command;

/**
 * Two handlers split the work: myHandler runs database and network calls on the worker thread, and
 * uIhandler applies their results to views on the main thread. The isSending and
 * mIsChatHistoryLoaded flags coordinate the two.
 */
@SuppressLint({ "NewApi", "SdCardPath" })
public class MerchantChatActivity extends Activity
{

    private static final String LOGTAG = "MerchantChatActivity";

    // Bound to the worker thread's looper in initData, so whatever it receives runs off the main
    // thread; it is null until initData has run.
    private Handler myHandler;
    // Created in onCreate with no looper argument, so its callback runs on the main thread. The
    // worker replies through it, so it must exist before the first message reaches the worker.
    private Handler uIhandler;
    // Intent extra keys read in initData. The name becomes the title and the avatar is loaded for
    // every incoming row.
    public static final String PARAM_MERCHANT_ID = "id";
    public static final String PARAM_MERCHANT_NAME = "name";
    public static final String PARAM_MERCHANT_AVATAR = "PARAM_MERCHANT_AVATAR";

    private String merchantId, merchantName;

    // The worker handles SEND_MESSAGE and GET_CHAT_MESSAGE_STORED; the matching _BACK codes are
    // what it posts to uIhandler with the result.
    private static final int SEND_MESSAGE = 1;
    private static final int SEND_MESSAGE_BACK = 2;
    private static final int GET_CHAT_MESSAGE_STORED = 3;
    private static final int GET_CHAT_MESSAGE_STORED_BACK = 4;

    private static final int SEND_LOCATION = 20;
    private static final int SEND_LOCATION_BACK = 21;

    private static final int CAR_REQUESTCODE = 18;
    private static final int ME_REQUESTCODE = 19;

    private ImageButton backBtn;

    // The real-time track click listener in the adapter declares no uId of its own, so it writes
    // this field: it holds the user id picked for the last clicked real-time track.
    private String uId;

    private String merchantAvatar;

    private TextView title;

    private Button sendBtn;
    private EditText chatContent;

    private Context mContext;

    // Blocking progress dialog shown while a send is in flight; SEND_MESSAGE_BACK dismisses it
    // whatever the result.
    private BlockDialog dialog;
    private TextView dialogInfo;

    private ChatAdapter chatAdapter;
    // Backing list shared by reference with ChatAdapter. It is only changed on the main thread, by
    // uIhandler and the local broadcast receiver, and each change is followed by
    // notifyDataSetChanged.
    private List<ChatMeg> chatList;

    private MyHandlerThread handlerThread;
    // One MsgContent reused for every send; only the worker thread touches it, one message at a
    // time.
    private MsgContent msgContent;

    private ViewListener viewListener;
    private ListView chatListView;
    // Default car read from preferences; its mid goes into every outgoing message, so sending
    // needs it to be non-null.
    private MyCarBean mMyCarBean;
    private ImageView popImg;

    private ViewGroup addLayout;
    
    private String userId;

    // Mode value passed to UpdateChatMsgService whenever polling is rescheduled for this merchant.
    private final int CHAT_MODE = 3;

    // Decoded once in initView and shown in place of any picture whose download flag is 1.
    private Bitmap breakPic;
    // Set on the main thread when a send is queued and cleared in every SEND_MESSAGE_BACK branch,
    // so the send button keeps at most one message in flight.
    private boolean isSending = false;
    /** the text of the message in flight */
    private String mSendingText;

    private String myNickName = "";

    // Becomes true once stored history has been shown. onResume checks it so the receiver is not
    // registered before history arrives, because a non-empty history replaces chatList and would
    // drop any message appended before it.
    private boolean mIsChatHistoryLoaded;

    // Registers the receiver before asking the service to reschedule for this merchant, so a
    // listener is in place when polling resumes.
    private void startGetChatMsgs()
    {
        setReceiver();
        UpdateChatMsgService.actionReschedule(mContext, CHAT_MODE, merchantId);
    }

    private void setReceiver()
    {

        IntentFilter f = new IntentFilter();
        f.addAction(UpdateChatMsgService.getBroadcastAction());

        // Registers through LocalBroadcastManager, so only broadcasts sent inside this app's
        // process arrive; the filter passed is a copy of f holding its single action.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiverListener, new IntentFilter(f));
    }

    // Appends the messages carried by an update broadcast to the end of the list. Any exception
    // thrown while reading the intent or updating the list is caught and ignored.
    private final BroadcastReceiver mBroadcastReceiverListener = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String action = intent.getAction();
                if(UpdateChatMsgService.getBroadcastAction().equals(action))
                {
                    // A broadcast without chat data, or with a null data list, leaves the screen
                    // unchanged.
                    UpdateChatMsgService.ChatMsgs carsData = UpdateChatMsgService.getChatMsgs(intent);
                    if(carsData != null)
                    {
                        ArrayList<ChatMeg> data = carsData.data;
                        if(data != null)
                        {
                            for(ChatMeg chatMeg : data)
                            {
                                // A from value of 2 marks a message as incoming, so it gets the
                                // left-hand layout; every other value, 1 included, shows as sent
                                // by this user. The history load applies the same rule, and the
                                // adapter's isFrom check depends on it.
                                if(chatMeg.getFrom() == 2)
                                {
                                    chatMeg.setComeMsg(true);
                                }
                                else
                                {
                                    chatMeg.setComeMsg(false);
                                }
                            }
                            chatList.addAll(data);
                            chatAdapter.notifyDataSetChanged();
                            // Scrolls to the newest row after the append.
                            chatListView.setSelection(chatList.size() - 1);
                        }
                    }
                }
            }
            catch(Exception e)
            {
               
            }
        }

    };

    // Cancels polling and unregisters the receiver. It is called from onPause, and onResume
    // restarts both once history has loaded.
    private void stopGetChatMsgs()
    {

        UpdateChatMsgService.actionCancel(mContext);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiverListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        Log.e(LOGTAG, "onCreate()");
        ActivityHelper.hideAutoSoftInput(getWindow());
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.setContentView(R.layout.activity_merchant_chat);
        initView();
        initData();
        uIhandler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    // Result codes from the worker: 0 means the server acknowledged the message,
                    // -2 means it replied with a non-zero status, and -1 means building, sending
                    // or parsing threw. A failure only shows a toast and leaves the typed text in
                    // the input so the user can retry.
                    case SEND_MESSAGE_BACK:
                    {
                        dialog.dismiss();
                        if((Integer)msg.obj == 1)
                        {
                            ToastUtils.showPromptErrorShort(mContext, "发送消息失败，请稍候再试...");
                            isSending = false;
                        }
                        else if((Integer)msg.obj == -2)
                        {
                            ToastUtils.showPromptFail(mContext);
                            isSending = false;
                        }
                        else if((Integer)msg.obj == -1)
                        {
                            ToastUtils.showPromptException(mContext);
                            isSending = false;
                        }
                        else
                        {
                            // On success the message is shown locally as an outgoing text (typ 1,
                            // from 1, flg 3, already read) stamped with the current time, saved to
                            // the chat database, and the input is cleared. A message that fails is
                            // neither shown nor saved.
                            ChatMeg chatMsg = new ChatMeg();
                            chatMsg.setSendTime(Utils.getCurrentTimeSS());
                            chatMsg.setComeMsg(false);
                            // The text that was sent (the trimmed copy).
                            chatMsg.setMsg(mSendingText);
                            chatMsg.setTyp(1);
                            chatMsg.setMyUserId(userId);
                            chatMsg.setuId(merchantId);
                            chatMsg.setNickName(merchantName);
                            chatMsg.setFlg(3);
                            chatMsg.setuName("");
                            chatMsg.setgId("");
                            chatMsg.setgName("");
                            chatMsg.setFrom(1);
                            chatMsg.setIsRead(1);
                            chatList.add(chatMsg);
                            DbUtilsChat.save(chatMsg);
                            chatContent.setText("");
                            chatAdapter.notifyDataSetChanged();
                            chatListView.setSelection(chatList.size() - 1);
                            isSending = false;
                        }
                        break;
                    }
                    // History arrives in a Bundle under "msgList". A non-empty list replaces the
                    // current contents after each entry's direction is set; an empty or missing
                    // list leaves chatList as it is.
                    case GET_CHAT_MESSAGE_STORED_BACK:
                    {
                        dialog.dismiss();
                        List<ChatMeg> list = (List<ChatMeg>)msg.getData().getSerializable("msgList");
                        if(list != null && list.size() > 0)
                        {
                            for(int i = 0; i < list.size(); i++)
                            {
                                if(list.get(i).getFrom() == 2)
                                {
                                    list.get(i).setComeMsg(true);
                                }
                                else
                                {
                                    list.get(i).setComeMsg(false);
                                }
                            }
                            chatList.clear();
                            chatList.addAll(list);
                        }
                        
                        chatAdapter.notifyDataSetChanged();
                        
                        if (chatList.size() > 0)
                        {
                            chatListView.setSelection(chatList.size() - 1);
                        }
                        // The flag is set and polling started here rather than in onCreate, so new
                        // messages are only appended after the stored ones are in place.
                        mIsChatHistoryLoaded = true;
                        startGetChatMsgs();
                        break;
                    }
                }

                // Returning false lets the Handler's own handleMessage run as well; for a plain
                // Handler that method does nothing.
                return false;
            }
        });

        addViewListener();

        // Starts the history load on the worker; nothing else has been posted to it yet, so this
        // is the first message it handles.
        myHandler.obtainMessage(GET_CHAT_MESSAGE_STORED).sendToTarget();

    }

    private void showWaitingDialog()
    {
        dialog.show();

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Calls PullUnreadChatMsgService.keepAlive on every resume, whether or not history has
        // loaded.
        PullUnreadChatMsgService.keepAlive(mContext);

        // 历史记录加载完成后才开始获取新消息
        if (mIsChatHistoryLoaded)
        {
            startGetChatMsgs();
        }
    }

    @Override
    protected void onPause()
    {
        // Stops any playing voice clip, then stops polling, so no broadcast updates the list while
        // the screen is paused.
        VoicePlayUtils.stop();
        stopGetChatMsgs();
        super.onPause();
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        // The dialog can be dismissed with Back but not by touching outside it. Cancelling it does
        // not clear isSending, which stays set until the worker answers.
        dialog = new BlockDialog(this, "发送中...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        backBtn = (ImageButton)findViewById(R.id.back_btn);
        title = (TextView)findViewById(R.id.title);
        chatListView = (ListView)findViewById(R.id.chat_lv);
        chatListView.setVerticalScrollBarEnabled(false);
        chatContent = (EditText)findViewById(R.id.message_send_tv);
        sendBtn = (Button)findViewById(R.id.chat_send_btn);
        // Panel of extra message types; it is hidden whenever the text input is tapped.
        addLayout = (ViewGroup)findViewById(R.id.lv_choose_more_type_msg);
        popImg = new ImageView(this);
        breakPic = BitmapFactory.decodeResource(getResources(), R.drawable.chat_pic_fail_bg);
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        // This user's id from preferences, used as the uid of outgoing messages, in the history
        // query and as myUserId on locally added messages.
        userId = SharedPreferencesUtils.getUserId(this);
        myNickName = SharedPreferencesUtils.getString(mContext, "nickName");
        mMyCarBean = SharedPreferencesUtils.getDefaultCarBean(mContext);
        viewListener = new ViewListener();
        merchantId = getIntent().getStringExtra(PARAM_MERCHANT_ID);
        merchantName = getIntent().getStringExtra(PARAM_MERCHANT_NAME);
        merchantAvatar = getIntent().getStringExtra(PARAM_MERCHANT_AVATAR);

        title.setText(merchantName);
        // The list and adapter exist before any history arrives, so the ListView starts empty.
        chatList = new ArrayList<ChatMeg>();
        chatAdapter = new ChatAdapter(this, chatList);
        chatListView.setAdapter(chatAdapter);

        chatContent.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (addLayout != null)
                {
                    addLayout.setVisibility(View.GONE);
                    // Selecting index getCount(), one past the last row, moves the list to its end
                    // once the panel is hidden.
                    chatListView.setSelection(chatAdapter.getCount());
                }
            }
        });

        msgContent = new MsgContent();
        // The thread must be started before getLooper is called, which waits until the thread's
        // looper is ready. The thread also serves as the handler's callback, so its handleMessage
        // does the work.
        handlerThread = new MyHandlerThread("ChatHT");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper(), handlerThread);
    }

    // Back and send share one listener that branches on the view id.
    private void addViewListener()
    {
        backBtn.setOnClickListener(viewListener);
        sendBtn.setOnClickListener(viewListener);
    }

    // Runs on the worker thread. A send request is built into a TCP packet and transmitted; a
    // history request queries the chat database. Each case ends by posting its result to
    // uIhandler.
    private final class MyHandlerThread extends HandlerThread implements Handler.Callback
    {

        public MyHandlerThread(String name)
        {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case SEND_MESSAGE:
                {
                    cn.mitenix.kartor.message.Message messageContent = new cn.mitenix.kartor.message.Message();

                    // msg.obj is the trimmed text queued by the send button.
                    String msgStr = msg.obj.toString();
                    msgContent.setMsg(msgStr);
                    msgContent.setType(1);
                    msgContent.setReceiveId(merchantId);
                    msgContent.setuId(userId);
                    msgContent.setFlg(3);
                    msgContent.setmId(mMyCarBean.getMid());

                    // Builds the JSON body in a fixed key order: typ, uid, rid, msg, flg, mid,
                    // then lat and lng, which are always 0.0 here. If building throws, sendContent
                    // stays "" and an empty body is still packed and sent.
                    JSONStringer jText = new JSONStringer();
                    String sendContent = "";
                    try
                    {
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
                        jText.value(0.0);
                        jText.key("lng");
                        jText.value(0.0);
                        jText.endObject();
                        sendContent = jText.toString();
                    }
                    catch(JSONException e1)
                    {
                        e1.printStackTrace();
                    }

                    // Copies the encoded JSON into a buffer of exactly its byte length. getBytes
                    // uses the platform default charset, which is UTF-8 on Android.
                    byte[] msgSend = new byte[sendContent.getBytes().length];
                    Arrays.fill(msgSend, (byte)0);
                    byte[] msgSendBytes = sendContent.getBytes();
                    System.arraycopy(msgSendBytes, 0, msgSend, 0, msgSendBytes.length);

                    messageContent.setBody(msgSend);
                    messageContent.setMsgID(Command.MSG_CP_USER_SEND_MESSAGE);
                    // The packet carries the MSG_CP_USER_SEND_MESSAGE command id with the JSON
                    // bytes as its body.
                    byte[] packet = messageContent.toBytes();

                    try
                    {

                        // A new TCPUtil is made for each send, using the CMS server address and
                        // port from Configs; the reply bytes are parsed back into a Message.
                        TCPUtil tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
                        byte[] bytes = tCPUtil.send(true, packet);
                        // 解析消息，看是否发送成功
                        final cn.mitenix.kartor.message.Message messageBack = MessageUtil.toObject(bytes);
                        // The first byte of the reply body is the status. 0 is reported as success
                        // and any other value as -2. An empty body or a failed parse throws and is
                        // reported as -1.
                        int result = messageBack.getBody()[0];
                        if(result == 0)
                        {
                            uIhandler.obtainMessage(SEND_MESSAGE_BACK, Integer.valueOf(0)).sendToTarget();
                        }
                        else
                        {
                            uIhandler.obtainMessage(SEND_MESSAGE_BACK, Integer.valueOf(-2)).sendToTarget();
                        }

                    }
                    catch(Exception e)
                    {
                        uIhandler.obtainMessage(SEND_MESSAGE_BACK, Integer.valueOf(-1)).sendToTarget();
                        e.printStackTrace();
                    }
                    break;
                }
                case GET_CHAT_MESSAGE_STORED:
                {
                    // Loads stored messages for this merchant and user with mode 3, the same value
                    // CHAT_MODE holds for polling.
                    ArrayList<ChatMeg> list = DbUtilsChat.getUserChatMsg(3, merchantId, userId, 1);
                    Log.i(LOGTAG, " DB 中 num: " + list.size());
                    // The list travels in the message's Bundle; ArrayList is Serializable, so
                    // putSerializable accepts it as is.
                    android.os.Message messageHandler = uIhandler.obtainMessage(GET_CHAT_MESSAGE_STORED_BACK, Integer.valueOf(0));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgList", list);
                    messageHandler.setData(bundle);
                    messageHandler.sendToTarget();
                    break;
                }
            }
            // Returning true marks every message as handled here.
            return true;
        }
    }

    private final class ViewListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            int viewId = v.getId();
            if(viewId == R.id.back_btn)
            {
                // Closes the chat with a slide-right transition.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            else if(viewId == R.id.chat_send_btn)
            {
                // The text is trimmed before every check, so whitespace-only input counts as
                // empty.
                String content = chatContent.getText().toString().trim();
                if(Utils.isStrEmpty(content))
                {
                    ToastUtils.showPromptAlertShort(mContext, "消息不能为空");
                }
                else
                {
                    // The limit is on encoded bytes, not characters. In UTF-8 a Chinese character
                    // takes three bytes, so 60 of them (180 bytes) pass and 61 (183 bytes) are
                    // rejected; up to 180 ASCII characters pass.
                    if(content.getBytes().length > 180)
                    {
                        ToastUtils.showPromptAlertShort(mContext, "消息内容过长");
                    }
                    else
                    {
                        if(isSending)
                        {
                            ToastUtils.showPromptAlertShort(mContext, "消息发送中，请稍等...");
                        }
                        else
                        {
                            // The dialog, the flag and mSendingText are all set before the message
                            // is queued, so SEND_MESSAGE_BACK finds them in place.
                            dialog.show();
                            isSending = true;
                            mSendingText = content;
                            myHandler.obtainMessage(SEND_MESSAGE, content).sendToTarget();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStop()
    {
        Log.i(LOGTAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        Log.i(LOGTAG, "onDestroy()");
        super.onDestroy();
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

    // Adapter over the activity's chatList. Incoming and outgoing rows use different layouts, and
    // the two view types keep recycled views in the matching layout.
    private class ChatAdapter extends BaseAdapter
    {
        private Context context = null;
        private List<ChatMeg> chatList = null;
        private LayoutInflater inflater = null;
        /**
         * View type ids must stay 0 and 1, below getViewTypeCount's 2, because ListView uses them
         * as indexes into its recycle pools.
         */
        private int COME_MSG = 0;
        private int TO_MSG = 1;

        public ChatAdapter(Context context, List<ChatMeg> chatList)
        {
            super();
            this.context = context;
            this.chatList = chatList;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount()
        {
            return chatList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return chatList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Returns COME_MSG for an empty list; otherwise the type follows isComeMsg, the same
            // test getView uses when inflating.
            if(chatList != null && chatList.size() > 0)
            {
                ChatMeg entity = chatList.get(position);
                if(entity.isComeMsg())
                {
                    return COME_MSG;
                }
                else
                {
                    return TO_MSG;
                }
            }
            return COME_MSG;
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View localView = convertView;
            // A view is only inflated when none is recycled. Because getItemViewType uses the same
            // isComeMsg test, a recycled view already has the right layout.
            if(localView == null)
            {
                if(chatList.get(position).isComeMsg())
                {
                    localView = inflater.inflate(R.layout.chat_from_item, null);
                }
                else
                {
                    localView = inflater.inflate(R.layout.chat_to_item, null);
                }
            }

            final ChatMeg bean = chatList.get(position);
            // Uses from == 2 directly, which matches how isComeMsg was set when the messages were
            // loaded.
            final boolean isFrom = bean.getFrom() == 2;
            
            // The holder is built once per inflated view and stored as its tag, so findViewById
            // only runs for new views.
            final ChatHolder chatHolder = (ChatHolder)localView.getTag();

            final ChatHolder holder;
            if(chatHolder == null)
            {
                holder = new ChatHolder();

                holder.timeTextView = (TextView)localView.findViewById(R.id.tv_time);

                holder.contentTextView = (TextView)localView.findViewById(R.id.tv_content);
                holder.voiceSec = (TextView)localView.findViewById(R.id.voice_sec);
                holder.userImageView = (CacheableImageViewRounded)localView.findViewById(R.id.iv_user_image);
                // The default merchant icon is set as the avatar background only when the holder
                // is built for an incoming row.
                if(isFrom)
                {
                    holder.userImageView.setBackgroundResource(R.drawable.merchant_chat_icon_default);
                }
                holder.trackBtn = (ImageButton)localView.findViewById(R.id.track_image);
                holder.trackRealTimeBtn = (ImageButton)localView.findViewById(R.id.track_image_real_time);
                holder.img = (ImageView)localView.findViewById(R.id.chat_image);
                holder.voiceBtn = (VoicePlayViewBase)localView.findViewById(R.id.voice_image);
                holder.seatImgBtn = (ImageButton)localView.findViewById(R.id.seat_image);
                holder.voiceFail = (Button)localView.findViewById(R.id.voice_fail_bg);
                holder.picFail = (Button)localView.findViewById(R.id.pic_fail_bg);
                holder.voiceUnRead = (Button)localView.findViewById(R.id.voice_unread_bg);
                holder.nickNameTv = (TextView)localView.findViewById(R.id.nick_name_tv);
                holder.realTrackTime = (TextView)localView.findViewById(R.id.real_track_time);
                localView.setTag(holder);
            }
            else
            {
                holder = chatHolder;
            }
            // Recycled views still carry the last row's image and listeners, so clearView removes
            // them before binding. The GONE calls below then hide every type-specific view, and
            // only this row's type branch shows its own.
            holder.clearView();
            holder.nickNameTv.setVisibility(View.GONE);
            if(isFrom)
            {
                // Incoming avatars load from the merchant avatar URL; outgoing ones load from the
                // FTP avatar path of the message's myUserId.
                holder.userImageView.loadHttpImage(merchantAvatar);
            }
            else
            {
                holder.userImageView.loadFtpImage(FtpUtils.getUserAvatarRemoteFilePath(bean.getMyUserId()));
            }
            // The send time is parsed as an int; a non-numeric value throws NumberFormatException
            // out of getView.
            int msgTime = Integer.valueOf(bean.getSendTime());
            TimeUtils.isToday(msgTime);
            // The first row always gets a time header. A later row shows one only when
            // TimeUtils.isLessOneMinutes returns false for the previous row's send time and this
            // one's.
            if(position == 0)
            {
                holder.timeTextView.setVisibility(View.VISIBLE);
                holder.timeTextView.setText(TimeUtils.getDisplayTime(msgTime));
            }
            else
            {
                int timeBefore = Integer.valueOf(chatList.get(position - 1).getSendTime());
                boolean isLessOneMin = TimeUtils.isLessOneMinutes(timeBefore, msgTime);
                if(isLessOneMin)
                {
                    holder.timeTextView.setVisibility(View.GONE);
                }
                else
                {
                    holder.timeTextView.setVisibility(View.VISIBLE);
                    holder.timeTextView.setText(TimeUtils.getDisplayTime(msgTime));
                }
            }

            // A type outside 1 to 7 leaves every content view hidden, so the row shows only the
            // avatar and any time header.
            int type = chatList.get(position).getTyp();
            holder.voiceFail.setVisibility(View.GONE);
            holder.picFail.setVisibility(View.GONE);
            holder.contentTextView.setVisibility(View.GONE);
            holder.voiceSec.setVisibility(View.GONE);
            holder.trackBtn.setVisibility(View.GONE);
            holder.trackRealTimeBtn.setVisibility(View.GONE);
            holder.img.setVisibility(View.GONE);
            holder.voiceBtn.setVisibility(View.GONE);
            holder.seatImgBtn.setVisibility(View.GONE);
            holder.voiceUnRead.setVisibility(View.GONE);

            if(type == 1)
            {// 文本消息
                holder.contentTextView.setVisibility(View.VISIBLE);
                holder.contentTextView.setText(chatList.get(position).getMsg());
            }
            else if(type == 4)
            {// 轨迹
                holder.trackBtn.setVisibility(View.VISIBLE);
                final ChatMeg chatMsg = chatList.get(position);
                // On click, mid, sti and eti are parsed from the message JSON; if parsing fails
                // they go out as empty strings. The uId is this user's for from 1 and the sender's
                // for from 2; for any other value it stays "".
                holder.trackBtn.setOnClickListener(new View.OnClickListener()
                {
                    private String uId = "";

                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.setClass(MerchantChatActivity.this, TrackShowActivity.class);

                        int from = chatMsg.getFrom();
                        String trackMsg = chatMsg.getMsg();

                        String mId = "";
                        String sTime = "";
                        String eTime = "";
                        try
                        {
                            JSONTokener jsonParser = new JSONTokener(trackMsg);
                            JSONObject msg = (JSONObject)jsonParser.nextValue();
                            mId = msg.getString("mid");
                            sTime = msg.getString("sti");
                            eTime = msg.getString("eti");
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        if(from == 1)
                        {
                            uId = chatMsg.getMyUserId();
                        }
                        else if(from == 2)
                        {
                            uId = chatMsg.getuId();
                        }

                        intent.putExtra("uId", uId);
                        intent.putExtra("sTime", sTime);
                        intent.putExtra("eTime", eTime);
                        intent.putExtra("mId", mId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });

            }
            else if(type == 7)
            {// 实时跟踪
                final ChatMeg chatMsg = chatList.get(position);
                // endTime stays 0 if the JSON cannot be parsed or lacks an int eti.
                int endTime = 0;
                try
                {
                    String trackMsg = chatMsg.getMsg();
                    JSONTokener jsonTokener = new JSONTokener(trackMsg);
                    JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
                    endTime = jsonObject.getInt("eti");
                    jsonObject.getInt("sti");
                }
                catch(JSONException e1)
                {

                }
                holder.trackRealTimeBtn.setVisibility(View.VISIBLE);
                // When TimeUtils.isOverNow(endTime) is true, the live icon and a countdown of
                // endTime minus the current Unix time in seconds are shown. For example, an eti
                // 900 seconds ahead of now passes 900 to formatTimeToStr. Otherwise the plain
                // track icon is shown.
                boolean isOverNow = TimeUtils.isOverNow(endTime);
                if(isOverNow)
                {
                    holder.trackRealTimeBtn.setImageResource(R.drawable.chat_track_real_time);
                    holder.realTrackTime.setVisibility(View.VISIBLE);

                    int now = (int)(System.currentTimeMillis() / 1000);
                    int genEndTime = endTime - now;
                    String t = TimeUtils.formatTimeToStr(genEndTime);
                    
                    holder.realTrackTime.setText(t);
                }
                else
                {
                    holder.trackRealTimeBtn.setImageResource(R.drawable.chat_track);
                }
                // This listener has no uId field of its own, so the assignments below write the
                // activity's uId. Its extra keys are lower-case uid, sti, eti, mid and pla, unlike
                // the track case, and sti and eti go out as Integers.
                holder.trackRealTimeBtn.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.setClass(MerchantChatActivity.this, RealTimeTrackShowActivity.class);

                        int from = chatMsg.getFrom();
                        String trackMsg = chatMsg.getMsg();

                        String mId = "";
                        String sTime = "";
                        String eTime = "";
                        String pla = "";
                        try
                        {
                            JSONTokener jsonParser = new JSONTokener(trackMsg);
                            JSONObject msg = (JSONObject)jsonParser.nextValue();
                            mId = msg.getString("mid");
                            sTime = msg.getString("sti");
                            eTime = msg.getString("eti");
                            pla = msg.getString("pla");
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        if(from == 1)
                        {
                            uId = chatMsg.getMyUserId();
                        }
                        else if(from == 2)
                        {
                            uId = chatMsg.getuId();
                        }

                        intent.putExtra("uid", uId);
                        intent.putExtra("sti", Integer.valueOf(sTime));
                        intent.putExtra("eti", Integer.valueOf(eTime));
                        intent.putExtra("mid", mId);
                        intent.putExtra("pla", pla);

                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    }
                });
            }
            else if(type == 3)
            {// 图片
                holder.img.setVisibility(View.VISIBLE);
                ChatMeg chatMsgPic = chatList.get(position);
                // The picture message is JSON with a path. Its first 14 characters are dropped,
                // and the rest becomes the file name under CHAT_MSG_PIC_PATH; if the JSON is bad,
                // fileName stays "" and the path is just the directory.
                String picMsgStr = chatMsgPic.getMsg();
                JSONObject jsonObj = null;
                String fileName = "";
                try
                {
                    jsonObj = new JSONObject(picMsgStr);
                    String picFtpPath = jsonObj.getString("path");
                    fileName = picFtpPath.substring(14, picFtpPath.length());
                }
                catch(JSONException e1)
                {
                    e1.printStackTrace();
                }
                final String picPathLocal = Constants.CHAT_MSG_PIC_PATH + fileName;
                try
                {
                    // A download flag of 1 shows the broken-picture bitmap and the failure badge
                    // with no click action. Any other value shows a thumbnail of the local file
                    // and opens ViewPhotoActivity on tap.
                    if(chatMsgPic.getIsDownload() == 1)
                    {
                        holder.img.setImageBitmap(breakPic);
                        holder.picFail.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.img.setImageBitmap(ImageUtils.getChatListImageThumbnail(MerchantChatActivity.this, picPathLocal));
                        holder.img.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View arg0)
                            {
                                Intent intent = new Intent(MerchantChatActivity.this, ViewPhotoActivity.class);
                                intent.putExtra("photoPath", picPathLocal);
                                startActivity(intent);
                            }
                        });
                    }
                }
                catch(Exception e1)
                {
                    e1.printStackTrace();
                }

            }
            else if(type == 2)
            {// 语音
                final ChatMeg chatMsgVoice = chatList.get(position);
                // The voice view is cleared and its listener removed first, because a recycled row
                // may have held a different clip.
                holder.voiceBtn.clearVoiceFile();
                holder.voiceBtn.setOnClickListener(null);
                final int id1 = chatMsgVoice.getId();
                final int isDownload = chatMsgVoice.getIsDownload();
                final int isPlayed = chatMsgVoice.getIsPlayed();
                // The unread badge shows unless isPlayed is 1. A download flag of 1 overrides
                // this: the badge is hidden, the failure badge shows and the view is set so it
                // cannot play.
                if(isPlayed == 1)
                {
                    holder.voiceUnRead.setVisibility(View.GONE);
                }
                else
                {
                    holder.voiceUnRead.setVisibility(View.VISIBLE);
                }
                if(isDownload == 1)
                {
                    holder.voiceBtn.setVisibility(View.VISIBLE);
                    holder.voiceFail.setVisibility(View.VISIBLE);
                    holder.voiceUnRead.setVisibility(View.GONE);
                    holder.voiceBtn.setVoiceCantPlay();
                }
                else
                {
                    holder.voiceBtn.setVisibility(View.VISIBLE);
                    holder.voiceSec.setVisibility(View.VISIBLE);
                    String voiceMsgStr = chatMsgVoice.getMsg();
                    JSONObject jsonObj = null;
                    try
                    {
                        jsonObj = new JSONObject(voiceMsgStr);
                        String voiceFtpPath = jsonObj.getString("path");
                        int sec = jsonObj.getInt("sec");
                        // The duration shows with a trailing double quote, so 12 seconds reads as
                        // 12".
                        holder.voiceSec.setText(sec + "\"");
                        String fileName = voiceFtpPath.substring(14, voiceFtpPath.length());
                        holder.voiceBtn.setVoiceFile(Constants.CHAT_MSG_VOICE_PATH + fileName, sec, id1);
                        final VoicePlayViewBase voiceBtn = holder.voiceBtn;
                        final Button voiceState = holder.voiceUnRead;
                        voiceBtn.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                voiceBtn.playOrStop();
                                // The first play of a downloaded, unplayed clip marks it played in
                                // the database and in the bean, then hides the badge. isPlayed and
                                // isDownload hold the values captured when the row was bound.
                                if(isPlayed == 0 && isDownload == 0)
                                {
                                    DbUtilsChat.updataVoicePlayStateById(id1);
                                    chatMsgVoice.setIsPlayed(1);
                                    voiceState.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    catch(JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
            else if(type == 6)
            {// 车辆位置
                holder.seatImgBtn.setVisibility(View.VISIBLE);
                holder.seatImgBtn.setImageResource(R.drawable.msg_car_pos);
                final ChatMeg chatMsg = chatList.get(position);
                holder.seatImgBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(context, ViewMapLocationActivity.class);
                        // Passes the raw message text as the position with flag 17; own-position
                        // rows pass 16 instead.
                        intent.putExtra("position", chatMsg.getMsg());
                        intent.putExtra("flag", 17);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }

                });

            }
            else if(type == 5)
            {// 自己位置
                holder.seatImgBtn.setVisibility(View.VISIBLE);
                holder.seatImgBtn.setImageResource(R.drawable.msg_my_pos);
                final ChatMeg chatMsg = chatList.get(position);
                holder.seatImgBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(context, ViewMapLocationActivity.class);
                        intent.putExtra("position", chatMsg.getMsg());
                        intent.putExtra("flag", 16);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }

                });
            }
            return localView;
        }

        /**
         * Holds the views of one row, found once per inflated layout and reused on every bind.
         */
        private class ChatHolder
        {
            private TextView timeTextView;
            private TextView contentTextView;
            private TextView nickNameTv;
            private CacheableImageViewRounded userImageView;
            private ImageButton seatImgBtn;
            private ImageView img;
            private Button voiceFail;
            private Button picFail;
            private Button voiceUnRead;
            private ImageButton trackBtn, trackRealTimeBtn;
            private VoicePlayViewBase voiceBtn;
            private TextView voiceSec;
            private TextView realTrackTime;

            /**
             * Clears the avatar, the picture and its listener, every clickable view's listener and
             * the real-time countdown text, so a recycled row keeps nothing from its previous
             * message.
             */
            public void clearView()
            {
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

}
