package cn.obnotra.iov.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import cn.obnotra.iov.app.R;

/**
 * 模态的“请稍候”对话框：转圈加一行提示文字。显示期间挡住界面上的操作，点对话框外面不会关闭；
 * 返回键能否关闭由调用方用 setCancelable 决定。布局 R.layout.block_dialog 里的提示文字是
 * R.id.message，构造后（show 之前）即可用 findViewById 取到。
 */
public class BlockDialog extends Dialog {

	private final TextView mMessageView;

	/**
	 * 提示文字为默认的“请稍候...”。
	 */
	public BlockDialog(Context context) {
		this(context, null);
	}

	/**
	 * message 为 null 时用默认提示文字。
	 */
	public BlockDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.block_dialog);
		// The layout draws its own dark box, so the window itself stays transparent.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);

		mMessageView = (TextView) findViewById(R.id.message);
		mMessageView.setText(message != null ? message
				: context.getString(R.string.block_dialog_default_message));
	}
}
