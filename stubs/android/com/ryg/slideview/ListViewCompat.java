// Stand-in for ryg's ListViewCompat (no registry serves it): a ListView that passes each touch on to the SlideView row it started on and closes the row opened before.
package com.ryg.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ListViewCompat extends ListView {

    private SlideView mFocusedItemView;

    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            View item = position == INVALID_POSITION ? null
                    : getChildAt(position - getFirstVisiblePosition());
            SlideView touched = item instanceof SlideView ? (SlideView) item : null;
            if (mFocusedItemView != null && mFocusedItemView != touched) {
                mFocusedItemView.shrink();
            }
            mFocusedItemView = touched;
        }
        if (mFocusedItemView != null) {
            // The row gets the event in its own coordinates.
            MotionEvent rowEvent = MotionEvent.obtain(event);
            rowEvent.offsetLocation(-mFocusedItemView.getLeft(), -mFocusedItemView.getTop());
            mFocusedItemView.onRequireTouchEvent(rowEvent);
            rowEvent.recycle();
        }
        return super.onTouchEvent(event);
    }
}
