/*
 * A TextView that counts up or down to a number. setValAnim starts an ObjectAnimator on the
 * property "val", which reads the start value through getVal and calls setVal on each frame.
 * config must run before animating, since setVal formats with mFormat and the duration is
 * otherwise 0.
 */
package cn.obnotra.iov.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

import java.text.DecimalFormat;

public final class AnimNumberTextView extends TextView {

    private long mDuration;
    private DecimalFormat mFormat;

    public AnimNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimNumberTextView(Context context) {
        super(context);
    }

    public void config(long duration, DecimalFormat format) {
        mDuration = duration;
        mFormat = format;
    }

    public void setValAnim(float val) {
        // 操作该属性就要在这个类里写上该属性的setter和getter方法
        ObjectAnimator anim = ObjectAnimator.ofFloat(this,
                "val", val).setDuration(mDuration);
        anim.start();
    }

    public void setVal(float val) {
        setText(mFormat.format(val));
    }

    /**
     * Parses the shown text back; if the format produced text that Float cannot read, such as
     * grouped "1,234", the animation starts from 0.
     */
    public float getVal() {
        float val = 0;
        try {
            val = Float.valueOf(getText().toString());
        } catch (NumberFormatException e) {
        }
        return val;
    }
}
