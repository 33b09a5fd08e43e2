package com.lanvavik.weishi.whiteboard;

import static org.junit.Assert.*;

import android.app.Activity;

import com.lanvavik.weishi.whiteboard.widget.ReplayBoardView;
import com.lanvavik.weishi.whiteboard.widget.ReplayFinishListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReplayFileTest {
    @Test
    public void replayBoardPlaysARecordedFileToItsEnd() throws Exception {
        // header (type 2, time, length 125400 ms, empty picture url), one board packet, one audio packet
        byte[] json = "{\"type\":99,\"lines\":[{\"id\":3,\"color\":2,\"width\":4,\"points\":[{\"x\":1.0,\"y\":2.0}]}]}".getBytes("UTF-8");
        ByteBuffer b = ByteBuffer.allocate(20 + 16 + json.length + 16 + 2).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(2).putLong(5L).putInt(125400).putInt(0);
        b.putInt(1).putInt(json.length).putLong(1000L).put(json);
        b.putInt(2).putInt(2).putLong(1100L).put(new byte[] {7, 8});
        File file = File.createTempFile("replay", ".dat");
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(b.array());
        fos.close();

        ReplayBoardView board = new ReplayBoardView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        final CountDownLatch finished = new CountDownLatch(1);
        board.setListener(new ReplayFinishListener() {
            public void onFinished() {
                finished.countDown();
            }
        });
        assertTrue(board.openImageDetail(file.getPath()));
        assertEquals(125, board.getFileLen());
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        board.releaseResources();
        assertFalse(board.openImageDetail(file.getPath() + ".missing"));
    }
}
