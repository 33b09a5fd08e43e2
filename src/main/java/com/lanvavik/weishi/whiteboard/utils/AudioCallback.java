/*
 * Callback interface with a single no-argument notification that something finished.
 */
package com.lanvavik.weishi.whiteboard.utils;

public interface AudioCallback {
    public void onFinished();
}
