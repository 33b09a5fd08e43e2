/*
 * Login result handler for the preread-failure path: on status 0 it logs event 12600 with the
 * login start time and starts payment; on any other status it reports payment failure.
 */
package com.fentenix.ui;

import com.fentenix.auth.LoginController;
import com.fentenix.mpay.ifmgr.LoginListener;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;

import java.util.HashMap;
import java.util.Map;

final class PrereadResultCallback implements LoginListener {
    final PrereadPoller poller;

    PrereadResultCallback(PrereadPoller poller) {
        this.poller = poller;
    }

    @Override
    public final void onResult(int loginStatus, String loginResult) {
        if (loginStatus == 0) {
            Map<String, String> params = new HashMap<String, String>();
            // The start time is sent as a string under the msg key.
            params.put("msg", LoginController.getInstance().startTime + "");
            StatisticsUtil.onEvent("12600", params);
            poller.payPage.startPay();
        } else {
            poller.payPage.onPayFailed();
        }
    }
}
