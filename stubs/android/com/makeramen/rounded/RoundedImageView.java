// Stand-in for makeramen's RoundedImageView 1.x (no registry serves it as a jar): an ImageView whose picture is clipped to rounded corners, and its background too after setRoundBackground(true).
package com.makeramen.rounded;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The library takes the corner radius from its XML attribute, which this project's layouts cannot
 * carry here; the stand-in uses a fixed radius of CORNER_RADIUS_DP.
 */
public class RoundedImageView extends ImageView {

    private static final float CORNER_RADIUS_DP = 8;

    private final float mCornerRadius;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private boolean mRoundBackground = false;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCornerRadius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    /** Whether the background is clipped to the rounded shape as well as the picture. */
    public void setRoundBackground(boolean roundBackground) {
        if (mRoundBackground == roundBackground) {
            return;
        }
        mRoundBackground = roundBackground;
        invalidate();
    }

    private Path clipPath() {
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        return mClipPath;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mRoundBackground) {
            super.draw(canvas);
            return;
        }
        // Background and picture both inside the rounded shape.
        int saved = canvas.save();
        canvas.clipPath(clipPath());
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        canvas.clipPath(clipPath());
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
