package cn.mitenix.kartor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.domain.FriendLatestBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * 聊天记录 (chat table). Every database access holds the DbHelper.instance() monitor.
 * <p>
 * Column meanings:
 * <ul>
 * <li>flg: the conversation kind, 1 friend (keyed by uId), 2 circle (keyed by gId), 3 merchant
 * (keyed by uId); 4 friend request and 5 "added you" notice (friend verification, keyed by uId).</li>
 * <li>msgFrom: 1 sent by me, 2 received. isRead: 1 read, 2 unread (received).</li>
 * <li>type: 1 text, 2 voice, 3 picture, 4 track, 5 my position, 6 car position, 7 live track;
 * for flg 4, 0 pending and -1 accepted.</li>
 * <li>isLatest: 1 while the conversation shows in the recent-chats list, 0 once removed from it.
 * Every saved message sets 1, so a new message brings the conversation back.</li>
 * <li>receiveTime: seconds since 1970 as text.</li>
 * </ul>
 */
public final class DbUtilsChat {

    /** getUserChatMsg kinds: read messages only (the history shown when a chat opens) */
    private static final int MSG_READ = 1;
    /** unread received messages only (picked up while the chat is open); 3 (or any other) = all */
    private static final int MSG_UNREAD = 2;

    private static final int FLG_FRIEND = 1;
    private static final int FLG_CIRCLE = 2;
    private static final int FLG_MERCHANT = 3;
    private static final int FLG_FRIEND_REQUEST = 4;
    private static final int FLG_FRIEND_ADDED = 5;

    private static final int READ = 1;
    private static final int UNREAD = 2;

    private static final String COLUMNS = "_id, uId, uName, nickName, myUserId, gId, gName, receiveTime, type, msgFrom, "
            + "isRead, msg, carLat, carLng, personLat, personLng, isDownload, isPlayed, flg";

    private static final String ORDER_BY_TIME = " order by cast(receiveTime as integer), _id";

    private DbUtilsChat() {
    }

    /**
     * Stores one message and sets its id to the new row's id.
     */
    public static void save(ChatMeg chatMeg) {
        synchronized (DbHelper.instance()) {
            SQLiteDatabase db = null;
            try {
                db = DbHelper.instance().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("uId", chatMeg.getuId());
                values.put("uName", chatMeg.getuName());
                values.put("msg", chatMeg.getMsg());
                values.put("receiveTime", chatMeg.getSendTime());
                values.put("type", chatMeg.getTyp());
                values.put("msgFrom", chatMeg.getFrom());
                values.put("isRead", chatMeg.getIsRead());
                values.put("myUserId", chatMeg.getMyUserId());
                values.put("gId", chatMeg.getgId());
                values.put("gName", chatMeg.getgName());
                values.put("nickName", chatMeg.getNickName());
                values.put("carLat", chatMeg.getCarLat());
                values.put("carLng", chatMeg.getCarLng());
                values.put("personLat", chatMeg.getPersonLat());
                values.put("personLng", chatMeg.getPersonLng());
                values.put("isDownload", chatMeg.getIsDownload());
                values.put("isPlayed", chatMeg.getIsPlayed());
                values.put("isLatest", 1);
                values.put("flg", chatMeg.getFlg());
                long rowId = db.insertOrThrow("chat", null, values);
                chatMeg.setId((int) rowId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Messages of one conversation, oldest first.
     *
     * @param chatMode 1 friend, 2 circle, 3 merchant
     * @param id       the friend's or merchant's user id, or the circle id
     * @param myUserId 当前账号
     * @param kind     1 read only, 2 unread only, 3 all
     */
    public static ArrayList<ChatMeg> getUserChatMsg(int chatMode, String id, String myUserId, int kind) {
        String sql = "select " + COLUMNS + " from chat where myUserId = ? and " + keyColumn(chatMode)
                + " = ? and flg = ?";
        if (kind == MSG_READ) {
            sql += " and isRead <> " + UNREAD;
        } else if (kind == MSG_UNREAD) {
            sql += " and isRead = " + UNREAD;
        }
        sql += ORDER_BY_TIME;
        return queryChatMsgs(sql, new String[]{String.valueOf(myUserId), String.valueOf(id),
                String.valueOf(chatMode)});
    }

    /**
     * 未读消息数 of one conversation.
     */
    public static int getFriendUnreadNumByUserId(String myUserId, String id, int chatMode) {
        synchronized (DbHelper.instance()) {
            Cursor cursor = DbHelper.instance().rawQuery(
                    "select count(*) from chat where myUserId = ? and " + keyColumn(chatMode)
                            + " = ? and flg = ? and isRead = ?",
                    new String[]{String.valueOf(myUserId), String.valueOf(id), String.valueOf(chatMode),
                            String.valueOf(UNREAD)});
            int result = 0;
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            DbHelper.instance().closeCursorAndDb();
            return result;
        }
    }

    /**
     * 最近联系人: one entry per friend, circle or merchant conversation still in the recent list,
     * describing its newest message, with the conversation's unread count. Unordered; the caller
     * sorts by time.
     */
    public static ArrayList<FriendLatestBean> getAllLatest(String myUserId) {
        synchronized (DbHelper.instance()) {
            LinkedHashMap<String, FriendLatestBean> latest = new LinkedHashMap<String, FriendLatestBean>();
            LinkedHashMap<String, Integer> unread = new LinkedHashMap<String, Integer>();
            HashSet<String> shown = new HashSet<String>();
            Cursor cursor = DbHelper.instance().rawQuery(
                    "select uId, uName, gId, gName, msg, receiveTime, type, msgFrom, nickName, flg, isRead, isLatest"
                            + " from chat where myUserId = ? and flg in (?, ?, ?)" + ORDER_BY_TIME,
                    new String[]{String.valueOf(myUserId), String.valueOf(FLG_FRIEND),
                            String.valueOf(FLG_CIRCLE), String.valueOf(FLG_MERCHANT)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String uId = cursor.getString(0);
                    String gId = cursor.getString(2);
                    int flg = cursor.getInt(9);
                    String key = flg + ":" + (flg == FLG_CIRCLE ? gId : uId);
                    // Rows come oldest first, so the last one seen for a key is its newest message.
                    latest.put(key, new FriendLatestBean(uId, cursor.getString(1), gId, cursor.getString(3), 0,
                            summary(cursor.getInt(6), cursor.getString(4)), cursor.getString(5), cursor.getInt(7),
                            cursor.getString(8), flg));
                    int count = unread.containsKey(key) ? unread.get(key) : 0;
                    if (cursor.getInt(10) == UNREAD) {
                        count++;
                    }
                    unread.put(key, count);
                    if (cursor.getInt(11) != 0) {
                        shown.add(key);
                    }
                }
            }
            DbHelper.instance().closeCursorAndDb();

            ArrayList<FriendLatestBean> result = new ArrayList<FriendLatestBean>();
            for (String key : latest.keySet()) {
                if (shown.contains(key)) {
                    FriendLatestBean bean = latest.get(key);
                    bean.setUnRead(unread.get(key));
                    result.add(bean);
                }
            }
            return result;
        }
    }

    /**
     * 好友验证消息 (friend requests and "added you" notices), newest first.
     */
    public static ArrayList<ChatMeg> getAllFriendVerifyMsgByUserId(String myUserId) {
        String sql = "select " + COLUMNS + " from chat where myUserId = ? and flg in (?, ?)"
                + " order by cast(receiveTime as integer) desc, _id desc";
        return queryChatMsgs(sql, new String[]{String.valueOf(myUserId), String.valueOf(FLG_FRIEND_REQUEST),
                String.valueOf(FLG_FRIEND_ADDED)});
    }

    /**
     * Removes a conversation from the recent-chats list; its messages stay.
     */
    public static void updataLatestById(int chatType, String id, String myUserId) {
        synchronized (DbHelper.instance()) {
            DbHelper.instance().execSQL("update chat set isLatest = 0 where myUserId = ? and "
                    + keyColumn(chatType) + " = ? and flg = ?", new Object[]{myUserId, id, chatType});
        }
    }

    /**
     * Marks a conversation's unread messages read.
     */
    public static void updataReadStateByUid(int chatMode, String id, String myUserId) {
        synchronized (DbHelper.instance()) {
            DbHelper.instance().execSQL("update chat set isRead = ? where myUserId = ? and "
                    + keyColumn(chatMode) + " = ? and flg = ? and isRead = ?",
                    new Object[]{READ, myUserId, id, chatMode, UNREAD});
        }
    }

    /**
     * Marks one voice message played.
     */
    public static void updataVoicePlayStateById(int id) {
        synchronized (DbHelper.instance()) {
            DbHelper.instance().execSQL("update chat set isPlayed = 1 where _id = ?", new Object[]{id});
        }
    }

    /**
     * Renames a circle in all its stored messages.
     */
    public static void updataCircleNameById(String name, String gId) {
        synchronized (DbHelper.instance()) {
            DbHelper.instance().execSQL("update chat set gName = ? where gId = ? and flg = ?",
                    new Object[]{name, gId, FLG_CIRCLE});
        }
    }

    /**
     * Marks the friend requests from rid as accepted (type -1).
     */
    public static void updataFriendVerifyStateById(String myUserId, String rid) {
        synchronized (DbHelper.instance()) {
            DbHelper.instance().execSQL("update chat set type = -1 where myUserId = ? and uId = ? and flg = ?",
                    new Object[]{myUserId, rid, FLG_FRIEND_REQUEST});
        }
    }

    /**
     * Marks all friend verification messages read.
     */
    public static void updataFriendVerifyReadStateByUid(String myUserId) {
        synchronized (DbHelper.instance()) {
            DbHelper.instance().execSQL("update chat set isRead = ? where myUserId = ? and flg in (?, ?)",
                    new Object[]{READ, myUserId, FLG_FRIEND_REQUEST, FLG_FRIEND_ADDED});
        }
    }

    /**
     * Deletes all messages of one conversation.
     */
    public static void deleteFriendMsgById(String myUserId, String id, int chatMode) {
        synchronized (DbHelper.instance()) {
            DbHelper.instance().execSQL("delete from chat where myUserId = ? and " + keyColumn(chatMode)
                    + " = ? and flg = ?", new Object[]{myUserId, id, chatMode});
        }
    }

    /**
     * Circles are keyed by gId, friends and merchants by uId.
     */
    private static String keyColumn(int chatMode) {
        return chatMode == FLG_CIRCLE ? "gId" : "uId";
    }

    private static ArrayList<ChatMeg> queryChatMsgs(String sql, String[] args) {
        synchronized (DbHelper.instance()) {
            ArrayList<ChatMeg> result = new ArrayList<ChatMeg>();
            Cursor cursor = DbHelper.instance().rawQuery(sql, args);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(readChatMeg(cursor));
                }
            }
            DbHelper.instance().closeCursorAndDb();
            return result;
        }
    }

    /**
     * Reads a row selected with COLUMNS (in that order).
     */
    private static ChatMeg readChatMeg(Cursor c) {
        return new ChatMeg(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getString(5), c.getString(6), c.getString(7), c.getInt(8), c.getInt(9), c.getInt(10),
                c.getString(11), c.getString(12), c.getString(13), c.getString(14), c.getString(15),
                c.getInt(16), c.getInt(17), c.getInt(18));
    }

    /**
     * 最近消息的显示文字: the text itself, or the kind of message.
     */
    private static String summary(int type, String msg) {
        switch (type) {
            case 1:
                return msg;
            case 2:
                return "[语音]";
            case 3:
                return "[图片]";
            case 4:
                return "[轨迹]";
            case 5:
                return "[我的位置]";
            case 6:
                return "[车辆位置]";
            case 7:
                return "[实时轨迹]";
            default:
                return msg;
        }
    }
}
