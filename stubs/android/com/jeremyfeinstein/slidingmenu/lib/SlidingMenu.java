// Stand-in for jfeinstein's SlidingMenu library (no registry serves it as a jar): a FrameLayout that takes the activity's content into itself and holds the menu beside it; showing the menu reveals it and slides the content aside.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu ("behind") fills the width minus the behind offset on the side given by setMode; the
 * content ("above") is shifted aside by the same width while the menu shows, so a strip of
 * behind-offset width stays visible, and a tap on that strip closes the menu. With the menu
 * hidden, a horizontal swipe towards the menu side opens it: from the edge margin
 * (TOUCHMODE_MARGIN) or from anywhere but the ignored views (TOUCHMODE_FULLSCREEN).
 * Changes are immediate (no animation).
 */
public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private static final int MARGIN_THRESHOLD_DP = 48;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final List<View> mIgnoredViews = new ArrayList<View>();
    private final int mTouchSlop;
    private final int mMarginThreshold;

    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private float mBehindScrollScale = 0.33f;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private boolean mMenuShowing;

    private float mDownX, mDownY;
    private boolean mTracking;
    private boolean mClosing;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                MARGIN_THRESHOLD_DP, getResources().getDisplayMetrics());
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.INVISIBLE);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /**
     * Moves the activity's window content (SLIDING_WINDOW: the decor's child, title included;
     * SLIDING_CONTENT: the content view) into this view and puts this view in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        }
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.windowBackground });
        int background = a.getResourceId(0, 0);
        a.recycle();

        if (slideStyle == SLIDING_WINDOW) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View decorChild = decor.getChildAt(0);
            for (int i = 0; i < decor.getChildCount(); i++) {
                if (decor.getChildAt(i).findViewById(android.R.id.content) != null) {
                    decorChild = decor.getChildAt(i);
                    break;
                }
            }
            decorChild.setBackgroundResource(background);
            decor.removeView(decorChild);
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            setContent(decorChild);
        } else {
            ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
            View content = contentParent.getChildAt(0);
            contentParent.removeView(content);
            contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            setContent(content);
            if (content.getBackground() == null) {
                content.setBackgroundResource(background);
            }
        }
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the menu layout with the activity's inflater, so that a &lt;fragment&gt; in it is
     * created by the activity (a support FragmentActivity adds it to its fragment manager).
     */
    public void setMenu(int res) {
        setMenu(LayoutInflater.from(getContext()).inflate(res, null));
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
        }
        mMode = mode;
        updateBehindMargins();
        updateAboveOffset();
    }

    public void setTouchModeAbove(int i) {
        if (i != TOUCHMODE_FULLSCREEN && i != TOUCHMODE_MARGIN) {
            throw new IllegalStateException("TouchMode must be set to either"
                    + "TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN");
        }
        mTouchModeAbove = i;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = (int) getResources().getDimension(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = (int) getResources().getDimension(resId);
        updateBehindMargins();
        updateAboveOffset();
    }

    /**
     * How far the menu moves along with the content while sliding (0 = it stays put). Kept for
     * the caller's setting: this stand-in does not animate, so the menu always stays put.
     */
    public void setBehindScrollScale(float f) {
        if (f < 0 || f > 1) {
            throw new IllegalStateException("ScrollScale must be between 0 and 1");
        }
        mBehindScrollScale = f;
    }

    public void addIgnoredView(View v) {
        mIgnoredViews.add(v);
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        mMenuShowing = true;
        mBehind.setVisibility(View.VISIBLE);
        updateAboveOffset();
    }

    public void showContent() {
        mMenuShowing = false;
        mBehind.setVisibility(View.INVISIBLE);
        updateAboveOffset();
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void updateBehindMargins() {
        LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
        lp.leftMargin = (mMode == RIGHT) ? mBehindOffset : 0;
        lp.rightMargin = (mMode == RIGHT) ? 0 : mBehindOffset;
        mBehind.setLayoutParams(lp);
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void updateAboveOffset() {
        int shift = mMenuShowing ? menuWidth() : 0;
        mAbove.setTranslationX(mMode == RIGHT ? -shift : shift);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateAboveOffset();
    }

    /** True when x lies on the visible strip of the shifted content. */
    private boolean isOnContentStrip(float x) {
        return (mMode == RIGHT) ? x < mBehindOffset : x > menuWidth();
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        int[] loc = new int[2];
        for (View v : mIgnoredViews) {
            if (v == null || !v.isShown()) {
                continue;
            }
            v.getLocationOnScreen(loc);
            float x = ev.getRawX(), y = ev.getRawY();
            if (x >= loc[0] && x < loc[0] + v.getWidth() && y >= loc[1] && y < loc[1] + v.getHeight()) {
                return true;
            }
        }
        return false;
    }

    private boolean canStartSwipe(MotionEvent ev) {
        if (isInIgnoredView(ev)) {
            return false;
        }
        if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        float x = ev.getX();
        return (mMode == RIGHT) ? x >= getWidth() - mMarginThreshold : x <= mMarginThreshold;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            // With the menu open, a touch on the content strip belongs to this view (it closes
            // the menu).
            mClosing = mMenuShowing && isOnContentStrip(mDownX);
            mTracking = !mMenuShowing && canStartSwipe(ev);
            return mClosing;
        case MotionEvent.ACTION_MOVE:
            if (mTracking && isOpeningSwipe(ev)) {
                mTracking = false;
                showMenu();
                return true;
            }
            return false;
        default:
            mTracking = false;
            return false;
        }
    }

    private boolean isOpeningSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        boolean towardsMenu = (mMode == RIGHT) ? dx < 0 : dx > 0;
        return towardsMenu && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Reached when no child took the touch: keep it if it may close or open the menu.
            return mClosing || mTracking;
        case MotionEvent.ACTION_MOVE:
            if (mTracking && isOpeningSwipe(ev)) {
                mTracking = false;
                showMenu();
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (mClosing) {
                showContent();
            }
            mClosing = false;
            mTracking = false;
            return true;
        default:
            mClosing = false;
            mTracking = false;
            return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mMenuShowing && mShadowDrawable != null && mShadowWidth > 0) {
            // The shadow lies on the menu, along the edge of the shifted content.
            int edge = (mMode == RIGHT) ? mBehindOffset : menuWidth();
            if (mMode == RIGHT) {
                mShadowDrawable.setBounds(edge, 0, edge + mShadowWidth, getHeight());
            } else {
                mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
            }
            mShadowDrawable.draw(canvas);
        }
    }
}
