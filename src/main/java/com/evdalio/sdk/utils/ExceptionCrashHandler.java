/*
 * Installs itself as the process-wide default uncaught-exception handler, writes each crash's
 * stack trace to a timestamped file, then forwards the crash to whichever handler was installed
 * before. init must run before any crash, because uncaughtException reads the context it stores.
 */
package com.evdalio.sdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Logs an uncaught exception, saves its stack trace under the app's external files "crash"
 * folder, then hands it on to the handler that was there before.
 */
public class ExceptionCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final ExceptionCrashHandler INSTANCE = new ExceptionCrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static ExceptionCrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        // The check keeps a second init from recording this handler as its own previous one, which
        // would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("YXSDK", "crash in " + t.getName(), e);
        File dir = mContext.getExternalFilesDir("crash");
        if (dir != null && (dir.exists() || dir.mkdirs())) {
            // A failed write is swallowed so the previous handler is still reached; the
            // millisecond stamp in the file name keeps separate crashes apart.
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".txt")))) {
                e.printStackTrace(writer);
            } catch (IOException ignored) {
            }
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
