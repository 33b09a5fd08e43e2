/*
 * Robolectric tests of ImageDetailActivity. They cover a local picture shown under a loading
 * dialog, a picture that arrives after the dialog was cancelled being dropped, and a picture the
 * server lacks closing the screen with a toast. open() writes a small PNG to a temporary folder
 * and starts the activity with its path. It also diverts the activity's AsyncTasks into a list, so
 * each test picks the moment the background work runs. run() then executes that work and drains
 * the main looper so the results posted back are delivered.
 */
package com.lanvavik.weishi.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.lanvavik.weishi.TestServer;
import com.lanvavik.weishi.lib.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ImageDetailActivity open(List<Runnable> tasks) throws Exception {
        // Tasks are queued here instead of run, so the test can check the state before loading
        // finishes (dialog showing) and can act in between (cancel the dialog).
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        File pic = tmp.newFile("pic.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A real 4x4 ARGB bitmap compressed to PNG gives the activity a file it can actually
            // decode.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putExtra("exist_pic", pic.getPath());
        // setup() drives the activity through creation and resume, so the load is already started,
        // and queued, when this returns.
        return Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
    }

    private static void run(List<Runnable> tasks) {
        // The background parts run on the test thread first; only then does idling the main looper
        // deliver what they posted back, so the order matters.
        for (Runnable task : tasks) task.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheLocalPictureThenClosesTheLoadingDialog() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        ImageDetailActivity activity = open(tasks);
        // The dialog must already be showing before any queued task has run.
        assertTrue(activity.loadingHelper.isShowing());
        run(tasks);
        // assertSame checks that the view displays the very bitmap object the activity holds, not
        // just an equal one.
        assertSame(activity.bitmap, ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap());
        assertFalse(activity.loadingHelper.isShowing());
    }

    @Test
    public void aPictureArrivingAfterTheDialogWasCancelledIsNotShown() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        ImageDetailActivity activity = open(tasks);
        // Cancelling before the tasks run makes the picture arrive only after the dialog is gone.
        activity.loadingHelper.getDialog().cancel();
        run(tasks);
        assertTrue(activity.progressDialog.isCancelled());
        assertNull(activity.imageView.getDrawable());
    }

    @Test
    public void aPictureTheServerDoesNotHaveClosesTheScreenWithAToast() throws Exception {
        StubServer server = TestServer.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                    .putExtra("picpath", new File(tmp.getRoot(), "missing.png").getPath())
                    .putExtra("picurl", "missing.png");
            final ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
            // The work is polled until the activity finishes, since the failed fetch completes
            // asynchronously.
            TestServer.idleUntil(() -> activity.isFinishing());
            assertEquals(activity.getString(R.string.image_not_found_error), ShadowToast.getTextOfLatestToast());
        } finally {
            // The server is stopped in finally so it is released even when an assertion fails.
            server.stop();
        }
    }
}
