/*
 * Builds matching Intent and IntentFilter objects for the in-app default-car-changed broadcast.
 * Sender and receiver take them from here so the action string cannot drift apart.
 */
package com.cylemex.android.util;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * 应用内（LocalBroadcastManager）广播的 Intent 与 IntentFilter。发送和接收使用同一个 action。
 */
public final class IntentUtils {

    /** 默认车辆改变 */
    public static final String ACTION_DEFAULT_CAR_CHANGED =
            "com.cylemex.android.intent.action.DEFAULT_CAR_CHANGED";

    private IntentUtils() {
    }

    public static Intent getDefaultCarChangedIntent() {
        return new Intent(ACTION_DEFAULT_CAR_CHANGED);
    }

    public static IntentFilter getDefaultCarChangedIntentFilter() {
        return new IntentFilter(ACTION_DEFAULT_CAR_CHANGED);
    }
}
