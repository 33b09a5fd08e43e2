/*
 * Builds download addresses by appending a media name to AppConfig.getMediaUrl(), adding
 * processing query text for images and for audio when asked. The same class also starts uploads.
 * AppConfig.getMediaUrl() is called on every build, and no separator is inserted, so the media
 * address and the name must join as given.
 */
package com.lanvavik.weishi.common.task;

import com.lanvavik.weishi.AppConfig;

import java.io.File;

/**
 * Addresses of uploaded media (pictures, audio, video), all under the server setting's media address.
 */
public class MediaUrls {

    public static String videoUrl(String videoName) {
        StringBuilder builder = new StringBuilder();
        String url = builder.append(AppConfig.getMediaUrl()).append(videoName).toString();
        return url;
    }

    /**
     * Zero means a dimension is not given, and any nonzero value, negative included, is appended.
     * With media address M and name p.jpg: width 200 and height 0 gives Mp.jpg?imageView/2/w/200;
     * 200 by 100 gives Mp.jpg?imageView/2/w/200/h/100; both zero gives Mp.jpg.
     */
    public static String imageUrl(String imageName, int width, int height) {
        StringBuilder builder = new StringBuilder();
        String url = null;
        if (width != 0 && height != 0) {//宽高确定
            url = builder.append(AppConfig.getMediaUrl()).append(imageName).append("?imageView/2/w/").append(width).append("/h/").append(height).toString();
        } else if (width != 0) {//仅有宽度
            url = builder.append(AppConfig.getMediaUrl()).append(imageName).append("?imageView/2/w/").append(width).toString();
        } else if (height != 0) {//仅有高度
            url = builder.append(AppConfig.getMediaUrl()).append(imageName).append("?imageView/2/h/").append(height).toString();
        } else {//无宽高
            url = builder.append(AppConfig.getMediaUrl()).append(imageName).toString();
        }
        return url;
    }

    public static String audioUrl(String audioName) {
        StringBuilder builder = new StringBuilder();
        String url = builder.append(AppConfig.getMediaUrl()).append(audioName).toString();
        return url;
    }

    /**
     * A null suffix gives the plain address. Otherwise, for example, suffix mp3 on a.amr gives
     * Ma.amr?avthumb/mp3.
     */
    public static String audioTranscodeUrl(String audioName, String suffix) {
        StringBuilder builder = new StringBuilder();
        String url = null;
        if (suffix != null) {
            url = builder.append(AppConfig.getMediaUrl()).append(audioName).append("?avthumb/").append(suffix).toString();
        } else {
            url = builder.append(AppConfig.getMediaUrl()).append(audioName).toString();
        }

        return url;
    }

    /**
     * uploadToQiniu and uploadToServer both build and start the same QiniuUpload, and neither
     * checks its arguments. UploadTask chooses between them by its type parameter.
     */
    public static void uploadToQiniu(String token, File file, TransferListener listener) {
        QiniuUpload upload = new QiniuUpload(token, file, listener);
        upload.start();
    }

    public static void uploadToServer(String token, File file, TransferListener listener) {
        QiniuUpload upload = new QiniuUpload(token, file, listener);
        upload.start();
    }
}
