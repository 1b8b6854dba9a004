/*
 * Stores and reads per-user friend links, friend remarks and circle ids in the local friend and
 * circle tables, keyed by the owning userId. Every method holds the monitor of DbHelper.instance()
 * while it touches the database, so calls from different threads on these methods run one at a
 * time. Writes either open the writable database and close it in finally, or go through
 * DbHelper.execSQL; reads use DbHelper.rawQuery and then call closeCursorAndDb. updateFriendRemark
 * asks isMyFriend whether to update or insert, and getFriendRemarkOrNickname falls back from
 * getFriendRemark to the nickname cached by DbUtilsUserInfo.
 */
package cn.mitenix.kartor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.obnotra.iov.app.user.UserInfo;

import com.cylemex.android.carter.util.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

public final class DbUtilsFriends {

    /**
     * Sets the remark for one friend link and creates the link row if it is absent. Example: with
     * no row for (u1, f9) it inserts userId=u1, friendId=f9, friend_remark=r; with a row present
     * it rewrites only friend_remark. Failures are printed and swallowed, so the caller gets no
     * signal.
     */
    public static void updateFriendRemark(String userId, String friendUserId, String friendRemark) {
        // 先检查（查数据库，所以先于写锁执行）是否已存在此 userId-friendUserId 的记录
        final boolean isMyFriend = isMyFriend(userId, friendUserId);

        // isMyFriend takes and releases this same monitor on its own, so the existence answer is
        // settled before this block starts.
        synchronized (DbHelper.instance()) {
            SQLiteDatabase db = null;
            try {
                db = DbHelper.instance().getWritableDatabase();

                ContentValues initialValues = new ContentValues();
                initialValues.put("friend_remark", friendRemark);
                if (isMyFriend) {
                    // 若已存在此 userId-friendUserId 的记录，则修改它
                    db.update("friend", initialValues, "userId=? and friendId=?", new String[]{
                            userId, friendUserId});
                } else {
                    // 若不存在此 userId-friendUserId 的记录，则添加新的
                    initialValues.put("userId", userId);
                    initialValues.put("friendId", friendUserId);
                    // insertOrThrow raises on a constraint failure, which lands in the catch below
                    // instead of reaching the caller.
                    db.insertOrThrow("friend", null, initialValues);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    // The writable database is closed after each call, and the next call fetches
                    // it again through getWritableDatabase.
                    db.close();
                }
            }
        }
    }

    /**
     * Returns an empty string when no row matches; with several matching rows the loop leaves the
     * last row's value, and a NULL friend_remark yields null rather than the empty string.
     */
    public static String getFriendRemark(String userId, String friendUserId) {
        synchronized (DbHelper.instance()) {
            String friendRemark = "";
            Cursor cursor = DbHelper.instance().rawQuery(
                    "select friend_remark from friend where userId=? and friendId=?",
                    new String[]{userId, friendUserId});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    friendRemark = cursor.getString(cursor.getColumnIndex("friend_remark"));
                }
            }
            DbHelper.instance().closeCursorAndDb();
            return friendRemark;
        }
    }

    /**
     * Picks a display name in order: remark, then the friend's cached nickname, then defName.
     * Example: an empty remark and cached nickname "Lee" give "Lee"; an empty remark and no
     * user_info row give defName.
     */
    public static String getFriendRemarkOrNickname(String userId, String friendUserId, String defName) {
        String friendRemark = getFriendRemark(userId, friendUserId);

        if (!MyTextUtils.isNotEmpty(friendRemark)) {
            UserInfo userInfo = DbUtilsUserInfo.getUserInfo(friendUserId);
            if (userInfo != null && MyTextUtils.isNotEmpty(userInfo.getNna())) {
                friendRemark = userInfo.getNna();
            }
            else{
                friendRemark = defName;
            }
        }

        return friendRemark;
    }

    /**
     * Links friendUserId to userId without a remark; CONFLICT_IGNORE skips the insert only if the
     * friend table has a uniqueness constraint that these values break.
     */
    public static void addFriend(String userId, String friendUserId) {
        synchronized (DbHelper.instance()) {
            SQLiteDatabase db = null;
            try {
                db = DbHelper.instance().getWritableDatabase();

                ContentValues initialValues = new ContentValues();
                // 添加新的 userId-friendUserId 记录
                initialValues.put("userId", userId);
                initialValues.put("friendId", friendUserId);

                // 若已存在此 userId-friendUserId 的记录，忽略之
                db.insertWithOnConflict("friend", null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    public static void deleteFriend(String userId, String friendUserId) {
        synchronized (DbHelper.instance()) {
            DbHelper.instance()
                    .execSQL("delete from friend where userId=? and friendId=?", new Object[]{userId, friendUserId});
        }
    }

    /**
     * Removes every friend row owned by userId; circle rows are left as they are.
     */
    public static void deleteFriendsAll(String userId) {
        synchronized (DbHelper.instance()) {
            DbHelper.instance()
                    .execSQL("delete from friend where userId=?", new Object[]{userId});
        }
    }

    /**
     * String.valueOf turns a null userId into the text "null", which is then matched literally
     * against the userId column.
     */
    public static List<String> getAllFriend(String userId) {
        synchronized (DbHelper.instance()) {
            Cursor cursor =
                    DbHelper.instance().rawQuery("select * from friend where userId = ?",
                            new String[]{String.valueOf(userId)});
            List<String> fList = new ArrayList<String>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Reads the friend id by position, so this relies on it being the third column
                    // of the friend table.
                    String fId = cursor.getString(2);
                    fList.add(fId);
                }
            }
            DbHelper.instance().closeCursorAndDb();
            return fList;
        }
    }

    /**
     * True as soon as one matching row exists; no rows or a null cursor leave it false.
     */
    public static boolean isMyFriend(String userId, String friendId) {
        synchronized (DbHelper.instance()) {
            boolean isFriend = false;
            Cursor cursor = DbHelper.instance().rawQuery(
                    "select * from friend where userId=? and friendId=?", new String[]{userId, friendId});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    isFriend = true;
                }
            }
            DbHelper.instance().closeCursorAndDb();
            return isFriend;
        }
    }

    /**
     * 存储圈子id
     */
    public static void saveCircle(String userId, String circleId) {
        // Plain insert with no existence check, unlike addFriend, so repeated calls add further
        // rows unless the table forbids them.
        synchronized (DbHelper.instance()) {
            DbHelper.instance().execSQL("insert into circle(userId, circleId) values (?, ?)",
                                        new Object[]{userId, circleId});
        }
    }

    /**
     * 删除圈子
     */
    public static void deleteCircle(String userId, String circleId) {
        synchronized (DbHelper.instance()) {
            DbHelper.instance().execSQL("delete from circle where userId=? and circleId=?",
                                        new Object[]{userId, circleId});
        }
    }

    /**
     * 获取圈子id
     */
    public static List<String> getAllCircleId(String userId) {
        synchronized (DbHelper.instance()) {
            Cursor cursor = DbHelper
                    .instance().rawQuery("select * from circle where userId = ?",
                            new String[]{String.valueOf(userId)});
            List<String> circleIdList = new ArrayList<String>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Positional read: the circle id is expected in the third column of the circle
                    // table.
                    String cId = cursor.getString(2);
                    circleIdList.add(cId);
                }
            }
            DbHelper.instance().closeCursorAndDb();
            return circleIdList;
        }
    }

    private DbUtilsFriends() {
    }

}
