package com.cylemex.android.carter.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.cms.ChatPullUnreadMsgOp;
import com.cylemex.android.carter.cms.UpdateChatMsgStatusOp;
import com.cylemex.android.carter.util.MyTextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 定时下载未读的聊天消息 (CMS 141): every message is stored in the chat table (received, unread;
 * pictures and voices are fetched from FTP into the local chat folders first), the id of the
 * newest friend / circle / merchant message is kept in the settings, and the server is told
 * which messages arrived (CMS 171). The chat screens read the table (UpdateChatMsgService,
 * FriendsLatestContFragment).
 */
public final class PullUnreadChatMsgService extends ScheduledIntentService {

    private static final String TAG = "PullUnreadChatMsgService";

    private static final boolean DEBUG = true;

    private static final long SCHEDULE_DELAY = 10 * 1000;
    private static final long WATCHDOG_DELAY = SCHEDULE_DELAY * 6;
    private static final Class<PullUnreadChatMsgService> SERVICE_CLASS = PullUnreadChatMsgService.class;

    private static final String PREFERENCE_NAME_SERVICE_SETTING = "ServiceSetting";
    private static final String PREFERENCE_KEY_PULLUNREADCHATMSGSERVICE_LASTEXECUTETIME = "PullUnreadChatMsgServiceLastExecuteTime";

    private static final long SERVICE_TIMEOUT = SCHEDULE_DELAY * 6;

    /** chat table flg: 1 好友, 2 车群, 3 商家, 4 好友请求, 5 已添加你为好友 */
    private static final int FLG_FRIEND = 1;
    private static final int FLG_CIRCLE = 2;
    private static final int FLG_MERCHANT = 3;
    private static final int FLG_FRIEND_REQUEST = 4;
    private static final int FLG_FRIEND_ADDED = 5;

    /** message type: 2 voice, 3 picture */
    private static final int TYPE_VOICE = 2;
    private static final int TYPE_PICTURE = 3;

    /** isDownload: 0 the file is here, 1 its download failed (the chat shows the broken icon) */
    private static final int DOWNLOAD_OK = 0;
    private static final int DOWNLOAD_FAILED = 1;

    private Context mContext = this;

    // ================提供给Activity作为启动或保活用的==========start===============

    public static void keepAlive(Context context) {
        if (isTimeout(context)) {
            actionReschedule(context);
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "服务超时未执行，重新启动服务");
            }
        }
    }

    private static long getLastExecuteTime(final Context context) {
        long lastTime = 0;
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME_SERVICE_SETTING,
                    Context.MODE_PRIVATE);
            lastTime = sp.getLong(PREFERENCE_KEY_PULLUNREADCHATMSGSERVICE_LASTEXECUTETIME, lastTime);
        } catch (Exception e) {
        }
        return lastTime;
    }

    private static void setLastExecuteTime(final Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME_SERVICE_SETTING,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(PREFERENCE_KEY_PULLUNREADCHATMSGSERVICE_LASTEXECUTETIME,
                    SystemClock.elapsedRealtime());
            editor.commit();
        } catch (Exception e) {
        }
    }

    private static boolean isTimeout(final Context context) {
        long lastTime = getLastExecuteTime(context);
        long currentTime = SystemClock.elapsedRealtime();
        final boolean isNeverExecuted = lastTime <= 0 || lastTime > currentTime;
        long timePassed = currentTime - lastTime;
        if (DEBUG) {
            Log.d(TAG, "isNeverExecuted:" + isNeverExecuted + " timePassed:" + timePassed);
        }
        final boolean hasTimeoutBasedOnTimePassed = timePassed > SERVICE_TIMEOUT;
        return isNeverExecuted || hasTimeoutBasedOnTimePassed;
    }
    // ================提供给Activity作为启动或保活用的==========end===============

    public PullUnreadChatMsgService() {
        super(TAG);
    }

    @Override
    protected void doWork() {

        setLastExecuteTime(mContext);

        boolean hasMoreMsg = false;
        // 屏幕关闭时只安排下一次任务
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        if (pm == null || pm.isScreenOn()) {
            try {
                hasMoreMsg = pullMsg();
                if (DEBUG) {
                    Log.i(TAG, "获取结束，安排下一次获取消息 hasMore:" + hasMoreMsg);
                }
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "发生错误，安排下一次获取消息", e);
                    Utils.writeServicesLog(TAG, "--------下载消息发生错误--------\n" + e.getMessage());
                }
            }
        } else if (DEBUG) {
            Log.i(TAG, "screen is off");
        }

        // 服务器还有未读消息时，几乎立即下载下一批
        onDoWorkComplete(true, hasMoreMsg ? SCHEDULE_DELAY_IMMEDIATE : SCHEDULE_DELAY);
        if (DEBUG) {
            Utils.writeServicesLog(TAG, "\n\n");
        }
    }

    /**
     * One CMS 141 round. Returns true if the server says more messages are waiting.
     */
    private boolean pullMsg() throws Exception {
        String uid = SharedPreferencesUtils.getUserId(mContext);
        if (!MyTextUtils.isNotBlank(uid)) {
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "--------无法获取userId，不下载消息--------");
            }
            return false;
        }
        if (DEBUG) {
            Utils.writeServicesLog(TAG, "--------开始下载消息 " + uid + "--------");
        }

        // start() runs the request on this (the service's worker) thread.
        ChatPullUnreadMsgOp op = new ChatPullUnreadMsgOp(mContext, null);
        op.setParams(uid);
        op.start();

        setLastExecuteTime(mContext);

        if (!op.getOperationResult().isSuccess) {
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "下载数据失败 " + op.getOperationResult().errorMessage);
            }
            return false;
        }

        ArrayList<ChatMeg> msgList = op.getResult();
        final boolean hasMoreMsg = op.hasMoreMsg();
        if (msgList == null || msgList.size() == 0) {
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "数据条数：0");
            }
            return hasMoreMsg;
        }
        if (DEBUG) {
            Utils.writeServicesLog(TAG, "数据条数：" + msgList.size());
        }

        String latestFriendMsgId = null;
        String latestCircleMsgId = null;
        String latestMerchantMsgId = null;
        for (int i = 0; i < msgList.size(); i++) {
            ChatMeg msg = msgList.get(i);
            // 接收的消息，未读
            msg.setFrom(2);
            msg.setIsRead(2);
            if (msg.getTyp() == TYPE_VOICE) {
                msg.setIsPlayed(0);
                msg.setIsDownload(downloadFile(msg.getMsg(), true) ? DOWNLOAD_OK : DOWNLOAD_FAILED);
            } else if (msg.getTyp() == TYPE_PICTURE) {
                msg.setIsDownload(downloadFile(msg.getMsg(), false) ? DOWNLOAD_OK : DOWNLOAD_FAILED);
            }
            DbUtilsChat.save(msg);
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "消息" + i + "入库 flg:" + msg.getFlg() + " msgid:" + msg.getMsgId());
            }

            // Messages come oldest first, so the last id of each kind is the newest.
            switch (msg.getFlg()) {
                case FLG_FRIEND:
                case FLG_FRIEND_REQUEST:
                case FLG_FRIEND_ADDED:
                    latestFriendMsgId = pick(latestFriendMsgId, msg.getMsgId());
                    break;
                case FLG_CIRCLE:
                    latestCircleMsgId = pick(latestCircleMsgId, msg.getMsgId());
                    break;
                case FLG_MERCHANT:
                    latestMerchantMsgId = pick(latestMerchantMsgId, msg.getMsgId());
                    break;
                default:
                    break;
            }
        }

        // 保存最后一次获取的消息 Id (blank ids keep the stored one)
        SharedPreferencesUtils.setLatestMsgIdFriend(mContext, uid, latestFriendMsgId);
        SharedPreferencesUtils.setLatestMsgIdCircle(mContext, uid, latestCircleMsgId);
        SharedPreferencesUtils.setLatestMsgIdMerchant(mContext, uid, latestMerchantMsgId);

        // 通知服务器消息已收到: the newest stored id of each kind ("" when there is none)
        new UpdateChatMsgStatusOp(uid,
                SharedPreferencesUtils.getLatestMsgIdFriend(mContext, uid),
                SharedPreferencesUtils.getLatestMsgIdCircle(mContext, uid),
                SharedPreferencesUtils.getLatestMsgIdMerchant(mContext, uid)).start();

        if (DEBUG) {
            Utils.writeServicesLog(TAG, "--------本次下载结束--------");
        }
        return hasMoreMsg;
    }

    private static String pick(String current, String msgId) {
        return MyTextUtils.isNotBlank(msgId) ? msgId : current;
    }

    /**
     * Fetches the file a picture or voice message names ({"path":"yyyy_MM_dd/HH/name",...}) into
     * the local chat folder, where the chat screens look for it by name.
     */
    private static boolean downloadFile(String msgContent, boolean isVoice) {
        try {
            String path = new JSONObject(msgContent).getString("path");
            int index = path.lastIndexOf('/');
            if (index <= 0 || index >= path.length() - 1) {
                return false;
            }
            String remoteDir = path.substring(0, index);
            String fileName = path.substring(index + 1);
            return isVoice ? FtpUtils.loadChatMsgVoiceFile(remoteDir, fileName)
                    : FtpUtils.loadChatMsgImageFile(remoteDir, fileName);
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "download error", e);
            }
            return false;
        }
    }

    @Override
    protected void onCanceled() {
    }

    public static void actionReschedule(Context context) {
        actionReschedule(context, SERVICE_CLASS);
    }

    public static void actionCancel(Context context) {
        actionCancel(context, SERVICE_CLASS);
    }

    @Override
    protected Class<?> getServiceClass() {
        return SERVICE_CLASS;
    }

    @Override
    protected long getWatchdogDelay() {
        return WATCHDOG_DELAY;
    }

    @Override
    protected String getDebugTag() {
        return TAG;
    }

}
