/*
 * Leaf node whose id is the item string; getItems returns null because a leaf has no children.
 */
package cn.mitenix.kartor.domain;

import java.util.ArrayList;

public class FeedbackItemSubType extends FeedbackItemBase {
	protected String item;

	@Override
	public String getId() {
		return item;
	}

	@Override
	public ArrayList<FeedbackItem> getItems() {
		return null;
	}
}
