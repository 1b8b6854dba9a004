/*
 * Null-tolerant helpers that clear a TextView's text or the content of a cacheable image view, so
 * callers can pass views that may be null.
 */
package com.cylemex.android.carter.util;

import android.widget.TextView;

import com.cylemex.android.carter.widget.CacheableImageView;
import com.cylemex.android.carter.widget.CacheableImageViewRounded;

public final class MyViewUtils {

    public static void clearTextView(TextView view) {
        if (view != null) {
            view.setText(null);
        }
    }

    public static void clearCacheableImageView(CacheableImageView view) {
        if (view != null) {
            view.clear();
        }
    }

    public static void clearCacheableImageViewRounded(CacheableImageViewRounded view) {
        if (view != null) {
            view.clear();
        }
    }
}
