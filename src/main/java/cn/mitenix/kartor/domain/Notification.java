/*
 * Plain serializable data holder: the six-argument constructor fills every field at once,
 * including id, which has no setter, while the no-argument constructor plus setters build a
 * notification whose id stays null.
 */
package cn.mitenix.kartor.domain;

import java.io.Serializable;

/**
 * 商家/服务通知, one row of the notification table.
 */
public class Notification implements Serializable {

	private static final long serialVersionUID = 1L;

	// 主键, null until read back from the table
	private Integer id;
	// 当前账号的userId
	private String userId;
	// 标题 (商家名)
	private String head;
	// 内容
	private String content;
	// 0 未读, 1 已读
	private Integer isRead;
	// 接收时间, seconds since 1970 as text
	private String receiveTime;

	public Notification() {
	}

	/**
	 * Arguments follow the field order; this is the only place id can be set.
	 */
	public Notification(Integer id, String userId, String head, String content, Integer isRead,
			String receiveTime) {
		this.id = id;
		this.userId = userId;
		this.head = head;
		this.content = content;
		this.isRead = isRead;
		this.receiveTime = receiveTime;
	}

	public Integer getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Boxed, so null means never set, which is distinct from 0 (unread).
	 */
	public Integer getIsRead() {
		return isRead;
	}

	public void setIsRead(Integer isRead) {
		this.isRead = isRead;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}
}
