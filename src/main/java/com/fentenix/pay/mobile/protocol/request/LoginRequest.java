/*
 * Login request, command 4, under PassportRequest; loginType defaults to 0 and account and
 * password to empty strings until the setters run.
 */
package com.fentenix.pay.mobile.protocol.request;

public class LoginRequest extends PassportRequest {
    public int loginType;
    public String account = "";
    public String password = "";

    public LoginRequest() {
        super(4);
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
