package com.lanvavik.weishi.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Decodes the file at the first path off the UI thread, then hands the bitmap to the activity.
 */
class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

	final ImageDetailActivity activity;

	ImageLoadTask(ImageDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(String... path) {
		// load image
		Bitmap bitmap = BitmapFactory.decodeFile(path[0]);
		
		// BitmapFactory returns null when the file cannot be decoded, and that null is passed on
		// as is.
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// save bitmap for return data
		activity.bitmap = bitmap;
		
		// dismiss load progress dialog
		activity.loadingHelper.dismiss();

		// not send back when cancelled
		if (activity.progressDialog.isCancelled()) {
			return;
		}
		
		activity.imageView.setImageBitmap(activity.bitmap);
		
		// deliver load result
		super.onPostExecute(activity.bitmap);
		
	}

}
