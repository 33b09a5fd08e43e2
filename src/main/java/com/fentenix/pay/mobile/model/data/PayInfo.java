package com.fentenix.pay.mobile.model.data;

import com.fentenix.pay.mobile.protocol.bean.PayChannel;

/**
 * A channel as handed to the pay pages.
 */
public class PayInfo extends PayChannel {
}
