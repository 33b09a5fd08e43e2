/*
 * Handles UI-side board messages by what code. It shows text as a toast (100), reports an upload
 * failure and removes the self action at index arg1 (3), marks a picture whose download failed
 * (4), and restarts the draw timer (5).
 */
package com.lanvavik.weishi.whiteboard.widget;

import android.os.Handler;
import android.os.Message;

import com.lanvavik.weishi.common.util.BitmapUtils;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.lanvavik.weishi.whiteboard.action.PictureAction;

class MainMessageHandler extends Handler {

  final BaseBoardView view;

  MainMessageHandler(BaseBoardView view) {
    this.view = view;
  }

  @Override public void handleMessage(Message msg) {
    switch (msg.what) {

      //display text message
      case 100:
        // msg.obj must be non-null here, since toString is called on it.
        ToastUtils.show(view.getContext(), msg.obj.toString());
        break;

      //ui error message when upload fails
      case 3: {
        ToastUtils.show(view.getContext(), view.getContext().getString(R.string.board_upload_pic_err));
        int index = msg.arg1;
        view.removeSelfAction(index, true);
      }
      break;

      // ui error message when download picture
      case 4:{
        ToastUtils.show(view.getContext(), view.getContext().getString(R.string.board_download_pic_err));
        if (msg.obj != null) {
          // The 404 bitmap stays shown until the action reports ready. The listener then clears
          // that bitmap and itself, and resends the task as what 2 to downloadHandler, so the
          // download is retried.
          final PictureTask obj = (PictureTask) msg.obj;
          final PictureAction action = obj.action;
          action.setErrorBitmap(BitmapUtils.decodeResource(view.context, R.drawable.img_404));
          action.setListener(new OnPictureReadyListener() {
            @Override public void onComplete() {
              //置空掉错误状态bitmap
              action.setErrorBitmap(null);
              //置空listener
              action.setListener((OnPictureReadyListener) null);
              view.downloadHandler.obtainMessage(2, obj).sendToTarget();
            }
          });
        }
        break;
      }

      case 5: {
        // Dropping every queued draw message before posting a single 1 restarts the 50 ms frame
        // timer from now, with only one tick pending.
        view.drawHandler.removeCallbacksAndMessages(null);
        view.drawHandler.sendEmptyMessageDelayed(1, 50);
        break;
      }
    }
  }
}
