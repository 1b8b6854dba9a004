package cn.mitenix.kartor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylemex.android.carter.util.MyTextUtils;

public final class DbUtilsAlarmMsg {

    private DbUtilsAlarmMsg() {

    }

    public static void latestMsgConfirmed(final String msgId) {
        if (msgId == null) {
            return;
        }
        if (MyTextUtils.isBlank(msgId)) {
            return;
        }
        // Locking the helper instance shares the monitor of its synchronized methods, so this
        // write cannot interleave with them.
        synchronized (DbHelper.instance()) {
            SQLiteDatabase db = null;
            try {
                db = DbHelper.instance().getWritableDatabase();

                // SQL:
                // UPDATE latest_alarm_msg SET msg_id=?1, status=?2 WHERE msg_id=?1
                // and, if no row matched, INSERT OR IGNORE INTO latest_alarm_msg (msg_id, status)
                // VALUES (?1, ?2)
                ContentValues values = new ContentValues();
                values.put("msg_id", msgId);
                values.put("status", 99);
                // An existing row for msgId is updated first, so a row already stored with
                // status 0 becomes 99; only when none exists is a new row inserted.
                int updated = db.update("latest_alarm_msg", values, "msg_id=?", new String[]{msgId});
                if (updated == 0) {
                    db.insertWithOnConflict("latest_alarm_msg", null, values, SQLiteDatabase.CONFLICT_IGNORE);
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

    public static boolean isLatestMsgConfirmed(final String msgId) {
        if (msgId == null) {
            return false;
        }

        boolean resultValue = false;
        // The helper's lock keeps other threads from replacing or closing mCursor between rawQuery
        // and closeCursorAndDb.
        synchronized (DbHelper.instance()) {
            Cursor c = DbHelper.instance().rawQuery(
                    "select rowid from latest_alarm_msg where msg_id=? and status=?;",
                    new String[]{msgId, String.valueOf(99)});

            // A null cursor from a failed query counts as not confirmed.
            if (c != null && c.getCount() > 0) {
                resultValue = true;
            }
            DbHelper.instance().closeCursorAndDb();
        }
        return resultValue;
    }

}
