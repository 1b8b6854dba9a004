/*
 * Lets the user pick one friend and send them either a driving track or a statistics image as a
 * chat message. onCreate reads the intent extras to choose the mode, then initData starts a worker
 * HandlerThread and loads the friend list into the adapter. Tapping a row stores the chosen friend
 * in receiveId, nickName and flag. The share button posts a request to the worker, which builds
 * the JSON body, sends it over TCP, saves a local chat record on success and posts a result code
 * to uIhandler. uIhandler then closes the dialog and shows a toast, finishing the activity on
 * success.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.friends.GetFriendsListOp;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.mitenix.kartor.Constants;
import cn.mitenix.kartor.activity.adapter.ShareAdapter;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.domain.Friend;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.ImageUtils;
import cn.mitenix.kartor.util.JsonRequestUtil;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONStringer;
import cn.mitenix.kartor.comm.Command;

public class ChooseShareFriendActivity extends Activity {

    private static final String LOGTAG = "FriendsLatestContActivity";

    private ListView lv;
    private Context mContext;
    private String userId;
    private BlockDialog dialog;
    /**
     * Created without a Looper argument inside onCreate, so it runs on the main thread; worker
     * results come back through it to touch the dialog and toasts.
     */
    private Handler uIhandler;//用户界面更新handler
    /**
     * Adapter's backing list; it is filled in place and never reassigned, so the adapter keeps
     * seeing the current friends.
     */
    private List<Friend> friendsList;
    private ShareAdapter adapter;
    /**
     * Intent extra key whose value picks the mode; "StatisticsShareItemActivity" means image
     * sharing and any other value means track sharing.
     */
    public static final String SHARE_CIRCLE = "from";
    /**
     * Worker-handler message code for the statistics image share; STATISTICS_SHARE_BACK is the
     * code for its result posted back to uIhandler.
     */
    public static final int STATISTICS_SHARE = 3;
    public static final int STATISTICS_SHARE_BACK = 4;
    /**
     * Local path of the statistics image; set only in image mode.
     */
    private String imgPath;
    /**
     * Bound to handlerThread's looper, so messages sent here run MyHandlerThread.handleMessage off
     * the UI thread.
     */
    private Handler myHandler;
    private ImageButton backBtn;
    private ImageButton shareBt;
    private MyHandlerThread handlerThread;
    private OnBandItemClickListener onItemClickListener;
    private ViewListener viewListener;
    /**
     * Friend chosen by the last row tap; written on the UI thread and read by the worker when
     * sharing.
     */
    private String receiveId;
    private String nickName;
    /**
     * Track bounds sent as "sti" and "eti"; set only in track mode, parsed from string extras.
     */
    private int startTime;
    private int endTime;
    private String defaultMid;
    /**
     * True only while a row is selected; the share button refuses to act otherwise.
     */
    private boolean flag = false;
    private MyCarBean mMyCarBean;
    private String ShareCircle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_track_share_list);
        Intent intent = getIntent();
        ShareCircle = intent.getStringExtra(SHARE_CIRCLE);
        // Track mode needs startTime and endTime as decimal strings, because Integer.valueOf
        // throws NumberFormatException on anything else.
        if (!ShareCircle.equals("StatisticsShareItemActivity")) {
            startTime = Integer.valueOf(intent.getStringExtra("startTime"));
            endTime = Integer.valueOf(intent.getStringExtra("endTime"));
            mMyCarBean = (MyCarBean) intent.getSerializableExtra("bean");
        } else {
            imgPath = intent.getStringExtra("imgPath");
        }
        // initView must run before initData, because initData attaches the adapter to lv.
        initView();
        initData();
        // Created after initData, but nothing posts to it until a share, and share clicks are only
        // wired up later by addViewListener.
        uIhandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Result codes: 0 success, -1 exception, failed scaling or failed upload, -2 other
                // server reply or bad image size, -100 recipient has removed the user.
                switch (msg.what) {
                    case STATISTICS_SHARE_BACK:
                        dialog.dismiss();
                        Integer resultWhat = (Integer) msg.obj;
                        if (resultWhat == -1) {
                            ToastUtils.showPromptException(mContext);
                        } else if (resultWhat == -2) {
                            ToastUtils.showPromptFail(mContext);
                        } else if (resultWhat == -100) {
                            ToastUtils.showPromptAlertShort(mContext, "对方已经把你从好友中删除，无法发送消息！");
                        } else {
                            ToastUtils.showPromptOkShort(mContext, "统计分享成功");
                            finish();

                        }

                        break;
                    // 分享轨迹的结果
                    case 810:
                        dialog.dismiss();
                        Integer resultWhat1 = (Integer) msg.obj;
                        if (resultWhat1 == 0) {
                            ToastUtils.showPromptOkShort(ChooseShareFriendActivity.this, "分享轨迹成功");
                            finish();
                        } else if (resultWhat1 == -1) {
                            ToastUtils.showPromptException(mContext);
                        } else if (resultWhat1 == -2) {
                            ToastUtils.showPromptFail(mContext);
                        } else if (resultWhat1 == -100) {
                            ToastUtils.showPromptAlertShort(mContext, "对方已经把你从好友中删除，无法发送消息！");
                        }
                        break;
                }
                // Returning false lets Handler.handleMessage run as well, which does nothing by
                // default.
                return false;
            }
        });

        addViewListener();
    }

    @Override
    protected void onDestroy() {
        // Stops the worker's looper so the thread ends; pending share messages are dropped.
        handlerThread.quit();
        super.onDestroy();
    }

    private void initView() {

        backBtn = (ImageButton) findViewById(R.id.back_btn);
        lv = (ListView) findViewById(R.id.lv_friends);
        lv.setDividerHeight(0);
        shareBt = (ImageButton) findViewById(R.id.share_btn);
    }

    private void initData() {
        viewListener = new ViewListener();
        dialog = new BlockDialog(this, getResources().getString(R.string.loading_tv));
        defaultMid = SharedPreferencesUtils.getDefaultMachineId(this);

        friendsList = new ArrayList<Friend>();
        adapter = new ShareAdapter(friendsList, this);
        lv.setAdapter(adapter);
        onItemClickListener = new OnBandItemClickListener();

        // start must come before getLooper, which returns null for a thread that has not started.
        handlerThread = new MyHandlerThread("MyCarActivityHT");
        handlerThread.start();
        // The thread object is also the Handler.Callback, so its handleMessage processes what
        // myHandler receives.
        myHandler = new Handler(handlerThread.getLooper(), handlerThread);
        // Stays visible until the friend-list callback dismisses it.
        dialog.show();
        userId = SharedPreferencesUtils.getUserId(this);
        getFriendList();
    }

    private void addViewListener() {
        backBtn.setOnClickListener(viewListener);
        shareBt.setOnClickListener(viewListener);
        lv.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 获取好友列表
     */
    private void getFriendList() {
        // On success the result replaces the contents of the list the adapter already holds, so
        // notifyDataSetChanged is enough; on failure the list keeps its previous contents.
        new GetFriendsListOp(userId, new CmsSocketOperation.CmsSocketOperationListener() {
            @Override
            public void onOperationComplete(CmsSocketOperation operation) {
                dialog.dismiss();
                if (operation.getOperationResult().isSuccess) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Friend> friendList = (ArrayList<Friend>) ((GetFriendsListOp) operation).getResult();
                    friendsList.clear();
                    friendsList.addAll(friendList);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showPromptFail(mContext);
                }
            }
        }).startThreaded();
    }


    /**
     * 保存聊天信息
     */
    private ChatMeg saveImageToDb(String picMsg) {
        ChatMeg chatImg = new ChatMeg();
        chatImg.setSendTime(Utils.getCurrentTimeSS());
        chatImg.setMsg(picMsg);
        chatImg.setTyp(3);
        chatImg.setuId(receiveId);
        chatImg.setuName("");
        chatImg.setgId("0");
        chatImg.setgName("0");
        chatImg.setNickName(nickName);
        chatImg.setFlg(1);
        chatImg.setMyUserId(userId);
        chatImg.setFrom(1);
        chatImg.setIsRead(1);
        DbUtilsChat.save(chatImg);
        return chatImg;
    }


    /**
     * 选择聊天对象的监听
     */
    private class OnBandItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            int count = adapter.getCount();
            // Clears every other row so at most one stays marked.
            for (int i = 0; i < count; i++) {
                if (i != position) {
                    Friend bean = (Friend) adapter.getItem(i);
                    bean.setUnRead(1);
                }
            }
            // Reset first so only the select branch below sets it back to true.
            flag = false;
            Friend bean = (Friend) adapter.getItem(position);
            receiveId = bean.getuId();
            nickName = bean.getNickName();
            // Tapping the selected row again clears it. Example: tap A gives A=2, flag true; tap A
            // again gives A=1, flag false, while receiveId still holds A's id.
            if (bean.getUnRead() == 2) {
                bean.setUnRead(1);
            } else {
                bean.setUnRead(2);
                flag = true;
            }
            adapter.notifyDataSetChanged();

        }

    }

    class ViewListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.share_btn) {
                // Without a selection it only shows a prompt; with one, the dialog stays up until
                // uIhandler gets the worker's result.
                if (flag) {
                    dialog.show();
                    // Picks the same mode as onCreate, so the matching fields (imgPath, or the
                    // track values) have been set.
                    if (!Utils.isStrEmpty(ShareCircle) && ShareCircle.equals("StatisticsShareItemActivity")) {
                        myHandler.obtainMessage(STATISTICS_SHARE).sendToTarget();
                    } else {
                        myHandler.obtainMessage(809).sendToTarget();
                    }
                } else {
                    ToastUtils.showPromptAlertShort(ChooseShareFriendActivity.this, "请选择好友");
                }
            } else if (viewId == R.id.back_btn) {
                ChooseShareFriendActivity.this.finish();
            }
        }

    }

    /**
     * Runs the blocking TCP and FTP work for both share types on its own thread.
     */
    private class MyHandlerThread extends HandlerThread implements Handler.Callback {

        public MyHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 分享轨迹
                case 809:
                    cn.mitenix.kartor.message.Message messageShare = new cn.mitenix.kartor.message.Message();
                    @SuppressWarnings("unused")
                    JSONStringer shareTag = new JSONStringer();
                    JSONStringer jsonMsg = new JSONStringer();
                    String msgSrr = "";
                    try {
                        jsonMsg.object();
                        jsonMsg.key("mid");
                        jsonMsg.value(mMyCarBean.getMid());
                        jsonMsg.key("sti");
                        jsonMsg.value(startTime);
                        jsonMsg.key("eti");
                        jsonMsg.value(endTime);
                        jsonMsg.endObject();
                        msgSrr = jsonMsg.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Map<String, Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("flg", 1);
                    paramMap.put("rid", receiveId);
                    paramMap.put("uid", userId);
                    paramMap.put("typ", 4);
                    paramMap.put("msg", msgSrr);

                    byte[] tagShareTrack = JsonRequestUtil.getRequestBytes(paramMap);
                    messageShare.setBody(tagShareTrack);
                    messageShare.setMsgID(Command.MSG_CP_USER_SEND_MESSAGE);
                    byte[] packetShare = messageShare.toBytes();
                    try {
                        TCPUtil tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
                        // The reply's first body byte is the status: 0 success, 2 recipient
                        // removed, anything else failure.
                        int result = MessageUtil.toObject(tCPUtil.send(true, packetShare)).getBody()[0];
                        if (result == 0) {
                            // The UI gets success before the local chat record is saved, so a save
                            // failure goes to the catch below and posts -1 after it.
                            uIhandler.obtainMessage(810, 0).sendToTarget();
                            ChatMeg chatMsg = new ChatMeg();
                            chatMsg.setSendTime(Utils.getCurrentTimeSS());
                            chatMsg.setMsg(msgSrr);
                            chatMsg.setTyp(4);
                            chatMsg.setuId(receiveId);
                            chatMsg.setMyUserId(userId);
                            chatMsg.setNickName(nickName);
                            chatMsg.setFrom(1);
                            chatMsg.setIsRead(1);
                            chatMsg.setFlg(1);
                            DbUtilsChat.save(chatMsg);
                        } else if (result == 2) {
                            uIhandler.obtainMessage(810, -100).sendToTarget();
                        } else {
                            uIhandler.obtainMessage(810, -2).sendToTarget();
                        }
                    } catch (Exception e) {
                        uIhandler.obtainMessage(810, -1).sendToTarget();
                        e.printStackTrace();
                    }

                    break;
                case STATISTICS_SHARE:
                    // Width and height come from the original file, and these are the values sent
                    // as "w" and "h", not those of the scaled copy.
                    ImageUtils.BitmapBoundsInfo bitInfo = new ImageUtils.BitmapBoundsInfo(ChooseShareFriendActivity.this, Uri.fromFile(new File(imgPath)));
                    int width = bitInfo.getWidth();
                    int height = bitInfo.getHeight();
                    String uuidStr = UUID.randomUUID().toString() + ".jpg";
                    String time = (String) DateFormat.format("yyyy_MM_dd", Calendar.getInstance(Locale.CHINA));
                    String hh = Utils.getHHOfDate(System.currentTimeMillis());

                    // Remote relative path of the form <yyyy_MM_dd>/<hour>/<uuid>.jpg; imgFilepath
                    // is the same without the file name, and the random UUID keeps names from
                    // colliding.
                    String imgStr = time + "/" + hh + "/" + uuidStr;
                    String imgFilepath = time + "/" + hh;
                    String path = Constants.CHAT_MSG_PIC_PATH + uuidStr;
                    // Order matters: write the scaled copy, check the size, upload, then send the
                    // chat message pointing at the uploaded path.
                    if (ImageUtils.scaleImageByShortSide(ChooseShareFriendActivity.this, imgPath, path)) {
                        // A size below 1 means the bounds could not be read, so it is reported as
                        // a failure (-2) rather than an exception.
                        if (width < 1 || height < 1) {
                            uIhandler.obtainMessage(STATISTICS_SHARE_BACK, -2).sendToTarget();
                        } else {
                            if (FtpUtils.uploadChatMsgImageFile(uuidStr, imgFilepath)) {
                                cn.mitenix.kartor.message.Message imgContent = new cn.mitenix.kartor.message.Message();
                                JSONStringer jsonStringer = new JSONStringer();
                                String picMsg = "";
                                try {
                                    jsonStringer.object();
                                    jsonStringer.key("path");
                                    jsonStringer.value(imgStr);
                                    jsonStringer.key("w");
                                    jsonStringer.value(width);
                                    jsonStringer.key("h");
                                    jsonStringer.value(height);
                                    jsonStringer.endObject();
                                    picMsg = jsonStringer.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Map<String, Object> paramMap1 = new HashMap<String, Object>();
                                paramMap1.put("typ", 3);
                                paramMap1.put("rid", receiveId);
                                paramMap1.put("uid", userId);
                                paramMap1.put("flg", 1);
                                paramMap1.put("msg", picMsg);
                                // Image messages carry a zero location, while the track message
                                // sends no lat or lng.
                                paramMap1.put("lat", 0.0);
                                paramMap1.put("lng", 0.0);


                                byte[] imgSend = JsonRequestUtil.getRequestBytes(paramMap1);
                                imgContent.setBody(imgSend);
                                imgContent.setMsgID(Command.MSG_CP_USER_SEND_MESSAGE);

                                byte[] imgPacket = imgContent.toBytes();
                                try {
                                    TCPUtil tCPUtil1 = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
                                    int result1 = MessageUtil.toObject(tCPUtil1.send(true, imgPacket)).getBody()[0];
                                    //回复状态，0代表成功、2代表已被对方删除
                                    if (result1 == 0) {
                                        saveImageToDb(picMsg);
                                        uIhandler.obtainMessage(STATISTICS_SHARE_BACK, 0).sendToTarget();
                                    } else if (result1 == 2) {
                                        uIhandler.obtainMessage(STATISTICS_SHARE_BACK, -100).sendToTarget();
                                    } else {
                                        uIhandler.obtainMessage(STATISTICS_SHARE_BACK, -2).sendToTarget();
                                    }
                                } catch (Exception e) {
                                    uIhandler.obtainMessage(STATISTICS_SHARE_BACK, -1).sendToTarget();
                                    e.printStackTrace();
                                }
                            } else {
                                // The upload failed, so no chat message is sent, and it is
                                // reported like an exception.
                                uIhandler.obtainMessage(STATISTICS_SHARE_BACK, -1).sendToTarget();
                            }
                        }
                    } else {
                        uIhandler.obtainMessage(STATISTICS_SHARE_BACK, -1).sendToTarget();
                    }
                    break;
            }
            // Returning true marks the message handled.
            return true;
        }

    }
}
