/*
 * Wraps a request body in a Message with the given id and returns its serialized bytes. The String
 * overload prints the id and body to standard output and encodes the body in the platform default
 * charset. The Map overload gets the body bytes from JsonRequestUtil.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.JsonRequestUtil;

import java.util.Map;

public final class CmsUtils {
    public static byte[] createStringRequestPacket(final int msgId, final String requestData) {
        System.out.println("msgId======" + msgId);
        System.out.println("请求数据======" + requestData);
        Message msg = new Message();
        msg.setMsgID(msgId);
        msg.setBody(requestData.getBytes());

        byte[] packet = msg.toBytes();
        return packet;
    }

    public static byte[] createStringRequestPacket(final int msgId, final Map<String, Object> paramMap) {
        Message msg = new Message();
        msg.setMsgID(msgId);
        msg.setBody(JsonRequestUtil.getRequestBytes(paramMap));

        byte[] packet = msg.toBytes();

        return packet;
    }
}
