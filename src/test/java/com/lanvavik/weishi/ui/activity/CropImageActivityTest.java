/*
 * Runs the crop screen through a full camera round trip. The screen opens a chooser for a result;
 * the test writes a picture to the file named by the chooser's capture intent, returns RESULT_OK,
 * and presses submit. It then checks that the cropped image was written to pic_path and returned
 * as the result. AsyncTasks run inline, so the image work completes within the looper idles.
 */
package com.lanvavik.weishi.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.lanvavik.weishi.lib.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cropsTheCameraPictureToTheGivenPathAndReturnsIt() throws Exception {
        // AsyncTask work runs on the calling thread, so loading and saving finish during the idles
        // instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The rule creates a fresh folder for the destination and deletes it after the test.
        String picPath = new File(tmp.getRoot(), "avatar").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("pic_path", picPath).putExtra("is_big", false);
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // the camera writes its picture to the file the chooser's capture intent names
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        // The chooser's first initial intent is the camera capture, and its EXTRA_OUTPUT names the
        // file the screen reads back.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // A 300 by 200 PNG is written there as the photo the screen loads.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result for the chooser request has no data intent, so the screen must find the
        // picture through the output file.
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btn_submit).performClick();
        // Submitting crops and saves, and the idle lets the finishing work run before the result
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result data must be the file URI of pic_path, and the file must be non-empty,
        // showing the crop was saved there and not only returned.
        assertEquals(Uri.fromFile(new File(picPath)), shadow.getResultIntent().getData());
        assertTrue(new File(picPath).length() > 0);
    }
}
