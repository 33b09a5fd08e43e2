/*
 * Notified when replay ends, at end of file or on a read error.
 */
package com.lanvavik.weishi.whiteboard.widget;

public interface ReplayFinishListener {
    void onFinished();
}
