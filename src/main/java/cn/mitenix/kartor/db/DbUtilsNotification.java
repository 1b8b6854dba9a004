/*
 * Persists per-user merchant notifications in the notification table and reads them back as
 * Notification objects. save adds rows; update and updateAllReadState change the isRead flag,
 * where 0 counts as unread in getAllUnreadNum and updateAllReadState writes 1. The list queries
 * map columns by position into Notification. Each method holds the DbHelper.instance() monitor for
 * its whole database access, and readers call closeCursorAndDb before returning.
 */
package cn.mitenix.kartor.db;

import android.database.Cursor;

import cn.mitenix.kartor.domain.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家通知
 */
public final class DbUtilsNotification {

    private DbUtilsNotification() {
    }


    /**
     * Inserts a new row on each call; _id is not in the column list, so it is left for the table
     * to fill.
     */
    public static void save(Notification notification){
        synchronized (DbHelper.instance()) {
            DbHelper.instance().execSQL("insert into notification(userId, head, content, isRead,receiveTime) values (?, ?, ?, ?,?)",
                    new Object[]{notification.getUserId(), notification.getHead(), notification.getContent(), notification.getIsRead(),notification.getReceiveTime()});
        }
    }

    /**
     * 获取所有未读信息的数目
     * @param myUserId 当前用户
     */
    public static int getAllUnreadNum(String myUserId) {
        // Filtering on isRead = 0 leaves at most one group, so only the first row is read; with no
        // unread rows the query returns no row and the result stays 0. Example: three unread and
        // two read rows give 3.
        synchronized (DbHelper.instance()) {
            Cursor cursor = DbHelper.instance().rawQuery(
                    "select isRead ,count(*) from notification where userId = ? and isRead = 0 group by isRead",
                    new String[]{String.valueOf(myUserId)});

            int result=0;
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getInt(1);
            }
            DbHelper.instance().closeCursorAndDb();
            return result;
        }
    }

    /**
     * 按商家名更新已读状态
     */
    public static void update(Notification notification){
        synchronized (DbHelper.instance()) {
            // Matches on head and userId, so only that user's rows with that head get the new isRead.
            DbHelper.instance().execSQL("update notification set isRead=?  where head=? and userId=?",
                    new Object[]{notification.getIsRead(),notification.getHead(),notification.getUserId()});
        }
    }

    /**
     * 标记所有未读为已读
     */
    public static void updateAllReadState(String userId){
        synchronized (DbHelper.instance()) {
            // Sets isRead to 1 on every row of the user, including rows that are already read.
            DbHelper.instance().execSQL("update notification set isRead=?  where userId=?",
                    new Object[]{1,userId});
        }
    }


    /**
     * 统计本地数据 条数
     */
    public static long getCount() {
        // Counts rows of all users together, since no userId filter is applied.
        synchronized (DbHelper.instance()) {
            Cursor cursor = DbHelper.instance().query("notification", new String[]{"count(*)"}, null, null,
                    null, null, null);
            long result=0;
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getLong(0);
            }
            DbHelper.instance().closeCursorAndDb();
            return result;
        }
    }

    /**
     * 根据商家名 查询所有商家信息
     */
    public static List<Notification> getNotificationByMerchant(String merchant, String myUserId) {
        synchronized (DbHelper.instance()) {
            Cursor cursor = DbHelper.instance().rawQuery("select * from notification where userId = ? and head = ?",
                    new String[]{String.valueOf(myUserId), String.valueOf(merchant)});
            List<Notification> notifications = new ArrayList<Notification>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Positional reads assume the column order _id, userId, head, content, isRead,
                    // receiveTime; reordering the table columns breaks this mapping.
                    int nId=cursor.getInt(0);
                    String userId=cursor.getString(1);
                    String head=cursor.getString(2);
                    String content=cursor.getString(3);
                    Integer isRead=cursor.getInt(4);
                    // receiveTime is read back as text, whatever value type save stored it with.
                    String receiveTime=cursor.getString(5);
                    Notification notification=new Notification(Integer.valueOf(nId),userId,head,content,isRead,receiveTime);
                    notifications.add(notification);
                }
            }
            DbHelper.instance().closeCursorAndDb();
            return notifications;
        }
    }

    /**
     * 根据id 删除信息
     */
    public static void deleteNotificationById(String myUserId,int id) {
        synchronized (DbHelper.instance()) {
            // The userId condition limits deletion to the caller's own rows, so an id owned by
            // another user deletes nothing.
            DbHelper.instance().execSQL("delete from notification where userId=? and _id=?", new Object[]{myUserId, id});
        }
    }

    /**
     * 获取所有 缓存的信息
     */
    public static List<Notification> getAllNotification(String myUserId) {
        synchronized (DbHelper.instance()) {
            Cursor cursor = DbHelper.instance().rawQuery("select * from notification where userId = ?",
                    new String[]{String.valueOf(myUserId)});
            List<Notification> notifications = new ArrayList<Notification>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Same positional mapping as getNotificationByMerchant; both must stay in step
                    // with the table layout.
                    int nId=cursor.getInt(0);
                    String userId=cursor.getString(1);
                    String head=cursor.getString(2);
                    String content=cursor.getString(3);
                    Integer isRead=cursor.getInt(4);
                    String receiveTime=cursor.getString(5);
                    Notification notification=new Notification(Integer.valueOf(nId),userId,head,content,isRead,receiveTime);
                    notifications.add(notification);
                }
            }
            DbHelper.instance().closeCursorAndDb();
            return notifications;
        }
    }
}
