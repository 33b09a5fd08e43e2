/*
 * Starts a file upload from an AsyncTask. onPreExecute calls the listener's onStart, and
 * doInBackground passes its parameters to runUpload, which calls one of the MediaUrls upload
 * methods. The null result then goes to AsyncTask's own onPostExecute. Success or failure is
 * reported only through the listener given to the upload.
 */
package com.lanvavik.weishi.common.task;

import android.os.AsyncTask;

import com.lanvavik.weishi.common.util.Logger;

import java.io.File;

public class UploadTask extends AsyncTask {

    private TransferListener listener;

    public UploadTask(TransferListener listener) {
        this.listener = listener;
    }

    protected String runUpload(Object... params) {
        // execute expects the token, the type and the file in that order, and a wrong type at any
        // position throws ClassCastException before the try. Only types 1 and 2 start an upload. A
        // null type throws when unboxed inside the try and is only logged.
        String token = (String) params[0];
        Integer type = (Integer) params[1];
        File file = (File) params[2];
        try {
            if (type == 1) {
                MediaUrls.uploadToQiniu(token, file, listener);
            } else if (type == 2) {
                MediaUrls.uploadToServer(token, file, listener);
            }
        } catch (Exception ex) {
            Logger.error("UploadAsyncTask", "exception when upload file");
        }
        return null;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {

        return runUpload(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }
}
