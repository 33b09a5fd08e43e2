/*
 * Decodes image files, content URIs and resources into bitmaps, shrinking large files by sampling
 * while decoding, and writes bitmaps back as JPEG. decodeFile first reads only the bounds through
 * getImageSize, picks a sample size, then decodes through loadBitmap; compressImage chains
 * loadBitmap and saveBitmap and frees the bitmap afterwards. Failures come back as null or false,
 * with I/O errors logged, instead of being thrown.
 */
package com.lanvavik.weishi.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @description 图片解码、缩放与保存
 */
public class BitmapUtils {

    /**
     * Length in pixels of the longer side produced by createThumbnail.
     */
    private static final int THUMBNAIL_SIZE = 100;

    /**
     * Width and height of the image file without decoding its pixels; 0x0 when unreadable.
     */
    public static IntPair getImageSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // In bounds-only mode the decoder allocates no pixels and only fills outWidth and
        // outHeight, which it sets to -1 on a decode error; the max with 0 turns that into 0.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return new IntPair(Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0));
    }

    public static Bitmap loadBitmap(String path, int sampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Each side is divided by the sample, so 4 turns a 4000x3000 file into 1000x750; values
        // below 1 are raised to 1.
        opts.inSampleSize = Math.max(sampleSize, 1);
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Decodes with the largest power-of-two sample that keeps the image at least maxWidth wide
     * and maxHeight high; 0 leaves that side free.
     */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        IntPair size = getImageSize(path);
        int sample = 1;
        // Doubles the sample while the halved image still meets both limits: 4000x3000 with limits
        // 800x600 goes 1 to 2 to 4, then stops because 4000/8 = 500 < 800. The last clause stops
        // the loop at 1 when both limits are 0, and an unreadable file (size 0x0) also stays at 1.
        while ((maxWidth > 0 && size.first / (sample * 2) >= maxWidth || maxWidth == 0)
                && (maxHeight > 0 && size.second / (sample * 2) >= maxHeight || maxHeight == 0)
                && (maxWidth > 0 || maxHeight > 0)) {
            sample *= 2;
        }
        return loadBitmap(path, sample);
    }

    public static Bitmap decodeScaled(String path, int width, int height) {
        return decodeFile(path, width, height);
    }

    public static Bitmap decodeUri(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // decodeStream returns null when the content is not an image; the finally block closes
            // the stream on every path, and close skips it when opening failed.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.error("BitmapUtils", "open uri error:" + uri);
            return null;
        } finally {
            close(in);
        }
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales the bitmap so its longer side is THUMBNAIL_SIZE pixels.
     */
    public static Bitmap createThumbnail(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        // The longer side maps to 100: 400x200 gives a scale of 0.25 and a 100x50 result; for
        // 1000x4 the height rounds to 0, and the max with 1 keeps it at 1.
        float scale = (float) THUMBNAIL_SIZE / Math.max(w, h);
        return scaleBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)));
    }

    /**
     * Writes the bitmap as JPEG; returns whether it was written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // JPEG at quality 90; compress returns false when it cannot encode, and the stream has
            // already created or truncated the file at path by then.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.error("BitmapUtils", "save bitmap error, path:" + path);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Decodes src with the given sample size and writes it to dst as JPEG.
     */
    public static boolean compressImage(String src, String dst, int sampleSize) {
        Bitmap bitmap = loadBitmap(src, sampleSize);
        if (bitmap == null) {
            return false;
        }
        boolean result = saveBitmap(bitmap, dst);
        // The result is read before recycle frees the pixels, since the bitmap is not handed back
        // to the caller.
        bitmap.recycle();
        return result;
    }

    /**
     * Close failures are swallowed so that an exception thrown from a finally block cannot replace
     * the caller's return value.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
