/*
 * A ViewPager whose touch handlers catch IllegalArgumentException from the base class. The event
 * is then reported as not intercepted and not handled, instead of being thrown further.
 */
package cn.obnotra.iov.app.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 布局中使用的 ViewPager。support-v4 r7 的 ViewPager 在多点触控时偶尔会因指针下标失效而抛出
 * IllegalArgumentException（"pointerIndex out of range"），这里把这类触摸事件当作未处理吞掉，
 * 避免整个界面崩溃。
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the event to the child views.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false reports this event as unhandled.
			return false;
		}
	}
}
