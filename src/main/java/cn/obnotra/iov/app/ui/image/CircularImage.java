/*
 * ImageView that clips its own drawing to a circle. onSizeChanged rebuilds a cached circular path
 * from the new size and padding, and onDraw clips the canvas to that path before the normal
 * ImageView drawing runs.
 */
package cn.obnotra.iov.app.ui.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片（及背景之上的内容）裁成视图内切的圆形显示。
 */
public class CircularImage extends ImageView {

	private final Path mClipPath = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Resetting first means a resize never leaves the previous circle in the path.
		mClipPath.reset();
		// The circle is centred in the padded content area, with the shorter side as diameter.
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int contentW = w - left - getPaddingRight();
		int contentH = h - top - getPaddingBottom();
		// For example, a 100x60 view with padding 10 on every side has an 80x40 content area, so
		// the radius is 20 and the centre is (50, 30). When padding uses up the whole area, the
		// path stays empty.
		float radius = Math.min(contentW, contentH) / 2f;
		if (radius > 0) {
			mClipPath.addCircle(left + contentW / 2f, top + contentH / 2f, radius, Path.Direction.CW);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// An empty path, before the first size change or with no content area, draws unclipped
		// rather than clipping everything away.
		if (mClipPath.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		// Saving and restoring the canvas confines the clip to this one draw call.
		int saveCount = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
