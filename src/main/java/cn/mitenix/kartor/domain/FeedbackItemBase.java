/*
 * Keeps the label text and checked flag shared by all feedback nodes; subclasses supply the id and
 * the children.
 */
package cn.mitenix.kartor.domain;

public abstract class FeedbackItemBase implements FeedbackItem {
	protected String text;
	protected boolean mChecked;

	@Override
	public String getText() {
		return text;
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
	}
}
