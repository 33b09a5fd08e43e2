package com.fentenix.pay.mobile.iapppaysecservice.constants;

/**
 * Values of Message.arg1 for the pay page handler.
 */
public class MessageArgs {
    public static final int FLAG_ON = 1;
}
