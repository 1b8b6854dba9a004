/*
 * Common view of one checkable node in a tree of feedback choices.
 */
package cn.mitenix.kartor.domain;

import java.util.ArrayList;

public interface FeedbackItem {
	String getId();

	ArrayList<FeedbackItem> getItems();

	String getText();

	boolean isChecked();

	void setChecked(boolean checked);
}
