package cn.obnotra.iov.app.mycar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.mitenix.kartor.domain.MyCarBean;

import java.util.ArrayList;

/**
 * One page of MyCarListActivity's pager: a 2 x 2 grid of up to four cars. A null item (the last
 * one on the last page) is the "add car" cell. Tapping a car opens its detail, the add cell opens
 * the add-car screen.
 */
public final class MyCarListFragment extends Fragment {

	public static final String FRAGMENT_ARG_KEY_CAR_LIST = "carList";

	private GridView mGridView;
	private ArrayList<MyCarBean> mCarList;
	private MyCarAdapter mAdapter;

	/**
	 * The page's cars are carried in the arguments bundle (MyCarBean is Serializable, a null item
	 * stays null), so they are still there when the framework recreates the fragment.
	 */
	public static MyCarListFragment newInstance(ArrayList<MyCarBean> carList) {
		MyCarListFragment f = new MyCarListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(FRAGMENT_ARG_KEY_CAR_LIST, carList);
		f.setArguments(bundle);
		return f;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCarList = (ArrayList<MyCarBean>) bundle.getSerializable(FRAGMENT_ARG_KEY_CAR_LIST);
		}
		if (mCarList == null) {
			mCarList = new ArrayList<MyCarBean>();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.my_car_list_fragment, container, false);
		mGridView = (GridView) rootview.findViewById(R.id.mycar_list_gv);
		return rootview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new MyCarAdapter(mCarList, getActivity(), mGridView);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyCarBean bean = mCarList.get(position);
				if (bean == null) {
					ActivityNav.startAddCar(getActivity());
				} else {
					ActivityNav.startCarDetail(getActivity(), bean);
				}
			}
		});
		// The adapter sizes its rows from the grid's height, which is known only after the first
		// layout; redraw once it is.
		mGridView.post(new Runnable() {
			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Called on each GetCarStatusDataService broadcast: the cells re-read the stored status
	 * (running state and positions).
	 */
	public void updateCarStatusData() {
		if (mAdapter != null) {
			mAdapter.updateCarStatusData();
		}
	}
}
