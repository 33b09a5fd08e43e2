/*
 * Background loader for one PictureAction: it decodes the file at the sample size, scales the
 * result to width by height and publishes it through the volatile bitmap field.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.graphics.Bitmap;

import com.lanvavik.weishi.common.util.BitmapUtils;

class PictureLoadThread extends Thread {

	final PictureAction action;
	
	PictureLoadThread(PictureAction _action){
		super();
		this.action = _action;
	}
	
	@Override
	public void run() {
		action.loading = true;
		Bitmap original = BitmapUtils.loadBitmap(action.path, action.sampleSize);
		if(original == null){
			// On decode failure only loading is cleared, leaving bitmap null.
			action.loading = false;
		}else{
			Bitmap bitmap = Bitmap.createScaledBitmap(original, action.width, action.height, false);
			action.bitmap = bitmap;
			action.loading = false;
		}
	}
}
