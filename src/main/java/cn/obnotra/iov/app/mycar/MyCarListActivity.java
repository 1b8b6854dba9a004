/*
 * Shows the user's cars in a swiping pager with four cars per page and a circle indicator that is
 * visible only when there is more than one page. onResume registers a local broadcast receiver,
 * reschedules GetCarStatusDataService and rebuilds the pages from CarData; onPause cancels the
 * service and unregisters the receiver. When the service broadcasts, the receiver asks the adapter
 * to pass the refresh to every fragment it has recorded. A null entry appended to the car list
 * takes one slot on the last page.
 */
package cn.obnotra.iov.app.mycar;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.CarData;
import cn.mitenix.kartor.domain.MyCarBean;

import com.cylemex.android.carter.service.GetCarStatusDataService;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MyCarListActivity extends FragmentActivity {

    @ViewById(resName = "pager")
    ViewPager mPager;

    @ViewById(resName = "indicator")
    CirclePageIndicator mIndicator;
    @ViewById(resName = "mycar_list_gv")
    GridView gridView;
    @ViewById(resName = "activity_back_btn")
    ImageButton activityBackBtn;
    private ArrayList<MyCarBean> mCarList;
    private List<ArrayList<MyCarBean>> mFragmentData;
    private MyCarListPagerAdapter mFragmentPagerAdapter;
    private Context mContext;

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            try {
                // The receiver is registered in onResume before initData creates the adapter, so
                // the null check covers a broadcast that arrives first; any exception raised
                // during the update is caught and ignored.
                if (GetCarStatusDataService.getBroadcastAction().equals(action)
                        && mFragmentPagerAdapter != null) {
                    mFragmentPagerAdapter.updateCarStatusData();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Called with true in onResume and false in onPause, so registration matches the visible
     * lifetime.
     */
    private void setReceiver(boolean isRegister) {
        if (isRegister) {
            IntentFilter f = new IntentFilter();
            f.addAction(GetCarStatusDataService.getBroadcastAction());
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, new IntentFilter(f));
        } else {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.my_car_list_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setReceiver(true);
        GetCarStatusDataService.actionReschedule(mContext);
        // Runs on every resume, so the page groups and a new adapter are rebuilt from the current
        // car list each time.
        initData();
    }

    /**
     * 加载车辆列表并初始化分页
     */
    private void initData() {
        mCarList = CarData.getInstance(mContext).getCarList();
        // The extra null counts as an item in the grouping: 3 cars plus null give one page of 4,
        // while 4 cars plus null give two pages, the second holding only the null.
        mCarList.add(null);
        mFragmentData = new ArrayList<>();
        setFragmentData(mCarList); // 将所有车辆分组进行显示
        mFragmentPagerAdapter = new MyCarListPagerAdapter(getSupportFragmentManager());

        mPager.setAdapter(mFragmentPagerAdapter);
        mIndicator.setViewPager(mPager);
        if (mFragmentPagerAdapter.getCount() > 1) {
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            mIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GetCarStatusDataService.actionCancel(mContext);
        setReceiver(false);
    }

    // 每个fragment显示4辆车
    private void setFragmentData(ArrayList<MyCarBean> myCarList) {
        int m = 4;
        int length = myCarList.size();
        ArrayList<MyCarBean> carData = new ArrayList<MyCarBean>();
        int i = 0;
        while (i < length) {
            // When the group is full, i is not advanced; the full group is stored and the same
            // item goes into a new group. With 5 items this gives [4] then [1], and with 8 items
            // it gives [4] and [4], the last group added after the loop. An empty list would
            // produce one empty page, but initData always passes at least the null entry.
            if (carData.size() < m) {
                carData.add(myCarList.get(i));
                i++;
            } else {
                mFragmentData.add(carData);
                carData = new ArrayList<MyCarBean>();
            }
        }
        mFragmentData.add(carData);
    }

    private final class MyCarListPagerAdapter extends FragmentStatePagerAdapter {
        @SuppressLint("UseSparseArrays")
        HashMap<Integer, MyCarListFragment> mFragments = new HashMap<Integer, MyCarListFragment>();

        public MyCarListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MyCarListFragment fragment = MyCarListFragment.newInstance(mFragmentData
                    .get(position));
            // Records each fragment by position so updateCarStatusData can reach it.
            mFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter can return a fragment restored from saved state without
            // calling getItem, so that fragment is recorded here as well.
            Object item = super.instantiateItem(container, position);
            if (item instanceof MyCarListFragment) {
                mFragments.put(position, (MyCarListFragment) item);
            }
            return item;
        }

        @Override
        public int getCount() {
            // One page per group built by setFragmentData.
            return mFragmentData.size();
        }

        public void updateCarStatusData() {
            // Entries are only added or overwritten, never removed, so every fragment recorded so
            // far receives the refresh.
            for (MyCarListFragment fragment : mFragments.values()) {
                if (fragment != null) {
                    fragment.updateCarStatusData();
                }
            }
        }
    }

    @Click(resName = "activity_back_btn")
    void back() {
        finish();
    }
}
