/*
 * Login result handler that finishes the payment activity with code 1001 when status is 0 or 2 and
 * ignores any other status.
 */
package com.fentenix.ui;

import com.fentenix.mpay.ifmgr.LoginListener;

final class PayResultCallback implements LoginListener {
    final PayActivity payActivity;

    PayResultCallback(PayActivity payActivity) {
        this.payActivity = payActivity;
    }

    @Override
    public final void onResult(int status, String message) {
        if (status == 0 || status == 2) {
            payActivity.finishWithCode(1001);
        }
    }

}
