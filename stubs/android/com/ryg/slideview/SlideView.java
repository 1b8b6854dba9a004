// Stand-in for ryg's SlideView (no registry serves it): a swipe-to-reveal row, the content at full width followed by a delete holder that a left swipe scrolls into view.
package com.ryg.slideview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The library builds the delete holder (id "holder", a "删除" label) from its own layout; this
 * stand-in builds it in code with the app's "holder" id, or, when the row layout has a view with
 * that id, moves that view to the holder's place. ListViewCompat feeds it the touch events of its row
 * (onRequireTouchEvent); the listener hears SLIDE_STATUS_START_SCROLL when a touch starts and
 * SLIDE_STATUS_ON / SLIDE_STATUS_OFF when it ends fully open / closed.
 */
public class SlideView extends LinearLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    private static final int HOLDER_WIDTH_DP = 120;
    private static final int TAN = 2;

    private final FrameLayout mViewContent;
    private final int mHolderWidth;
    private View mHolder;
    private OnSlideListener mOnSlideListener;

    private int mLastX;
    private int mLastY;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mHolderWidth = Math.round(HOLDER_WIDTH_DP * getResources().getDisplayMetrics().density);
        mViewContent = new FrameLayout(context);
        addView(mViewContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setContentView(View view) {
        mViewContent.removeAllViews();
        mViewContent.addView(view);
        if (mHolder != null) {
            removeView(mHolder);
            mHolder = null;
        }
        int holderId = getResources().getIdentifier("holder", "id", getContext().getPackageName());
        View holder = holderId != 0 ? view.findViewById(holderId) : null;
        if (holder != null) {
            // A row layout that brings its own holder: it is moved to the sliding position.
            ((ViewGroup) holder.getParent()).removeView(holder);
        } else {
            FrameLayout built = new FrameLayout(getContext());
            if (holderId != 0) {
                built.setId(holderId);
            }
            built.setBackgroundColor(0xFFE84C3D);
            built.setClickable(true);
            TextView delete = new TextView(getContext());
            delete.setText("删除");
            delete.setTextColor(Color.WHITE);
            delete.setGravity(Gravity.CENTER);
            built.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            holder = built;
        }
        // Laid out right of the full-width content, outside the row until it is scrolled in.
        addView(holder, new LayoutParams(mHolderWidth, LayoutParams.MATCH_PARENT));
        mHolder = holder;
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /** Closes the row. */
    public void shrink() {
        if (getScrollX() != 0) {
            scrollTo(0, 0);
        }
    }

    private int maxScroll() {
        return mHolder != null ? mHolderWidth : 0;
    }

    /** Handles the row's touch events, passed on by ListViewCompat. */
    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (mOnSlideListener != null) {
                mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
            }
            break;
        case MotionEvent.ACTION_MOVE: {
            int deltaX = x - mLastX;
            int deltaY = y - mLastY;
            // Only a mostly horizontal move slides the row.
            if (Math.abs(deltaX) >= Math.abs(deltaY) * TAN) {
                int newScrollX = Math.max(0, Math.min(maxScroll(), scrollX - deltaX));
                scrollTo(newScrollX, 0);
            }
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            // Past three quarters of the holder width it snaps open, otherwise closed.
            int newScrollX = (maxScroll() > 0 && scrollX - maxScroll() * 0.75 > 0) ? maxScroll() : 0;
            scrollTo(newScrollX, 0);
            if (mOnSlideListener != null) {
                mOnSlideListener.onSlide(this, newScrollX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
            }
            break;
        }
        default:
            break;
        }
        mLastX = x;
        mLastY = y;
    }
}
