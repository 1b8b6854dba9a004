/*
 * Every 5 seconds, re-reads one conversation's chat messages from the local chat database, updates
 * their read state, and sends any found to listeners as a local broadcast. The conversation is
 * held in static fields that actionReschedule sets before starting the reschedule intent and
 * onCanceled clears, so only one conversation is tracked at a time. While none is set, each run
 * skips the query but still reschedules. Receivers register for getBroadcastAction and unpack the
 * list with getChatMsgs.
 */
package com.cylemex.android.carter.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.util.MyTextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public final class UpdateChatMsgService extends ScheduledIntentService {

    private static final String TAG = "UpdateChatMsgService";

    private static final boolean DEBUG = true;

    private static final long SCHEDULE_DELAY = 5 * 1000;
    /**
     * 1,800 seconds, 30 minutes.
     */
    private static final long WATCHDOG_DELAY = SCHEDULE_DELAY * 360;
    private static final Class<UpdateChatMsgService> SERVICE_CLASS = UpdateChatMsgService.class;

    /**
     * Static so that the caller's actionReschedule and the service instance share them within the
     * process. A null value means no conversation is selected.
     */
    private static Integer sChatMode;
    private static String sId;

    private static final String BROADCAST_ACTION_UPDATE_CHAT_MSG =
            "com.cylemex.android.carter.service.UpdateChatMsgService.BROADCAST_ACTION_UPDATE_CHAT_MSG";
    private static final String BROADCAST_EXTRA_MSGS_DATA = "BROADCAST_EXTRA_MSGS_DATA";

    private Context mContext = this;

    public UpdateChatMsgService() {
        super(TAG);
    }

    @Override
    protected void doWork() {
        try {
            updateChatMsgService();
            if (DEBUG) {
                Log.i(TAG, "任务结束，安排下一次任务");
            }
            // Both the success and the failure path schedule the next run 5 seconds later.
            onDoWorkComplete(true, SCHEDULE_DELAY);
        } catch (Exception e) {
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "--------更新聊天消息发生错误--------\n" + e.getMessage());
                Log.e(TAG, "发生错误，安排下一次任务", e);
            }
            onDoWorkComplete(true, SCHEDULE_DELAY);
        }
        if (DEBUG) {
            Utils.writeServicesLog(TAG, "\n\n");
        }
    }

    private void updateChatMsgService() {

        String userId = SharedPreferencesUtils.getUserId(mContext);
        // A blank user id, a blank conversation id or a missing mode ends the run without touching
        // the database.
        if (!MyTextUtils.isNotBlank(userId) || !MyTextUtils.isNotBlank(sId) || sChatMode == null) {
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "--------无法获取userId，不更新消息--------");
            }
            return;
        }

        // Copied to locals so the query and the update use one consistent pair even if another
        // thread changes the statics mid-run.
        String id = sId;
        int chatMode = sChatMode;

        if (DEBUG) {
            Utils.writeServicesLog(TAG, "开始更新消息 type:" + sChatMode + " id:" + sId);
        }

        ArrayList<ChatMeg> result = DbUtilsChat.getUserChatMsg(chatMode, id, userId, 2);

        if (result == null) {
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "数据条数：null");
                Utils.writeServicesLog(TAG, "--------本次更新结束--------");
            }
        } else {
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "更新数据库消息状态");
            }
            // Runs whenever the query returns a list, including an empty one.
            DbUtilsChat.updataReadStateByUid(chatMode, id, userId);

            Log.i(TAG, " DB 中 num: " + result.size());
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "数据条数：" + result.size());
            }

            // Listeners are notified only when there is at least one message.
            if (result != null && result.size() > 0) {
                // 发送本地广播，通知界面更新聊天消息
                Intent broadcast = new Intent(getBroadcastAction());
                // The list travels wrapped in the Serializable holder so it can be attached as an
                // extra.
                ChatMsgs msgsData = new ChatMsgs();
                msgsData.data = result;
                broadcast.putExtra(BROADCAST_EXTRA_MSGS_DATA, msgsData);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
                if (DEBUG) {
                    Utils.writeServicesLog(TAG, "发送广播");
                }
            }
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "--------本次更新结束--------");
            }
        }
    }

    public static String getBroadcastAction() {
        return BROADCAST_ACTION_UPDATE_CHAT_MSG;
    }

    public static ChatMsgs getChatMsgs(Intent intent) {
        if (DEBUG) {
            Utils.writeServicesLog(TAG, "**显示数据**" + intent);
        }
        // Returns null for a null intent or when the extra is absent.
        return intent == null ? null : (ChatMsgs)intent.getSerializableExtra(BROADCAST_EXTRA_MSGS_DATA);
    }

    @Override
    protected void onCanceled() {
        // Reached through the cancel action on the worker thread. After this, runs skip the query.
        sChatMode = null;
        sId = null;
    }

    /**
     * The statics are set before the intent is started, so the run that follows sees the new
     * conversation.
     */
    public static void actionReschedule(Context context, int chatMode, String id) {
        sChatMode = chatMode;
        sId = id;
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

    /**
     * Holder used as the broadcast extra. The serialVersionUID keeps its serialized form stable.
     */
    public static final class ChatMsgs implements Serializable {

        private static final long serialVersionUID = -3525118175192508267L;

        public ArrayList<ChatMeg> data;
    }

}
