/*
 * Caches user profiles in the user_info table, one row per user_id. updateUserInfo accepts either
 * raw ContentValues or a UserInfo whose fields it maps to columns, asks isUserInfoExists whether
 * to update or insert, and writes under the DbHelper.instance() monitor. getUserInfo maps a row
 * back into a UserInfo using the same column names. Database errors are printed and swallowed:
 * writes fail silently, isUserInfoExists answers false and getUserInfo answers null.
 */
package cn.mitenix.kartor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.obnotra.iov.app.user.UserInfo;

import com.cylemex.android.carter.util.MyTextUtils;

public final class DbUtilsUserInfo {

    /**
     * Upserts values for userId; a blank userId, null values or an empty set return at once
     * without touching the database.
     */
    public static void updateUserInfo(String userId, ContentValues values) {
        if (MyTextUtils.isBlank(userId) || values == null || values.size() < 1) {
            return;
        }

        // Checked before taking the lock; isUserInfoExists takes and releases the same monitor by
        // itself.
        final boolean isUserInfoExists = isUserInfoExists(userId);

        synchronized (DbHelper.instance()) {
            SQLiteDatabase db = null;
            try {
                db = DbHelper.instance().getWritableDatabase();

                // Not a copy: on the insert path the caller's ContentValues gains a user_id entry.
                ContentValues initialValues = values;
                if (isUserInfoExists) {
                    // Only the columns present in values are changed; other columns keep their
                    // stored data.
                    db.update("user_info", initialValues, "user_id=?", new String[]{userId});
                } else {
                    initialValues.put("user_id", userId);
                    db.insertOrThrow("user_info", null, initialValues);
                }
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
     * Maps every profile field, nulls included, so a null getter result overwrites that column
     * with NULL on update. dataObject must not be null, or the first getter call throws before any
     * database access.
     */
    public static void updateUserInfo(String userId, UserInfo dataObject) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("username", dataObject.getUna());
        initialValues.put("nickname", dataObject.getNna());
        initialValues.put("avatar_url", dataObject.getIcon());
        initialValues.put("sex", dataObject.getSex());
        initialValues.put("birthday", dataObject.getBth());
        initialValues.put("email", dataObject.getEml());
        initialValues.put("mobile", dataObject.getTel());
        initialValues.put("signature", dataObject.getSig());
        initialValues.put("province_name", dataObject.getWpvc());
        initialValues.put("city_name", dataObject.getWcity());
        // weixin_num is filled from getMmsg and getUserInfo reads it back through setMmsg, so
        // these two mappings must stay paired.
        initialValues.put("weixin_num", dataObject.getMmsg());
        initialValues.put("qq_num", dataObject.getQq());

        updateUserInfo(userId, initialValues);
    }

    /**
     * False for a blank userId, when no row matches, or when the query throws.
     */
    public static boolean isUserInfoExists(String userId) {
        boolean result = false;

        if (!MyTextUtils.isBlank(userId)) {
            synchronized (DbHelper.instance()) {
                try {
                    Cursor cursor = DbHelper.instance()
                            .rawQuery("select * from user_info where user_id=?;", new String[]{userId});

                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            result = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DbHelper.instance().closeCursorAndDb();
                }
            }
        }

        return result;
    }

    /**
     * Returns null for a blank id, a missing row or a query error; only the first matching row is
     * used.
     */
    public static UserInfo getUserInfo(String userId) {
        UserInfo dataObject = null;

        if (!MyTextUtils.isBlank(userId)) {
            synchronized (DbHelper.instance()) {
                try {
                    Cursor cursor =
                            DbHelper.instance().rawQuery("select * from user_info where user_id=?;", new String[]{userId});

                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            dataObject = new UserInfo();
                            dataObject.setUid(cursor.getString(cursor.getColumnIndex("user_id")));
                            dataObject.setUna(cursor.getString(cursor.getColumnIndex("username")));
                            dataObject.setNna(cursor.getString(cursor.getColumnIndex("nickname")));
                            dataObject.setIcon(cursor.getString(cursor.getColumnIndex("avatar_url")));
                            dataObject.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                            dataObject.setBth(cursor.getString(cursor.getColumnIndex("birthday")));
                            dataObject.setEml(cursor.getString(cursor.getColumnIndex("email")));
                            dataObject.setTel(cursor.getString(cursor.getColumnIndex("mobile")));
                            dataObject.setSig(cursor.getString(cursor.getColumnIndex("signature")));
                            dataObject.setWpvc(cursor.getString(cursor.getColumnIndex("province_name")));
                            dataObject.setWcity(cursor.getString(cursor.getColumnIndex("city_name")));
                            dataObject.setMmsg(cursor.getString(cursor.getColumnIndex("weixin_num")));
                            dataObject.setQq(cursor.getString(cursor.getColumnIndex("qq_num")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DbHelper.instance().closeCursorAndDb();
                }
            }
        }

        return dataObject;
    }

    private DbUtilsUserInfo() {
    }

}
