package com.fentenix.pay.mobile.protocol.bean;

/**
 * A charge channel: type, name, discount in percent, minimum amount in fen, and its value.
 */
public class PayChannel {
    public int type = 0;
    public String name = "";
    public String discount = "0";
    public int minAmount = 0;
    public int value = 0;

    @Override
    public String toString() {
        return type + ":" + name;
    }
}
