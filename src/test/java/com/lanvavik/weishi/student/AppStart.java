package com.lanvavik.weishi.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import com.lanvavik.weishi.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/**
 * Starts the app under Robolectric (not a test; the README's start command runs it): launches the
 * manifest's LAUNCHER activity, follows each activity that the app itself starts, and writes a PNG of
 * each screen reached to target/screens/. Runs the app twice: the first run, then a later one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the backend stand-in on this machine, and the app's server setting pointed at it
        StubServer server = TestServer.start();
        com.fentenix.pay.mobile.iapppaysecservice.http.HttpRequester.serverUrl = server.pay.url();
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        int shot = 0;
        for (int run = 1; run <= 2; run++) {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int step = 0; intent != null && step < 6; step++) {
                Class<? extends Activity> cls =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
                shot++;
                String name = String.format("%02d-run%d-%s.png", shot, run, cls.getSimpleName());
                save(activity, new File(dir, name));
                System.out.println("screen: " + name);
                shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    intent = shadowOf(app).getNextStartedActivity();
                }
            }
        }
        server.stop();
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
