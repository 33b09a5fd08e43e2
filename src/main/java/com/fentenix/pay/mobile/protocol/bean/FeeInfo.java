package com.fentenix.pay.mobile.protocol.bean;

/**
 * A fee of the order: amount in fen; feeMode 0 takes the session's extra fee, else feeValue.
 */
public class FeeInfo {
    public String feeId = "";
    public String name = "";
    public int amount = 0;
    public int feeMode = 0;
    public int feeValue = 0;

    public String getFeeId() {
        return feeId;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }
}
