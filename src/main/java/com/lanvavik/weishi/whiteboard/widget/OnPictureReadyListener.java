/*
 * Callback a picture action runs once its picture is ready.
 */
package com.lanvavik.weishi.whiteboard.widget;

public interface OnPictureReadyListener {
    public void onComplete();
}
