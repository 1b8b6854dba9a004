// Stand-in for android-spinnerwheel's AbstractWheelView (no registry serves the library as a jar): a wheel whose rows are shaded through the selector paint, a mask that subclasses build in setSelectorPaintCoeff.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

public abstract class AbstractWheelView extends AbstractWheel {

    /** Items dimmed outside the centre row: the alpha (of 255) they keep. */
    protected static final int ITEMS_DIMMED_ALPHA = 50;

    /** Drawn over the rows with DST_IN, so its shader's alpha shades them. */
    protected Paint mSelectorWheelPaint;

    public AbstractWheelView(Context context) {
        this(context, null);
    }

    public AbstractWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AbstractWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        mSelectorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectorWheelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        setWillNotDraw(false);
    }

    /** Builds the shading mask; coeff 1 shows every row fully, 0 dims all but the centre row. */
    protected abstract void setSelectorPaintCoeff(float coeff);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > 0) {
            setSelectorPaintCoeff(0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mSelectorWheelPaint.getShader() == null) {
            super.dispatchDraw(canvas);
            return;
        }
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mSelectorWheelPaint);
        canvas.restoreToCount(saved);
    }
}
