package cn.mitenix.kartor.util;

import android.content.Context;
import android.content.DialogInterface;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.ui.DialogUtils;

/**
 * The visitor-login flag is kept in shared preferences and defaults to false.
 */
public final class AccountUtils {
    private static final String KEY_IS_VISITOR_LOGIN_MODE = "KEY_IS_VISITOR_LOGIN_MODE";

    public static boolean isVisitorLoginMode(Context context) {
        return SharedPreferencesUtils.getBoolean(context, KEY_IS_VISITOR_LOGIN_MODE, false);
    }

    public static void setLoginMode(Context context, boolean isVisitorLoginMode) {
        SharedPreferencesUtils.putBoolean(context, KEY_IS_VISITOR_LOGIN_MODE, isVisitorLoginMode);
    }

    /**
     * Notice shown when a feature is blocked in visitor mode. OK only closes it.
     */
    public static void showDialog(Context context) {
        DialogUtils.showAlertDialog(context, "提示",
                "您正在以游客身份登入，此功能暂时无法使用。", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 用于登录后提醒用户设置密码保护
     * 
     * @param context
     */
    public static void showPwdProtectDialog(final Context context) {
        DialogUtils.showAlertDialogChoose(context, "提示",
                context.getString(R.string.pwd_protect_dialog_content), "忽略", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fourth label ("确定") is the one reported as BUTTON_NEGATIVE, as in
                        // sosBuilder.
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            ActivityNav.startUserPwdProtect(context);
                        }
                        dialog.dismiss();
                    }
                });
    }
}
