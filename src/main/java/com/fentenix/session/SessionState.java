package com.fentenix.session;

import com.fentenix.pay.mobile.protocol.response.PayOrderInfo;

/**
 * State of the pay hub: the order shown, the amount to pay (fen) and the extra fee.
 */
public class SessionState {
    private static final SessionState instance = new SessionState();
    public PayOrderInfo orderInfo;
    public int payAmount = 0;
    public int extraFee = 0;
    public boolean forceConfirmed = false;

    public static SessionState getInstance() {
        return instance;
    }
}
