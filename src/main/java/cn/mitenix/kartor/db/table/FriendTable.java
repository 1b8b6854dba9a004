/*
 * Names the friend table and its four columns as string constants, one per column.
 */
package cn.mitenix.kartor.db.table;

public final class FriendTable {

	public static final String TABLE_NAME = "friend";

    public interface FriendTableColumns {

        public static final String ID = "_id";
        public static final String USER_ID = "userId";
        public static final String FRIEND_USER_ID = "friendId";
        public static final String FRIEND_REMARK = "friend_remark";
    }

}
