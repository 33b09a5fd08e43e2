/*
 * Runs the deferred load of the favorite module's index.html on the handler's thread.
 * MyFavoriteQuestionActivity posts message 1 once checkResource has chosen HTML_BASE_URL, so the
 * page loads from whichever base was picked.
 */
package com.lanvavik.weishi.student.view;

import android.os.Handler;
import android.os.Message;

class IndexPageHandler extends Handler {

    final MyFavoriteQuestionActivity activity;

    IndexPageHandler(MyFavoriteQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Any other message code is ignored.
            case 1: // load the local index page
                activity.loadUrl(MyFavoriteQuestionActivity.HTML_BASE_URL + "index.html");
                break;
        }
    }

}
