/*
 * A TextView that shows an integer score and can count to a new score. The animator drives the
 * "score" property through getScore and setScore.
 */
package cn.obnotra.iov.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

public final class ScoreTextView extends TextView {

	private ObjectAnimator mAnim;

	public ScoreTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ScoreTextView(Context context) {
		super(context);

	}

	public void setScoreAnim(int score, long duration) {
		if (mAnim != null) {
			mAnim.cancel();
		}

		// Given only an end value, the animator reads its start value from getScore, so
		// non-numeric text makes it count from 0.
		mAnim = ObjectAnimator.ofInt(this, "score", score).setDuration(
				duration);
		mAnim.start();
	}

	public void setScore(int score) {
		setText(String.valueOf(score));
	}

	/**
	 * Cancels any running animation before setting the text, so the animation cannot overwrite
	 * this value on a later frame.
	 */
	public void setScoreStopAnim(int score) {
		if (mAnim != null) {
			mAnim.cancel();
		}
		setText(String.valueOf(score));
	}

	public int getScore() {
		int result = 0;
		try {
			result = Integer.parseInt(getText().toString());
		} catch (NumberFormatException e) {
			// do nothing.
		}
		return result;
	}
}
