/*
 * Shows the default car's condition data as two fragments, an overview and a detail view, stacked
 * in one frame layout and switched by a pair of segmented buttons. After views are bound, init
 * checks the default car and creates both fragments only when a car and its car machine exist. The
 * two click handlers restyle the buttons and swap the visible fragment with hide and show, so
 * neither fragment is recreated on a switch.
 */
package cn.obnotra.iov.app.condition;

import android.support.v4.app.FragmentTransaction;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.CarData;
import cn.mitenix.kartor.fragment.CarConditionDetailFragment;
import cn.mitenix.kartor.fragment.CarConditionOverviewFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "car_condition_data")
@SuppressWarnings("deprecation")
public class CarConditionDataActivity extends BaseFragmentActivity {

    @ViewById(resName = "car_condition_data_detail_btn")
    Button detailBtn;
    @ViewById(resName = "car_condition_data_overview_btn")
    Button overviewBtn;
    @ViewById(resName = "car_condition_data_main_layout")
    FrameLayout mainLayout;

    /**
     * Set once in init and reused by both click handlers, which only hide and show these
     * instances.
     */
    CarConditionOverviewFragment overview;
    CarConditionDetailFragment detail;

    @Click(resName = "car_condition_data_overview_btn")
    void switchToOverview() {
        // The active side gets its selected drawable and the top-bar color as text, and the other
        // side gets its normal drawable and white text, mirroring switchToDetail.
        overviewBtn.setBackgroundResource(R.drawable.common_switch_left_selected);
        overviewBtn.setTextColor(mActivity.getResources().getColor(R.color.activity_top_bg));
        detailBtn.setBackgroundResource(R.drawable.common_switch_right_normal);
        detailBtn.setTextColor(mActivity.getResources().getColor(R.color.white));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(detail);
        transaction.show(overview);
        transaction.commit();
    }

    @Click(resName = "car_condition_data_detail_btn")
    void switchToDetail() {
        detailBtn.setBackgroundResource(R.drawable.common_switch_right_selected);
        detailBtn.setTextColor(mActivity.getResources().getColor(R.color.activity_top_bg));
        overviewBtn.setBackgroundResource(R.drawable.common_switch_left_normal);
        overviewBtn.setTextColor(mActivity.getResources().getColor(R.color.white));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(overview);
        transaction.show(detail);
        transaction.commit();
    }

    @AfterViews
    void init() {
        setHeader(R.string.car_condition_data_title);
        setupBackBtn();
        setupMainMenu();

        setRefreshOnDefaultCarChanged(true);
        // The checks run in order: a missing car is reported before the car machine is looked at,
        // and neither error case creates a fragment.
        if (CarData.carNotExist(mDefaultCar)) {
            showErrorInfo(R.string.error_no_car);
        } else if (CarData.carMachineNotExist(mDefaultCar)) {
            showErrorInfo(R.string.error_no_car_machine);
        } else {
            // The detail fragment is built from the car's id alone, while the overview gets the
            // whole car object.
            detail = CarConditionDetailFragment.newInstance(mDefaultCar.getCid());
            overview = CarConditionOverviewFragment.newInstance(mDefaultCar);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Both fragments share one container, and the show and hide calls below make the
            // overview the first one seen.
            transaction.add(R.id.car_condition_data_main_layout, detail, "detailTag");
            transaction.add(R.id.car_condition_data_main_layout, overview, "overviewTag");
            transaction.show(overview);
            transaction.hide(detail);
            transaction.commit();
        }
    }
}
