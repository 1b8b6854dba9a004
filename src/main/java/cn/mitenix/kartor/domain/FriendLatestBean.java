/*
 * Holds the latest conversation entry, with user and group ids and names, unread count, last
 * message and its time, and passes it between Android components as a Parcelable. The long
 * constructor fills every field except the display name, which is set separately. The parcel
 * carries nine fields in an order shared by writeToParcel and the private constructor. msgFrom and
 * the display name are not among them and come back as 0 and null. TimeComparator sorts entries
 * newest first by parsing the time strings as integers, and getChatType exposes flg under a second
 * name.
 */
package cn.mitenix.kartor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class FriendLatestBean implements Parcelable {
	private String uId;
	private String userName;
	private String gId;
	private String gName;
	private int unRead;
	private String latestMessage;
	private String time;
	private int msgFrom;
	private String nickName;
	private int flg;
	
	/**
	 * 显示名字
	 */
	private String mDisplayName;

	public FriendLatestBean() {

	}

	/**
	 * Arguments map one to one onto the fields of the same name; mDisplayName stays null.
	 */
	public FriendLatestBean(String uId, String userName, String gId, String gName, int unRead, String latestMessage, String time, int msgFrom,
			String nickName, int flg) {
		super();
		this.uId = uId;
		this.userName = userName;
		this.gId = gId;
		this.gName = gName;
		this.unRead = unRead;
		this.latestMessage = latestMessage;
		this.time = time;
		this.msgFrom = msgFrom;
		this.nickName = nickName;
		this.flg = flg;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getFlg() {
		return flg;
	}

	public void setFlg(int flg) {
		this.flg = flg;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public int getMsgFrom() {
		return msgFrom;
	}

	public void setMsgFrom(int msgFrom) {
		this.msgFrom = msgFrom;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getgId() {
		return gId;
	}

	public void setgId(String gId) {
		this.gId = gId;
	}

	public String getgName() {
		return gName;
	}

	public void setgName(String gName) {
		this.gName = gName;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The field order here must track writeToParcel exactly, or every later value is read into the
	 * wrong field.
	 */
	private FriendLatestBean(Parcel in) {
		setuId(in.readString());
		setUserName(in.readString());
		setgId(in.readString());
		setgName(in.readString());
		setUnRead(in.readInt());
		setLatestMessage(in.readString());
		setTime(in.readString());
		setNickName(in.readString());
		setFlg(in.readInt());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getuId());
		dest.writeString(getUserName());
		dest.writeString(getgId());
		dest.writeString(getgName());
		dest.writeInt(getUnRead());
		dest.writeString(getLatestMessage());
		dest.writeString(getTime());
		dest.writeString(getNickName());
		dest.writeInt(getFlg());
	}

	public String getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(String latestMessage) {
		this.latestMessage = latestMessage;
	}

	public static final Parcelable.Creator<FriendLatestBean> CREATOR = new Parcelable.Creator<FriendLatestBean>() {
		public FriendLatestBean createFromParcel(Parcel in) {
			return new FriendLatestBean(in);
		}

		public FriendLatestBean[] newArray(int size) {
			return new FriendLatestBean[size];
		}
	};
	
	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	/**
	 * Orders entries by time, larger first. With times "200" and "100", compare returns -1, so the
	 * "200" entry sorts ahead.
	 */
	public static final class TimeComparator implements Comparator<FriendLatestBean> {
		public int compare(FriendLatestBean obj1, FriendLatestBean obj2) {
			int comp = 0;
			// If either time is null or not a valid int, parseInt throws, the stack trace is
			// printed and the pair counts as equal (0) instead of failing the sort.
			try {
				int time1 = Integer.parseInt(obj1.getTime());
				int time2 = Integer.parseInt(obj2.getTime());
				if (time1 == time2) {
					comp = 0;
				} else if (time1 < time2) {
					comp = 1;
				} else {
					comp = -1;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return comp;
		}
	}

	/**
	 * No separate field backs the chat type, so setFlg changes what this returns.
	 */
	public int getChatType() {
		return getFlg();
	}
}
