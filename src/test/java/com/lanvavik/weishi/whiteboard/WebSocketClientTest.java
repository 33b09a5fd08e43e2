/*
 * Tests WebSocketClient against a plain ServerSocket on loopback that plays the server side by
 * hand. It reads the HTTP upgrade request, answers 101, sends text and binary frames, and checks
 * the client's masked frame and its reply to a close. Listener callbacks append to events. await()
 * polls up to 500 times, idling the main looper and sleeping 10 ms each round, until a given event
 * appears. A second test closes the client while it is connecting and expects only a close.
 */
package com.lanvavik.weishi.whiteboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvavik.weishi.whiteboard.websocketclient.WebSocketClient;
import com.lanvavik.weishi.whiteboard.websocketclient.WebSocketListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {
    /**
     * Callbacks may come from the client's own thread while the test thread reads, hence a
     * thread-safe list.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    private void await(String event) throws InterruptedException {
        // Idling the main looper each round lets any callback posted there run.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Test
    public void clientHandshakesExchangesFramesAndCloses() throws Exception {
        // Port 0 takes a free port, a backlog of 1 is enough for the single client, and binding to
        // loopback keeps it local.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        WebSocketClient client = new WebSocketClient(new WebSocketListener() {
            public void onOpen() { events.add("open"); }
            public void onTextMessage(String s) { events.add("text:" + s); }
            public void onRawMessage(byte[] payload) { events.add("raw:" + Arrays.toString(payload)); }
            public void onClose() { events.add("close"); }
        });
        client.connect("127.0.0.1", server.getLocalPort());
        Socket peer = server.accept();
        DataInputStream in = new DataInputStream(peer.getInputStream());
        StringBuilder request = new StringBuilder();
        // The request is read byte by byte until the blank line that ends the HTTP headers.
        while (!request.toString().endsWith("\r\n\r\n")) {
            request.append((char) in.readByte());
        }
        assertTrue(request.toString(), request.toString().startsWith("GET / HTTP/1.1\r\n"));
        assertTrue(request.toString().contains("Upgrade: websocket"));
        OutputStream out = peer.getOutputStream();
        out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n\r\n".getBytes("UTF-8"));
        // Server frames are unmasked. 0x81 is FIN plus opcode 1 (text) with length 5, "hello";
        // 0x82 is FIN plus opcode 2 (binary) with the 2-byte payload {1, 2}.
        out.write(new byte[] {(byte) 0x81, 5, 'h', 'e', 'l', 'l', 'o', (byte) 0x82, 2, 1, 2});
        out.flush();
        // Waiting for the later, binary message means the text one has also been handled.
        await("raw:[1, 2]");

        client.sendText("hi");
        assertEquals(0x81, in.readUnsignedByte());
        // The second byte is the mask bit 0x80 plus length 2, since a client must mask what it
        // sends.
        assertEquals(0x80 | 2, in.readUnsignedByte());
        byte[] mask = new byte[4];
        in.readFully(mask);
        // Each payload byte XORed with the mask byte at the same position gives back the text.
        assertEquals('h', in.readByte() ^ mask[0]);
        assertEquals('i', in.readByte() ^ mask[1]);

        // A close frame (0x88) with 2 payload bytes holding status 0x03E8, which is 1000, normal
        // closure.
        out.write(new byte[] {(byte) 0x88, 2, 0x03, (byte) 0xE8});
        out.flush();
        // The client must answer with its own close frame before it reports closing.
        assertEquals(0x88, in.readUnsignedByte());
        await("close");
        // The exact list also proves the order and that no event came twice.
        assertEquals(Arrays.asList("open", "text:hello", "raw:[1, 2]", "close"), events);
        peer.close();
        server.close();
    }

    @Test
    public void aClientClosedWhileConnectingNeverOpens() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        WebSocketClient client = new WebSocketClient(new WebSocketListener() {
            public void onOpen() { events.add("open"); }
            public void onTextMessage(String s) { }
            public void onRawMessage(byte[] payload) { }
            public void onClose() { events.add("close"); }
        });
        client.connect("127.0.0.1", server.getLocalPort());
        client.close(); // before the connection's thread has its socket
        // The connection may still reach the server, so the test accepts it and replies as usual.
        Socket peer = server.accept();
        try {
            peer.getOutputStream().write("HTTP/1.1 101 Switching Protocols\r\n\r\n".getBytes("UTF-8"));
        } catch (IOException e) {
            // the client had already closed its side
        }
        peer.close();
        await("close");
        // The 101 reply arriving after close must not produce an open; only the close is reported.
        assertEquals(Arrays.asList("close"), events);
        server.close();
    }
}
