/*
 * Receives a loaded avatar bitmap through the image transformer hook, puts it on the activity's
 * user head view, and returns the same bitmap unchanged.
 */
package com.lanvavik.weishi.whiteboard.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lanvavik.weishi.common.util.ImageTransformer;

class AvatarLoadCallback implements ImageTransformer {

    final CallActivityBase activity;

    AvatarLoadCallback(CallActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public Bitmap transform(final Bitmap bitmap) {
        // The view update is posted to the UI thread because transform may run elsewhere, and it
        // is skipped when there is no head view.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = activity.getUserHeadView();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        return bitmap;
    }
}
