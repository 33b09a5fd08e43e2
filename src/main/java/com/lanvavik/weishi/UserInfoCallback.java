/*
 * Replaces and persists the cached user when the server returns one, which through saveUserInfo
 * also forces a token refresh; a null result keeps the old user.
 */
package com.lanvavik.weishi;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;

class UserInfoCallback extends ServerCallback<UserInfoEntity> {
    final BaseApp app;

    public UserInfoCallback(BaseApp app) {
        this.app = app;
    }

    @Override
    public void onResult(UserInfoEntity t, ServerErrorEntity e) {
        if (t != null) {
            BaseApp.saveUserInfo(t);
        }
    }

}
