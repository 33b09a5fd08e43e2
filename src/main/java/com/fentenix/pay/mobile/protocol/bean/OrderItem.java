/*
 * Holds one order code, which fill sets from a reply's items array.
 */
package com.fentenix.pay.mobile.protocol.bean;

public class OrderItem {
    public String code = "";
}
