/*
 * Converts raw message bytes into a Message, taking the ID from the short at offset 10 and the
 * body from offset 12 onward, sized by the int at offset 3 minus 5. It also renders a Message as
 * concatenated text and prints it.
 */
package cn.mitenix.kartor.util;

import java.util.Arrays;

import cn.mitenix.kartor.message.Message;

public class MessageUtil {

	public static Message toObject(byte[] data) {

		Message msg = new Message();

		// 消息ID short 2
		msg.setMsgID(Integer.valueOf(ByteUtil.getShort(data, 10)));

		// 消息体
		int bodyLength = ByteUtil.getInt(data, 3) - 5;
		// Rejects a body length that is negative or would read past the array; for example, a
		// length field of 20 needs at least 27 bytes.
		if (bodyLength < 0 || data.length < 12 || bodyLength > data.length - 12) {
			throw new IllegalArgumentException("invalid message length: " + bodyLength);
		}
		byte[] body = new byte[bodyLength];

		System.arraycopy(data, 12, body, 0, body.length);

		msg.setBody(body);

		return msg;
	}

	/**
	 * 将消息拼接为字符串
	 */
	public static String toString(Message msg) {

		StringBuffer sb = new StringBuffer();

		sb.append(msg.getFlag());
		sb.append(msg.getEncryptType());
		sb.append(msg.getLen());
		sb.append(2);
		sb.append("01");
		sb.append(msg.getMsgID());
		sb.append(Arrays.toString(msg.getBody()));
		System.out.println("message : " + sb.toString());
		return sb.toString();

	}
}
