/*
 * Immutable pair of a Handler and a sync-loading flag that the loading task reads. The constructor
 * is private, so createSimple is the only way to get an instance. createSimple binds the handler
 * to the main looper and turns sync loading off.
 */
package com.cylemex.android.geocoding.addressloader;

import android.os.Handler;
import android.os.Looper;

/**
 * 地址显示选项。
 * <ul>
 * <li>handler：把地址写到 View 上的线程，默认主线程；</li>
 * <li>syncLoading：为 true 时在调用线程上同步加载并显示，默认 false（在工作线程加载）。</li>
 * </ul>
 */
public final class DisplayAddressOptions {

    private final Handler handler;
    private final boolean syncLoading;

    private DisplayAddressOptions(Handler handler, boolean syncLoading) {
        this.handler = handler;
        this.syncLoading = syncLoading;
    }

    /**
     * 默认选项：异步加载，在主线程显示。
     */
    public static DisplayAddressOptions createSimple() {
        return new DisplayAddressOptions(new Handler(Looper.getMainLooper()), false);
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isSyncLoading() {
        return syncLoading;
    }
}
