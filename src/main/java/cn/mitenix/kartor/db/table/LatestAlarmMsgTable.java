/*
 * Names the latest alarm message table, its three columns and its two status values: 0 by default
 * and 99 once confirmed.
 */
package cn.mitenix.kartor.db.table;

public final class LatestAlarmMsgTable {

	public static final String TABLE_NAME = "latest_alarm_msg";


	public static final int STATUS_DEFAULT = 0;
	public static final int STATUS_CONFIRMED = 99;

    public interface LatestAlarmMsgColumns {

        public static final String ID = "_id";
        public static final String MSG_ID = "msg_id";
        public static final String STATUS = "status";
    }

}
