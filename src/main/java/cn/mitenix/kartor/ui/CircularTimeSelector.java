/*
 * Draws a circular dial that picks a duration in minutes, set either by touch or by setInitMinute.
 * Angles run clockwise from the bottom of the circle. moved turns a touch near the ring into an
 * angle, and setAngle maps that angle to nowMinutes and to a progress value. setProgress keeps
 * progress and angle in step and notifies the listener, and CALLED_FROM_ANGLE stops it and
 * setAngle from calling each other endlessly. onLayout must run before drawing or touch handling
 * give useful results, since the centre, radius and arc bounds are zero until then.
 */
package cn.mitenix.kartor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.obnotra.iov.app.R;

import java.math.BigDecimal;

public class CircularTimeSelector extends View {


    private float cx;
    private float cy;
    /**
     * Half-width in pixels of the touch band around the ring; initDrawable replaces this 20 with
     * 36 dp, so with the 96 dp radius, touches between 60 dp and 132 dp from the centre count.
     */
    private float adjustmentFactor = 20.0f;

    private float outerRadius;
    /**
     * Centre of the marker bitmap, recomputed from mDegrees on each onDraw.
     */
    private float markPointX;
    private float markPointY;
    private CircularPoint centerPoint;

    private int progressPercent;
    private int progress;
    private Bitmap progressMark;
    private Bitmap progressMarkPressed;
    private Bitmap testBg;

    private float mLeft, mTop, mRight, mBottom;
    /**
     * Top-left corner where the marker bitmap is drawn so that its centre sits on the mark point.
     */
    private float dx, dy;
    private float startPointX;
    private float startPointY;

    private boolean IS_PRESSED = false;
    /**
     * Tells setProgress that setAngle is the caller, so it does not derive the angle again;
     * cleared after each setProgress call.
     */
    private boolean CALLED_FROM_ANGLE = false;

    private Paint circleColor;
    private Paint circleHeadPaint;
    private Paint timeTextPaint;
    private Paint graduateTextPaint;


    /**
     * A no-op default lets setProgress notify without a null check until a real listener is set.
     */
    private OnSeekChangeListener mListener = new OnSeekChangeListener() {
        @Override
        public void onProgressChange(CircularTimeSelector view, int newProgress) {
        }
    };

    /**
     * Arc sweep in whole degrees clockwise from the bottom; it drives drawArc, nowMinutes and
     * progress.
     */
    private int angle = 0;
    /**
     * 90 is straight down in Canvas arc coordinates, where 0 is 3 o'clock and angles grow
     * clockwise.
     */
    private int startAngle = 90;
    private int barWidth = 8;
    private int maxProgress = 100;
    private int width, height;

    private RectF rect = new RectF();

    /**
     * Unrounded marker angle, set only by setInitMinute and moved, while angle holds its rounded
     * value.
     */
    private float mDegrees;
    private int nowMinutes = 0;
    private Context mContext;

    public CircularTimeSelector(Context context) {
        super(context);
        centerPoint = new CircularPoint();
        circleColor = new Paint();
        circleColor.setColor(0xFF19DCFF);
        circleHeadPaint = new Paint();
        circleHeadPaint.setColor(0xFF19DCFF);
        timeTextPaint = new Paint();
        timeTextPaint.setColor(Color.parseColor("#ff33b5e5"));
        graduateTextPaint = new Paint();
        graduateTextPaint.setColor(Color.parseColor("#747474"));
        circleColor.setAntiAlias(true);
        circleHeadPaint.setAntiAlias(true);
        timeTextPaint.setAntiAlias(true);
        graduateTextPaint.setAntiAlias(true);
        circleColor.setStyle(Paint.Style.STROKE);
        // mContext must be assigned before initDrawable, which reads resources and display density
        // through it.
        mContext = context;
        initDrawable();

    }

    public CircularTimeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPoint = new CircularPoint();
        circleColor = new Paint();
        circleColor.setColor(0xFF19DCFF);
        circleHeadPaint = new Paint();
        circleHeadPaint.setColor(0xFF19DCFF);
        timeTextPaint = new Paint();
        timeTextPaint.setColor(Color.parseColor("#ff33b5e5"));
        graduateTextPaint = new Paint();
        graduateTextPaint.setColor(Color.parseColor("#747474"));
        circleColor.setAntiAlias(true);
        circleHeadPaint.setAntiAlias(true);
        timeTextPaint.setAntiAlias(true);
        graduateTextPaint.setAntiAlias(true);
        circleColor.setStyle(Paint.Style.STROKE);
        mContext = context;
        initDrawable();


    }

    public CircularTimeSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        centerPoint = new CircularPoint();
        circleColor = new Paint();
        circleColor.setColor(0xFF19DCFF);
        circleHeadPaint = new Paint();
        circleHeadPaint.setColor(0xFF19DCFF);
        timeTextPaint = new Paint();
        timeTextPaint.setColor(Color.parseColor("#ff33b5e5"));
        graduateTextPaint = new Paint();
        graduateTextPaint.setColor(Color.parseColor("#747474"));
        circleColor.setAntiAlias(true);
        circleHeadPaint.setAntiAlias(true);
        timeTextPaint.setAntiAlias(true);
        graduateTextPaint.setAntiAlias(true);
        circleColor.setStyle(Paint.Style.STROKE);
        mContext = context;
        initDrawable();
    }

    public void initDrawable() {
        progressMark = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.circularseekbar_dot);
        progressMarkPressed = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.circularseekbar_dot);
        testBg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.circularseekbar_bg);

        timeTextPaint.setTextSize(dip2px(60));
        graduateTextPaint.setTextSize(dip2px(21));
        int btw = dip2px(26.5f);
        circleColor.setStrokeWidth(btw);
        setBarWidth(btw);
        setAdjustmentFactor(dip2px(36));

        setNowMinutes(5);


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight(); //height is ready

        // Integer division of the pixel size, so a width of 301 puts the centre at 150.
        cx = width / 2; //centerX for circle
        cy = height / 2;

        // The radius is a fixed 96 dp, not derived from the view size.
        outerRadius = dip2px(96);

        mLeft = cx - outerRadius; // calculate left bound of our rect
        mRight = cx + outerRadius;// calculate right bound of our rect
        mTop = cy - outerRadius;// calculate top bound of our rect
        mBottom = cy + outerRadius;// calculate bottom bound of our rect


        startPointX = cx;
        startPointY = cy + outerRadius;

        markPointX = startPointX;
        markPointY = startPointY;

        centerPoint.x = cx;
        centerPoint.y = cy;

        rect.set(mLeft, mTop, mRight, mBottom); // assign size to rect

    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The marker follows mDegrees, while the arc drawn below follows the rounded angle.
        updateMarkPoint(mDegrees);

        dx = getXFromAngle();
        dy = getYFromAngle();

        // Drawing order is background, start dot at the bottom, arc, then marker, so the marker
        // stays on top.
        canvas.drawBitmap(testBg, 0.0f, 0.0f, null);
        canvas.drawCircle(cx, cy + outerRadius, dip2px(13), circleHeadPaint);

        canvas.drawArc(rect, startAngle, angle, false, circleColor);


        drawMarkerAtProgress(canvas);
        super.onDraw(canvas);
    }

    /**
     * Turns graduateTextPaint blue once the sweep reaches criticalAngle and grey below it; with
     * criticalAngle 90, an angle of 90 is blue and 89 is grey.
     */
    void setGraduatePaintColor(int criticalAngle) {
        if (angle >= criticalAngle) {
            graduateTextPaint.setColor(0xFF33B5E5);
        } else {
            graduateTextPaint.setColor(Color.parseColor("#747474"));
        }
    }

    /**
     * -CircularPoint is auxiliary class, which contains just x, y coordinates
     * -
     */
    private static class CircularPoint {
        // -x coordinate
        float x;
        // -y coordinate
        float y;

    }

    /**
     * -The method  calculate point by given radius and angle;
     **/
    private static CircularPoint getRandomPoint(CircularPoint center, float r, float moveAngle) {
        // Angle 0 points right, and because screen y grows downward, larger angles turn clockwise;
        // 90 gives the point directly below the centre.
        CircularPoint point = new CircularPoint();
        point.x = (float) (center.x + Math.cos(moveAngle * (Math.PI / 180F)) * r);
        point.y = (float) (center.y + Math.sin(moveAngle * (Math.PI / 180F)) * r);

        return point;
    }

    public void drawMarkerAtProgress(Canvas canvas) {
        if (IS_PRESSED) {
            canvas.drawBitmap(progressMarkPressed, dx, dy, null);
        } else {
            canvas.drawBitmap(progressMark, dx, dy, null);
        }
    }


    public float getXFromAngle() {
        int size1 = progressMark.getWidth();
        int size2 = progressMarkPressed.getWidth();
        // The larger of the two marker widths gives both bitmaps one anchor; halving is integer,
        // so 41 px yields an offset of 20.
        int i = size1 > size2 ? size1 : size2;
        float x = markPointX - (i / 2);
        return x;
    }

    public float getYFromAngle() {
        int size1 = progressMark.getHeight();
        int size2 = progressMarkPressed.getHeight();
        int i = size1 > size2 ? size1 : size2;
        float y = markPointY - (i / 2);
        return y;
    }


    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;

        // Three ranges: 1–45° covers 5 to 15 minutes, 46–179° covers 15 to 60, and from 180° each
        // full 3.75° adds 5 minutes, so 180° gives 60 and 315° gives 240.
        if (angle == 0)
            setNowMinutes(5);
        else if (angle > 0 && angle <= 45) {
            // Rounding mode 4 is BigDecimal.ROUND_HALF_UP; 45° gives 9.99, which rounds to 10, and
            // adding 5 gives 15 minutes.
            int leftVal = new BigDecimal(Double.toString(angle * 0.222)).setScale(0, 4).intValue();
            leftVal = leftVal + 5;
            setNowMinutes(leftVal);
        } else if (angle > 45 && angle < 180) {
            // For example, 60° gives 19.98, which rounds to 20 minutes, and 179° gives 59.607,
            // which rounds to 60.
            int leftVal = new BigDecimal(Double.toString(angle * 0.333)).setScale(0, 4).intValue();
            setNowMinutes(leftVal);
        } else {
            float m = 3.75f;
            int n = 5;
            // The int cast truncates, so 225° gives 12 steps and 120 minutes, and 228° still gives
            // 120.
            int rightVal = ((int) ((angle - 180) / m)) * n;
            int allMinute = rightVal + 60;
            setNowMinutes(allMinute);
        }


        // For example, angle 90 gives 25%, which is progress 25 when maxProgress is 100.
        float donePercent = (this.angle / 360.0f) * 100.0f;
        float progress = (donePercent / 100.0f) * getMaxProgress();
        setProgressPercent(Math.round(donePercent));  //Need to know only when angle is changed from outside. To draw it correctly

        // Set just before the call so setProgress stores the value without turning it back into an
        // angle.
        CALLED_FROM_ANGLE = true;
        setProgress(Math.round(progress));
    }

    public void setInitMinute(int minute) {
        // The input is clamped to 5..240; 20 minutes gives 60°, and 120 minutes gives 225°.
        if (minute > 240)
            minute = 240;
        else if (minute < 5)
            minute = 5;
        // 15 minutes maps to 45°, and 240 maps to 180 + 180 × 0.75 = 315°, the same limit a touch
        // is clamped to; setAngle turns each back into the same minute value.
        if (minute == 5)
            mDegrees = 0;
        else if (minute > 5 && minute <= 60) {
            mDegrees = minute <= 15 ? (minute - 5) * 4.5f : minute * 3;
        } else if (minute > 60) {
            mDegrees = 180 + (minute - 60) * (0.75f);
        }
        // The arc gets the rounded angle while mDegrees keeps the exact value for the marker; 7
        // minutes gives 9°.
        setAngle(Math.round(mDegrees));
        invalidate();
    }

    /**
     * Sets a listener to receive notifications of changes to the
     * progress level.
     *
     * @param l The seek bar notification listener
     * @see OnSeekChangeListener
     */
    public void setSeekBarChangeListener(OnSeekChangeListener l) {
        // Must be non-null: setProgress calls it without a check on each change.
        mListener = l;
    }

    public OnSeekChangeListener getSeekBarChangeListener() {
        return mListener;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        // Only stored; the arc's drawn thickness comes from circleColor's stroke width set in
        // initDrawable.
        this.barWidth = barWidth;
    }


    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // Used by later setAngle and setProgress conversions; the current progress is not
        // recomputed.
        this.maxProgress = maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // When the value is unchanged, nothing happens and the listener does not fire.
        if (this.progress != progress) {
            this.progress = progress;
            /*
             * When progress is set directly rather than from setAngle(),
             * the angle has to follow it.
             */
            if (!CALLED_FROM_ANGLE) {
                // Progress 50 of 100 gives 50% and 180°; setAngle then re-enters here with 50,
                // which is unchanged, so the listener fires only once.
                float newPercent = (this.progress * 100.0f) / maxProgress;
                int newAngle = Math.round((newPercent / 100.0f) * 360.0f);
                setAngle(newAngle);
                setProgressPercent(Math.round(newPercent));
            }
            mListener.onProgressChange(this, getProgress());
        }
        // Cleared on every path, including an unchanged value, so the next outside call converts
        // to an angle again.
        CALLED_FROM_ANGLE = false;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public void setProgressPercent(int progressPercent) {
        this.progressPercent = progressPercent;
    }

    public void setProgressColor(int color) {
        circleColor.setColor(color);
    }


    /**
     * onTouch
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean up = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved(x, y, up);
                break;
            case MotionEvent.ACTION_MOVE:
                moved(x, y, up);
                break;
            case MotionEvent.ACTION_UP:
                // On release, moved only clears the pressed state; the lift position never changes
                // the value.
                up = true;
                moved(x, y, up);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN;
        // other actions such as ACTION_CANCEL change nothing.
        return true;
    }


    /**
     * -A touch listener which calculates the corresponding angle and progress
     * when
     * -user touches or moves on the edge of the circle, just like a clock
     * numbers
     **/
    private void moved(float x, float y, boolean up) {
        float distance = (float) Math.sqrt(Math.pow(x - cx, 2) + Math.pow(y - cy, 2));
        // A touch straight below the centre gives 0°, to the left 90°, above 180° and to the right
        // 270°, matching the dial; adding 360 before % 360 keeps the result in 0..360.
        float degrees = (float) ((float) (Math.toDegrees(Math.atan2(cx - x, y - cy)) + 360.0) % 360.0);
        if (distance < outerRadius + adjustmentFactor && distance > outerRadius - adjustmentFactor && !up) {
            IS_PRESSED = true;
            if (degrees < 0) degrees += 2 * Math.PI;
            float tempDegrees = degrees;
            if (degrees > 315) degrees = 315;
            // Uses the minutes from before this move: below 60 minutes, a finger that passes the
            // bottom into 316..360° snaps to 0° (5 minutes) instead of the maximum; at 60 minutes
            // or more it stays at 315°.
            if (nowMinutes < 60 && tempDegrees > 315) degrees = 0;
            setAngle(Math.round(degrees));
            mDegrees = degrees;
        } else IS_PRESSED = false;
        invalidate();

    }


    private void updateMarkPoint(float degrees) {
        // Adds 90 because getRandomPoint measures from 3 o'clock, while this dial measures from
        // the bottom.
        CircularPoint markPoint = getRandomPoint(centerPoint, outerRadius, 90 + degrees);
        markPointX = markPoint.x;
        markPointY = markPoint.y;
    }

    public float getAdjustmentFactor() {
        return adjustmentFactor;
    }

    /**
     * -The area surrounding  circle  is proportional to adjustmentFactor value
     **/
    public void setAdjustmentFactor(float adjustmentFactor) {
        this.adjustmentFactor = adjustmentFactor;
    }

    public int getNowMinutes() {
        return nowMinutes;
    }

    private void setNowMinutes(int nowMinutes) {
        this.nowMinutes = nowMinutes;
    }


    /**
     * A callback that notifies clients when the progress level has been
     * changed. This includes changes that were initiated by the user through a
     * touch gesture.
     */
    public static interface OnSeekChangeListener {
        /**
         * Notification that the progress level has changed.
         *
         * @param newProgress The current progress level. This will be in the range
         *                    0..maxProgress.
         */
        public void onProgressChange(CircularTimeSelector view, int newProgress);
    }

    public int dip2px(float dipValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest; 26.5 dp at density 3
        // gives 80 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public int px2dip(float pxValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
