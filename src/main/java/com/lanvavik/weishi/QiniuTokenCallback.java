/*
 * Stores the tokens returned for MainHandler's QINIU_TOKEN request; on failure nothing is saved,
 * so the old expire time decides when the next request happens.
 */
package com.lanvavik.weishi;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.QiniuTokenEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;

class QiniuTokenCallback extends ServerCallback<QiniuTokenEntity> {
    final BaseApp app;

    public QiniuTokenCallback(BaseApp app) {
        this.app = app;
    }

    @Override
    public void onResult(QiniuTokenEntity token, ServerErrorEntity e) {
        if (token != null) {
            BaseApp.saveQiniuToken(token);
        }
    }

}
