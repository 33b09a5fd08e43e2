package com.lanvavik.weishi.whiteboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.TestServer;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.service.DrawService;
import com.lanvavik.weishi.whiteboard.action.Action;
import com.lanvavik.weishi.whiteboard.activity.ReplayBoardActivity;
import com.lanvavik.weishi.whiteboard.io.MediaInputStream;
import com.lanvavik.weishi.whiteboard.io.data.ActionJsonData;
import com.lanvavik.weishi.whiteboard.io.data.BaseData;
import com.lanvavik.weishi.whiteboard.widget.ReplayBoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReplayFileTest {
    static final int STROKES = 20;

    /**
     * A part as a session records it: header (type 2, time, length in ms, no picture), a stroke
     * (its point and end) every 150 ms with voice, and a scroll 400 ms after the last stroke.
     */
    static void writePart(String name, int firstId) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putLong(5L).putInt(3400).putInt(0).array());
        for (int i = 0; i <= STROKES; i++) {
            long t = 1000 + i * 150;
            for (int end = 0; end < 2; end++) {
                String points = end == 0 ? "{\"x\":" + 1000 * (i + 1) + ",\"y\":2000.0}" : "{\"x\":-100,\"y\":-100}";
                byte[] json = (i == STROKES ? "{\"type\":99,\"ismaster\":1,\"scrolltop\":0}"
                        : "{\"type\":99,\"ismaster\":1,\"scrolltop\":-1,\"lines\":[{\"id\":" + (firstId + i)
                        + ",\"color\":2,\"width\":4,\"points\":[" + points + "]}]}").getBytes("UTF-8");
                long at = i == STROKES ? t + 250 : t + end * 50;
                out.write(ByteBuffer.allocate(16 + json.length).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(json.length).putLong(at).put(json).array());
                if (i == STROKES) break;
            }
            out.write(ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putInt(2).putLong(t).put(new byte[] {7, 8}).array());
        }
        String path = BaseApp.getOfflinePath(name);
        FileOutputStream fos = new FileOutputStream(path);
        fos.write(out.toByteArray());
        fos.close();
        fos = new FileOutputStream(path + ".ver");
        fos.write(String.valueOf(out.size()).getBytes());
        fos.close();
    }

    /** The strokes on the board of the part whose ids start at firstId. */
    static int strokes(List<?> drawn, int firstId) {
        int n = 0;
        for (Object a : drawn.toArray())
            if (((Action) a).getId() >= firstId && ((Action) a).getId() < firstId + 100) n++;
        return n;
    }

    /** Moves the clock on in 100 ms steps, letting the reader and player threads catch up after each. */
    public static void play(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void aTwoPartRecordingReplaysWholeInTimeAndPausesAndResumes() throws Exception {
        AppConfig.setServerAddress("127.0.0.1:9");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DrawService.class),
                Robolectric.setupService(DrawService.class).onBind(null));
        writePart("part-a.dat", 100);
        writePart("part-b.dat", 200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplayBoardActivity.class)
                .putExtra("data_url", "part-a.dat;part-b.dat").putExtra("data_time_len", "4;4");
        ReplayBoardActivity activity = Robolectric.buildActivity(ReplayBoardActivity.class, intent).setup().get();
        ReplayBoardView board = (ReplayBoardView) activity.findViewById(R.id.sf_board);
        List<?> drawn = ReflectionHelpers.getField(board, "selfActions");
        TextView status = (TextView) activity.findViewById(R.id.tv_status);
        TextView timer = (TextView) activity.findViewById(R.id.tv_timer);
        board.surfaceChanged(board.getHolder(), 0, 1280, 800);

        // strokes come at their recorded times (one each 150 ms after the first), and the timer runs;
        // the sandbox's clock stands until the draw thread, started when it starts, is replaying
        TestServer.idleUntil(() -> status.getText().toString().equals(activity.getString(R.string.replay_data_replaying)));
        Thread.sleep(200);
        play(1000);
        assertEquals(7, strokes(drawn, 100));
        assertEquals(3, board.getFileLen());
        assertTrue(timer.getText().toString(), timer.getText().toString().startsWith("00:01/00:03  1/2"));

        // a touch pauses: what was already scheduled may finish, nothing more; the timer stands
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(activity.getString(R.string.replay_data_pausing), status.getText().toString());
        play(1500);
        int paused = strokes(drawn, 100);
        String pausedTime = timer.getText().toString();
        play(3000);
        assertEquals(paused, strokes(drawn, 100));
        assertEquals(pausedTime, timer.getText().toString());
        assertTrue(paused < STROKES);

        // the start button resumes: the rest follows in time, not at once, and the timer runs again
        activity.findViewById(R.id.iv_start).performClick();
        assertEquals(activity.getString(R.string.replay_data_replaying), status.getText().toString());
        play(200);
        assertEquals(paused, strokes(drawn, 100));
        play(1500);
        assertEquals("00:02/00:03  1/2", timer.getText().toString());

        // each part is drawn whole, the first before the second, to the end of the recording
        int mostA = 0, mostB = 0;
        for (int i = 0; i < 100 && !status.getText().toString().equals(activity.getString(R.string.replay_finished)); i++) {
            mostA = Math.max(mostA, strokes(drawn, 100));
            mostB = Math.max(mostB, strokes(drawn, 200));
            assertTrue(mostB == 0 || mostA == STROKES);
            // the second part is drawn on the screen too, not only kept
            assertTrue(mostB == 0 || (Boolean) ReflectionHelpers.getField(board, "isResumed"));
            play(100);
        }
        assertEquals(activity.getString(R.string.replay_finished), status.getText().toString());
        assertEquals(STROKES, mostA);
        assertEquals(STROKES, mostB);
    }

    @Test
    public void aPacketOfAnotherTypeIsSkippedWithItsPayload() throws Exception {
        byte[] json = "{\"type\":99,\"ismaster\":1,\"scrolltop\":0}".getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).putInt(5).putInt(3).putLong(900L).put(new byte[] {1, 2, 3}).array());
        out.write(ByteBuffer.allocate(16 + json.length).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(json.length).putLong(1000L).put(json).array());
        MediaInputStream in = new MediaInputStream(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(5, in.readPacket().type);
        BaseData next = in.readPacket();
        assertTrue(next instanceof ActionJsonData);
        assertEquals(1000L, next.timestamp);
        assertEquals(1, ((ActionJsonData) next).data.ismaster);
        assertNull(in.readPacket());
    }
}
