/*
 * Drives two animated dials, speed and engine rpm, plus animated mileage and voltage readouts.
 * init runs after views are bound and sets each dial's arc color stops and scale. It also builds
 * the update listeners that copy each dial's animated value into its text label, and it configures
 * the number views' duration and format. updateData relies on the views and listeners that init
 * sets up. It clamps speed and rpm to each dial's maximum, animates each dial's currentVal
 * property with its listener attached, and hands mileage and voltage to the number views.
 */
package cn.obnotra.iov.app.condition;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.obnotra.iov.app.ui.AnimNumberTextView;
import cn.obnotra.iov.app.ui.DialView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "car_condition_dial")
public class CarConditionDialFragment extends Fragment {

    @ViewById(resName = "car_condition_dial_speed_dv")
    DialView speedDv;
    @ViewById(resName = "car_condition_dial_rpm_dv")
    DialView rpmDv;

    @ViewById(resName = "car_condition_dial_mileage_tv")
    AnimNumberTextView mileageTv;
    @ViewById(resName = "car_condition_dial_volt_tv")
    AnimNumberTextView voltTv;

    @ViewById(resName = "car_condition_dial_speed_tv")
    TextView speedTv;
    @ViewById(resName = "car_condition_dial_rpm_tv")
    TextView rpmTv;

    /**
     * This shared duration in milliseconds is used by the dial animators and passed to both number
     * views.
     */
    static final long mAnimDuration = 600;

    ValueAnimator.AnimatorUpdateListener speedListener;
    ValueAnimator.AnimatorUpdateListener mileageListener;
    ValueAnimator.AnimatorUpdateListener rpmListener;
    ValueAnimator.AnimatorUpdateListener voltListener;

    @AfterViews
    void init() {
        // Five colors are paired with five positions running from 0.0 to 1.0. The rpm dial below
        // uses its own pair with different positions.
        int[] colors = new int[] { 0xff77cc00, 0xff77cc00, 0xffffff00, 0xffff4400, 0xffff4400 };
        float[] postions = new float[] { 0.0f, 0.41f, 0.55f, 0.69f, 1.0f };
        speedDv.setArcColorAndPostion(colors, postions);
        speedDv.setDialConfig(new float[] { 0, 264 }, new float[] { 0, 240 });
        colors = new int[] { 0xff77cc00, 0xff77cc00, 0xffccaa00, 0xffff4400, 0xffff4400 };
        postions = new float[] { 0.0f, 0.64f, 0.72f, 0.81f, 1.0f };
        rpmDv.setArcColorAndPostion(colors, postions);
        rpmDv.setDialConfig(new float[] { 0, 264 }, new float[] { 0, 8000 });

        speedListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator vAnim) {
                // An animation still running when the view is destroyed finds the text unbound.
                if (speedTv == null) {
                    return;
                }
                // The animated value passes through its string form and is then truncated rather
                // than rounded, so 87.9 shows as 87.
                float val = Float.valueOf(String.valueOf(vAnim.getAnimatedValue()));
                String txt = String.valueOf((int) val);
                speedTv.setText(txt);
            }
        };
        // Pattern 0 renders mileage as a whole number.
        DecimalFormat mileageFormat = new DecimalFormat("0");
        mileageTv.config(mAnimDuration, mileageFormat);

        rpmListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator vAnim) {
                if (rpmTv == null) {
                    return;
                }
                float val = Float.valueOf(String.valueOf(vAnim.getAnimatedValue()));
                String txt = String.valueOf((int) val);
                rpmTv.setText(txt);
            }
        };
        // Pattern 0.0 keeps one decimal place, so a voltage of 12.64 is rendered as 12.6.
        DecimalFormat voltFormat = new DecimalFormat("0.0");
        voltTv.config(mAnimDuration, voltFormat);
    }

    public void updateData(float speed, float mileage, int rpm, float volt) {
        float maxVal = speedDv.getMaxVal();
        // Only the upper bound is clamped. With a dial maximum of 240, a speed of 250 animates to
        // 240, while a negative speed passes through unchanged.
        speed = speed >= maxVal ? maxVal : speed;
        // Given a single target value, ObjectAnimator starts from the dial's present currentVal,
        // so each update moves on from the last reading instead of from zero.
        ObjectAnimator animator = ObjectAnimator.ofFloat(speedDv, "currentVal", speed).setDuration(
                mAnimDuration);
        animator.addUpdateListener(speedListener);
        animator.start();

        mileageTv.setValAnim(mileage);

        // The float maximum is cast to int before the comparison, so a maximum of 8000.0 clamps an
        // rpm of 9000 to 8000.
        int rpmMaxVal = (int) rpmDv.getMaxVal();
        rpm = rpm >= rpmMaxVal ? rpmMaxVal : rpm;
        animator = ObjectAnimator.ofFloat(rpmDv, "currentVal", rpm).setDuration(mAnimDuration);
        animator.addUpdateListener(rpmListener);
        animator.start();

        voltTv.setValAnim(volt);
    }
}
