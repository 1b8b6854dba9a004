/*
 * Draws a gauge: a background bitmap centred in the view with a gradient-coloured arc on top whose
 * sweep follows the current value. setDialConfig supplies matching angle and value arrays and
 * precomputes degrees-per-unit for each interval between them; setCurrentVal clamps a value into
 * range, maps it piecewise-linearly to an angle and requests a redraw. onLayout derives the centre
 * and arc bounds that onDraw uses. setCurrentVal does nothing until setDialConfig has run.
 */
package cn.obnotra.iov.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import cn.obnotra.iov.app.R;

public class DialView extends View {

    /**
     * Decoded once in init and drawn beneath the arc in every onDraw outside edit mode.
     */
    private Bitmap viewBg;
    private int bgOffset = 0;
    /**
     * 仪表盘变色弧的半径
     */
    private float mArcRadius;

    /**
     * 画笔
     */
    private Paint mPaint;

    /**
     * 扇形右边
     */
    private float mRight;
    /**
     * 扇形底边
     */
    private float mBottom;
    /**
     * 扇形左边
     */
    private float mLeft;
    /**
     * 扇形上边
     */
    private float mTop;

    /**
     * 控件宽度
     */
    private int mWidth;
    /**
     * 控件高度
     */
    private int mHeight;

    /**
     * 扇形矩形
     */
    private RectF mRec;

    /**
     * 变色弧颜色值数组
     */
    private int[] mArcColors;

    /**
     * 变色弧颜色对应值
     */
    private float[] mArcPositions;

    /**
     * 仪表盘值数组
     */
    private float[] mValueArr;
    /**
     * 仪表盘总角度开始角度
     */
    private float mDialStartAngle;

    /**
     * 仪表盘当前值角度
     */
    private float mDialAngle;
    /**
     * 中心点
     */
    private float cx;
    private float cy;

    private Context mContext;

    private float mCurrentVal;

    // 每个值区间内的角度除以值，用于当前值计算出角度
    private float[] intervalQuotient;

    // 仪表盘角度数组，与值数组一一对应
    private float[] mAngleArr;

    public DialView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public DialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public DialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        viewBg = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.meter_bg);
        mArcRadius = dip2px(51);
        bgOffset = dip2px(59);

        // 设置默认值
        mArcColors = new int[] { 0xFF77CC00, 0xFFCCAA00, 0xFFFF4400 };
        // Positions are fractions of a full turn, read in the rotated canvas frame that onDraw
        // sets up, so they start from straight down; for example 0.64 falls about 230° clockwise
        // from the bottom.
        mArcPositions = new float[] { 0.640f, 0.720f, 0.810f };

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        int bw = dip2px(16);
        // Because the paint strokes rather than fills, this 16dp width straddles the arc radius,
        // extending half inward and half outward.
        mPaint.setStrokeWidth(bw);

        mRec = new RectF();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = this.getWidth();
        int height = this.getHeight();
        // Centre and bounds are recomputed only when the size changes, so repeated layout passes
        // at the same size reuse the stored rectangle.
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;

            // Integer division before widening to float, so a 301px wide view gets cx = 150.
            cx = mWidth / 2;
            cy = mHeight / 2;

            // 确定上下左右
            mLeft = cx - mArcRadius;
            mRight = cx + mArcRadius;
            mTop = cy - mArcRadius;
            mBottom = cy + mArcRadius;

            mRec.set(mLeft, mTop, mRight, mBottom);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // 如果是预览模式不画背景
        if (!isInEditMode()) {
            // The bitmap's top-left corner sits bgOffset up and left of the centre; it is centred
            // only when the bitmap is twice bgOffset on each side.
            canvas.drawBitmap(viewBg, cx - bgOffset, cy - bgOffset, null);
        }

        canvas.save();
        // 以中心点旋转90度
        canvas.rotate(90f, cx, cy);
        // shader 渐变
        mPaint.setShader(new SweepGradient(cx, cy, mArcColors, mArcPositions));
        canvas.drawArc(mRec, mDialStartAngle, mDialAngle, false, mPaint);
        canvas.restore();

        super.onDraw(canvas);
    }

    /**
     * Both arrays are kept as given and handed to SweepGradient on the next draw, so positions, if
     * non-null, must match the colours in length.
     */
    public void setArcColorAndPostion(int[] arcColors, float[] arcPositions) {
        mArcColors = arcColors;
        mArcPositions = arcPositions;
        invalidate();
    }

    /**
     * 设置仪表盘总角度
     * 
     * @param totalAngle
     *            仪表盘总角度
     */
    private void setDialTotalAngle(float totalAngle) {
        // Centres the sweep on the bottom gap: a 270° dial starts at (360 − 270) / 2 = 45°,
        // leaving 45° empty on each side of straight down.
        mDialStartAngle = (360f - totalAngle) / 2f;
    }

    /**
     * 配置仪表盘
     * 
     * @param angleArr
     *            角度数组，最后一个角度作为总角度
     * @param valueArr
     *            值数组，长度与角度数组相同
     */
    public void setDialConfig(float[] angleArr, float[] valueArr) {
        mValueArr = valueArr;
        mAngleArr = angleArr;
        // The last angle becomes the dial's total sweep; each value is paired with the angle at
        // the same index.
        int angleLen = angleArr.length;

        if (null != angleArr && angleLen < 1) {
            throw new IllegalArgumentException(
                    "angle arrays must be greater than 0");
        }

        if (null != angleArr && null != valueArr
                && angleLen != valueArr.length) {
            throw new IllegalArgumentException(
                    "angle and value arrays must be of equal length");
        }

        if (angleLen == 1) {
            setDialTotalAngle(angleArr[0]);

            // 只有一个值的时候
            intervalQuotient = new float[1];
            intervalQuotient[0] = angleArr[0] / valueArr[0];

        } else {
            setDialTotalAngle(angleArr[angleLen - 1]);

            intervalQuotient = new float[angleLen - 1];
            // 按相邻两项计算每个区间的角度与值之比
            for (int i = 1; i < angleLen; i++) {
                float intervalVal = valueArr[i] - valueArr[i - 1];
                float intervalAngle = angleArr[i] - angleArr[i - 1];
                intervalQuotient[i - 1] = intervalAngle / intervalVal;
            }
        }
    }

    /**
     * 设置当前值，并设置当前角度
     * 
     * @param currentVal
     *            当前值
     */
    public void setCurrentVal(float currentVal) {
        // 尚未配置仪表盘时不处理
        if (null == mValueArr || mValueArr.length == 0) {
            return;
        }
        int valLen = mValueArr.length;
        // Clamping keeps the angle within the configured sweep and guarantees that
        // getCurrentValRange finds an interval when values ascend.
        if (currentVal < mValueArr[0]) {
            currentVal = mValueArr[0];
        }
        if (currentVal > mValueArr[valLen - 1]) {
            currentVal = mValueArr[valLen - 1];
        }
        // A value equal to the stored one, including the initial 0, is skipped and requests no
        // redraw.
        if (currentVal != mCurrentVal) {
            mCurrentVal = currentVal;

            if (null != mValueArr && valLen > 0) {
                if (valLen == 1) {
                    // With a single entry, clamping pins the value to that entry, so the angle is
                    // always the configured total, for example 100 × 2.7 = 270.
                    setCurrentAngle(mCurrentVal * intervalQuotient[0]);
                } else {
                    int range = getCurrentValRange(mCurrentVal);
                    // Continuing the example, 90 falls in interval 1, so the angle is 135 + (90 −
                    // 60) × 0.964 ≈ 163.9°.
                    setCurrentAngle(mAngleArr[range]
                            + (mCurrentVal - mValueArr[range])
                            * intervalQuotient[range]);
                }
            }
        }
    }

    /**
     * 获取当前值
     */
    public float getCurrentVal() {
        return mCurrentVal;
    }

    /**
     * 检测当前值处于哪个区间，从0开始
     */
    private int getCurrentValRange(float currentVal) {
        int result = 0;
        // A value on a shared boundary matches the lower interval first; 60 yields index 0 and
        // angle 60 × 2.25 = 135, the same angle interval 1 would give. The method returns 0 when
        // no interval matches.
        for (int i = 0, len = mValueArr.length - 1; i < len; i++) {
            if (currentVal >= mValueArr[i] && currentVal <= mValueArr[i + 1]) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * 获取仪表盘最大值
     */
    public float getMaxVal() {
        // Returns 0 before any configuration.
        int valLen = null != mValueArr ? mValueArr.length : 0;
        float maxVal = 0f;
        if (null != mValueArr && valLen > 0) {
            maxVal = mValueArr[valLen - 1];
        }
        return maxVal;
    }

    /**
     * 设置仪表盘当前角度
     */
    public void setCurrentAngle(float dialAngle) {
        // Sets the arc sweep directly and leaves mCurrentVal untouched, so getCurrentVal can then
        // disagree with the drawn angle.
        mDialAngle = dialAngle;
        invalidate();
    }

    /**
     * 获取仪表盘当前角度
     */
    public float getCurrentAngle() {
        return mDialAngle;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dip2px(float dipValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 51dp at density 1.5 is 76.5 +
        // 0.5, giving 77px.
        return (int) (dipValue * scale + 0.5f);
    }

}
