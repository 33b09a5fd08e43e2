package com.fentenix.ui.adapter;

import com.fentenix.pay.mobile.protocol.bean.PayType;

/**
 * Told which pay type the user picked.
 */
public interface PayTypeListener {
    void onPayTypeSelected(PayType payType);
}
