/*
 * Carries one image download's URL, cache key and optional transformer to ImageDownloadCallback.
 */
package com.lanvavik.weishi.common.util;

class ImageRequest {
    public String cacheKey;
    public String url;
    public ImageTransformer transformer;
}
