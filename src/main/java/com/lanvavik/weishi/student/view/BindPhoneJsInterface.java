package com.lanvavik.weishi.student.view;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * Called by the bind page script (as "JSInterface") when binding ends: success returns
 * RESULT_OK, failure returns 1, which the account page reports as a failed binding.
 */
public class BindPhoneJsInterface {

    final BindPhoneActivity activity;

    public BindPhoneJsInterface(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onBindResult(boolean success) {
        activity.setResult(success ? Activity.RESULT_OK : 1);
        activity.finish();
    }
}
