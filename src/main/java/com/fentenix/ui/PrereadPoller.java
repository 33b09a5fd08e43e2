/*
 * Polls the shared PrereadManager.status once per second on the given handler while a progress
 * dialog is shown, and chooses how payment begins. On success it dismisses the dialog and starts
 * payment directly. On failure, or once the retry limit is passed, it clears the preread data and
 * falls back to a login whose callback either starts payment or reports failure.
 */
package com.fentenix.ui;

import android.app.ProgressDialog;
import android.os.Handler;

import com.fentenix.auth.LoginController;
import com.fentenix.payment.request.PayRequestManager;
import com.fentenix.pay.mobile.iapppaysecservice.preread.PrereadManager;
import com.fentenix.pay.mobile.iapppaysecservice.preread.PrereadStatus;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;

/*
 * 预读取轮询Runnable
 */
final class PrereadPoller implements Runnable {
    /**
     * 轮询间隔，毫秒
     */
    private static final long POLLING_DELAY = 1000;

    final PayActivity payPage;
    final ProgressDialog progressDialog;
    final Handler handler;

    /**
     * 已轮询次数
     */
    private volatile int retryCount;

    PrereadPoller(PayActivity payPage, ProgressDialog progressDialog,
            Handler uiHandler) {
        this.payPage = payPage;
        this.progressDialog = progressDialog;
        this.handler = uiHandler;

        retryCount = 0;
    }

    @Override
    public final void run() {
        if (PrereadManager.status == PrereadStatus.SUCCESS) {
            progressDialog.dismiss();
            // removeCallbacks drops any pending repost of this runnable, so no further poll runs
            // after a final outcome.
            handler.removeCallbacks(this);
            LogUtil.log("预读成功,则直接进入收银台实现批价!");
            // Setting the shared status back to OFF means a later check will not read this SUCCESS
            // again.
            PrereadManager.status = PrereadStatus.OFF;

            payPage.startPay();
            return;
        }

        if (PrereadManager.status == PrereadStatus.FAIL) {
            progressDialog.dismiss();
            retryCount = 0;
            handler.removeCallbacks(this);

            LogUtil.log("预读失败则走原始流程!");

            PayRequestManager.getInstance().setPreGetData("");
            LoginController.getInstance().login(payPage.context,
                    new PrereadResultCallback(this));
            return;
        }

        // The count is checked before it is incremented: runs with counts 0 to 60 each repost, so
        // the run after 61 delays of 1000 ms, about 61 seconds, takes this branch.
        if (retryCount > 60) {
            progressDialog.dismiss();
            handler.removeCallbacks(this);

            LogUtil.log("超过预期时间则走原始流程!");

            PayRequestManager.getInstance().setPreGetData("");
            LoginController.getInstance().login(payPage.context,
                    new PollTimeoutCallback(this));
            return;
        }

        retryCount++;
        handler.postDelayed(this, POLLING_DELAY);
    }

}
