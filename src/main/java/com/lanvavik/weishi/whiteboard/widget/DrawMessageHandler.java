/*
 * Runs the board's frame loop: each what 1 message draws one frame while the view is resumed, then
 * reposts itself 50 ms later, so frames continue for as long as drawHandler is set.
 */
package com.lanvavik.weishi.whiteboard.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvavik.weishi.common.util.Logger;

class DrawMessageHandler extends Handler {

  final BaseBoardView view;

  DrawMessageHandler(BaseBoardView view, Looper looper) {
    super(looper);
    this.view = view;
  }

  @Override public void handleMessage(Message msg) {
    switch (msg.what) {
      // draw by timer
      case 1: {
        if (view.isResumed) {
          // When the flag is already set, the method returns without reposting the next tick; the
          // finally block clears it, so a throwing drawFrame does not stop the loop.
          if (view.unusedFlag) {
            return;
          }
          view.unusedFlag = true;

          try {
            view.drawFrame();
          } catch (Exception e) {
            Logger.errorWithException("BaseBoardView", "catch exception when draw board ", e);
          } finally {
            view.unusedFlag = false;
          }
        }

        if (view.drawHandler != null) {
          view.drawHandler.removeMessages(1);
          view.drawHandler.sendEmptyMessageDelayed(1, 50);
        }
      }
      break;
    }
  }
}
