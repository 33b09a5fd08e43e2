/*
 * Serves bitmaps for a URL from an in-memory map first, then from a disk file validated by
 * FileCache. Otherwise it starts a download and returns null so the caller can ask again later.
 * Memory entries are keyed by url plus requested width and height, so each size is cached
 * separately. The downloading map is keyed by url alone and makes every lookup of that url return
 * null while its entry stays. The public methods are synchronized on the class, so lookups and
 * cache changes do not interleave.
 */
package com.lanvavik.weishi.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvavik.weishi.common.task.DownloadHandler;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {

    private static Map downloading = new ConcurrentHashMap();
    private static WeakValueMap memoryCache = new WeakValueMap();
    private static ImageDownloadCallback downloader = new ImageDownloadCallback();


    public synchronized static Bitmap getBitmap(String url, String path) {
        return getBitmapProcessed(url, path, 0, 0, null);
    }
    
    
    public synchronized static Bitmap getBitmapScaled(String url, String path, int requestWidth, int requestHeight) {
        return getBitmapProcessed(url, path, requestWidth, requestHeight, null);
    }


    public synchronized static Bitmap getBitmapProcessed(String url, String path, int requestWidth, int requestHeight,
            ImageTransformer transformer) {
        Bitmap bitmap = null;

        String key = (new StringBuilder()).append(url).append(requestWidth).append(requestHeight).toString();
        // A missing key and a key mapped to null are handled alike, as a cache miss.
        if ((!memoryCache.containsKey(key)) || (memoryCache.get(key) == null)) {
            // While the url is downloading, every size request returns null at once without
            // reading the disk.
            if (downloading.containsKey(url)) {
                Logger.debug("NetImageCache", "url:" + url + " is downloading");
                return null;
            }

            File file = new File(path);
            if (FileCache.isCacheValid(file)) {
                Logger.debug("NetImageCache", (new StringBuilder()).append("url:").append(url)
                        .append(" already in sdcard, will load to cache").toString());
                // A 0 by 0 request decodes the file at full size; any other size goes through
                // BitmapUtils.decodeScaled.
                if (requestWidth == 0 && requestHeight == 0) {
                    bitmap = BitmapFactory.decodeFile(file.getPath());
                } else {
                    bitmap = BitmapUtils.decodeScaled(file.getPath(), requestWidth, requestHeight);
                }

                if (bitmap != null) {
                    // The untransformed bitmap is cached, so the transformer runs again on every
                    // hit and each caller can pass a different one.
                    memoryCache.put(key, bitmap);

                    if (transformer != null) {
                        bitmap = transformer.transform(bitmap);
                    }
                }

                return bitmap;
            } else {
                Logger.debug("NetImageCache", (new StringBuilder()).append("url:").append(url)
                        .append(" is not found, add to download queue").toString());

                // The caller gets null now; the result is tied to the request built in
                // startDownload.
                startDownload(url, key, path, requestWidth, requestHeight, transformer);
                return null;
            }
        } else {
            Logger.debug("NetImageCache", (new StringBuilder()).append("get bitmap from cache, url:").append(url)
                    .toString());

            bitmap = (Bitmap) memoryCache.get(key);
            // A recycled bitmap is dropped from the cache and null is returned, with no reload or
            // download in this call.
            if (bitmap != null && !bitmap.isRecycled()) {
                if (transformer != null) {
                    bitmap = transformer.transform(bitmap);
                }
            } else {
                memoryCache.remove(key);
                bitmap = null;
            }
        }

        return bitmap;
    }


    public synchronized static Bitmap getBitmapWithProcessor(String url, String path, ImageTransformer transformer) {
        return getBitmapProcessed(url, path, 0, 0, transformer);
    }





    public synchronized static void cancelDownload(String url) {
        downloading.remove(url);
    }

    public synchronized static void removeFromCache(String url, int requestWidth, int requestHeight) {
        // Builds the key the same way as getBitmapProcessed so the same entry is hit.
        String key = url + requestWidth + requestHeight;
        memoryCache.remove(key);
    }

    /**
     * The key is used as given, so it must follow the url+width+height form for getBitmapProcessed
     * to find it.
     */
    public synchronized static void putInCache(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    private static void startDownload(String url, String cacheKey, String path, int requestWidth, int requestHeight,
            ImageTransformer transformer) {
        ImageRequest request = new ImageRequest();
        request.url = url;
        request.cacheKey = cacheKey;
        request.transformer = transformer;
        // Marks the url busy before the download starts, so later lookups return null instead of
        // starting a second download.
        ImageCache.downloading.put(url, path);
        DownloadHandler handler = new DownloadHandler(downloader, new File(path), request);
        // http:// urls are downloaded with a different mode than other sources
        if (url.startsWith("http://")) {
            handler.downloadFile(url, 5, requestWidth, requestHeight);
        } else {
            handler.downloadFile(url, 1, requestWidth, requestHeight);
        }
    }

}
