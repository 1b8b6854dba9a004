package cn.mitenix.kartor.gesture;

import android.view.MotionEvent;

/**
 * 判断一次 fling 是否为上滑或下滑：手指在竖直方向移动超过 SWIPE_MIN_DISTANCE 像素、
 * 竖直速度超过 SWIPE_MIN_VELOCITY 像素/秒，且竖直移动大于水平移动。
 * 参数取自 GestureDetector.OnGestureListener.onFling(e1, e2, velocityX, velocityY)。
 */
public class SwipeDetector {

	private static final int SWIPE_MIN_DISTANCE = 50;

	private static final int SWIPE_MIN_VELOCITY = 100;

	public SwipeDetector() {
	}

	/**
	 * 手指向上滑（e2 在 e1 上方）。
	 */
	public boolean isSwipeUp(MotionEvent e1, MotionEvent e2, float velocityY) {
		return isVerticalSwipe(e1, e2, velocityY) && e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE;
	}

	/**
	 * 手指向下滑（e2 在 e1 下方）。
	 */
	public boolean isSwipeDown(MotionEvent e1, MotionEvent e2, float velocityY) {
		return isVerticalSwipe(e1, e2, velocityY) && e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE;
	}

	private static boolean isVerticalSwipe(MotionEvent e1, MotionEvent e2, float velocityY) {
		// GestureDetector can report a fling without its down event.
		if (e1 == null || e2 == null) {
			return false;
		}
		return Math.abs(velocityY) > SWIPE_MIN_VELOCITY
				&& Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX());
	}
}
