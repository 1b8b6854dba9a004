/*
 * Shows the car models for one type id inside CarTypeChooseActivity. The id arrives as a fragment
 * argument and is read in onCreate. Once the activity is created, getModelData fetches the models
 * on a background operation. The result drives a ViewTipModule, which switches the layout between
 * success, no-data and fail states and whose callback reruns the same fetch. A non-empty result
 * makes setModelListAdapter bind a CarModelChooseAdapter to the list view.
 */
package cn.obnotra.iov.app.mycar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.util.ViewTipModule;
import cn.mitenix.kartor.domain.CarModelsBean;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.app.GetCarModelListOp;
import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.util.MyTextUtils;

import java.util.ArrayList;

public final class CarModelChooseFragment extends Fragment {

	public static final String FRAGMENT_ARG_KEY_TYPE_ID = "typeId";
	public static final int MODLES_CAR = 6;
	public static final int MODLES_CAR_BACK = 7;

	private FrameLayout mMainLayout;
	private ListView mModelLv;
	private CarTypeChooseActivity mActivity;
	private String mTypeId;
	private ArrayList<CarModelsBean> mModelList;
	private CarModelChooseAdapter mModelAdapter;
	private ViewTipModule mTipModule;

	/**
	 * Factory that stores the type id in the arguments bundle under FRAGMENT_ARG_KEY_TYPE_ID,
	 * which is where onCreate reads it back.
	 */
	public static CarModelChooseFragment newInstance(String typeId) {
		CarModelChooseFragment f = new CarModelChooseFragment();
		Bundle bundle = new Bundle();
		bundle.putString(FRAGMENT_ARG_KEY_TYPE_ID, typeId);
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
			// The host must be CarTypeChooseActivity, because the adapter and the tip module use
			// it as their context; any other host fails here with a ClassCastException naming the
			// required class.
			mActivity = (CarTypeChooseActivity) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Activity 必须是 "
					+ CarTypeChooseActivity.class.getName());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id counts as valid only when the arguments bundle exists and the string is not
		// blank; otherwise a failure toast is shown through the attached activity.
		boolean validFlag = false;
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTypeId = bundle.getString(FRAGMENT_ARG_KEY_TYPE_ID);
			if (MyTextUtils.isNotBlank(mTypeId)) {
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
		View rootview = inflater.inflate(R.layout.car_type_choose_model_fragment, container, false);
		mMainLayout = (FrameLayout) rootview.findViewById(R.id.car_model_choose_main_layout);
		mModelLv = (ListView) rootview.findViewById(R.id.car_model_choose_list_lv);
		return rootview;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built after the views exist, since it wraps mMainLayout and mModelLv; its getData
		// callback calls getModelData so the module can request the data again.
		mTipModule = new ViewTipModule(mActivity, mMainLayout, mModelLv, new ViewTipModule.Callback() {
			@Override
			public void getData() {
				getModelData();
			}
		});
		getModelData();
	}

	/**
	 * Starts a threaded GetCarModelListOp for mTypeId, and the listener stores the returned list.
	 * A successful result with one or more models binds the adapter and shows the success state,
	 * zero models shows the no-data state, and an unsuccessful result shows the fail state.
	 */
	void getModelData() {
		new GetCarModelListOp(mTypeId, new HttpOperation.IHttpOperationListener() {

			@Override
			public void onHttpOperationComplete(HttpOperation operation) {
				if (operation.getOperationResult().isSuccess) {
					mModelList = ((GetCarModelListOp) operation).getData();
					if (mModelList.size() > 0) {
						setModelListAdapter();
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
		}).startThreaded();
	}

	/**
	 * Builds a new adapter over mModelList each time, so every successful fetch replaces the rows
	 * shown before.
	 */
	void setModelListAdapter() {
		if (mModelList != null) {
			mModelAdapter = new CarModelChooseAdapter(mModelList, mActivity);
			mModelLv.setAdapter(mModelAdapter);
		}
	}
}
