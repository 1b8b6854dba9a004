/*
 * Lists the car types of one brand, grouped under series headers, inside CarTypeChooseActivity.
 * The brand id comes in through the arguments bundle. Once the activity exists, getSeriseData
 * fetches the list on a background operation, and ViewTipModule shows the success, no-data or fail
 * state and can request the data again. Tapping a row passes the chosen type's id and name to the
 * activity, which then moves on to choosing the model.
 */
package cn.obnotra.iov.app.mycar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.util.ViewTipModule;
import cn.mitenix.kartor.domain.CarTypeBean;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.app.GetCarSeriesListOp;
import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.util.MyTextUtils;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class CarSeriesChooseFragment extends Fragment implements AdapterView.OnItemClickListener {

	public static final String FRAGMENT_ARG_KEY_BRAND_ID = "brandId";

	private FrameLayout mMainLayout;
	private StickyListHeadersListView mSeriesLv;
	private CarTypeChooseActivity mActivity;
	private String mBrandId;
	private ArrayList<CarTypeBean> mTypeList;
	private CarSeriesChooseAdapter mCarTypeAdapter;
	private ViewTipModule mTipModule;

	/**
	 * Factory that stores the brand id under FRAGMENT_ARG_KEY_BRAND_ID, which is where onCreate
	 * reads it back.
	 */
	public static CarSeriesChooseFragment newInstance(String brandId) {
		CarSeriesChooseFragment f = new CarSeriesChooseFragment();
		Bundle bundle = new Bundle();
		bundle.putString(FRAGMENT_ARG_KEY_BRAND_ID, brandId);
		f.setArguments(bundle);
		return f;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Cast once here so later code can call onCarTypeChose directly; any other host
			// activity is rejected with a ClassCastException.
			mActivity = (CarTypeChooseActivity) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Activity 必须是 "
					+ CarTypeChooseActivity.class.getName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The brand id counts as valid only when the arguments exist and the id is not blank;
		// otherwise a failure toast appears through the attached activity.
		boolean validFlag = false;
		Bundle bundle = getArguments();
		if (bundle != null) {
			mBrandId = bundle.getString(FRAGMENT_ARG_KEY_BRAND_ID);
			if (MyTextUtils.isNotBlank(mBrandId)) {
				validFlag = true;
			}
		}

		if (!validFlag) {
			ToastUtils.showPromptFail(mActivity);
			return;
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.car_type_choose_type_fragment, container, false);
		mMainLayout = (FrameLayout) rootview.findViewById(R.id.car_series_choose_main_layout);
		mSeriesLv = (StickyListHeadersListView) rootview.findViewById(R.id.car_series_choose_list_v);
		// Row taps are handled by this fragment's own onItemClick.
		mSeriesLv.setOnItemClickListener(this);
		return rootview;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created once the views and the activity are available, wrapping mMainLayout and the
		// list; its callback reruns getSeriseData.
		mTipModule = new ViewTipModule(mActivity, mMainLayout, mSeriesLv, new ViewTipModule.Callback() {
			@Override
			public void getData() {
				getSeriseData();
			}
		});
		getSeriseData();
	}

	/**
	 * Runs GetCarSeriesListOp for mBrandId off the main thread. A successful result with a null
	 * list is treated like a failed request. An empty list shows the no-data state, and one or
	 * more items binds the adapter before the success state is shown.
	 */
	void getSeriseData() {
		new GetCarSeriesListOp(mBrandId, new HttpOperation.IHttpOperationListener() {

			@Override
			public void onHttpOperationComplete(HttpOperation operation) {
				if (operation.getOperationResult().isSuccess) {
					mTypeList = ((GetCarSeriesListOp) operation).getData();
					if (mTypeList != null) {
						if (mTypeList.size() > 0) {
							setSeriseListAdapter();
							mTipModule.showSuccessState();
						}
						else {
							mTipModule.showNoDataState();
						}
					}
					else {
						mTipModule.showFailState();
					}
				}
				else {
					mTipModule.showFailState();
				}
			}
		}).startThreaded();
	}

	/**
	 * 设置adapter
	 */
	void setSeriseListAdapter() {
		// Builds a fresh adapter over mTypeList each time, so a repeated fetch replaces the
		// previous rows.
		if (mTypeList != null) {
			mCarTypeAdapter = new CarSeriesChooseAdapter(mActivity, mTypeList);
			mSeriesLv.setAdapter(mCarTypeAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Takes the bean from mCarTypeAdapter by position; the activity then uses the tid both as
		// the type id it returns and as the id for loading the model list.
		CarTypeBean bean = mCarTypeAdapter.getItem(position);
		mActivity.onCarTypeChose(bean.getTid(), bean.getTna());
	}

}
