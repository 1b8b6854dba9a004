package cn.mitenix.kartor.message;

import cn.mitenix.kartor.util.ByteUtil;

/**
 * CMS 报文。
 *
 * <pre>
 * offset size field
 *  0     2    flag         报文标志, always FLAG ("KT")
 *  2     1    encryptType  加密方式, 0 = not encrypted
 *  3     4    len          number of bytes after offset 6 = body length + 5
 *  7     1    version      协议版本, 2
 *  8     2    type         报文类型, 01
 * 10     2    msgID        消息ID
 * 12     n    body         消息体
 * </pre>
 *
 * The whole packet is len + 7 = 12 + n bytes. Numbers are big-endian, as in ByteUtil.
 * MessageUtil.toObject reads a received packet back into a Message.
 */
public class Message {

	/** 报文头长度 */
	public static final int HEAD_LENGTH = 12;

	/** "KT" */
	public static final short FLAG = 0x4B54;
	public static final byte ENCRYPT_TYPE_NONE = 0;
	public static final byte VERSION = 2;
	public static final short TYPE = 1;

	private short flag = FLAG;
	private byte encryptType = ENCRYPT_TYPE_NONE;
	private int msgID;
	private byte[] body = new byte[0];

	public Message() {
	}

	public short getFlag() {
		return flag;
	}

	public byte getEncryptType() {
		return encryptType;
	}

	/**
	 * The length field of the head: body length + 5 (version, type and msgID come before the
	 * body).
	 */
	public int getLen() {
		return body.length + 5;
	}

	public int getMsgID() {
		return msgID;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public byte[] getBody() {
		return body;
	}

	/**
	 * A null body is sent as an empty one.
	 */
	public void setBody(byte[] body) {
		this.body = body == null ? new byte[0] : body;
	}

	/**
	 * 拼接完整报文: the 12-byte head followed by the body.
	 */
	public byte[] toBytes() {
		byte[] packet = new byte[HEAD_LENGTH + body.length];
		ByteUtil.putShort(packet, flag, 0);
		packet[2] = encryptType;
		ByteUtil.putInt(packet, getLen(), 3);
		packet[7] = VERSION;
		ByteUtil.putShort(packet, TYPE, 8);
		ByteUtil.putShort(packet, (short) msgID, 10);
		System.arraycopy(body, 0, packet, HEAD_LENGTH, body.length);
		return packet;
	}
}
