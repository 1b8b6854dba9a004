/*
 * Plain data holder for one car alarm message; its public fields are set directly and it has no
 * behavior.
 */
package com.cylemex.android.carter.vo;

public final class AlarmMsgVO {
    /**
     * 警报消息ID
     */
    public String id;
    /**
     * 警报指定的车ID
     */
    public String cid;
    /**
     * 警报时间
     */
    public long date;
    /**
     * 警报类型
     */
    public int typ;
    /**
     * 警报描述文字
     */
    public String des;
    /**
     * 警报位置
     */
    public String pla;
}
