/*
 * Turns a media name into a download address, starts the download through ServerApiClient with
 * itself as the response handler, and relays progress, completion and failure to a ServerCallback.
 * A caller builds it with a callback, a target file and optionally a Context or tag, then calls
 * downloadFile. Errors found before the request is made go to callback.onResult. The finished or
 * failed transfer goes to callback.onComplete together with the tag. On success a companion file,
 * at the same path plus ".ver", records the downloaded length.
 */
package com.lanvavik.weishi.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.http.Header;

public class DownloadHandler extends FileAsyncHttpResponseHandler {

    private Context context;
    private ServerCallback callback;
    private Object tag;

    /**
     * The Context is used only for the localized empty-name message and to choose the download
     * overload that takes a context.
     */
    public DownloadHandler(Context context, ServerCallback callback, File file) {
        super(file);
        this.context = context;
        this.callback = callback;
        this.tag = null;
    }

    public DownloadHandler(ServerCallback callback, File file) {
        super(file);
        this.context = null;
        this.callback = callback;
        this.tag = null;
    }

    /**
     * The tag is handed back unchanged with each onComplete call; the other constructors leave it
     * null.
     */
    public DownloadHandler(ServerCallback callback, File file, Object tag) {
        super(file);
        this.context = null;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void onProgress(int currentBytes, int totalBytes) {
        callback.onProgress(currentBytes, totalBytes);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
        Logger.debug("DownloadHandler", "file:" + file.getPath() + " download finished");
        // FileCache takes a download as whole only with its ".ver" file holding the length.
        try {
            // The length is written as decimal text; for example, a 52341-byte file leaves "52341"
            // in path.ver. If writing fails the error is only logged, and onComplete still reports
            // the file, so the .ver file may be absent.
            FileWriter ver = new FileWriter(file.getPath() + ".ver");
            ver.write(String.valueOf(file.length()));
            ver.close();
        } catch (IOException e) {
            Logger.error("DownloadHandler", "write ver file error, " + e.getMessage());
        }
        callback.onComplete(file, null, tag);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        // The error carries code -1 and the HTTP status as text, so 404 becomes "404". The
        // throwable is not included, and onComplete receives a null file.
        String errorMessage = String.valueOf(statusCode);
        callback.onComplete(null, new ServerErrorEntity(-1, errorMessage), tag);
    }

    /**
     * Delegates with no size and no suffix, so images and audio get their plain address.
     */
    public void downloadFile(String fileName, int fileType) {
        downloadFile(fileName, fileType, 0, 0, null);
    }

    public void downloadFile(String fileName, int fileType, int width, int height) {
        downloadFile(fileName, fileType, width, height, null);
    }

    /**
     * An empty or null name is reported through onResult with code -1, and no request is made.
     */
    public void downloadFile(String fileName, int fileType, int width, int height, String suffix) {
        if (TextUtils.isEmpty(fileName)) {
            if (context != null) {
                callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.upload_file_name_null)));
            } else {
                callback.onResult(null, new ServerErrorEntity(-1, "error"));
            }
        } else {
            try {
                // 1:图片 2:音频 3:视频 4:其他
                switch (fileType) {
                    case 1:
                        fileName = MediaUrls.imageUrl(fileName, width, height);
                        Logger.debug("DownloadHandler", "download file:" + fileName + " for image");
                        break;
                    case 2:
                        fileName = MediaUrls.audioTranscodeUrl(fileName, suffix);
                        Logger.debug("DownloadHandler", "download file:" + fileName + " for audio");
                        break;
                    case 3:
                        fileName = MediaUrls.videoUrl(fileName);
                        Logger.debug("DownloadHandler", "download file:" + fileName + " for audio");
                        break;
                    case 4:
                        if (!fileName.startsWith("http://")) {
                            fileName = MediaUrls.audioUrl(fileName);
                            Logger.debug("DownloadHandler", "download file:" + fileName + " for other type");
                        }
                        break;
                    default:
                        break;
                }
                // Both overloads receive this handler, so the overrides above handle this
                // download.
                if (this.context != null) {
                    ServerApiClient.getInstance().download(context, fileName, this);
                } else {
                    ServerApiClient.getInstance().download(fileName, this);
                }

            } catch (Exception ex) {
                // Any exception while building the address or starting the request is reported
                // through onResult with its message.
                Logger.error("DownloadHandler", "login error, e:" + ex.getMessage());
                callback.onResult(null, new ServerErrorEntity(-1, ex.getMessage()));
            }
        }

    }
}
