package cn.mitenix.kartor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.obnotra.iov.app.R;

/**
 * 短提示。成功、提醒、错误三种提示只是文字不同；失败和异常使用固定文字。
 * 可以在任意线程调用，非主线程时转到主线程显示。
 */
public final class ToastUtils {

    /** 网络或服务器异常时的提示 */
    public static final String PROMPT_EXCEPTION = "网络异常，请检查网络后重试";

    private ToastUtils() {
    }

    /** 操作成功的提示 */
    public static void showPromptOkShort(Context context, String text) {
        showShort(context, text);
    }

    /** 提醒（输入不符等）的提示 */
    public static void showPromptAlertShort(Context context, String text) {
        showShort(context, text);
    }

    /** 错误的提示 */
    public static void showPromptErrorShort(Context context, String text) {
        showShort(context, text);
    }

    /** 操作失败（服务器返回失败）的提示，文字为 R.string.prompt_fail */
    public static void showPromptFail(Context context) {
        if (context == null) {
            return;
        }
        showShort(context, context.getString(R.string.prompt_fail));
    }

    /** 网络或服务器异常的提示 */
    public static void showPromptException(Context context) {
        showShort(context, PROMPT_EXCEPTION);
    }

    private static void showShort(Context context, final String text) {
        if (context == null || text == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
