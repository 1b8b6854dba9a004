/*
 * Carries one contact's profile and chat state, and moves it between Android components as a
 * Parcelable. The display name is not worked out here. setDisplayNameRemarkOrNickname fills it for
 * a whole list from DbUtilsFriends, and that must happen before DisplayNameComparator or
 * DisplayNamePinyinComparator sort the list. The nested segmentor splits a list by isMyFriend, and
 * the comparators order names through ListSortUtils or PinyinCompareUtils. writeToParcel and the
 * private Parcel constructor must handle the fields in the same order.
 */
package cn.mitenix.kartor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.util.ListSortUtils;
import cn.mitenix.kartor.util.PinyinCompareUtils;

import java.util.ArrayList;
import java.util.Comparator;

public class Friend implements Parcelable {
	private String uId;
	private String userName;
	private String sex;
	private String dna;
	private String path;
	private String tag;
	private int unRead;
	/**
	 * Not written to the parcel, so a copy rebuilt through CREATOR holds 0 here.
	 */
	private int fag;
	/**
	 * 是否在列表中
	 */
	private boolean isMyFriend;
	private String nickName;
	
	/**
	 * 显示名字
	 */
	private String mDisplayName;

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}
	
	/**
	 * For each friend, asks DbUtilsFriends for the remark or nickname, keyed by the given user id
	 * and the friend's uId and passing the friend's own nickname, and stores the answer as the
	 * display name. A null list is a no-op, and an empty list changes nothing.
	 */
	public static void setDisplayNameRemarkOrNickname(String userId, ArrayList<Friend> friends) {
		if (friends != null) {
			for (Friend friend : friends) {
				String displayName = DbUtilsFriends.getFriendRemarkOrNickname(userId, friend.getuId(), friend.getNickName());
				friend.setDisplayName(displayName);
			}
		}
	}

	public Friend() {
	}

	/**
	 * Leaves sex, dna, path, tag, nickname and display name null and isMyFriend false until the
	 * setters fill them.
	 */
	public Friend(String uId, String userName, int unRead) {
		super();
		this.uId = uId;
		this.userName = userName;
		this.unRead = unRead;
	}

	public String getDna() {
		return dna;
	}

	public void setDna(String dna) {
		this.dna = dna;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	public int getFag() {
		return fag;
	}

	public void setFag(int fag) {
		this.fag = fag;
	}

	public boolean isMyFriend() {
		return isMyFriend;
	}

	public void setMyFriend(boolean isMyFriend) {
		this.isMyFriend = isMyFriend;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, since a parcel has no field
	 * names; the flag byte reads back as true only when it equals 1.
	 */
	private Friend(Parcel in) {
		setuId(in.readString());
		setUserName(in.readString());
		setSex(in.readString());
		setDna(in.readString());
		setPath(in.readString());
		setTag(in.readString());
		setUnRead(in.readInt());
		setMyFriend(in.readByte() == 1);
		setNickName(in.readString());
		setDisplayName(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes six strings, then the unread count, the friend flag as one byte (1 or 0), the
	 * nickname and the display name. Any change here needs the same change in the Parcel
	 * constructor, or every later value shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getuId());
		dest.writeString(getUserName());
		dest.writeString(getSex());
		dest.writeString(getDna());
		dest.writeString(getPath());
		dest.writeString(getTag());
		dest.writeInt(getUnRead());
		dest.writeByte((byte) (isMyFriend() ? 1 : 0));
		dest.writeString(getNickName());
		dest.writeString(getDisplayName());
	}

	/**
	 * Lets Android rebuild Friend objects and Friend arrays from a parcel through the private
	 * constructor.
	 */
	public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
		public Friend createFromParcel(Parcel in) {
			return new Friend(in);
		}

		public Friend[] newArray(int size) {
			return new Friend[size];
		}
	};

	/**
	 * 好友分区标识
	 */
	public static final class MyFriendSegmentor implements ListSortUtils.Segmentor<Friend, Boolean> {
		/**
		 * Gives two segment keys, false first then true; each friend's key is its isMyFriend flag.
		 */
		public Boolean[] getSegmentKeyValues() {
			return new Boolean[] { false, true };
		}

		public Boolean getSegmentKeyValue(Friend element) {
			return element.isMyFriend();
		}
	}
	
	/**
	 * 仅名称排序<br/>
	 * 使用时，必须至少要确保所有的getDisplayName()返回非null值
	 */
	public static final class DisplayNameComparator implements Comparator<Friend> {
		public int compare(Friend arg0, Friend arg1) {
			// Leaves the whole ordering to ListSortUtils.compareStringChineseAsc on the two
			// display names, so whatever order that helper gives Chinese text is the order used.
			return ListSortUtils.compareStringChineseAsc(arg0.getDisplayName(), arg1.getDisplayName());
		}
	}
	
	/**
	 * 仅名称排序<br/>
	 * 使用时，必须至少要确保所有的getNickname()返回非null值
	 */
	public static final class NickNameComparator implements Comparator<Friend> {
		public int compare(Friend arg0, Friend arg1) {
			// Nicknames come straight from setNickName or the parcel, not from
			// setDisplayNameRemarkOrNickname, so this can sort a list whose display names are not
			// filled yet.
			return ListSortUtils.compareStringChineseAsc(arg0.getNickName(), arg1.getNickName());
		}
	}
	
	/**
	 * 仅名称排序<br/>
	 * 使用时，必须至少要确保所有的getDisplayName()返回非null值
	 */
	public static final class DisplayNamePinyinComparator implements Comparator<Friend> {
		public int compare(Friend obj1, Friend obj2) {
			// 比较显示名
			String n1 = obj1.getDisplayName();
			String n2 = obj2.getDisplayName();
			// Ordering rests entirely on PinyinCompareUtils.compare; the display names are passed
			// to it unchanged.
			return PinyinCompareUtils.compare(n1, n2);
		}
	}
}
