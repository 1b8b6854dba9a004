package cn.obnotra.iov.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 从屏幕底部滑出的操作面板：铺满屏幕宽度、贴在底部，内容由 setContentView(View) 给出。
 * 点面板外面或按返回键关闭。
 */
public class ActionSheetDialog extends Dialog {

	private static final long SLIDE_IN_DURATION = 200;

	private View mContentView;

	public ActionSheetDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);

		Window window = getWindow();
		// No frame or padding around the sheet: the content view draws its own background.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
	}

	/**
	 * 内容宽度铺满，高度按内容。
	 */
	@Override
	public void setContentView(View view) {
		mContentView = view;
		super.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The window gets its full width only once it is attached.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (mContentView != null) {
			// Slides up from its own height below its final place.
			Animation slideIn = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
			slideIn.setDuration(SLIDE_IN_DURATION);
			mContentView.startAnimation(slideIn);
		}
	}
}
