package com.cylemex.android.carter.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.mitenix.kartor.db.DbUtilsNotification;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.util.MyTextUtils;

/**
 * 定时统计未读的系统消息 (the notification table that PullUnreadServiceMsgService fills) and sends
 * the count in a local broadcast, for the main menu's badge.
 */
public final class GetUnreadMsgCountService extends ScheduledIntentService {

    private static final String TAG = "GetUnreadMsgCountService";

    private static final boolean DEBUG = true;

    private static final long SCHEDULE_DELAY = 5 * 1000;
    private static final long WATCHDOG_DELAY = SCHEDULE_DELAY * 12;
    private static final Class<GetUnreadMsgCountService> SERVICE_CLASS = GetUnreadMsgCountService.class;

    private static final String BROADCAST_ACTION_UNREAD_MSG_COUNT =
            "com.cylemex.android.carter.service.GetUnreadMsgCountService.BROADCAST_ACTION_UNREAD_MSG_COUNT";
    private static final String BROADCAST_EXTRA_SERVICE_MSG_COUNT = "BROADCAST_EXTRA_SERVICE_MSG_COUNT";

    private Context mContext = this;

    public GetUnreadMsgCountService() {
        super(TAG);
    }

    @Override
    protected void doWork() {
        try {
            countUnreadMsg();
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "发生错误，安排下一次任务", e);
            }
        }
        onDoWorkComplete(true, SCHEDULE_DELAY);
    }

    private void countUnreadMsg() {
        String uid = SharedPreferencesUtils.getUserId(mContext);
        if (!MyTextUtils.isNotBlank(uid)) {
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "--------无法获取userId，不统计未读消息--------");
            }
            return;
        }

        int serviceMsgCount = DbUtilsNotification.getAllUnreadNum(uid);

        // 发送本地广播，通知界面更新未读数
        Intent broadcast = new Intent(getBroadcastAction());
        broadcast.putExtra(BROADCAST_EXTRA_SERVICE_MSG_COUNT, serviceMsgCount);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
        if (DEBUG) {
            Log.d(TAG, "unread service msg count:" + serviceMsgCount);
        }
    }

    public static String getBroadcastAction() {
        return BROADCAST_ACTION_UNREAD_MSG_COUNT;
    }

    /**
     * The unread system-message count carried by a broadcast of getBroadcastAction(); 0 if absent.
     */
    public static int getServiceMsgCount(Intent intent) {
        return intent == null ? 0 : intent.getIntExtra(BROADCAST_EXTRA_SERVICE_MSG_COUNT, 0);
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
