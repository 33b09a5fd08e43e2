/*
 * Handles the pricing response for the payment activity. A success stores the response in
 * PaySession, records the transaction id, logs event 20000, sets LoginController.status from the
 * channel list and fills the activity's encrypted transaction id and signature. A non-empty
 * transaction id then leads into the secure pay plugin; an empty one either opens a charge URL or
 * finishes with code 1001. A missing or failed response shows a dialog whose confirm button,
 * PricingFailClickListener, reports payment failure.
 */
package com.fentenix.ui;

import android.text.TextUtils;

import com.fentenix.auth.LoginController;
import com.fentenix.payment.request.PayRequestManager;
import com.fentenix.session.PaySession;
import com.fentenix.pay.mobile.protocol.bean.OrderItem;
import com.fentenix.pay.mobile.protocol.bean.PayChannel;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.protocol.response.PricingResponse;
import com.fentenix.pay.mobile.iapppaysecservice.task.RequestTask;
import com.fentenix.ui.util.ResourceUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtil;
import com.fentenix.ui.widget.CommonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class RemotePricingCallback extends RequestTask {
    final PayActivity payActivity;
    final boolean reportFailure;

    RemotePricingCallback(PayActivity payActivity) {
        this.payActivity = payActivity;
        this.reportFailure = true;
    }

    /**
     * Returns the value of the first non-null channel whose type is 7, or 0 when the list is null,
     * empty or has no such channel; for example, channels of types 3 and 7 (value 500) give 500.
     */
    private static int findPayChannelValue(PricingResponse price) {
        ArrayList<PayChannel> pinfos = price.payChannels;
        if (pinfos == null || pinfos.isEmpty()) {
            return 0;
        }

        for (PayChannel pinfo : pinfos) {
            if (pinfo != null && 7 == pinfo.type) {
                return pinfo.value;
            }

        }

        return 0;
    }

    @Override
    public final void onPostExecute(BaseResponse result) {
        super.onPostExecute(result);

        // 处理返回
        if (result != null && result.getResultCode() == 0) {
            LogUtil.log("批价成功 ");
            // Stored first because the following steps read it back through PaySession, and
            // ChargeAmountView later reads its pay info from the same place.
            PaySession.getInstance().pricingResult = (PricingResponse) result;
            if (PaySession.getInstance().pricingResult.payChannels != null) {
                String temp = Arrays.toString(PaySession.getInstance().pricingResult.payChannels
                        .toArray(new PayChannel[0]));
                LogUtil.log("pricing最初的支付渠道:" + temp);
            }
            String transid = PaySession.getInstance().pricingResult.getTransId();
            PaySession.getInstance().transId = transid;
            Map<String, String> logContext = new HashMap<String, String>();
            logContext.put("transid", transid);
            StatisticsUtil.onEvent("20000", logContext);
            LoginController.getInstance().status =
                    findPayChannelValue(PaySession.getInstance().pricingResult);
            // The transaction id data and the sign data are each passed to DesProxy.b together
            // with the request's order info.
            payActivity.encryptedTransId = DesProxy.b(PaySession.getInstance().pricingResult.getTransIdData(),
                    PayRequestManager.getInstance().getOrderInfo());
            payActivity.encryptedSign = DesProxy.b(PaySession.getInstance().pricingResult.getSignData(),
                    PayRequestManager.getInstance().getOrderInfo());
            // transid不为空则需要用户支付操作
            if (!TextUtils.isEmpty(transid)) {
                LogUtil.log("批价成功需要用户支付操作,其transid=" + transid);
                // Requires at least one item in the pricing result; the first item's code becomes
                // the session item code.
                PaySession.getInstance().itemCode =
                        ((OrderItem) PaySession.getInstance().pricingResult.items.get(0)).code;
                // The record has the form startTime|appId|waresId, for example 123|A|5.
                String payedsuccess = LoginController.getInstance().startTime
                        + "|" + PaySession.getInstance().appId + "|" + PaySession.getInstance().waresId;
                payActivity.payPrefs.savePaidRecord(payedsuccess);
                // The prompt dialog is optional, but onSecurePayPlugin is called either way.
                if (payActivity.showPayPrompt) {
                    payActivity.showPromtPayDialog();
                }
                // 调用支付层
                payActivity.onSecurePayPlugin();
            } else {
                LogUtil.log("批价成功不需要支付操作,其transid=" + transid);
                // An empty transid means there is no user payment step, so the session transId is
                // cleared.
                PaySession.getInstance().transId = "";
                payActivity.currentChannel = PaySession.getInstance().pricingResult.getChannel();
                // The charge URL receives the fee plus one: a fee of 100 is passed as 101.
                int mFee = PaySession.getInstance().pricingResult.getFee() + 1;
                String cardType = PaySession.getInstance().pricingResult.getCardType();
                String payedTime = LoginController.getInstance().startTime + "";
                String url = "";
                // The choice is read under the login start time, the same key
                // SavePreferenceClickListener writes. When getChoice returns true, no URL is built
                // and the activity finishes with 1001, as it also does when the built URL is
                // empty.
                if (!payActivity.payPrefs.getChoice(payedTime)) {
                    url = PayActivity.getChargeUrl(payActivity.currentChannel,
                            cardType, mFee);
                    if (!StringUtil.isEmpty(url)) {
                        payActivity.openPayUrl(url);
                    } else {
                        payActivity.finishWithCode(1001);
                    }
                } else {
                    payActivity.finishWithCode(1001);
                }
            }
        } else {
            LogUtil.log("批价失败 ");
            // Falls back to the network-error string when there is no result or no error message.
            // ResourceUtil.init must run before getString.
            String msg = null;
            if (result != null && !TextUtils.isEmpty(result.errorMessage)) {
                msg = result.errorMessage;
            } else {
                ResourceUtil.init(payActivity.context);
                msg = ResourceUtil.getString("pay_network_unconnent");
            }
            CommonDialog dialog = new CommonDialog(payActivity.context).setTitle("提示")
                    .setMessage(msg).setCancelable(false)
                    .setPositiveButton("确定", new PricingFailClickListener(this));
            dialog.show();
        }
    }
}
