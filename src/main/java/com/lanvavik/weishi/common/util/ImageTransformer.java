/*
 * Maps a decoded bitmap to the bitmap that ImageDownloadCallback caches.
 */
package com.lanvavik.weishi.common.util;

import android.graphics.Bitmap;

public interface ImageTransformer {
    Bitmap transform(final Bitmap source);
}
