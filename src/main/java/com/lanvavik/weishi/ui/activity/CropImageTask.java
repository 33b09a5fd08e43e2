/*
 * Background task that crops the image in CropImageActivity's cropImageView and returns it to the
 * caller. onPreExecute resets the cancel state and shows a loading dialog. doInBackground crops,
 * scales to 100x100 unless isBig is set, and saves the bitmap to picPath off the UI thread.
 * onPostExecute dismisses the dialog, clears submitting and, unless the user cancelled, sets the
 * activity result and finishes.
 */
package com.lanvavik.weishi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.lanvavik.weishi.common.util.BitmapUtils;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import java.io.File;

/**
 * crop image and save it to disk 
 *
 */
class CropImageTask extends AsyncTask {
	final CropImageActivity cropActivity;
	
	CropImageTask(CropImageActivity activity) {
		cropActivity = activity;
	}
	
	protected Bitmap cropImage(Object... params) {
		Bitmap bit = null;
		try {
			bit = cropActivity.cropImageView.getCroppedImage();
			// A null crop, an out-of-memory error or any exception returns null, which finishCrop
			// turns into RESULT_FIRST_USER.
			if (bit == null)
				return bit;
		} catch (OutOfMemoryError err) {
            Logger.errorWithException("CropImageActivity", "crop image error, out of memory ", err);
            return bit;
		} catch(Exception e) {
            Logger.errorWithException("CropImageActivity", "crop image error ", e);
            return bit;
        }
		// Scale down image
		if (!cropActivity.isBig) {
			// Small results are scaled to 100x100 before saving.
			bit = BitmapUtils.scaleBitmap(
					bit,
					100, 100);
		}
		BitmapUtils.saveBitmap(bit, cropActivity.picPath);
		return bit;
	}
	
	protected void finishCrop(Bitmap bitmap) {
		cropActivity.loadingHelper.dismiss();
		cropActivity.submitting = false;
		// After a cancel, no result is set and the activity is not finished here.
		if (cropActivity.progressDialog.isCancelled())
			return;
		if (bitmap != null) {
			// The result carries a file URI for picPath, where cropImage saved the bitmap.
			cropActivity.setResult(Activity.RESULT_OK, new Intent().setData(Uri
					.fromFile(new File(cropActivity.picPath))));
		} else {
			cropActivity.setResult(Activity.RESULT_FIRST_USER);
		}
		cropActivity.finish();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return cropImage(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishCrop((Bitmap)result);
	}

	@Override
	protected void onPreExecute() {
		cropActivity.progressDialog.reset();
		cropActivity.loadingHelper.show(cropActivity.getSupportFragmentManager(), cropActivity.getTAG(),
				cropActivity.getString(R.string.crop_dialog_croping),
				cropActivity.progressDialog);
	}
	
}
