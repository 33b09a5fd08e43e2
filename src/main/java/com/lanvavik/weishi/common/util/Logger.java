/*
 * Forwards log calls to android.util.Log and, in debug mode, also appends "tag:msg" lines to
 * log.txt in the app's log directory. File output works only after rotateLogFile has opened the
 * shared static writer; before that, appendToFile does nothing. debug and debugWithException also
 * skip Android logging outside debug mode and return -1. The other levels always log to Android.
 */
package com.lanvavik.weishi.common.util;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.BaseApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * @description 日志辅助类，为屏幕打印提供便利接口
 */
public class Logger {


    private static FileWriter writer = null;

    public static int debug(String tag, String msg) {
        if (AppConfig.isDebug()) {
            appendToFile(tag + ":" + msg);
            return android.util.Log.d(tag, msg);
        }

        return -1;
    }

    public static int debugWithException(String tag, String msg, Throwable tr) {
        if (AppConfig.isDebug()) {
            appendToFile(tag + ":" + msg);
            return android.util.Log.d(tag, msg, tr);
        }

        return -1;
    }

    public static void rotateLogFile() {
        File f = new File(BaseApp.getLogDir() + "/log.txt");
        // A log.txt over 10 MB is renamed to log<millis>.txt using the current time in
        // milliseconds. A fresh log.txt is then opened in append mode.
        if (f.length() > 1024 * 1024 * 10) { // 10M
            f.renameTo(new File(BaseApp.getLogDir() + "/log" + System.currentTimeMillis() + ".txt"));
        }

        f = new File(BaseApp.getLogDir() + "/log.txt");
        try {
            // On failure writer keeps its earlier value (null on the first call), and file output
            // stays in that state.
            writer = new FileWriter(f, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void appendToFile(String msg) {
        if (writer != null) {
            try {
                // Write errors are swallowed, so file logging never throws to the caller.
                writer.write(msg + "\n");
            } catch (IOException e) {

            }
        }
    }


    public static int info(String tag, String msg) {
        if (AppConfig.isDebug()) {
            appendToFile(tag + ":" + msg);
        }

        return android.util.Log.i(tag, msg);
    }


    public static int warnWithException(String tag, String msg, Throwable tr) {
        if (AppConfig.isDebug()) {
            appendToFile(tag + ":" + msg);
        }

        return android.util.Log.w(tag, msg, tr);
    }


    public static int warn(String tag, String msg) {
        if (AppConfig.isDebug()) {
            appendToFile(tag + ":" + msg);
        }

        return android.util.Log.w(tag, msg);
    }


    public static int errorWithException(String tag, String msg, Throwable tr) {
        if (AppConfig.isDebug()) {
            appendToFile(tag + ":" + msg);
        }

        return android.util.Log.e(tag, msg, tr);
    }


    public static int error(String tag, String msg) {
        if (AppConfig.isDebug()) {
            appendToFile(tag + ":" + msg);
        }

        return android.util.Log.e(tag, msg);
    }

}
