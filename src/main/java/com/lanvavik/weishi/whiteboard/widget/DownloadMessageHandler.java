/*
 * Downloads pictures on the looper it is given. Each what 2 message carries a PictureTask, whose
 * url is downloaded into its filePath. If the returned file passes FileCache.isCacheValid, the
 * view's needRedrawBg flag is set. Otherwise the same task is posted as what 4 to the view's
 * mainHandler, which shows an error and can later send the task back here to retry.
 */
package com.lanvavik.weishi.whiteboard.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.task.DownloadHandler;
import com.lanvavik.weishi.common.util.FileCache;
import com.lanvavik.weishi.common.util.Logger;

import java.io.File;

class DownloadMessageHandler extends Handler {

  final BaseBoardView view;

  DownloadMessageHandler(BaseBoardView view, Looper looper) {
    super(looper);
    this.view = view;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {

      // download picture image
      case 2: {
        final PictureTask obj = (PictureTask) msg.obj;
        // A message without a task does nothing.
        if (obj != null) {
          File dst = new File(obj.filePath);
          DownloadHandler handler = new DownloadHandler(new ServerCallback() {
            @Override public void onResult(Object o, ServerErrorEntity error) {
              onFileResult((File) o, error);
            }

            // The error argument is not read; success depends only on FileCache.isCacheValid for
            // the returned file.
            public void onFileResult(File downloaded, ServerErrorEntity error) {
              if (FileCache.isCacheValid(downloaded)) {
                view.needRedrawBg = true;
                Logger.debug("BaseBoardView", "download pic for " + obj.url + " success");
              } else {
                Logger.error("BaseBoardView", "download pic for " + obj.url + " failed");
                view.mainHandler.obtainMessage(4, 0, 0, obj)
                    .sendToTarget();
              }
            }
          }, dst);
          handler.downloadFile(obj.url, 1);
          Logger.debug("BaseBoardView", "will download pic for " + obj.url);
        }
      }
      break;
    }
  }
}
