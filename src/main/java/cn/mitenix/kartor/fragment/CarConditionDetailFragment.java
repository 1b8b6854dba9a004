/*
 * Fetches condition data for the cid in the fragment's arguments and shows it as a clickable list
 * of meter entries. onCreateView creates meterList and a MeterAdapter over it. onActivityCreated
 * shows a disabled loading tip and starts the request. getDetailData's callback either refills
 * meterList and notifies the adapter or calls onFail, which turns the tip button into a retry that
 * sends the request again. Tapping a row opens a dialog with that meter's title and description.
 */
package cn.mitenix.kartor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.activity.adapter.MeterAdapter;
import cn.mitenix.kartor.domain.MeterBean;
import cn.mitenix.kartor.domain.MeterInfo;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.cms.GetCarConditionDataOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import java.util.ArrayList;
import java.util.List;

public final class CarConditionDetailFragment extends Fragment {

    private static final String LOGTAG = "CarConditionDetailFragment";

    public static final String FRAGMENT_ARG_KEY_CID = "cid";

    private Activity mActivity;

    private String mCid;

    private LinearLayout tipLayout;

    private Button tipBtn;

    private LinearLayout mainLayout;

    /**
     * Passing cid through the arguments Bundle rather than a constructor lets Android restore it
     * when it re-creates the fragment.
     */
    public static CarConditionDetailFragment newInstance(String cid) {
        CarConditionDetailFragment fragment = new CarConditionDetailFragment();

        Bundle args = new Bundle();
        args.putString(FRAGMENT_ARG_KEY_CID, cid);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();

        boolean isArgsValid = false;
        Bundle args = getArguments();
        if (args != null) {
            mCid = args.getString(FRAGMENT_ARG_KEY_CID);
            if (!Utils.isStrEmpty(mCid)) {
                isArgsValid = true;
            }
        }
        // An absent or empty cid only shows a failure toast; the fragment still goes on to request
        // data with that cid.
        if (!isArgsValid) {
            ToastUtils.showPromptFail(mActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_meter_params, container, false);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.car_condition_data_detail_main_layout);
        lv = (ListView) rootView.findViewById(R.id.lv_meter);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.common_load_page_fail_layout);
        tipBtn = (Button) rootView.findViewById(R.id.refresh_btn);
        // meterList and the adapter are created here, before onActivityCreated, which depends on
        // both. getDetailData refills this same list instance in place and then calls
        // notifyDataSetChanged.
        meterList = new ArrayList<MeterInfo>();
        adapter = new MeterAdapter(meterList, mActivity);
        lv.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts in the loading state: main content hidden and the tip shown with its button
        // disabled until onFail enables it.
        ViewUtils.gone(mainLayout);
        ViewUtils.visible(tipLayout);
        tipBtn.setText(mActivity.getResources().getString(R.string.loading_tv));
        tipBtn.setEnabled(false);

        tipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading state is restored before retrying, so the button cannot be pressed
                // again while the request is running.
                tipBtn.setText(mActivity.getResources().getString(R.string.loading_tv));
                tipBtn.setEnabled(false);
                getDetailData();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Looks the row up by position in meterList, the list that getDetailData fills.
                MeterInfo meter = meterList.get(position);
                DialogUtils.showOkAlertDialog(mActivity, meter.getTitle(), meter.getDesc());
            }
        });
        getDetailData();
    }

    List<MeterInfo> meterList;

    /**
     * The operation runs through startThreaded and reports to the listener. Success with a
     * non-null MeterBean shows the list; a failed result and a null bean both go to onFail.
     */
    void getDetailData() {
        new GetCarConditionDataOp(mCid, new CmsSocketOperation.CmsSocketOperationListener() {
            @Override
            public void onOperationComplete(CmsSocketOperation operation) {
                Log.i(LOGTAG, "onOperationComplete");
                if (operation.getOperationResult().isSuccess) {
                    MeterBean meterBean = ((GetCarConditionDataOp) operation).getResult();
                    if (meterBean != null) {
                        ViewUtils.visible(mainLayout);
                        ViewUtils.gone(tipLayout);
                        // Contents are replaced rather than appended, so a retry after an earlier
                        // load does not duplicate rows.
                        meterList.clear();
                        meterList.addAll(Utils.getMeterInfoList(mActivity, meterBean));
                        adapter.notifyDataSetChanged();
                    } else {
                        onFail();
                    }
                } else {
                    onFail();
                }
            }

        }).startThreaded();
    }

    /**
     * Enables the button with the failure text, which makes the tip button's click listener act as
     * a retry.
     */
    private void onFail() {
        ViewUtils.gone(mainLayout);
        ViewUtils.visible(tipLayout);
        tipBtn.setEnabled(true);
        tipBtn.setText(mActivity.getResources().getString(R.string.prompt_load_page_fail));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Assigned in onCreateView; onActivityCreated attaches the item click listener to it.
     */
    private ListView lv;

    /**
     * Created in onCreateView over meterList; getDetailData notifies it after each successful
     * refill.
     */
    private MeterAdapter adapter;
}
