/*
 * Holds one group message with its time text, content, numeric send time and plate, and orders
 * messages by send time so that a list of them can be sorted.
 */
package cn.mitenix.kartor.domain;

public class GroupMsg implements Comparable<GroupMsg> {
	private String msgTime;
	private String msgConent;
	public Integer sendTime;
	private String plate;

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public String getMsgConent() {
		return msgConent;
	}

	public void setMsgConent(String msgConent) {
		this.msgConent = msgConent;
	}

	public Integer getSendTime() {
		return sendTime;
	}

	public void setSendTime(Integer sendTime) {
		this.sendTime = sendTime;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	@Override
	public int compareTo(GroupMsg arg0) {
		// Sorts ascending by sendTime, so 5 comes before 9. Both messages need a non-null
		// sendTime, or a NullPointerException is thrown.
		return this.getSendTime().compareTo(arg0.getSendTime());
	}

}
