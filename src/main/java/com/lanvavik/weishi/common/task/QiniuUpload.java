/*
 * Runs one upload of a file with a token and reports the outcome to a TransferListener. start
 * passes token, key, file, an options object and this instance to com.c.b.a_2.a. The a(JSONObject)
 * override reports the object's "hash" string, and the a(Exception) override logs and calls
 * onFailure.
 */
package com.lanvavik.weishi.common.task;

import com.lanvavik.weishi.common.util.Logger;

import java.io.File;

import org.json.JSONObject;

class QiniuUpload extends com.c.a.d {

    private TransferListener listener;
    private String token;
    private File file;
    private boolean retried;

    public QiniuUpload(String token, File file, TransferListener listener) {
        this.listener = listener;
        this.token = token;
        this.file = file;
        this.retried = false;
    }

    public void start() {
        String key = com.c.b.a_2.a;
        com.c.b.b options = new com.c.b.b();
        options.d = 1;
        com.c.b.a_2.a(token, key, file, options, this);

    }

    @Override
    public void a(Exception e) {
        Logger.error("UploadToQiniu", "upload file error" + e.getMessage());
        listener.onFailure();
    }

    @Override
    public void a(JSONObject jsonObject) {
        String hash = null;
        // JSONObject.getString throws when "hash" is missing or null, and onSuccess then receives
        // null instead of a hash.
        try {
            hash = jsonObject.getString("hash");

        } catch (Exception ex) {
            listener.onSuccess(null);
            return;
        }
        listener.onSuccess(hash);

    }
}
