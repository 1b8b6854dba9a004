/*
 * Top-level node identified by target, whose children are its types list, returned as the same
 * instance through a raw cast.
 */
package cn.mitenix.kartor.domain;

import java.util.ArrayList;

public class FeedbackItemTarget extends FeedbackItemBase {
	protected String target;
	protected ArrayList<FeedbackItemType> types;

	@Override
	public String getId() {
		return target;
	}

	@Override
	public ArrayList<FeedbackItem> getItems() {
		return ArrayList.class.cast(types);
	}
}
