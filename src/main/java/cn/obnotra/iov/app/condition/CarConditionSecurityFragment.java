/*
 * Draws a car's light, lock, door and trunk indicators from a CarStateData. updateView first
 * resets every indicator to its unusable image and hides all door and trunk overlays. Each setter
 * then applies only the values it reads, so an unmatched value leaves the reset state in place.
 * Throughout, a getArm value of "1" swaps an image for its abnormal variant.
 */
package cn.obnotra.iov.app.condition;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.domain.CarStateData;
import cn.mitenix.kartor.util.Utils;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "car_condion_security_fragment")
public class CarConditionSecurityFragment extends Fragment {
    @ViewById(resName = "condition_car_light")
    TextView carLightTv;
    @ViewById(resName = "condition_car_lock")
    TextView carLockTv;
    @ViewById(resName = "condition_car_door_left_front")
    TextView carDoorLeftFrontTv;
    @ViewById(resName = "condition_car_door_right_front")
    TextView carDoorRightFrontTv;
    @ViewById(resName = "condition_car_door_left_after")
    TextView carDoorLeftBackTv;
    @ViewById(resName = "condition_car_door_right_after")
    TextView carDoorRightBackTv;
    @ViewById(resName = "condition_car_trunk")
    TextView carTrunkTv;
    @ViewById(resName = "condition_car_body")
    TextView carBodyTv;

    /**
     * Call only after the views are bound; the reset keeps overlays from a previous update from
     * lingering.
     */
    public void updateView(CarStateData car) {
        initView();
        setCarLightView(car);
        setCarLockView(car);
        setCarBodyView(car);
    }

    private void initView() {
        carLightTv.setBackgroundResource(R.drawable.condition_light_unusable);
        carLockTv.setBackgroundResource(R.drawable.condition_lock_unusable);
        carBodyTv.setBackgroundResource(R.drawable.condition_car_body_unusable);
        ViewUtils.gone(carDoorLeftFrontTv);
        ViewUtils.gone(carDoorRightFrontTv);
        ViewUtils.gone(carDoorLeftBackTv);
        ViewUtils.gone(carDoorRightBackTv);
        ViewUtils.gone(carTrunkTv);
    }

    private void setCarLightView(CarStateData car) {
        // If both values are -1 there is no data. If either is "1", the normal image is chosen, or
        // the abnormal one when getArm is "1". Any other mix shows the default image.
        if ("-1".equals(car.getLbh()) && "-1".equals(car.getUbh())) {
            carLightTv.setBackgroundResource(R.drawable.condition_light_unusable);
        } else if ("1".equals(car.getLbh()) || "1".equals(car.getUbh())) {
            carLightTv.setBackgroundResource("1".equals(car.getArm()) ?
                    R.drawable.condition_light_abnormal : R.drawable.condition_light_normal);
        } else {
            carLightTv.setBackgroundResource(R.drawable.condition_light_default);
        }
    }

    /*******************
     * 0:解锁状态；1:锁止状态；-1:未接车辆；
     ********************/
    private void setCarLockView(CarStateData car) {
        // Defaults to -1 so that an empty value shows the unusable image. A number other than -1,
        // 0 or 1 keeps the image set by initView, and a non-numeric value makes parseInt throw.
        int lockState = -1;

        if (!Utils.isStrEmpty(car.getLst())) {
            lockState = Integer.parseInt(car.getLst());
        }

        switch (lockState) {
            case -1:
                carLockTv.setBackgroundResource(R.drawable.condition_lock_unusable);
                break;
            case 0:
                carLockTv.setBackgroundResource("1".equals(car.getArm()) ?
                        R.drawable.condition_lock_open_abnormal : R.drawable.condition_lock_open_normal);
                break;
            case 1:
                carLockTv.setBackgroundResource(R.drawable.condition_lock_close);
                break;
        }

    }

    /*******************
     * 0:关闭状态；1:打开状态；-1:未接车辆；
     ********************/
    private void setCarBodyView(CarStateData car) {
        // When all five values are -1, the body keeps its unusable image and every overlay stays
        // hidden.
        if ("-1".equals(car.getLfd()) && "-1".equals(car.getRfd()) && "-1".equals(car.getLbd())
                && "-1".equals(car.getRbd()) && "-1".equals(car.getBd())) {
            return;
        }

        // Each value equal to "1" shows its own overlay, so several can show at once; any other
        // value leaves that overlay hidden.
        carBodyTv.setBackgroundResource(R.drawable.condition_car_body);
        // 默认未打开
        if ("1".equals(car.getLfd())) {
            carDoorLeftFrontTv.setBackgroundResource("1".equals(car.getArm()) ?
                    R.drawable.condition_door_left_front_abnormal : R.drawable.condition_door_left_front);
            ViewUtils.visible(carDoorLeftFrontTv);
        }
        if ("1".equals(car.getRfd())) {
            carDoorRightFrontTv.setBackgroundResource("1".equals(car.getArm()) ?
                    R.drawable.condition_door_right_front_abnormal : R.drawable.condition_door_right_front);
            ViewUtils.visible(carDoorRightFrontTv);
        }
        if ("1".equals(car.getLbd())) {
            carDoorLeftBackTv.setBackgroundResource("1".equals(car.getArm()) ?
                    R.drawable.condition_door_left_back_abnormal : R.drawable.condition_door_left_back);
            ViewUtils.visible(carDoorLeftBackTv);
        }
        if ("1".equals(car.getRbd())) {
            carDoorRightBackTv.setBackgroundResource("1".equals(car.getArm()) ?
                    R.drawable.condition_door_right_back_abnormal : R.drawable.condition_door_right_back);
            ViewUtils.visible(carDoorRightBackTv);
        }
        if ("1".equals(car.getBd())) {
            carTrunkTv.setBackgroundResource("1".equals(car.getArm()) ?
                    R.drawable.condition_trunk_open_abnormal : R.drawable.condition_trunk_open_normal);
            ViewUtils.visible(carTrunkTv);
        }
    }
}
