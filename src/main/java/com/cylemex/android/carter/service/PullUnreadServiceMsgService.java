/*
 * Polls a server over TCP for unread notifications and stores each one in the local notification
 * database, on a 30-second alarm loop run by the base class. Each run records an elapsed-realtime
 * timestamp in shared preferences. It fetches only while the screen is on and the app is on top,
 * then always asks for the next run. keepAlive compares that stored timestamp against a 180-second
 * timeout and restarts the loop with a reschedule intent if runs seem to have stopped. pullMsg
 * builds and sends the request, decodes the reply body as UTF-8 JSON, and getPushMsgList turns it
 * into notifications.
 */
package com.cylemex.android.carter.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.db.DbUtilsNotification;
import cn.mitenix.kartor.domain.Notification;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.util.AppUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.cms.CmsUtils;
import com.cylemex.android.carter.util.MyTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public final class PullUnreadServiceMsgService extends ScheduledIntentService {

    private static final String TAG = "PullUnreadServiceMsgService";

    private static final boolean DEBUG = true;

    /**
     * Gap between the end of one run and the start of the next, in milliseconds.
     */
    private static final long SCHEDULE_DELAY = 30 * 1000;
    /**
     * 120 seconds. If a run ends without reaching onDoWorkComplete, the base class's watchdog
     * alarm starts a fresh run after this delay.
     */
    private static final long WATCHDOG_DELAY = SCHEDULE_DELAY * 4;
    private static final Class<PullUnreadServiceMsgService> SERVICE_CLASS = PullUnreadServiceMsgService.class;

    private static final String PREFERENCE_NAME_SERVICE_SETTING = "ServiceSetting";
    private static final String PREFERENCE_KEY_PULLUNREADSERVICEMSGSERVICE_LASTEXECUTETIME = "PullUnreadServiceMsgServiceLastExecuteTime";

    /**
     * 180 seconds, six poll intervals. keepAlive restarts the loop only once the stored timestamp
     * is older than this.
     */
    private static final long SERVICE_TIMEOUT = SCHEDULE_DELAY * 6;

    /**
     * The service itself is the context used for preferences, the database and the TCP helpers.
     */
    private Context mContext = this;

    // ================提供给Activity作为启动或保活用的==========start===============

    public static void keepAlive(Context context) {
        // This is cheap to call often. Nothing is sent unless the stored timestamp is missing,
        // stale or from before a reboot.
        if (isTimeout(context)) {
            actionReschedule(context);
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "服务超时未执行，重新启动服务");
            }
        }
    }

    /**
     * Returns 0 when nothing is stored yet or reading throws, and isTimeout treats 0 as never
     * executed.
     */
    private static long getLastExecuteTime(final Context context) {
        long lastTime = 0;
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME_SERVICE_SETTING,
                    Context.MODE_PRIVATE);
            lastTime = sp.getLong(PREFERENCE_KEY_PULLUNREADSERVICEMSGSERVICE_LASTEXECUTETIME, lastTime);
        } catch (Exception e) {
        }
        return lastTime;
    }

    /**
     * Stores time since boot, so the value is only meaningful within the current boot. commit
     * writes synchronously, and any failure is silently ignored.
     */
    private static void setLastExecuteTime(final Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME_SERVICE_SETTING,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(PREFERENCE_KEY_PULLUNREADSERVICEMSGSERVICE_LASTEXECUTETIME,
                    SystemClock.elapsedRealtime());
            editor.commit();
        } catch (Exception e) {
        }
    }

    private static boolean isTimeout(final Context context) {
        boolean isTimeout = false;

        long lastTime = getLastExecuteTime(context);
        long currentTime = SystemClock.elapsedRealtime();
        // A stored time above the current clock means it was written before a reboot, since
        // elapsed realtime restarts from zero. That case is handled the same as never having run.
        final boolean isNeverExecuted = lastTime <= 0 || lastTime > currentTime;
        if (DEBUG) {
            Log.d(TAG, "isNeverExecuted:" + isNeverExecuted);
        }
        long timePassed = currentTime - lastTime;
        if (DEBUG) {
            Log.d(TAG, "timePassed:" + timePassed);
        }
        // Example: stored 1,000,000 and now 1,200,000 gives 200,000 passed, which is over 180,000,
        // so this is a timeout.
        final boolean hasTimeoutBasedOnTimePassed = timePassed > SERVICE_TIMEOUT;
        isTimeout = isNeverExecuted || hasTimeoutBasedOnTimePassed;
        return isTimeout;
    }
    // ================提供给Activity作为启动或保活用的==========end===============

    public PullUnreadServiceMsgService() {
        super(TAG);
    }

    @Override
    protected void doWork() {

        // Recorded before the screen check, so runs that skip fetching still count as alive for
        // keepAlive.
        setLastExecuteTime(mContext);

        // 只有屏幕亮着且应用在前台时才获取消息，否则只安排下一次任务
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn() && AppUtils.isAppOnTop(getApplicationContext())) {
            try {
                pullMsg();
                if (DEBUG) {
                    Log.i(TAG, "获取结束，安排下一次获取消息");
                }
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "发生错误，安排下一次获取消息", e);
                    Utils.writeServicesLog(TAG, "--------下载消息发生错误--------\n" + e.getMessage());
                }
            }
        } else {
            if (DEBUG) {
                Log.i(TAG, "screen is off OR app is not on top");
                Utils.writeServicesLog(TAG, "screen is off OR app is not on top");
            }
        }

        // Reached on every path through this method. It sets the next alarm 30 seconds out and
        // stops the service until then.
        onDoWorkComplete(true, SCHEDULE_DELAY);
        if (DEBUG) {
            Utils.writeServicesLog(TAG, "\n\n");
        }
    }

    private void pullMsg() throws Exception {

        String uid = SharedPreferencesUtils.getUserId(mContext);
        // With no user id nothing is sent, and doWork still reschedules the next run.
        if (!MyTextUtils.isNotBlank(uid)) {
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "--------无法获取userId，不下载消息--------");
            }
            return;
        }
        if (DEBUG) {
            Utils.writeServicesLog(TAG, "--------开始下载消息 " + uid + "--------");
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", SharedPreferencesUtils.getUserId(mContext));
        params.put("uty", 1);
        // Falls back to an empty package name if the lookup throws.
        String pak = "";
        try {
            pak = mContext.getPackageName();
        } catch (Exception e) {
        }
        params.put("pak", pak);

        byte[] pk = CmsUtils.createStringRequestPacket(161, params);

        TCPUtil mUtils = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
        // A null reply is logged below and nothing is stored.
        byte[] rusult = mUtils.send(true, pk);

        // Refreshed again after the blocking send, so a slow network round trip does not make
        // keepAlive judge the loop stale.
        setLastExecuteTime(mContext);

        if (rusult == null) {
            if (DEBUG) {
                Log.d(TAG, "获取未读消息失败");
                Utils.writeServicesLog(TAG, "下载数据失败 result = null");
            }
        } else {
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "下载数据成功");
            }
            Message messageBack = MessageUtil.toObject(rusult);

            // The reply body is expected to hold the JSON text that getPushMsgList parses.
            String json = new String(messageBack.getBody(), "UTF-8");

            if (DEBUG) {
                Log.d(TAG, "json:" + json);
            }

            ArrayList<Notification> msgList = getPushMsgList(uid, json);
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "数据条数：" + msgList.size());
            }

            if (msgList != null && msgList.size() > 0) {

                // Each notification is saved on its own. An exception partway through leaves
                // earlier ones saved and propagates to doWork's catch.
                for (int i = 0; i < msgList.size(); i++) {
                    DbUtilsNotification.save(msgList.get(i));
                    if (DEBUG) {
                        Utils.writeServicesLog(TAG, "消息" + i + "入库");
                    }
                }
            }

        }
        if (DEBUG) {
            Utils.writeServicesLog(TAG, "--------本次下载结束--------");
        }
    }

    /**
     * Input shorter than 10 characters, such as null or "[]", yields an empty list. Otherwise the
     * text must be a JSON array of objects with string fields ena, mes and tim. A missing field
     * throws and discards the whole batch. Each result is tagged with uid and marked unread with
     * 0.
     */
    private static ArrayList<Notification> getPushMsgList(String uid, String json) throws Exception {
        ArrayList<Notification> mList = new ArrayList<Notification>();
        if (json != null && json.length() >= 10) {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Notification bean = new Notification();

                bean.setUserId(uid);

                bean.setHead(array.getJSONObject(i).getString("ena"));
                bean.setContent(array.getJSONObject(i).getString("mes"));
                bean.setReceiveTime(array.getJSONObject(i).getString("tim"));

                bean.setIsRead(0);
                mList.add(bean);
            }
        }
        return mList;
    }

    @Override
    protected void onCanceled() {
    }

    /**
     * Starts the service with the reschedule action, which sets the next run about 50 ms ahead.
     */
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
