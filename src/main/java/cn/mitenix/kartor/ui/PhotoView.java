/*
 * Shows one bitmap through two matrices: mBaseMatrix fits and centres it, recomputed whenever the
 * bitmap or view size changes, and mUserMatrix holds the zoom and pan that gestures add. Touch
 * events go to the scale detector first, then to the gesture detector unless a pinch is in
 * progress. Every gesture changes only mUserMatrix and then calls keepImageInView to pull the
 * image back into place. onDraw concatenates base then user, so user moves act in view
 * coordinates.
 */
package cn.mitenix.kartor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 查看大图的视图：图片居中、等比缩放到完整显示在视图内。enableImageTransforms(true) 后可以
 * 双指缩放、双击放大/还原、放大后拖动查看；单击触发 OnClickListener（如关闭界面）。
 * clear() 释放图片。
 */
public class PhotoView extends View {

	/**
	 * 相对于“完整显示”的最大放大倍数。
	 */
	private static final float MAX_SCALE = 4f;

	/**
	 * 双击放大到的倍数。
	 */
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Bitmap mBitmap;

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	/**
	 * 完整显示图片时的变换（随视图大小计算）。
	 */
	private final Matrix mBaseMatrix = new Matrix();

	/**
	 * 用户缩放、拖动叠加在 mBaseMatrix 之上的变换。
	 */
	private final Matrix mUserMatrix = new Matrix();

	/**
	 * Scratch matrix shared by onDraw and keepImageInView, so no matrix is allocated per frame or
	 * per move.
	 */
	private final Matrix mDrawMatrix = new Matrix();

	private final RectF mTempRect = new RectF();

	/**
	 * False by default, so pinch, drag and double tap do nothing until enabled; a single tap still
	 * clicks.
	 */
	private boolean mTransformsEnabled;

	private final GestureDetector mGestureDetector;

	private final ScaleGestureDetector mScaleGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (!mTransformsEnabled) {
					return false;
				}
				// Zoomed in goes back to the full view; the full view zooms in around the tap.
				if (getUserScale() > 1.01f) {
					// The 1.01 margin absorbs float rounding left after pinching back down to
					// exactly 1.
					mUserMatrix.reset();
				} else {
					mUserMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
					keepImageInView();
				}
				invalidate();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mTransformsEnabled) {
					return false;
				}
				// distanceX/Y are the previous position minus the current one, so negating them
				// moves the image with the finger.
				mUserMatrix.postTranslate(-distanceX, -distanceY);
				keepImageInView();
				invalidate();
				return true;
			}
		});
		mScaleGestureDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						if (!mTransformsEnabled) {
							return false;
						}
						// Example: user scale 3.5 and pinch factor 1.5 give target 5.25, clamped
						// to 4, so the applied factor is 4 / 3.5 ≈ 1.14.
						float current = getUserScale();
						float target = current * detector.getScaleFactor();
						// Never smaller than the full view, never beyond MAX_SCALE.
						if (target < 1f) {
							target = 1f;
						} else if (target > MAX_SCALE) {
							target = MAX_SCALE;
						}
						float factor = target / current;
						mUserMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						keepImageInView();
						invalidate();
						return true;
					}
				});
	}

	/**
	 * 显示 bitmap，缩放和位置还原为完整显示。
	 */
	public void bindPhoto(Bitmap bitmap) {
		// The base fit needs the new bitmap; before layout the size is 0, so updateBaseMatrix does
		// nothing and onSizeChanged computes it later.
		mBitmap = bitmap;
		mUserMatrix.reset();
		updateBaseMatrix();
		invalidate();
	}

	/**
	 * 是否允许缩放和拖动；关闭时图片回到完整显示。
	 */
	public void enableImageTransforms(boolean enable) {
		mTransformsEnabled = enable;
		if (!enable) {
			mUserMatrix.reset();
			invalidate();
		}
	}

	/**
	 * 不再显示图片并回收它（界面销毁时调用）。
	 */
	public void clear() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
		mUserMatrix.reset();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the fit is recomputed; any user zoom and pan are kept.
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = mScaleGestureDetector.onTouchEvent(event);
		// While two fingers scale, their moves are not also taken as a drag.
		if (!mScaleGestureDetector.isInProgress()) {
			handled = mGestureDetector.onTouchEvent(event) || handled;
		}
		// Unhandled events fall through to View so its default handling still runs.
		return handled || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null || mBitmap.isRecycled()) {
			return;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mUserMatrix);
		canvas.drawBitmap(mBitmap, mDrawMatrix, mPaint);
	}

	/**
	 * 按视图大小算出让图片完整、居中显示的变换。
	 */
	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
		if (mBitmap == null || viewW <= 0 || viewH <= 0) {
			return;
		}
		int bmpW = mBitmap.getWidth();
		int bmpH = mBitmap.getHeight();
		// Example: a 1000x500 bitmap in a 400x400 area gives min(0.4, 0.8) = 0.4, drawn 400x200
		// and shifted down (400 - 200) / 2 = 100.
		float scale = Math.min((float) viewW / bmpW, (float) viewH / bmpH);
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate(getPaddingLeft() + (viewW - bmpW * scale) / 2f,
				getPaddingTop() + (viewH - bmpH * scale) / 2f);
	}

	private float getUserScale() {
		float[] values = new float[9];
		mUserMatrix.getValues(values);
		// Reading only the x scale is enough because every postScale here uses equal x and y
		// factors and nothing rotates.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 拖动/缩放后把图片拉回：比视图大的方向不留空边，比视图小的方向居中。
	 */
	private void keepImageInView() {
		if (mBitmap == null) {
			return;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mUserMatrix);
		mTempRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mDrawMatrix.mapRect(mTempRect);

		float viewLeft = getPaddingLeft();
		float viewTop = getPaddingTop();
		float viewRight = getWidth() - getPaddingRight();
		float viewBottom = getHeight() - getPaddingBottom();

		float dx = 0;
		float dy = 0;
		// Per axis: an image no wider than the area is centred; a wider one is shifted to close
		// any gap at the left or right edge.
		if (mTempRect.width() <= viewRight - viewLeft) {
			dx = (viewLeft + viewRight) / 2f - mTempRect.centerX();
		} else if (mTempRect.left > viewLeft) {
			dx = viewLeft - mTempRect.left;
		} else if (mTempRect.right < viewRight) {
			dx = viewRight - mTempRect.right;
		}
		if (mTempRect.height() <= viewBottom - viewTop) {
			dy = (viewTop + viewBottom) / 2f - mTempRect.centerY();
		} else if (mTempRect.top > viewTop) {
			dy = viewTop - mTempRect.top;
		} else if (mTempRect.bottom < viewBottom) {
			dy = viewBottom - mTempRect.bottom;
		}
		// Posted onto mUserMatrix so the correction persists into later gestures and draws.
		mUserMatrix.postTranslate(dx, dy);
	}
}
