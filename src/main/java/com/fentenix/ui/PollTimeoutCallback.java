/*
 * Login result handler used after preread polling times out: status 0 starts payment, and any
 * other status reports payment failure, with no statistics event.
 */
package com.fentenix.ui;

import com.fentenix.mpay.ifmgr.LoginListener;

final class PollTimeoutCallback implements LoginListener {
    final PrereadPoller poller;

    PollTimeoutCallback(PrereadPoller poller) {
        this.poller = poller;
    }

    @Override
    public final void onResult(int loginStatus, String loginResult) {
        if (loginStatus == 0) {
            poller.payPage.startPay();
        } else {
            poller.payPage.onPayFailed();
        }
    }
}
