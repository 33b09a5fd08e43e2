package com.lanvavik.weishi;

class StorageInitThread extends Thread {

    final BaseApp app;

    StorageInitThread(BaseApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        // The storage root must be resolved before any directory is created under it.
        app.initStorage();
        BaseApp.ensureDir("/51jieyi");
    }
}
