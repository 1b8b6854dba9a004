/*
 * Static helpers that build and immediately show AlertDialogs from a Context. The message-only
 * variants all funnel through showAlertDialog with a single positive button. showAlertDialogChoose
 * adds a negative button that shares the same listener. The title and button captions come from
 * string resources, so every overload needs a Context that can resolve them.
 */
package cn.obnotra.iov.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.obnotra.iov.app.R;

/**
 * 常用提示框。按钮的约定（所有调用方都按此判断 which）：
 * showAlertDialog 的唯一按钮报 BUTTON_POSITIVE；showAlertDialogChoose 的第一个按钮文字（参数 4）
 * 报 BUTTON_POSITIVE，第二个（参数 5）报 BUTTON_NEGATIVE。
 */
public final class DialogUtils {

	private DialogUtils() {
	}

	/**
	 * 标题为“提示”、只有“确定”按钮的消息框。
	 */
	public static void showOkAlertDialog(Context context, String message) {
		showOkAlertDialog(context, context.getString(R.string.dialog_utils_title), message);
	}

	/**
	 * 只有“确定”按钮的消息框，点确定即关闭。
	 */
	public static void showOkAlertDialog(Context context, String title, String message) {
		showAlertDialog(context, title, message, context.getString(R.string.dialog_utils_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The OK-only variants give callers no callback, so the only thing this
						// listener does is close the dialog.
						dialog.dismiss();
					}
				});
	}

	/**
	 * 网络或程序异常时的统一提示。
	 */
	public static void showExceptionAlertDialog(Context context) {
		showOkAlertDialog(context, context.getString(R.string.dialog_utils_exception_message));
	}

	/**
	 * 服务器返回失败时的统一提示。
	 */
	public static void showFailAlertDialog(Context context) {
		showOkAlertDialog(context, context.getString(R.string.dialog_utils_fail_message));
	}

	/**
	 * 单按钮对话框，按钮回调 which == BUTTON_POSITIVE。
	 */
	public static void showAlertDialog(Context context, String title, String message,
			String buttonText, DialogInterface.OnClickListener listener) {
		// Nothing is returned, so the only handle to the shown dialog is the DialogInterface
		// passed to the listener.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(buttonText, listener)
				.show();
	}

	/**
	 * 双按钮对话框：positiveText 的按钮回调 BUTTON_POSITIVE，negativeText 的按钮回调
	 * BUTTON_NEGATIVE，两者都交给同一个 listener。
	 */
	public static void showAlertDialogChoose(Context context, String title, String message,
			String positiveText, String negativeText, DialogInterface.OnClickListener listener) {
		// AlertDialog dismisses itself after either button is clicked, so the listener only needs
		// to act on the choice.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveText, listener)
				.setNegativeButton(negativeText, listener)
				.show();
	}
}
