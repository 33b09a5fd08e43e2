/*
 * Lets the user pick an image from the gallery or take a photo, shows it in a crop view and
 * reports a result to the caller. onCreate builds a temporary camera output Uri from the
 * "pic_path" extra and opens a pick/capture chooser, unless saved state says the chooser already
 * ran. onActivityResult decodes whichever image came back and hands it to cropBitmap. selectImage,
 * picUri and resultUri go into the saved state, so a recreated activity neither opens the chooser
 * twice nor loses the camera file or the decoded picture. Submit starts a CropImageTask, while
 * back and cancel return RESULT_CANCELED.
 */
package com.lanvavik.weishi.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.lanvavik.weishi.common.util.BitmapUtils;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.util.ToastUtils;

import java.io.File;

public class CropImageActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Path from the "pic_path" extra; the temporary camera file name is built from it.
     */
    String picPath;
    /**
     * Comes from the "is_big" extra and decides between the 2:1 crop with the fixed ratio off
     * (true) and a fixed square crop (false).
     */
    boolean isBig;
    CropImageView cropImageView;
    LoadingDialog loadingHelper = LoadingDialog.newInstance();
    LoadingState progressDialog = new LoadingState();

    private Uri picUri;
    /**
     * True once the chooser has been launched; it is saved and restored so that rotation or
     * recreation does not launch it again.
     */
    private boolean selectImage = false;

    private Bitmap resultBitmap;
    /**
     * Holds where resultBitmap came from: either the Uri returned by the picker or picUri for a
     * camera capture, so the image can be decoded again after recreation.
     */
    private Uri resultUri;
    /**
     * Guards the submit button so that repeated taps start only one CropImageTask.
     */
    boolean submitting = false;

    /**
     * Shows the bitmap and sets the crop frame: a fixed 100:100 (that is, 1:1) frame for small
     * images, or a 2:1 ratio with the fixed aspect ratio turned off for big ones.
     */
    private void cropBitmap(Bitmap bitmap) {
        cropImageView.setImageBitmap(bitmap);
        if(!isBig) {
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(100, 100);
        } else {
            cropImageView.setFixedAspectRatio(false);
            cropImageView.setAspectRatio(2, 1);
        }
    }

    @Override
    protected String getTAG() {
        return "CropImageActivity";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.debug(getTAG(), "onActivityResult");
        // Cancelling the chooser cancels the whole crop flow. Any other non-OK code only shows a
        // toast and logs, and the activity stays open.
        if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (resultCode != RESULT_OK) {
            ToastUtils.show(this, getString(R.string.lib_take_pick_pic_error));
            Logger.error(getTAG(), "pick or take picture error, e:" + requestCode + ":" + resultCode);
        } else {
            switch (requestCode) {
                // result of the pick / capture chooser started in onCreate
                case 10003:
                    try {
                        // A gallery pick returns the image Uri in the result data. A capture
                        // written to EXTRA_OUTPUT may return no data, so the image is then read
                        // from the temporary file at picUri.
                        if(intent != null && intent.getData() != null) {
                            resultUri = intent.getData();
                            resultBitmap = BitmapUtils.
                                    decodeUri(this, intent.getData());
                        } else {
                            resultUri = picUri;
                            resultBitmap = BitmapUtils.decodeFile(picUri.getPath(), 800, 0);
                        }

                        cropBitmap(resultBitmap);
                    } catch(OutOfMemoryError e) {
                        Logger.error(getTAG(), "out of memory error when decode image from file");
                        ToastUtils.show(this, getString(R.string.crop_out_of_memory));
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Logger.debug(getTAG(), "onBackPressed");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            if (!submitting ) {
                submitting = true;
                CropImageTask task = new CropImageTask(this);
                task.execute();
            }
        } else if (v.getId() == R.id.btn_rotate) {
            // Each tap turns the image a further 90 degrees.
            cropImageView.rotateImage(90);
        } else if(v.getId() == R.id.btn_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(getTAG(), "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        cropImageView = (CropImageView) findViewById(R.id.crop_image);
        // Initial square ratio, which cropBitmap replaces once an image is loaded.
        cropImageView.setAspectRatio(10, 10);
        findViewById(R.id.btn_rotate).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        picPath = this.getIntent().getStringExtra("pic_path");
        // A missing extra counts as big, so callers that omit it, such as ImageSelectActivity, get
        // the 2:1 crop.
        isBig = this.getIntent().getBooleanExtra("is_big", true);

        // The current time gives a fresh name on each launch: pic_path "/x/a.jpg" at time 12345
        // gives "/x/a.jpgtemp12345". Any leftover file with that name is removed so the camera
        // writes to an empty path.
        String tempFile = picPath + "temp" +
                System.currentTimeMillis();

        File f = new File(tempFile);
        if (f.exists()) {
            f.delete();
        }

        picUri = Uri.fromFile(f);

        // Read here, before the chooser decision, because onRestoreInstanceState runs only after
        // onCreate; without this a recreated activity would open the chooser again.
        if (savedInstanceState != null) {
            selectImage = savedInstanceState.getBoolean("select_image", false);
        }

        if (!selectImage) {
            selectImage = true;
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");

            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            pickIntent.putExtra("return-data", false);
            // Only the camera intent gets EXTRA_OUTPUT, so a capture lands in the temporary file
            // while a gallery pick returns its own Uri.
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);

            Intent chooserIntent = Intent.createChooser(pickIntent, getString(R.string.lib_take_pick_pic));
            // The camera is offered as an extra entry beside the pick targets in one chooser, and
            // its result also arrives with request code 10003.
            chooserIntent
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
            startActivityForResult(chooserIntent, 10003);
        }

    }

    @Override
    protected void onDestroy() {
        Logger.debug(getTAG(), "onDestroy");
        selectImage = false;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(getTAG(), "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.debug(getTAG(), "onRestoreInstanceState");
        selectImage = savedInstanceState.getBoolean("select_image", false);
        // Replaces the picUri that onCreate just built with a new timestamp, so a camera result
        // delivered after recreation is read from the file the camera actually wrote.
        picUri = savedInstanceState.getParcelable("picUri");
        isBig = savedInstanceState.getBoolean("isBig");
        picPath = savedInstanceState.getString("picResultPath");
        // The source of the decoded picture travels in the saved state, so recreation decodes
        // and shows it again.
        resultUri = savedInstanceState.getParcelable("resultUri");
        if(resultUri != null) {
            try {
                // Chooses the decoder the same way onActivityResult does: the temporary camera
                // file is read by path, any other source through its Uri.
                resultBitmap = resultUri.equals(picUri)
                        ? BitmapUtils.decodeFile(picUri.getPath(), 800, 0)
                        : BitmapUtils.decodeUri(this, resultUri);
            } catch(OutOfMemoryError e) {
                Logger.error(getTAG(), "out of memory error when decode image from file");
            }
        }
        if(resultBitmap != null) {
            Logger.debug(getTAG(), "has bitmap result, will set to image view");
            cropBitmap(resultBitmap);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.debug(getTAG(), "onSaveInstanceState");
        outState.putBoolean("select_image", selectImage);
        outState.putParcelable("picUri", picUri);
        outState.putBoolean("isBig", isBig);
        outState.putString("picResultPath", picPath);
        // resultUri stays null until an image has come back; in that case the key is left out and
        // the restore step decodes nothing.
        if(resultUri != null)
            outState.putParcelable("resultUri", resultUri);

        super.onSaveInstanceState(outState);
    }

}
