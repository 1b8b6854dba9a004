/*
 * Wraps a TextView through a WeakReference so queued loading tasks do not keep the view alive. The
 * id is fixed at construction from the view's hashCode, so two wrappers of the same view share an
 * id. setText writes only on the main thread and only while the view is still reachable.
 */
package com.cylemex.android.geocoding.addressloader;

import android.os.Looper;
import android.widget.TextView;

import com.cylemex.android.geocoding.addressloader.util.L;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * TextView 的 TextAware 包装。只弱引用 TextView，不会因为排队中的任务而泄露界面。
 */
public class TextViewAware implements TextAware {

    protected final Reference<TextView> viewRef;
    private final int id;

    public TextViewAware(TextView textView) {
        if (textView == null) {
            throw new IllegalArgumentException("textView must not be null");
        }
        this.viewRef = new WeakReference<TextView>(textView);
        // Taken once here, so getId stays stable after the view is collected.
        this.id = textView.hashCode();
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public TextView getWrappedView() {
        return viewRef.get();
    }

    @Override
    public boolean isCollected() {
        return viewRef.get() == null;
    }

    @Override
    public boolean setText(CharSequence text) {
        // Off the main thread the text is not set and false is returned, leaving the decision to
        // the caller.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            L.d("Can't set text into view. You should call AddressLoader on UI thread for it.");
            return false;
        }
        TextView textView = viewRef.get();
        if (textView == null) {
            return false;
        }
        textView.setText(text);
        return true;
    }
}
