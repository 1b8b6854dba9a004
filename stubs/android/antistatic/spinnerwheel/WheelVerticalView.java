// Stand-in for android-spinnerwheel's WheelVerticalView (no registry serves the library as a jar): the vertical wheel, its rows dimmed above and below the centre row.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheelView {

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelectorPaintCoeff(float coeff) {
        int h = getMeasuredHeight();
        int ih = getItemDimension();
        if (h <= 0) {
            return;
        }
        float p1 = (1 - ih / (float) h) / 2;
        float p2 = (1 + ih / (float) h) / 2;
        float z = ITEMS_DIMMED_ALPHA * (1 - coeff);
        float c1f = z + 255 * coeff;
        int c1 = Math.round(c1f) << 24;
        int c2 = Math.round(z) << 24;
        int[] colors = { c2, c1, 0xff000000, 0xff000000, c1, c2 };
        float[] positions = { 0, p1, p1, p2, p2, 1 };
        mSelectorWheelPaint.setShader(new LinearGradient(0, 0, 0, h, colors, positions, Shader.TileMode.CLAMP));
        invalidate();
    }
}
