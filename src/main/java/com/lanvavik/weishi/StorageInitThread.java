package com.lanvavik.weishi;

import com.lanvavik.weishi.common.util.Logger;

class StorageInitThread extends Thread {

    final BaseApp app;

    StorageInitThread(BaseApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        // The storage root must be resolved before any directory is created under it, the log
        // file's included.
        app.initStorage();
        BaseApp.ensureDir("/51jieyi");
        Logger.rotateLogFile();
    }
}
