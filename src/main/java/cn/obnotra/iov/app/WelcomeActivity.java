/*
 * Full-screen welcome pager over a fixed set of five images, with a circle indicator and an enter
 * button. While the pager scrolls, a horizontal scroll view is moved in proportion to it. The
 * enter button appears only on the last page, or always when there is at most one page, and the
 * indicator is hidden while it shows. When started with ACTION_FIRST_LAUNCH, enter opens login
 * before finishing; otherwise enter just finishes this screen.
 */
package cn.obnotra.iov.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.obnotra.iov.app.util.Views;

import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeActivity extends Activity {
    /**
     * Intent action a caller sets to mark a first launch; any other action, or none, leaves
     * mIsFirstLaunch false.
     */
    public static final String ACTION_FIRST_LAUNCH = "ACTION_FIRST_LAUNCH";

    Activity mActivity;

    CirclePageIndicator mIndicator;
    TextView mEnterBtn;
    boolean mIsFirstLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // is first launch?
        final Intent intent = getIntent();
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FIRST_LAUNCH.equals(action)) {
                mIsFirstLaunch = true;
            }
        }

        setContentView(R.layout.welcome_activity);

        // enter button
        mEnterBtn = (TextView) Views.findById(mActivity, R.id.enter);
        mEnterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the first-launch action this screen only closes, returning to whatever
                // screen opened it.
                if (mIsFirstLaunch) {
                    ActivityNav.startLogin(mActivity);
                }
                finish();
            }
        });

        initViewPager();
    }

    private void initViewPager() {
        final PagerAdapter pagerAdapter = new LauncherPagerAdapter(mActivity);
        // Read once here; the adapter's page count never changes, so the captured value stays
        // valid inside the listener.
        final int itemCount = pagerAdapter.getCount();

        // viewpager
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        // indicator
        mIndicator = (CirclePageIndicator) findViewById(R.id.viewpager_indicator);

        mIndicator.setViewPager(viewPager);

        final HorizontalScrollView scrollview = (HorizontalScrollView) Views.findById(mActivity, R.id.scrollview);

        // Registered on the indicator rather than on the pager, because setViewPager makes the
        // indicator the pager's listener, and it passes page events on to this one.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll step, so the background follows a drag continuously instead
                // of jumping once per page.
                sync();
            }

            @Override
            public void onPageSelected(int position) {
                changeIndicatorEnterStatus(position, itemCount);
            }

            // scroll the background proportionally to the pager
            private void sync() {
                final int scrollx = viewPager.getScrollX();
                // Scales the pager offset by the ratio of the two view widths. For example, a
                // pager 1000 px wide at scrollX 2000 (page 2) with a 500 px scroll view gives 2000
                // * 0.5 = 1000.
                final int scrollx2 = (int) (scrollx * ((float) scrollview.getWidth() / viewPager.getWidth()));
                scrollview.scrollTo(scrollx2, 0);
            }
        });

        // onPageSelected does not fire for the starting page, so its button and indicator state is
        // set here.
        changeIndicatorEnterStatus(viewPager.getCurrentItem(), itemCount);
    }

    /**
     * With 5 items, position 4 shows enter and hides the indicator, while positions 0 to 3 do the
     * reverse. With 0 or 1 items, enter is always shown.
     */
    void changeIndicatorEnterStatus(final int position, final int itemCount) {
        if (itemCount > 1) {
            if (position == itemCount - 1) {
                ViewUtils.visible(mEnterBtn);
                ViewUtils.invisible(mIndicator);
            } else {
                ViewUtils.invisible(mEnterBtn);
                ViewUtils.visible(mIndicator);
            }
        } else {
            ViewUtils.visible(mEnterBtn);
            ViewUtils.invisible(mIndicator);
        }
    }

    /**
     * Inflates one view per image up front and reuses those instances. instantiateItem adds the
     * cached view and destroyItem removes it, so a view is never in two containers at once. The
     * returned key is the view itself, which is why isViewFromObject compares by identity.
     */
    private static final class LauncherPagerAdapter extends PagerAdapter {
        private static final int[] IMAGE_RES_IDS = new int[] {
                R.drawable.welcome_img_1,
                R.drawable.welcome_img_2,
                R.drawable.welcome_img_3,
                R.drawable.welcome_img_4,
                R.drawable.welcome_img_5
        };

        private final View[] mViews;

        public LauncherPagerAdapter(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);

            final int len = IMAGE_RES_IDS.length;
            mViews = new View[len];
            for (int i = 0; i < len; ++i) {
                // Inflated without a parent because the pager attaches the view later, in
                // instantiateItem.
                View rootView = inflater.inflate(R.layout.pager_item_welcome, null);
                ImageView imageView = (ImageView) Views.findById(rootView, R.id.image);
                imageView.setImageResource(IMAGE_RES_IDS[i]);
                // CENTER_CROP fills each page and crops the overflow, so images of any aspect
                // leave no empty bands.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mViews[i] = rootView;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = mViews[position];
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

}
