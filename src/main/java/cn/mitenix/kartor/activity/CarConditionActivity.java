/*
 * Hosts three car-condition pages (overview, detail and detection) in a ViewPager with a tab
 * indicator, all built for mDefaultCar from BaseFragmentActivity. When there is no car, or the car
 * has no machine, an error is shown and the pager gets an empty title array. The pager then has
 * zero pages and no fragment is created. While the detection page is current, key events go to its
 * fragment first and fall back to the base class when it does not handle them.
 */
package cn.mitenix.kartor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.CarData;
import cn.mitenix.kartor.fragment.CarConditionDetailFragment;
import cn.mitenix.kartor.fragment.CarConditionDetectFragment;
import cn.mitenix.kartor.fragment.CarConditionOverviewFragment;

import com.viewpagerindicator.TabPageIndicator;

import org.androidannotations.annotations.EActivity;

@EActivity
public class CarConditionActivity extends BaseFragmentActivity {
    /**
     * These indexes are used both as positions in mPageTitles and as the cases in getItem, so the
     * three must stay aligned.
     */
    static final int PAGE_INDEX_OVERVIEW = 0;
    static final int PAGE_INDEX_DETAIL = 1;
    static final int PAGE_INDEX_DETECT = 2;
    static final int[] mPageTitles = new int[3];
    static {
        mPageTitles[PAGE_INDEX_OVERVIEW] = R.string.title_car_condition_overview;
        mPageTitles[PAGE_INDEX_DETAIL] = R.string.title_car_condition_detail;
        mPageTitles[PAGE_INDEX_DETECT] = R.string.title_car_condition_detect;
    }
    
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_condition);
        setHeader(R.string.module_name_car_condition);
        setupBackBtn();
        setRefreshOnDefaultCarChanged(true);
        // Empty by default so that the pager is still set up, with zero pages, in both error
        // cases.
        int[] titles = new int[0];
        if (CarData.carNotExist(mDefaultCar)) {
            showErrorInfo(R.string.error_no_car);
        } else if (CarData.carMachineNotExist(mDefaultCar)) {
            showErrorInfo(R.string.error_no_car_machine);
        } else {
            titles = mPageTitles;
        }
        initViewPager(titles);
    }
    
    private void initViewPager(int[] titles) {
        final FragmentPagerAdapter adapter = new CarConditionPagerAdapter(getSupportFragmentManager(), titles);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive from any current page, so
        // fragments are not rebuilt when swiping.
        mViewPager.setOffscreenPageLimit(2);

        final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
    }

    @Override
    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // Index 2 is PAGE_INDEX_DETECT, the only page that is given the chance to handle keys.
        if(mViewPager != null && mViewPager.getCurrentItem() == 2) {
            FragmentPagerAdapter adapter = (FragmentPagerAdapter) mViewPager.getAdapter();
            // For a page already added, FragmentPagerAdapter.instantiateItem returns the existing
            // fragment found by its tag, so the key reaches the fragment on screen and not a new
            // one.
            Object obj = adapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
            if(obj instanceof CarConditionDetectFragment) {
                CarConditionDetectFragment cf = (CarConditionDetectFragment) obj;
                if(cf != null) {
                    isHandled = cf.onKeyDown(keyCode, event);
                }
            }
        }
        // When the fragment does not handle the key, or another page is current, the base class
        // decides.
        return isHandled ? true : super.onKeyDown2(keyCode, event);
    }
    
    private final class CarConditionPagerAdapter extends FragmentPagerAdapter {
        /**
         * Shadows the outer static array; getCount uses this copy, so the empty array passed in
         * the error cases gives zero pages.
         */
        private final int[] mPageTitles;
        
        public CarConditionPagerAdapter(FragmentManager fm, int[] titles) {
            super(fm);
            mPageTitles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than the three indexes returns null; getCount is either 3 or 0,
            // so only those three positions are requested.
            Fragment fragment = null;
            switch (position) {
            case PAGE_INDEX_OVERVIEW:
                fragment = CarConditionOverviewFragment.newInstance(mDefaultCar);
                break;
            case PAGE_INDEX_DETAIL:
                // The detail page receives only the car id, while the other two pages get the
                // whole car object.
                fragment = CarConditionDetailFragment.newInstance(mDefaultCar.getCid());
                break;
            case PAGE_INDEX_DETECT:
                fragment = CarConditionDetectFragment.newInstance(mDefaultCar);
                break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(mPageTitles[position]);
        }

        @Override
        public int getCount() {
            return mPageTitles.length;
        }
    }
}
