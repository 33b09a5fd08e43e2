/*
 * Name and password that RegisterRequest sends as its nested userInfo object.
 */
package com.fentenix.pay.mobile.protocol.data;

public class UserInfo {
    public String userName = "";
    public String password = "";
}
