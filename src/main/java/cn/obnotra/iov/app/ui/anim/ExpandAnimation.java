/*
 * Animation that rewrites a view's layout height on every frame, moving linearly between two pixel
 * heights, so the parent lays the view out again as it grows or shrinks.
 */
package cn.obnotra.iov.app.ui.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 把 view 的高度从 fromHeight 渐变到 toHeight（像素），用于展开/收起面板。
 * 例：从 120 到 800，插值 0.5 时高度为 120 + 340 = 460。动画结束后高度停在 toHeight。
 */
public class ExpandAnimation extends Animation {

	private final View mView;
	private final int mFromHeight;
	private final int mDeltaHeight;

	public ExpandAnimation(View view, int fromHeight, int toHeight) {
		mView = view;
		mFromHeight = fromHeight;
		// Storing the difference lets each frame compute the height with one multiply, and a
		// negative delta collapses the view.
		mDeltaHeight = toHeight - fromHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		lp.height = (int) (mFromHeight + mDeltaHeight * interpolatedTime);
		// Setting the params again is what makes the new height take effect in the next layout
		// pass.
		mView.setLayoutParams(lp);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
