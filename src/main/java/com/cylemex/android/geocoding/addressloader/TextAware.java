package com.cylemex.android.geocoding.addressloader;

import android.widget.TextView;

/**
 * 显示地址的目标（对 TextView 的包装）。AddressLoaderEngine 用 getId() 记住每个目标当前要显示的地址，
 * 列表复用 View 时据此丢弃过时的结果。
 */
public interface TextAware {

    /**
     * 目标的标识：同一个 View 的包装返回同一个值。
     */
    int getId();

    /**
     * 被包装的 TextView；已被回收时为 null。
     */
    TextView getWrappedView();

    /**
     * 被包装的 View 已被回收时返回 true，此时不必再加载。
     */
    boolean isCollected();

    /**
     * 显示地址文字。只能在主线程调用；View 已回收或不在主线程时返回 false，不做任何事。
     */
    boolean setText(CharSequence text);
}
