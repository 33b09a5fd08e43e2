package com.fentenix.pay.mobile.iapppaysecservice.net;

/**
 * Gets the reply sent for a PaySender request.
 */
public interface RequestCallback {
    void onResponse(Object response);
}
