/*
 * Draws a 0–100 score as a coloured ring over a background bitmap. onLayout fixes a 32.5 dp-radius
 * circle at the view centre. setValAndColor clamps the score, turns it into an arc sweep and sets
 * the ring colour, and onDraw paints the bitmap and then the arc, starting at 12 o'clock and
 * running clockwise.
 */
package cn.mitenix.kartor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.obnotra.iov.app.R;

public class ScoreCircleView extends View {

    private float cx;
    private float cy;

    private Bitmap scoreBm;

    private float mLeft, mTop, mRight, mBottom;

    private float outerRadius;

    private Paint arcPaint;

    private int width, height;

    /**
     * 270 is 12 o'clock in Canvas arc coordinates.
     */
    private int startAngle = 270;

    private float moveAngle = 0;

    private RectF rect = new RectF();
    private Context mContext;

    public ScoreCircleView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ScoreCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public ScoreCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    private void init() {
        scoreBm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.track_score_bg);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        int btw = dip2px(8);
        arcPaint.setStrokeWidth(btw);
        // The bounds are all still 0 here; onLayout sets the real arc rectangle.
        rect.set(mLeft, mTop, mRight, mBottom); // assign size to rect
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight(); //height is ready

        cx = width / 2; //centerX for circle
        cy = height / 2;

        // The 8 dp stroke is centred on this fixed radius, so the ring reaches 4 dp to each side
        // of it.
        outerRadius = dip2px(32.5f);
        mLeft = cx - outerRadius; // calculate left bound of our rect
        mRight = cx + outerRadius;// calculate right bound of our rect
        mTop = cy - outerRadius;// calculate top bound of our rect
        mBottom = cy + outerRadius;// calculate bottom bound of our rect
        rect.set(mLeft, mTop, mRight, mBottom); // assign size to rect
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn first, unscaled at the top-left corner, so the arc paints over it.
        canvas.drawBitmap(scoreBm, 0.0f, 0.0f, null);
        canvas.drawArc(rect, startAngle, moveAngle, false, arcPaint);
        super.onDraw(canvas);
    }

    public void setValAndColor(int val, int color) {
        // Scores outside 0..100 are clamped. Each point is worth 3.6°, so 75 sweeps 270° from 12
        // o'clock round to 9 o'clock; 0 draws nothing and 100 draws a full ring.
        if (val > 100) {
            val = 100;
        } else if (val < 0) {
            val = 0;
        }
        int totalScore = 100;
        float gap = 360.0f / (float) totalScore;
        moveAngle = (float) val * gap;
        arcPaint.setColor(color);
        invalidate();
    }

    private int dip2px(float dipValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
