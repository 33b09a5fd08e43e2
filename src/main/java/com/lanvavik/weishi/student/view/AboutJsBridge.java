/*
 * Exposes an update check to JavaScript in a web view owned by an AboutActivity. Calling
 * checkUpadte registers a result listener with the update agent and then forces a check, so the
 * reply is turned into a dialog or a toast on that activity.
 */
package com.lanvavik.weishi.student.view;

import android.webkit.JavascriptInterface;

import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutJsBridge {

    final AboutActivity activity;

    public AboutJsBridge(AboutActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void checkUpadte() {
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int i, UpdateResponse updateResponse) {
                // Status 0 opens the agent's update dialog with the response. Statuses 1, 2 and 3
                // each show their own string-resource toast. Any other status shows nothing.
                switch (i) {
                    case 0:
                        UmengUpdateAgent.showUpdateDialog(activity, updateResponse);
                        return;
                    case 1:
                        ToastUtils.show(activity, activity.getString(R.string.no_update));
                        return;
                    case 2:
                        ToastUtils.show(activity, activity.getString(R.string.none_wifi));
                        return;
                    case 3:
                        ToastUtils.show(activity, activity.getString(R.string.update_timeout));
                        return;
                    default:
                        return;
                }
            }
        });
        // Runs after the listener is set so that this check's result reaches it.
        UmengUpdateAgent.forceUpdate(activity);
    }
}
