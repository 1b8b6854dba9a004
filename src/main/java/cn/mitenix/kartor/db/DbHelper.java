/*
 * Opens the app's SQLite database main.db at schema version 3 through one process-wide helper,
 * which init must create before instance can return it. onCreate builds seven tables on a fresh
 * install, while onUpgrade moves older files forward one version step at a time. The update,
 * delete and execSQL methods each open the database, run one statement and close it again. query
 * and rawQuery instead leave the database and cursor open in shared fields, so a caller reads the
 * cursor and then calls closeCursorAndDb. All of these methods are synchronized on the helper.
 */
package cn.mitenix.kartor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

/**
 * Database helper class.
 */
public final class DbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DbHelper";
    private static final String DATABASE_NAME = "main.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files, so each new
     * version needs its own branch there.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Set once by init so that later init calls keep the first instance.
     */
    private static volatile boolean sInit = false;
    private static volatile DbHelper sInstance;

    /**
     * create the shared helper instance
     *
     * @param context
     */
    public synchronized static void init(Context context) {
        // Repeated calls are ignored, even when they pass a different Context.
        if (!sInit) {
            sInstance = new DbHelper(context);
            sInit = true;
        }
    }

    /**
     * Returns null until init has run.
     */
    public synchronized static DbHelper instance() {
        if (sInstance == null) {
            RuntimeException e = new RuntimeException("必须先调用init(Context context)方法");
        }
        return sInstance;
    }

    /**
     * Private, so the only way to get an instance is through init.
     */
    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Creating main database");

        // A fresh install builds the latest schema directly, so onUpgrade never runs for it.
        createFriendTable(db);

        db.execSQL("CREATE TABLE notification ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT, "
                + "head TEXT, "
                + "content TEXT, "
                + "isRead INTEGER, "
                + "receiveTime TEXT)");

        db.execSQL("CREATE TABLE circle ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT, "
                + "circleId TEXT)");

        createChatTable(db);
        createLatestAlarmMsgTable(db);
        createGeocodingAddressTable(db);
        createUserInfoTable(db);

    }

    /**
     * The unique pair means a second row with the same userId and friendId is rejected under the
     * default conflict rule.
     */
    private static void createFriendTable(SQLiteDatabase db) {
        String statement = " ("
                + "_id integer primary key autoincrement, "
                + "userId text, "
                + "friendId text, "
                + "friend_remark text, "
                + "unique (userId, friendId)"
                + ");";

        db.execSQL("create table friend" + statement);
    }

    private static void createChatTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chat ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uId TEXT, "
                + "uName TEXT, "
                + "msg TEXT, "
                + "receiveTime TEXT,"
                + "type INTEGER, "
                + "msgFrom INTEGER ,"
                + "isRead INTEGER ,"
                + "myUserId TEXT, "
                + "gId TEXT, "
                + "gName TEXT, "
                + "nickName TEXT, "
                + "carLat TEXT, "
                + "carLng TEXT, "
                + "personLat TEXT, "
                + "personLng TEXT, "
                + "isDownload INTEGER , "
                + "isPlayed INTEGER , "
                + "isLatest INTEGER , "
                + "flg INTEGER)");
    }

    /**
     * status: 0 new msg ; 99 confirmed
     */
    private static void createLatestAlarmMsgTable(SQLiteDatabase db) {
        // The unique msg_id allows at most one row per message, and status starts at 0 when no
        // value is given.
        String statement = " ("
                + "_id integer primary key autoincrement, "
                + "msg_id text not null unique, "
                + "status integer not null default 0"
                + ");";

        db.execSQL("create table latest_alarm_msg" + statement);
    }

    private static void createGeocodingAddressTable(SQLiteDatabase db) {
        String statement = " ("
                + "_id integer primary key autoincrement, "
                + "location_key text not null unique, "
                + "lat real not null, "
                + "lng real not null, "
                + "coordinate_type text not null, "
                + "address_province text, "
                + "address_city text, "
                + "address_district text, "
                + "address_street text, "
                + "address_street_number text, "
                + "address_business text, "
                + "address_formatted text, "
                + "update_time integer not null"
                + ");";

        db.execSQL("create table geocoding_address" + statement);

        // create indices
        String[] indices = {"location_key"};
        for (String index : indices) {
            // For example, this runs "create index geocoding_address_location_key on
            // geocoding_address (location_key);".
            db.execSQL(createIndex("geocoding_address", index));
        }
    }

    private static void createUserInfoTable(SQLiteDatabase db) {
        String statement = " ("
                + "_id integer primary key autoincrement, "
                + "user_id text not null unique, "
                + "username text, "
                + "nickname text, "
                + "avatar_url text, "
                + "sex text, "
                + "birthday text, "
                + "email text, "
                + "mobile text, "
                + "signature text, "
                + "province_id text, "
                + "province_name text, "
                + "city_id text, "
                + "city_name text, "
                + "weixin_num text, "
                + "qq_num text"
                + ");";

        db.execSQL("create table user_info" + statement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From v1, chat is recreated and oldVersion becomes 2, so the next block also runs. From
        // v2, only that block runs. Rows in any dropped table are lost.
        if (oldVersion < 2) {
            // If the drop fails, the recreate is skipped and the error is only logged, but the
            // version still moves forward.
            try {
                db.execSQL("drop table chat");
                createChatTable(db);
            } catch (SQLException e) {
                Log.w(TAG, "Exception upgrading main.db to v2", e);
            }
            oldVersion = 2;
        }

        if (oldVersion == 2) {
            try {
                db.execSQL("drop table friend");
                createFriendTable(db);
                // user_info is new in v3, so only upgrading files need it created here.
                createUserInfoTable(db);
            } catch (SQLException e) {
                Log.w(TAG, "Exception upgrading main.db from v2 to v3", e);
            }
        }
    }

    private static String createIndex(final String tableName, final String columnName) {
        return "create index " + tableName.toLowerCase(Locale.ENGLISH) + "_" + columnName + " on " + tableName + " (" + columnName + ");";
    }

    /**
     * These fields are shared by every call. Each operation sets them, and closeCursorAndDb closes
     * them and sets them to null.
     */
    private volatile SQLiteDatabase mDb;
    private volatile Cursor mCursor;

    /**
     * Returns the number of rows changed, or 0 when any exception occurs, so a failure looks the
     * same as a match with no rows.
     */
    synchronized int update(String table, ContentValues values,
                            String whereClause, String[] whereArgs) {
        try {
            mDb = getWritableDatabase();
            return mDb.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            Log.d(TAG, "execSQL update", e);
            return 0;
        } finally {
            // The finally block runs after the return value has been computed, so the database is
            // closed after every update.
            closeCursorAndDb();
        }
    }

    synchronized int delete(String table, String whereClause, String[] whereArgs) {
        try {
            mDb = getWritableDatabase();
            return mDb.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            Log.d(TAG, "execSQL delete", e);
            return 0;
        } finally {
            closeCursorAndDb();
        }
    }

    /**
     * Failures are only logged, so the caller gets no sign that the statement failed.
     */
    synchronized void execSQL(final String sql, final Object[] bindArgs) {
        try {
            mDb = getWritableDatabase();
            mDb.execSQL(sql, bindArgs);
        } catch (Exception e) {
            Log.d(TAG, "execSQL error", e);
        } finally {
            closeCursorAndDb();
        }
    }

    /**
     * Returns a cursor that stays open, so the caller must call closeCursorAndDb after reading it.
     * On an exception that call clears mCursor, so the method returns null.
     */
    synchronized Cursor query(String table, String[] columns,
                              String selection, String[] selectionArgs, String groupBy,
                              String having, String orderBy) {
        try {
            mDb = getReadableDatabase();
            mCursor = mDb.query(table, columns, selection, selectionArgs,
                    groupBy, having, orderBy);
        } catch (Exception e) {
            closeCursorAndDb();
            Log.d(TAG, "query error", e);
        }
        return mCursor;
    }

    /**
     * Behaves like query but takes raw SQL with ? placeholders filled from selectionArgs. The same
     * open-cursor and null-on-failure rules apply.
     */
    synchronized Cursor rawQuery(final String sql, final String[] selectionArgs) {
        try {
            mDb = getReadableDatabase();
            mCursor = mDb.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            closeCursorAndDb();
            Log.d(TAG, "rawQuery error", e);
        }
        return mCursor;
    }

    /**
     * Errors from either close are swallowed. Because both fields are then set to null, a second
     * call does nothing.
     */
    synchronized void closeCursorAndDb() {
        if (mCursor != null) {
            try {
                mCursor.close();
            } catch (Exception e) {// ignore
            }
            mCursor = null;
        }
        if (mDb != null) {
            try {
                mDb.close();
            } catch (Exception e) {// ignore
            }
            mDb = null;
        }
    }

}
