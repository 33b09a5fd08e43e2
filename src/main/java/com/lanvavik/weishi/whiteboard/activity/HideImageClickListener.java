/*
 * Click handler that hides the image view it was built with, using GONE so the view also gives up
 * its layout space.
 */
package com.lanvavik.weishi.whiteboard.activity;

import android.view.View;
import android.widget.ImageView;

class HideImageClickListener implements View.OnClickListener {

    final CallActivityBase activity;
    final ImageView imageView;

    HideImageClickListener(CallActivityBase activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        this.imageView.setVisibility(View.GONE);
    }
}
