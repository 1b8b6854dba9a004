// Stand-in for ViewPagerIndicator's TabPageIndicator (no registry serves it as a jar): one tab per adapter page title; a tab click switches the pager's page and the pager's page selects the tab.
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Like the library, it takes over the pager's (single) OnPageChangeListener in setViewPager.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private int mSelectedTabIndex;

    private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TabView tab = (TabView) view;
            setCurrentItem(tab.mIndex);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Tabs share the width equally when they fit; otherwise the strip scrolls.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.setOnPageChangeListener(this);
        mSelectedTabIndex = view.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's page titles. */
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TabView tab = new TabView(getContext(), i, title == null ? "" : title);
            tab.setOnClickListener(mTabClickListener);
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }
        if (mSelectedTabIndex >= 0) {
            setCurrentItem(mSelectedTabIndex);
        }
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        selectTab(item);
    }

    private void selectTab(int item) {
        final int count = mTabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mTabLayout.getChildAt(i);
            boolean selected = (i == item);
            child.setSelected(selected);
            if (selected && child.getWidth() > 0) {
                smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
            }
        }
    }

    /**
     * This body is empty, and onPageSelected forwards nothing. The library's tab indicator also
     * accepts an OnPageChangeListener and passes each pager event on to it, which this stub does
     * not.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mSelectedTabIndex = position;
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** A tab: its title, darker and bold with an underline while selected. */
    private static final class TabView extends TextView {
        final int mIndex;
        private final Paint mLinePaint = new Paint();
        private final float mLineHeight;

        /**
         * The library styles each tab through the theme's tab indicator style. This stub fixes the
         * padding, the 15sp single-line text, the two text greys, bold when selected and a 3dp
         * underline.
         */
        TabView(Context context, int index, CharSequence title) {
            super(context);
            mIndex = index;
            float density = getResources().getDisplayMetrics().density;
            mLineHeight = 3 * density;
            int padH = (int) (12 * density), padV = (int) (10 * density);
            setPadding(padH, padV, padH, padV);
            setGravity(Gravity.CENTER);
            setSingleLine(true);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            setTextColor(new ColorStateList(
                    new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
                    new int[] { 0xFF333333, 0xFF999999 }));
            mLinePaint.setColor(0xFF333333);
            setText(title);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (isSelected()) {
                // A single-line TextView draws scrolled by its scrollX.
                int left = getScrollX();
                canvas.drawRect(left, getHeight() - mLineHeight, left + getWidth(), getHeight(), mLinePaint);
            }
        }
    }
}
