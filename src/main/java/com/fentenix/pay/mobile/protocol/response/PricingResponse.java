package com.fentenix.pay.mobile.protocol.response;

import com.fentenix.pay.mobile.model.data.PayInfo;
import com.fentenix.pay.mobile.protocol.bean.OrderItem;
import com.fentenix.pay.mobile.protocol.bean.PayChannel;

import java.util.ArrayList;

/**
 * Reply to pricing an order. A non-empty transId asks the user to pay; the sign and transId data
 * are encrypted with the session's order key.
 */
public class PricingResponse extends PayOrderInfo {
    public String transId = "";
    public String transIdData = "";
    public String signData = "";
    public String channel = "";
    public String cardType = "";
    public int fee = 0;
    public PayInfo payInfo;
    public ArrayList<PayChannel> payChannels = new ArrayList<PayChannel>();
    public ArrayList<OrderItem> items = new ArrayList<OrderItem>();

    public String getTransId() {
        return transId;
    }

    public String getTransIdData() {
        return transIdData;
    }

    public String getSignData() {
        return signData;
    }

    public String getChannel() {
        return channel;
    }

    public String getCardType() {
        return cardType;
    }

    public int getFee() {
        return fee;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }
}
