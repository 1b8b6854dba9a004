/*
 * Fragment that loads the car brand list over HTTP and shows it in a sticky-header grid through
 * CarBrandChooseAdapter. The host activity must implement Callbacks; an item click forwards the
 * position, the grid, the tapped view, the brand's bid and its image path. ViewTipModule shows
 * success, no-data or failure states, and its retry callback calls getBrandData again. The first
 * visible position and any activated position are saved in onSaveInstanceState and restored in
 * onViewCreated.
 */
package cn.obnotra.iov.app.mycar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.util.ViewTipModule;
import cn.mitenix.kartor.domain.CarBrandBean;

import com.cylemex.android.carter.app.GetCarBrandListOp;
import com.cylemex.android.carter.network.HttpOperation;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

/**
 * 车辆类型品牌选择页面
 */
public class CarBrandChooseFragment extends Fragment implements ListView.OnItemClickListener,
        StickyGridHeadersGridView.OnHeaderClickListener, StickyGridHeadersGridView.OnHeaderLongClickListener {

    private static final String KEY_LIST_POSITION = "key_list_position";

    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * INVALID_POSITION means nothing activated; only a real position is written to the saved
     * state.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * Starts as, and returns to, a no-op implementation so clicks outside attach and detach do not
     * hit a null listener.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    private Activity mActivity;

    private GridView mGridView;

    private FrameLayout mMainLayout;

    private ViewTipModule mTipModule;

    /**
     * Scroll position to restore; applied when the view is created and again once the adapter is
     * installed.
     */
    private int mFirstVisible;

    public interface Callbacks {
        public void onItemSelected(int pos, View view, View textView, String Bid, String BrandImg);
    }

    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(int position, View listView, View carTypeChooseActivity, String Bid, String BrandImg) {
            // no op
        }
    };

    private ArrayList<CarBrandBean> mBrandBeans;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to an activity that does not implement Callbacks fails immediately rather than
        // at the first click.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mActivity = activity;
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.car_type_choose_brand_fragment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped back to the no-op so the detached activity is no longer referenced or called.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onHeaderClick(AdapterView<?> parent, View view, long id) {
    }

    @Override
    public boolean onHeaderLongClick(AdapterView<?> parent, View view, long id) {
        // Returning true consumes the header long press so nothing else handles it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes the same list that was handed to the adapter, so click positions line up with
        // the beans.
        CarBrandBean carBrand = mBrandBeans.get(position);
        mCallbacks.onItemSelected(position, parent, view, carBrand.getBid(), carBrand.getBrandCarPath());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the live first visible item when the grid exists, otherwise the last restored
        // value.
        outState.putInt(KEY_LIST_POSITION, mGridView != null ? mGridView.getFirstVisiblePosition() : mFirstVisible);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMainLayout = (FrameLayout) view.findViewById(R.id.car_brand_choose_main_layout);
        mGridView = (GridView) view.findViewById(R.id.car_brand_choose_list_gv);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setOnItemClickListener(this);
        mGridView.setFastScrollEnabled(true);

        // 当 Fragment 被重建时，设置初始化位置
        if (savedInstanceState != null) {
            // On recreation the saved position replaces the default 0 before setSelection applies
            // it.
            mFirstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);
        }
        mGridView.setSelection(mFirstVisible);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            // The key is present only if a real position was activated when the state was saved.
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
        ((StickyGridHeadersGridView) mGridView).setOnHeaderClickListener(this);
        ((StickyGridHeadersGridView) mGridView).setOnHeaderLongClickListener(this);

        // The tip module's retry calls the same loader as the first load.
        mTipModule = new ViewTipModule(mActivity, mMainLayout, mGridView, new ViewTipModule.Callback() {
            @Override
            public void getData() {
                getBrandData();
            }
        });

        // The first load starts as soon as the view is ready.
        getBrandData();
    }

    void getBrandData() {
        GetCarBrandListOp carBrandsOp = new GetCarBrandListOp(new HttpOperation.IHttpOperationListener() {
            @Override
            public void onHttpOperationComplete(HttpOperation operation) {
                // The response can arrive after the fragment has left its activity; it is ignored
                // then so the views are not touched.
                if (getActivity() == null) {
                    return;
                }

                // A null list is treated as a failure, an empty one as no data, and a non-empty
                // one fills the grid.
                if (operation.getOperationResult().isSuccess) {
                    mBrandBeans = ((GetCarBrandListOp) operation).getData();
                    if (mBrandBeans != null) {
                        if (mBrandBeans.size() > 0) {
                            setBrandListAdapter();
                            mTipModule.showSuccessState();
                        } else {
                            mTipModule.showNoDataState();
                        }

                    } else {
                        mTipModule.showFailState();
                    }
                } else {
                    mTipModule.showFailState();
                }
            }
        });
        carBrandsOp.startThreaded();
    }

    void setBrandListAdapter() {

        if (mBrandBeans != null) {
            // The application context is given to the adapter, which uses it for inflating and
            // decoding the default image.
            mGridView.setAdapter(new CarBrandChooseAdapter(mActivity.getApplicationContext(), mBrandBeans));
            // Reapplied because the grid had no items when onViewCreated first set the selection.
            mGridView.setSelection(mFirstVisible);
        }
    }

    /**
     * 当用户点击时，真正实现选中
     * 
     * @param activateOnItemClick
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // 当设备为 Android 3.0 及以上，将选择模式设置为单例
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On devices before Android 3.0 this does nothing.
            mGridView.setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        }
    }

    @SuppressLint("NewApi")
    private void setActivatedPosition(int position) {
        // INVALID_POSITION unchecks the previously activated item; any other value checks the new
        // one. Either way the value is remembered for saving.
        if (position == ListView.INVALID_POSITION) {
            mGridView.setItemChecked(mActivatedPosition, false);
        } else {
            mGridView.setItemChecked(position, true);
        }
        mActivatedPosition = position;
    }
}
