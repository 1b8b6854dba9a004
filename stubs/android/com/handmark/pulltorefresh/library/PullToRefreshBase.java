// Stand-in for Chris Banes' PullToRefreshBase (no registry serves the library as a jar): a vertical LinearLayout with a header built in code above the refreshable view; a downward drag at the top fires the refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pulling down by at least the trigger distance while the refreshable view is scrolled to its
 * top, then releasing, shows the refreshing header and calls OnRefreshListener.onRefresh;
 * onRefreshComplete() hides the header.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The labels are fixed here. The library reads them from its string resources and lets callers
     * change them through ILoadingLayout.
     */
    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开后刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";

    protected final T mRefreshableView;
    private final Header mHeader;
    private final int mTouchSlop;
    private final int mTriggerDistance;

    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mScrollingWhileRefreshingEnabled;
    private boolean mShowIndicator = true;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * density);
        mHeader = new Header(context, (int) (10 * density));
        mHeader.setVisibility(View.GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        updateHeaderText(TEXT_PULL);
    }

    /** Builds the view that is refreshed (a ListView for PullToRefreshListView). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Only the one header is reached here, because there is no footer. In the library the proxy
     * passes each call on to both the header and footer layouts.
     */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    /** Whether the refreshable view may be scrolled while the refresh runs (off by default). */
    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    /** Whether the header shows the pull-direction arrow. */
    public void setShowIndicator(boolean showIndicator) {
        // Here the indicator is just a "↓ " prefix on the header's status text. The library
        // instead draws separate arrow indicators over the refreshable view.
        mShowIndicator = showIndicator;
        updateHeaderText(mRefreshing ? TEXT_REFRESHING : TEXT_PULL);
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mPulling = false;
        updateHeaderText(TEXT_PULL);
        mHeader.setVisibility(View.GONE);
    }

    private void startRefreshing() {
        mRefreshing = true;
        updateHeaderText(TEXT_REFRESHING);
        mHeader.setVisibility(View.VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private void updateHeaderText(String text) {
        boolean arrow = mShowIndicator && !TEXT_REFRESHING.equals(text);
        mHeader.mStatus.setText(arrow ? "↓ " + text : text);
    }

    protected boolean isReadyForPull() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing && !mScrollingWhileRefreshingEnabled) {
            // The refreshable view does not scroll while a refresh runs.
            return true;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mPulling = false;
            return false;
        case MotionEvent.ACTION_MOVE:
            if (!mRefreshing && ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
                mPulling = true;
                // The header only switches between GONE and VISIBLE and never follows the finger.
                // The library scrolls it into view as the pull goes on and smooth-scrolls it back
                // out on completion.
                mHeader.setVisibility(View.VISIBLE);
                return true;
            }
            return false;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return !mScrollingWhileRefreshingEnabled;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            return isReadyForPull();
        case MotionEvent.ACTION_MOVE:
            if (ev.getY() - mDownY > mTouchSlop) {
                mPulling = true;
                mHeader.setVisibility(View.VISIBLE);
                updateHeaderText(ev.getY() - mDownY >= mTriggerDistance ? TEXT_RELEASE : TEXT_PULL);
            }
            return true;
        case MotionEvent.ACTION_UP:
            // The refresh fires only when the release is at least 60dp below the down point,
            // measured straight from the raw finger travel. Example: at density 2 that is 120px,
            // so a release 100px down just hides the header again.
            if (mPulling) {
                mPulling = false;
                if (ev.getY() - mDownY >= mTriggerDistance) {
                    startRefreshing();
                } else {
                    onRefreshComplete();
                }
            }
            return true;
        default:
            onRefreshComplete();
            return true;
        }
    }

    /** The header: a status line and the last-updated label below it. */
    private static final class Header extends LinearLayout implements ILoadingLayout {
        final TextView mStatus;
        final TextView mLastUpdated;

        Header(Context context, int pad) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            setPadding(pad, pad, pad, pad);
            mStatus = new TextView(context);
            mStatus.setGravity(Gravity.CENTER);
            mLastUpdated = new TextView(context);
            mLastUpdated.setGravity(Gravity.CENTER);
            mLastUpdated.setVisibility(View.GONE);
            addView(mStatus);
            addView(mLastUpdated);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdated.setText(label);
            mLastUpdated.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
