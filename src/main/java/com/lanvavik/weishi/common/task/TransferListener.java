/*
 * Upload callbacks: onStart before work, onSuccess with a hash or null, onFailure.
 */
package com.lanvavik.weishi.common.task;

public interface TransferListener {
    void onStart();
    void onSuccess(String hash);
    void onFailure();
}
