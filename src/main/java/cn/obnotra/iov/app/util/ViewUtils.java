/*
 * Visibility shortcuts that all go through one null-tolerant setter.
 */
package cn.obnotra.iov.app.util;

import android.view.View;

/**
 * 设置 View 可见性的简写。view 为 null 时什么也不做。
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void visible(View view) {
        setVisibility(view, View.VISIBLE);
    }

    public static void gone(View view) {
        setVisibility(view, View.GONE);
    }

    public static void invisible(View view) {
        setVisibility(view, View.INVISIBLE);
    }

    private static void setVisibility(View view, int visibility) {
        // The call is skipped when the view already has the target visibility, so repeating the
        // same value does nothing.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
