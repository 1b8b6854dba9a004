/*
 * Generic findViewById wrappers whose return type is inferred from the variable the result is
 * assigned to.
 */
package cn.obnotra.iov.app.util;

import android.app.Activity;
import android.view.View;

/**
 * 按 id 查找子 View，结果按调用处需要的类型返回，不用再强制转换。
 * 类型不符时在赋值处抛出 ClassCastException。
 */
public final class Views {

    private Views() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(Activity activity, int id) {
        // Because of erasure, this cast checks nothing at runtime. A missing id returns null.
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View view, int id) {
        return (T) view.findViewById(id);
    }
}
