/*
 * Register request, command 5; userInfo becomes a nested object in the body and is left out while
 * it is null.
 */
package com.fentenix.pay.mobile.protocol.request;

import com.fentenix.pay.mobile.protocol.data.UserInfo;

public class RegisterRequest extends PassportRequest {
    public int registerType;
    public UserInfo userInfo;

    public RegisterRequest() {
        super(5);
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
