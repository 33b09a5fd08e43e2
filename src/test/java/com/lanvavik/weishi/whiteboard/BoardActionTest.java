/*
 * Tests of whiteboard actions and WhiteBoardView under native graphics, so drawing and decoding
 * produce real pixels. It checks where a PathAction draws and that actions survive a Parcel round
 * trip. It then checks that a picture placed on one board is uploaded to the test server and
 * reaches a second board, where a double click opens it. Finally it checks that a peer's revoke
 * removes strokes. board() gives each view a fixed 1280x800 surface and queues so it reports
 * ready. Board-to-board traffic is moved by hand from one queue to another.
 */
package com.lanvavik.weishi.whiteboard;

import static org.junit.Assert.*;

import static com.lanvavik.weishi.TestServer.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.TestServer;
import com.lanvavik.weishi.common.util.PriorityTaskQueue;
import com.lanvavik.weishi.student.view.OnlineBoardActivity;
import com.lanvavik.weishi.student.view.widget.WhiteBoardView;
import com.lanvavik.weishi.ui.activity.ImageDetailActivity;
import com.lanvavik.weishi.whiteboard.action.Action;
import com.lanvavik.weishi.whiteboard.action.LineAction;
import com.lanvavik.weishi.whiteboard.action.PathAction;
import com.lanvavik.weishi.whiteboard.action.PictureAction;
import com.lanvavik.weishi.whiteboard.rtdata.WebSocketOnlineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardActionTest {
    @Test
    public void strokeDrawsAtItsPagePositionAndActionsSurviveAParcel() {
        // a stroke starting at page y 100, drawn while the board is scrolled to 90
        PathAction stroke = new PathAction(42, 100f, 10f, 5f, 4, Color.RED);
        stroke.addPoint(50f, 5f);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // draw returns true for this stroke. A fresh ARGB_8888 bitmap is all transparent, so a
        // pixel of 0 means nothing was drawn there: red at (30,15) and 0 at (30,5) pin the
        // stroke's vertical placement.
        assertTrue(stroke.draw(new Canvas(bitmap), 90f, 64f));
        assertEquals(Color.RED, bitmap.getPixel(30, 15));
        assertEquals(0, bitmap.getPixel(30, 5));

        // the id travels as the action's type (a PathAction's SerializablePath loses its points in a parcel)
        LineAction line = new LineAction(42);
        line.color = Color.RED;
        line.addPoint(20f, 30f);
        Parcel parcel = Parcel.obtain();
        line.writeToParcel(parcel, 0);
        // The parcel is rewound so CREATOR reads from the first written byte and not from the end.
        parcel.setDataPosition(0);
        Action copy = (Action) LineAction.CREATOR.createFromParcel(parcel);
        assertEquals(42, copy.getId());
        assertEquals(Color.RED, copy.color);

        // a stroke keeps its page position and extent
        parcel = Parcel.obtain();
        stroke.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Action strokeCopy = (Action) PathAction.CREATOR.createFromParcel(parcel);
        // The fields are read by reflection and compared with a delta of 0, so the copy must match
        // exactly.
        for (String field : new String[] {"startY", "minY", "maxY"})
            assertEquals(field, (float) ReflectionHelpers.getField(stroke, field), (float) ReflectionHelpers.getField(strokeCopy, field), 0f);
    }

    /** A started landscape board in a call screen, sending its board data to the given queue. */
    private static WhiteBoardView board(PriorityTaskQueue out) {
        // The activity is only built, never set up, so none of its lifecycle runs; it serves
        // purely as the view's context.
        OnlineBoardActivity call = Robolectric.buildActivity(OnlineBoardActivity.class, new Intent()).get();
        WhiteBoardView board = new WhiteBoardView(call, null);
        // There is no real surface, so the size is reported by hand; this is what lets isReady
        // below return true.
        board.surfaceChanged(board.getHolder(), 0, 1280, 800);
        // Board data meant for the peer goes to out. The second queue is new and the test never
        // reads it.
        board.setWSSendQueue(out);
        board.setSendQueue(new PriorityTaskQueue());
        assertTrue(board.isReady());
        return board;
    }

    @Test
    public void aPicturePlacedOnOneBoardAppearsOnTheOtherAndADoubleClickOpensIt() throws Exception {
        StubServer server = TestServer.start();
        try {
            // A logged-in user and a fetched upload token are needed before a picture can be
            // added; the wait holds until the "weishiimage" token is non-empty.
            TestServer.loggedIn("13800000011");
            BaseApp.refreshQiniuToken();
            idleUntil(() -> !BaseApp.getToken("weishiimage").isEmpty());

            // board a's data reaches board b as the call's channel hands it on
            PriorityTaskQueue wire = new PriorityTaskQueue();
            // Only board a's outgoing queue is kept as the wire; b's own outgoing data is ignored.
            WhiteBoardView a = board(wire), b = board(new PriorityTaskQueue());
            File picture = File.createTempFile("picture", ".png");
            FileOutputStream out = new FileOutputStream(picture);
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            a.addLocalPicture(picture.getPath());
            // receivedActions is private, so it is read by reflection; the live list is polled
            // below.
            final List<?> received = ReflectionHelpers.getField(b, "receivedActions");
            idleUntil(() -> {
                // A zero timeout drains only what is already queued without blocking, so the
                // polling loop keeps moving while a's work continues.
                for (Object data; (data = wire.poll(0, TimeUnit.MILLISECONDS)) != null; )
                    b.getWSRecevQueue().add(data);
                // The wait needs both a single received action and a set path, so b is not
                // inspected before its picture action has a path.
                return received.size() == 1 && ((PictureAction) received.get(0)).getPath() != null;
            });

            // b shows a's picture at its size from the upload, which holds the whole picture
            PictureAction shown = (PictureAction) received.get(0);
            // The file name is the last path segment; the next assertion checks that the path is
            // exactly where BaseApp keeps board images under that name.
            String url = shown.getPath().substring(shown.getPath().lastIndexOf('/') + 1);
            assertEquals(BaseApp.getBoardImagePath(url), shown.getPath());
            // (150,100) is the point the clicks below use, so it must fall inside the picture.
            assertTrue(shown.isHit(0, 150, 100));
            // The uploaded file is fetched back from the test server to prove the whole 300x200
            // image was sent.
            Bitmap uploaded = BitmapFactory.decodeStream(new URL("http://127.0.0.1:" + server.port() + "/qiniu/file/" + url).openStream());
            assertEquals(300, uploaded.getWidth());
            assertEquals(200, uploaded.getHeight());

            // a double click on the picture (not its open button) opens it in the detail screen
            long t = SystemClock.uptimeMillis();
            b.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
            // A single click (down at t, up 50 ms later) must not open anything.
            b.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 100, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf((OnlineBoardActivity) b.getContext()).getNextStartedActivity());
            // The second click lands 150 ms after the first and a pixel or two away, which
            // together with the first makes the double click.
            b.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 152, 101, 0));
            shadowOf(Looper.getMainLooper()).idle();
            b.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 152, 101, 0));
            Intent opened = shadowOf((OnlineBoardActivity) b.getContext()).getNextStartedActivity();
            assertEquals(ImageDetailActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(shown.getPath(), opened.getStringExtra("exist_pic"));
            // Both boards are released before the server stops.
            a.releaseResources();
            b.releaseResources();
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPeerRevokingFromItsFirstStrokeTakesThemAllOff() throws Exception {
        // The peer traffic is fed straight into b's receive queue; b's outgoing queue is not used.
        WhiteBoardView b = board(new PriorityTaskQueue());
        List<?> received = ReflectionHelpers.getField(b, "receivedActions");
        // the peer draws strokes 1 and 2, each a point and its end
        for (int id = 1; id <= 2; id++) {
            for (float xy : new float[] {50f, -100f}) {
                WebSocketOnlineData.RTPoint point = new WebSocketOnlineData.RTPoint();
                point.x = xy;
                point.y = xy;
                WebSocketOnlineData.RTLine line = new WebSocketOnlineData.RTLine();
                line.id = id;
                line.color = 2;
                line.width = 4;
                // Each packet carries one point: (50,50) while drawing and (-100,-100) marking the
                // stroke's end.
                line.points = new WebSocketOnlineData.RTPoint[] {point};
                WebSocketOnlineData data = new WebSocketOnlineData();
                data.lines = new WebSocketOnlineData.RTLine[] {line};
                b.getWSRecevQueue().add(data);
            }
        }
        // The revoke is sent only after both strokes are on b.
        idleUntil(() -> received.size() == 2);

        // it takes back its strokes from the first on: the first goes too
        WebSocketOnlineData revoke = new WebSocketOnlineData();
        revoke.revokeid = 1;
        b.getWSRecevQueue().add(revoke);
        // The first wait only shows that removal started. The short sleep and the zero check then
        // require that both strokes are gone, not only stroke 1.
        idleUntil(() -> received.size() < 2);
        Thread.sleep(200);
        assertEquals(0, received.size());
        b.releaseResources();
    }
}
