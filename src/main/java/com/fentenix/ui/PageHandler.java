/*
 * Switches the content area of a PayServiceView between pages in response to Handler messages. For
 * each handled what code it resets the owner's current page, builds the matching page from the
 * owner's activity and the message fields, and stores it on the owner wrapped in a PageHolder.
 * After the switch, the page the owner holds becomes the sole child of its container; for an
 * unhandled code that is the page already there.
 */
package com.fentenix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fentenix.pay.mobile.iapppaysecservice.constants.MessageArgs;
import com.fentenix.pay.mobile.model.data.PayInfo;
import com.fentenix.ui.page.PageHolder;

public final class PageHandler extends Handler{
    final PayServiceView owner;

    public PageHandler(PayServiceView payServiceView) {
        owner = payServiceView;  //构造函数
    }
    @Override public final void handleMessage(Message message) {
        switch (message.what) {
        case 3: {
            owner.resetPage();
            PayInfo pay = (PayInfo) message.obj;
            // arg1 carries the debug flag, set when it equals MessageArgs.FLAG_ON.
            boolean isDebug = message.arg1 == MessageArgs.FLAG_ON;
            ChargeAmountView chargeAmountView = new ChargeAmountView(owner.activity, owner, isDebug, pay);
            owner.page = new PageHolder(chargeAmountView);
            break;
        }
        case 5: {
            owner.resetPage();
            PayInfo pay = (PayInfo) message.obj;
            boolean isDebug = message.arg1 == MessageArgs.FLAG_ON;
            Bundle bundle = message.getData();
            // Two false values apply when the message has no data bundle; if the bundle lacks the
            // key, getBooleanArray gives null and the checks below fall back to false.
            boolean[] param = {false, false};
            if (bundle != null) {
                param = bundle.getBooleanArray("account_view_param");
            }
            AccountPage accountPage = new AccountPage(owner.activity, pay, isDebug, param == null ? false : param[0],
                    param == null ? false : param[1]);
            owner.page = new PageHolder(accountPage);
            break;
        }
        case 7:
            owner.resetPage();
            // Here arg1 is passed straight to the page as an int instead of being read as a debug
            // flag.
            PayPage payPage = new PayPage(owner.activity, message.arg1, (PayInfo) message.obj);
            owner.page = new PageHolder(payPage);
            // Unlike the other cases here, the pay page is also bound to its holder.
            owner.page.bind(payPage);
            break;
        case 6:
            owner.resetPage();
            ServiceMenuPage serviceMenuPage = new ServiceMenuPage(owner.activity);
            owner.page = new PageHolder(serviceMenuPage);
            break;
        case 8:
            owner.resetPage();
            ServiceCenterView serviceCenterView = new ServiceCenterView(owner.activity);
            owner.page = new PageHolder(serviceCenterView);
            break;
        default:
            break;
        }

        // Runs for every message, so removing first keeps the container to one child.
        owner.container.removeAllViews();
        owner.container.addView(owner.page.rootView);
    }

}
