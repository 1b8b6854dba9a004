// Stand-in for android-spinnerwheel's AbstractWheel (no registry serves the library as a jar): a vertical wheel that lays out the adapter's views of the items around the current one and notifies its listeners.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

/**
 * Shows VISIBLE_ITEMS rows with the current item in the middle (blank rows past either end).
 * A vertical drag moves the current item by one per item height dragged (dragging down goes to
 * earlier items); a tap on another row tells the clicking listeners its index. Every change of
 * the current item, by setCurrentItem or by dragging, tells the changing listeners.
 */
public abstract class AbstractWheel extends LinearLayout {

    private static final int VISIBLE_ITEMS = 5;

    protected int mCurrentItemIdx = 0;
    protected WheelViewAdapter mViewAdapter;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
    private final int mTouchSlop;

    private float mDownY;
    private float mLastY;
    private float mScrollOffset;
    private boolean mScrolling;

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        rebuildItems();
    }

    public WheelViewAdapter getViewAdapter() {
        return mViewAdapter;
    }

    public int getCurrentItem() {
        return mCurrentItemIdx;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Goes straight to index (no scrolling animation); invalid indexes are ignored. */
    public void setCurrentItem(int index, boolean animated) {
        if (!isValidItemIndex(index) || index == mCurrentItemIdx) {
            return;
        }
        int old = mCurrentItemIdx;
        mCurrentItemIdx = index;
        rebuildItems();
        notifyChangingListenersAboutChange(old, index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    /** Ends a drag in progress; the current item stays where the drag left it. */
    public void stopScrolling() {
        mScrolling = false;
        mScrollOffset = 0;
    }

    protected void notifyChangingListenersAboutChange(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
            listener.onItemClicked(this, item);
        }
    }

    private boolean isValidItemIndex(int index) {
        return mViewAdapter != null && index >= 0 && index < mViewAdapter.getItemsCount();
    }

    /** Height of one item row. */
    protected int getItemDimension() {
        if (getChildCount() > 0 && getChildAt(0).getMeasuredHeight() > 0) {
            return getChildAt(0).getMeasuredHeight();
        }
        return Math.max(1, getHeight() / VISIBLE_ITEMS);
    }

    private void rebuildItems() {
        removeAllViews();
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        int half = VISIBLE_ITEMS / 2;
        for (int i = mCurrentItemIdx - half; i <= mCurrentItemIdx + half; i++) {
            View item;
            if (isValidItemIndex(i)) {
                item = mViewAdapter.getItem(i, null, this);
            } else {
                // A blank row of the same size as the real ones.
                item = mViewAdapter.getItem(0, null, this);
                item.setVisibility(View.INVISIBLE);
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The rows are only pictures: every touch is the wheel's.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mViewAdapter == null) {
            return false;
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = y;
            mLastY = y;
            mScrollOffset = 0;
            mScrolling = false;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mScrolling && Math.abs(y - mDownY) > mTouchSlop) {
                mScrolling = true;
            }
            if (mScrolling) {
                mScrollOffset += y - mLastY;
                int itemHeight = getItemDimension();
                while (mScrollOffset >= itemHeight) {
                    mScrollOffset -= itemHeight;
                    setCurrentItem(mCurrentItemIdx - 1);
                }
                while (mScrollOffset <= -itemHeight) {
                    mScrollOffset += itemHeight;
                    setCurrentItem(mCurrentItemIdx + 1);
                }
            }
            mLastY = y;
            return true;
        case MotionEvent.ACTION_UP:
            if (!mScrolling) {
                int itemHeight = getItemDimension();
                int distance = (int) y - getHeight() / 2;
                distance += (distance > 0 ? itemHeight : -itemHeight) / 2;
                int items = distance / itemHeight;
                if (items != 0 && isValidItemIndex(mCurrentItemIdx + items)) {
                    notifyClickListenersAboutClick(mCurrentItemIdx + items);
                }
            }
            stopScrolling();
            return true;
        default:
            stopScrolling();
            return true;
        }
    }
}
