/*
 * Describes one group: id, name, description, unread count, member count and whether it has been
 * added as a circle. It travels between Android components as a Parcelable. writeToParcel and the
 * private constructor share one field order, and the added flag is stored as a byte.
 * PinyinComparator and CircleNameComparator order groups by name through two different helpers,
 * and CircleAddedSegmentor splits a list by the added flag.
 */
package cn.mitenix.kartor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import cn.mitenix.kartor.util.ListSortUtils;
import cn.mitenix.kartor.util.PinyinCompareUtils;

import java.util.Comparator;

public class GroupBean implements Parcelable {
	private String groupId;
	private String groupName;
	private String groupDesc;
	private int unRead;
	/**
	 * 圈子成员数量
	 */
	private int friendNum;
	/**
	 * 圈子是否已添加
	 */
	private boolean isCircle;

	public GroupBean() {
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public boolean isCircle() {
		return isCircle;
	}

	public void setCircle(boolean isCircle) {
		this.isCircle = isCircle;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	public int getFriendNum() {
		return friendNum;
	}

	public void setFriendNum(int friendNum) {
		this.friendNum = friendNum;
	}

	/**
	 * The read order must match writeToParcel exactly; the last byte reads as true only when it is
	 * 1.
	 */
	private GroupBean(Parcel in) {
		setGroupId(in.readString());
		setGroupName(in.readString());
		setGroupDesc(in.readString());
		setUnRead(in.readInt());
		setFriendNum(in.readInt());
		setCircle(in.readByte() == 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id, name, description, unread count and member count, then the added flag as 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getGroupId());
		dest.writeString(getGroupName());
		dest.writeString(getGroupDesc());
		dest.writeInt(getUnRead());
		dest.writeInt(getFriendNum());
		dest.writeByte((byte) (isCircle() ? 1 : 0));
	}

	/**
	 * Android uses this to rebuild GroupBean instances and arrays from a parcel.
	 */
	public static final Parcelable.Creator<GroupBean> CREATOR = new Parcelable.Creator<GroupBean>() {
		public GroupBean createFromParcel(Parcel in) {
			return new GroupBean(in);
		}

		public GroupBean[] newArray(int size) {
			return new GroupBean[size];
		}
	};
	
	/**
	 * 仅名称排序<br/>
	 * 使用时，必须至少要确保所有的getGroupName()返回非null值
	 */
	public static final class PinyinComparator implements Comparator<GroupBean> {
		public int compare(GroupBean obj1, GroupBean obj2) {
			// 比较组名
			String n1 = obj1.getGroupName();
			String n2 = obj2.getGroupName();
			// The comparison is left wholly to PinyinCompareUtils.compare on the raw group names.
			return PinyinCompareUtils.compare(n1, n2);
		}
	}
	
	/**
	 * 添加圈子标识
	 */
	public static final class CircleAddedSegmentor implements ListSortUtils.Segmentor<GroupBean, Boolean> {
		/**
		 * Two segment keys, false first then true; each group's key is its isCircle flag.
		 */
		public Boolean[] getSegmentKeyValues() {
			return new Boolean[] { false, true };
		}

		public Boolean getSegmentKeyValue(GroupBean element) {
			return element.isCircle();
		}
	}
	
	/**
	 * 添加圈子按汉字排序<br/>
	 * 使用时，必须至少要确保所有的getGroupName()返回非null值
	 */
	public static final class CircleNameComparator implements Comparator<GroupBean> {
		public int compare(GroupBean arg0, GroupBean arg1) {
			// Unlike PinyinComparator, this goes through ListSortUtils.compareStringChineseAsc
			// rather than PinyinCompareUtils.
			return ListSortUtils.compareStringChineseAsc(arg0.getGroupName(), arg1.getGroupName());
		}
	}
}
