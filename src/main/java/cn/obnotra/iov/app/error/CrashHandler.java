/*
 * Installs a single process-wide handler for uncaught exceptions. When Configs.IS_CRASH_LOG_ON is
 * set, it writes the time and stack trace to a text file under external storage, then passes the
 * crash to whichever default handler was in place at init. Nothing is captured until init is
 * called.
 */
package cn.obnotra.iov.app.error;

import android.os.Environment;
import android.util.Log;

import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 捕捉程序中线程未捕捉的异常，可用于程序调试
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler sInstance;

    private Thread.UncaughtExceptionHandler mPreviousHandler;

    public static CrashHandler getInstance() {
        // Created on the first call and returned unchanged afterwards.
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    private CrashHandler() {
    }

    public void init() {
        // The current default handler is saved before it is replaced, so every crash still reaches
        // it after logging.
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (Configs.IS_CRASH_LOG_ON) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            // The file name keeps month, day and hour but no minutes. So every crash within one
            // hour maps to the same name, while each entry carries its own seconds-level time from
            // strTime.
            SimpleDateFormat formatterNoSecond = new SimpleDateFormat("MM-dd HH", Locale.CHINA);
            Date curDate = new Date();
            String strTime = formatter.format(curDate);
            String strTimeNoSecond = formatterNoSecond.format(curDate);
            String path = Environment.getExternalStorageDirectory().getPath() + "/0_iov_log/uncaughtException";
            String filename = strTimeNoSecond + ".txt";
            String fileStr = "*TIME*:\n" + strTime + "\n" + "*ERROR*:\n" + Log.getStackTraceString(ex) + "\n\n\n\n";
            Utils.writeStringToFile(path, filename, fileStr, true);
        }

        // Runs whether or not logging is on, so the crash continues on to the saved handler.
        mPreviousHandler.uncaughtException(thread, ex);
    }
}
