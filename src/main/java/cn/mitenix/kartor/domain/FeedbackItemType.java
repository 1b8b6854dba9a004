/*
 * Middle node identified by type, whose children are its sub-type items, returned as the same list
 * through a raw cast.
 */
package cn.mitenix.kartor.domain;

import java.util.ArrayList;

public class FeedbackItemType extends FeedbackItemBase {
	protected String type;
	protected ArrayList<FeedbackItemSubType> items;

	@Override
	public String getId() {
		return type;
	}

	@Override
	public ArrayList<FeedbackItem> getItems() {
		return ArrayList.class.cast(items);
	}
}
