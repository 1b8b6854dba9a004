/*
 * Displays a list of car state data in a ListView. newInstance puts the list into the arguments
 * bundle; onCreate reads it back, onCreateView inflates the layout and finds the list view, and
 * onActivityCreated attaches a SecurityDataAdapter once both the data and the view exist.
 */
package cn.obnotra.iov.app.security;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.CarStateDataBean;

import java.util.ArrayList;

public class SecurityDataFragment extends Fragment {

	public static final String PARAM_SECURITY_DATA_LIST = "securityData";	// 安全数据列表
	
	private ListView listView;
	private SecurityDataAdapter adapter;
	private ArrayList<CarStateDataBean> mCarStateDataBeanList;
	private Activity mActivity;
	
	public static SecurityDataFragment newInstance(final ArrayList<CarStateDataBean> carStateDataBeanList) {
		
		SecurityDataFragment fragment = new SecurityDataFragment();
		
		Bundle args = new Bundle();
		// The list goes into the arguments bundle as a Serializable ArrayList, so the framework
		// can rebuild the fragment with the same data after it is recreated.
		args.putSerializable(PARAM_SECURITY_DATA_LIST, carStateDataBeanList);
		
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		boolean isVaildArgs = false;
		Bundle args = getArguments();
		if (args != null) {
			// A missing bundle or a null list leaves mCarStateDataBeanList null, and that null is
			// passed on to the adapter unchanged.
			mCarStateDataBeanList = (ArrayList<CarStateDataBean>) args.getSerializable(PARAM_SECURITY_DATA_LIST);
			if(mCarStateDataBeanList != null) {
				isVaildArgs = true;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.security_data_fragment, container, false);
		listView = (ListView) rootView.findViewById(R.id.secutiry_data_lv);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here rather than in onCreateView, so mActivity from onCreate and the list view
		// from onCreateView are both set.
		adapter = new SecurityDataAdapter(mCarStateDataBeanList, mActivity);
		listView.setAdapter(adapter);
	}
}
