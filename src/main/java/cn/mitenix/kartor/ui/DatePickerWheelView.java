/*
 * Builds a vertical wheel whose selector paint has a fixed alpha gradient over the view height:
 * fully opaque in a centred band one item tall, half faded just outside it, and nearly clear at
 * both edges.
 */
package cn.mitenix.kartor.ui;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import antistatic.spinnerwheel.WheelVerticalView;

/**
 * 时间选择用的上下滑动View
 */
public final class DatePickerWheelView extends WheelVerticalView {
    public DatePickerWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DatePickerWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePickerWheelView(Context context) {
        super(context);
    }

    @Override
    public void setSelectorPaintCoeff(float coeff) {
        int h = getMeasuredHeight();
        int ih = getItemDimension();
        // The duplicated stops p1 and p2 make hard edges; a height of 300 and an item of 60 give
        // 0.4 and 0.6, so rows 120 to 180 px are opaque. This needs the view to have been
        // measured.
        float p1 = (1.0f - (float) ih / h) / 2;
        float p2 = ((float) ih / h + 1.0f) / 2;
        int[] colors = new int[]{0x06000000, 0x50000000, 0xFF000000, 0xFF000000, 0x50000000, 0x06000000};
        float[] positions = new float[]{0f, p1, p1, p2, p2, 1f};
        LinearGradient shader = new LinearGradient(0, 0, 0, h,
                colors, positions,
                Shader.TileMode.CLAMP);
        mSelectorWheelPaint.setShader(shader);
        invalidate();
    }

}
