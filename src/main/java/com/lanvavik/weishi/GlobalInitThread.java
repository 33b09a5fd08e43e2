/*
 * Runs BaseApp.globalAppInit on a new thread, so initApp does not wait for it.
 */
package com.lanvavik.weishi;

class GlobalInitThread extends Thread {

    final BaseApp app;

    GlobalInitThread(BaseApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.globalAppInit();
    }
}
