package com.lanvavik.weishi.common.serverapi;

import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;

/**
 * Result of a server call. Callers override onResult, or one of the names it hands on to
 * (onResponse, onDownloadResult, onDownloaded); downloads arrive through onComplete with their tag.
 */
public abstract class ServerCallback<T> {

    public void onResult(T result, ServerErrorEntity error) {
        onResponse(result, error);
        onDownloadResult(result, error);
        onDownloaded(result, error);
    }

    public void onResponse(T result, ServerErrorEntity error) {
    }

    public void onDownloadResult(T result, ServerErrorEntity error) {
    }

    public void onDownloaded(T result, ServerErrorEntity error) {
    }

    public void onResult(T result, ServerErrorEntity error, Object tag) {
        onResult(result, error);
    }

    public void onComplete(T result, ServerErrorEntity error, Object tag) {
        onResult(result, error, tag);
    }

    public void onProgress(int current, int total) {
    }
}
