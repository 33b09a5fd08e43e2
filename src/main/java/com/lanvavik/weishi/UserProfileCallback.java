/*
 * Handles the profile returned for USER_PROFILE: it passes the profile to the subclass hook first,
 * then stores the name and avatar only when they are non-empty, so blank fields keep their earlier
 * values.
 */
package com.lanvavik.weishi;

import android.text.TextUtils;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserProfileEntity;
import com.lanvavik.weishi.common.util.Logger;

class UserProfileCallback extends ServerCallback<UserProfileEntity> {

    final BaseApp app;

    public UserProfileCallback(BaseApp app) {
        this.app = app;
    }

    @Override
    public void onResult(UserProfileEntity t, ServerErrorEntity e) {
        if (t != null) {
            app.onUserProfileLoaded(t);
            if (!TextUtils.isEmpty(t.name)) {
                BaseApp.saveUsername(t.name);
            }
            if (!TextUtils.isEmpty(t.avatar)) {
                BaseApp.saveUserHeadPic(t.avatar);
            }
            try {
                // Integer.parseInt also throws NumberFormatException for a null grade, so a
                // missing or non-numeric grade keeps the stored grade id.
                BaseApp.saveUserGradeId(Integer.valueOf(Integer.parseInt(t.grade)));
            } catch (NumberFormatException t1) {
                Logger.error("BaseApp", "format grade error, e:" + t1.getMessage());
            }
        }
    }

}
