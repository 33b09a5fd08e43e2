/*
 * Image transformer that puts the bitmap it receives onto the banner's ImageView and returns it
 * unchanged, so the loaded picture reaches its page.
 */
package com.lanvavik.weishi.student.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lanvavik.weishi.common.util.ImageTransformer;

class BannerImageCallback
	implements ImageTransformer {
	final BannerCallback owner;
	final ImageView imageView;


	BannerImageCallback(BannerCallback callback, ImageView view) {
		this.owner = callback;
		this.imageView = view;
	}


	@Override
	public Bitmap transform(Bitmap bmp) {
		imageView.setImageBitmap(bmp);
		return bmp;
	}
}
