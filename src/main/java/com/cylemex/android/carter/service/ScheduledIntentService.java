/*
 * Base for services that run doWork repeatedly from AlarmManager alarms on the elapsed-realtime
 * clock. Each intent carries one of three actions. Do-work arms a watchdog alarm and then runs
 * doWork, which should call onDoWorkComplete to set the next alarm. Reschedule sets an alarm 50 ms
 * ahead, and cancel removes the pending alarm and calls onCanceled. Watchdog and regular alarms
 * use equal intents, since extras do not count toward PendingIntent equality. Each new alarm
 * therefore replaces the previous one, leaving at most one pending per subclass.
 */
package com.cylemex.android.carter.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;


public abstract class ScheduledIntentService extends IntentService {

    private static final boolean DEBUG = true;

    private static final String ACTION_DO_WORK =
            "com.cylemex.android.carter.service.intent.action.ACTION_DO_WORK";
    private static final String ACTION_CANCEL =
            "com.cylemex.android.carter.service.intent.action.ACTION_CANCEL";
    private static final String ACTION_RESCHEDULE =
            "com.cylemex.android.carter.service.intent.action.ACTION_RESCHEDULE";
    private static final String EXTRA_DEBUG_WATCHDOG =
            "com.cylemex.android.carter.service.intent.extra.WATCHDOG";

    /**
     * Fallback delay of 5 seconds, used after doWork throws or when a non-positive delay is
     * passed.
     */
    private static final long SCHEDULE_DELAY_DEFAULT = 5 * 1000;
    protected static final long SCHEDULE_DELAY_IMMEDIATE = 50; // 重新安排时，几乎立即执行下一个任务
    /**
     * Used when a subclass returns a non-positive watchdog delay.
     */
    private static final long WATCHDOG_DELAY_DEFAULT = 60 * 1000;

    /**
     * Implementations should end by calling onDoWorkComplete. Otherwise only the watchdog alarm
     * brings the next run.
     */
    protected abstract void doWork();

    protected abstract void onCanceled();

    protected abstract Class<?> getServiceClass();

    protected abstract long getWatchdogDelay();

    protected abstract String getDebugTag();

    /**
     * IntentService delivers intents here one at a time on its single worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_DO_WORK.equals(action)) {
            if (DEBUG) {
                Log.d(getDebugTag(), "action: doWork");
            }
            // 执行工作前，先安排看门狗
            AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
            // Armed before doWork, so a run that ends without rescheduling is restarted after the
            // watchdog delay. A normal onDoWorkComplete overwrites this alarm with the shorter
            // one.
            setWatchdog(alarmMgr);
            try {
                doWork();
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(getDebugTag(), "doWork error", e);
                }
                // 出错了，应该安排下一个任务
                onDoWorkComplete(true, SCHEDULE_DELAY_DEFAULT);
            }
        } else if (ACTION_CANCEL.equals(action)) {
            cancelService();
        } else if (ACTION_RESCHEDULE.equals(action)) {
            if (DEBUG) {
                Log.d(getDebugTag(), "action: reschedule");
            }
            AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
            reschedule(alarmMgr, SCHEDULE_DELAY_IMMEDIATE);
            stopSelf();
        }
    }

    /**
     * Passing false cancels the pending alarm and calls onCanceled instead of scheduling.
     */
    protected void onDoWorkComplete(boolean scheduleNext, long scheduleDelay) {
        if (DEBUG) {
            Log.d(getDebugTag(), "work complete, schedule next:" + scheduleNext);
        }
        if (scheduleNext) {
            AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
            reschedule(alarmMgr, scheduleDelay);
            stopSelf();
        } else {
            cancelService();
        }
    }

    private void setWatchdog(AlarmManager alarmMgr) {
        long timeNow = SystemClock.elapsedRealtime();
        // Example: now 500,000 with a 120,000 watchdog delay gives an alarm at 620,000.
        long nextCheckTime = timeNow
                + (getWatchdogDelay() > 0 ? getWatchdogDelay() : WATCHDOG_DELAY_DEFAULT);

        PendingIntent i = createAlarmIntent(true);

        // ELAPSED_REALTIME does not wake the device, so a due alarm fires when the device next
        // wakes.
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME, nextCheckTime, i);

        Log.d(getDebugTag(), "setWatchdog: alarm set at " + nextCheckTime);
    }

    private void reschedule(AlarmManager alarmMgr, long scheduleDelay) {
        long timeNow = SystemClock.elapsedRealtime();
        // Example: a delay of 0 becomes 5,000 ms after now.
        long nextCheckTime = timeNow
                + (scheduleDelay > 0 ? scheduleDelay : SCHEDULE_DELAY_DEFAULT);
        if (DEBUG && scheduleDelay <= 0) {
            Log.d(getDebugTag(), "reschedule: use SCHEDULE_DELAY_DEFAULT");
        }

        PendingIntent i = createAlarmIntent(false);

        alarmMgr.set(AlarmManager.ELAPSED_REALTIME, nextCheckTime, i);

        Log.d(getDebugTag(), "reschedule: alarm set at " + nextCheckTime);
    }

    private PendingIntent createAlarmIntent(boolean isWatchdog) {
        Intent i = new Intent();
        i.setClass(this, getServiceClass());
        i.setAction(ACTION_DO_WORK);
        if (DEBUG && isWatchdog) {
            i.putExtra(EXTRA_DEBUG_WATCHDOG, true);
        }
        // Request code 0 and the same action and component make every call return the same
        // PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with the new ones.
        PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    private void cancelService() {
        if (DEBUG) {
            Log.d(getDebugTag(), "action: cancel");
        }
        cancel();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds an intent equal to any pending alarm, so this removes the watchdog and regular alarms
     * alike.
     */
    private void cancel() {
        AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        PendingIntent i = createAlarmIntent(false);
        alarmMgr.cancel(i);
        onCanceled();
    }

    /**
     * Callers use this to start or restart the loop.
     */
    protected static void actionReschedule(Context context, Class<?> serviceClass) {
        Intent i = new Intent();
        i.setClass(context, serviceClass);
        i.setAction(ACTION_RESCHEDULE);
        context.startService(i);
    }

    protected static void actionCancel(Context context, Class<?> serviceClass) {
        Intent i = new Intent();
        i.setClass(context, serviceClass);
        i.setAction(ACTION_CANCEL);
        context.startService(i);
    }

    public ScheduledIntentService(String name) {
        super(name);
    }
}
