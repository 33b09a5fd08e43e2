/*
 * Receives the result of a file download tagged with an ImageRequest. It decodes the file into a
 * Bitmap, applies the request's transformer if there is one, and stores the result in ImageCache
 * under the request's cache key. It then posts a NamedFlag through EventCenter whose name is the
 * request URL and whose enabled flag is true only when a bitmap was cached. The three-argument
 * onResult routes to handleDownloadedFile; the two-argument one routes to onFileDownloaded, which
 * does nothing.
 */
package com.lanvavik.weishi.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.NamedFlag;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;

import java.io.File;

class ImageDownloadCallback extends ServerCallback {
    public void onFileDownloaded(final File file, final ServerErrorEntity error) {
    }

    public void handleDownloadedFile(final File file, final ServerErrorEntity error, final Object customObject) {
        // customObject has to be an ImageRequest: another type throws ClassCastException, and null
        // fails on req.url.
        ImageRequest req = (ImageRequest)customObject;
        // This runs before the outcome is checked, so the URL is passed to cancelDownload on
        // success and on both failure paths alike.
        ImageCache.cancelDownload(req.url);

        final NamedFlag f = new NamedFlag();
        f.name = req.url;

        if (file != null) {
            Logger.debug("NetImageCache", "download file finished, url:" + req.url);
            final Bitmap bm = BitmapFactory.decodeFile(file.getPath());

            if (bm == null) {
                f.enabled = false;
                Logger.warn("NetImageCache", "file decode error path:" + file.getPath());
                // A file that does not decode as an image is deleted, so no undecodable file is
                // left behind.
                file.delete();
            } else {
                f.enabled = true;

                Bitmap newBm = bm;
                if (req.transformer != null) {
                    newBm = req.transformer.transform(bm);
                }

                // Only the transformed bitmap is cached, and it is stored under cacheKey rather
                // than the URL.
                ImageCache.putInCache(req.cacheKey, newBm);
            }
        } else {
            f.enabled = false;
            String error_msg = "download error";
            if (error != null)
                error_msg = error.msg;
            Logger.warn("NetImageCache", "download file error, url:" + req.url + " msg:" + error_msg);
        }

        // Reached on every path, so each handled download posts exactly one flag.
        EventCenter.post(f);
    }

    @Override
    public void onResult(final Object result, final ServerErrorEntity error) {
        onFileDownloaded((File)result, error);
    }

    @Override
    public void onResult(final Object result, final ServerErrorEntity error, final Object customObject) {
        handleDownloadedFile((File)result, error, customObject);
    }
}
