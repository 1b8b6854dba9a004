package cn.obnotra.iov.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.obnotra.iov.app.user.UserInfo;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class MyOrmliteDatabaseHelper extends OrmLiteSqliteOpenHelper {

    // The name of the database file on the file system
    private static final String DATABASE_NAME = "helloAndroid.db";

    // the DAO object we use to access the UserInfo table
    private RuntimeExceptionDao<UserInfo, Integer> simpleRuntimeDao = null;


    /**
     * Raising this makes onUpgrade run on existing installs, and onUpgrade drops the UserInfo
     * table together with all its rows.
     */
    private static final int DATABASE_VERSION = 1;

    public MyOrmliteDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // onCreate cannot throw a checked SQLException, so it is rethrown unchecked.
            TableUtils.createTable(connectionSource, UserInfo.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        try {
            // The true flag ignores errors, so a missing table does not stop the upgrade. The
            // table is then rebuilt empty.
            TableUtils.dropTable(connectionSource, UserInfo.class, true);
            // 再次执行创建表的动作
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for our UserInfo class.
     * It will create it or just give the cached value.
     */
    public RuntimeExceptionDao<UserInfo, Integer> getSimpleDataDao() {
        // The DAO is created on first use and reused until close() clears it.
        if (simpleRuntimeDao == null) {
            simpleRuntimeDao = getRuntimeExceptionDao(UserInfo.class);
        }
        return simpleRuntimeDao;
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        super.close();
        // Clearing the DAO makes the next getSimpleDataDao call fetch a new one for the reopened
        // helper.
        simpleRuntimeDao = null;
    }

}
