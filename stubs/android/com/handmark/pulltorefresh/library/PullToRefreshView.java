// Stand-in for PullToRefreshView, the header-refresh pull container the code imports from com.handmark.pulltorefresh.library (not Chris Banes' API; no registry serves it): a vertical LinearLayout with a header built in code above its content child.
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
 * headerRefreshing() shows the refreshing header and calls the header listener (when one is set);
 * a downward drag of at least the trigger distance while the content is scrolled to its top does
 * the same. onHeaderRefreshComplete() hides the header again.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开后刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";

    private final TextView mHeaderView;
    private final int mTouchSlop;
    private final int mTriggerDistance;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private boolean mEnablePullLoadMoreData = true;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * density);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        mHeaderView.setPadding(pad, pad, pad, pad);
        mHeaderView.setText(TEXT_PULL);
        mHeaderView.setVisibility(View.GONE);
        // Added before the layout's own children, so the header comes first.
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    /**
     * Pull-up loading at the footer. The project only ever switches it off and sets no footer
     * listener, so this stand-in has no footer and just keeps the setting.
     */
    public void setEnablePullLoadMoreDataStatus(boolean enable) {
        mEnablePullLoadMoreData = enable;
    }

    /** Shows the refreshing header and starts a refresh through the header listener. */
    public void headerRefreshing() {
        mRefreshing = true;
        mHeaderView.setText(TEXT_REFRESHING);
        mHeaderView.setVisibility(View.VISIBLE);
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    public void onHeaderRefreshComplete() {
        mRefreshing = false;
        mPulling = false;
        mHeaderView.setText(TEXT_PULL);
        mHeaderView.setVisibility(View.GONE);
    }

    private boolean isContentAtTop() {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mPulling = false;
            return false;
        case MotionEvent.ACTION_MOVE:
            if (!mRefreshing && ev.getY() - mDownY > mTouchSlop && isContentAtTop()) {
                mPulling = true;
                mHeaderView.setVisibility(View.VISIBLE);
                return true;
            }
            return false;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            return !mRefreshing && isContentAtTop();
        case MotionEvent.ACTION_MOVE:
            if (!mRefreshing && ev.getY() - mDownY > mTouchSlop) {
                mPulling = true;
                mHeaderView.setVisibility(View.VISIBLE);
                mHeaderView.setText(ev.getY() - mDownY >= mTriggerDistance ? TEXT_RELEASE : TEXT_PULL);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (mPulling && !mRefreshing) {
                mPulling = false;
                if (ev.getY() - mDownY >= mTriggerDistance) {
                    headerRefreshing();
                } else {
                    onHeaderRefreshComplete();
                }
            }
            return true;
        default:
            if (!mRefreshing) {
                onHeaderRefreshComplete();
            }
            return true;
        }
    }
}
