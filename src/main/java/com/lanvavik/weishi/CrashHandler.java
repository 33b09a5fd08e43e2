/*
 * Handles uncaught exceptions by logging them, asking MainHandler to show the crash toast, waiting
 * one second so the main thread can show it, and then killing the process.
 */
package com.lanvavik.weishi;

import com.lanvavik.weishi.common.util.Logger;

class CrashHandler implements Thread.UncaughtExceptionHandler {

    final BaseApp app;

    CrashHandler(BaseApp app) {
        this.app = app;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.errorWithException("BaseApp", "Uncaught exception is: ", ex);
        BaseApp.mainHandler.obtainMessage(BaseApp.HandleMessage.APP_CRASH).sendToTarget();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // ignore
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
