// Stand-in for the backend's whiteboard room service (no server ships with the code): a WebSocket
// server over JDK sockets at the address /room/create hands out. Rooms are opened and closed by
// StubServer's /room/create and /room/close. A peer joins with a type 21 frame naming its roomid
// and userid and is answered {"type":21,"result":0|1}; each peer is told of the other with a type 11
// presence (online 1, or 0 when one leaves with type 22 or drops); board frames (type 99) are relayed
// to the other peers of the room; closing the room sends type 23 to those still in it.
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.*;

public class RoomServer {

    class Peer {
        final Socket socket;
        final OutputStream out;
        String room;
        int userId;

        Peer(Socket socket) throws Exception {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(String text) {
            try {
                synchronized (out) {
                    writeFrame(out, 0x1, text.getBytes("UTF-8"), false);
                }
            } catch (Exception e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    private final ServerSocket socket;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, List<Peer>> peers = new HashMap<>();

    public RoomServer() throws Exception {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        StubServer.acceptAll(socket, r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.start();
        }, this::serve);
    }

    public int port() { return socket.getLocalPort(); }

    public void stop() throws Exception { socket.close(); }

    /** Opens room rid for call session sid; an open room of the same id is closed first. */
    public void open(String rid, String sid) {
        close(rid);
        synchronized (this) {
            sessions.put(rid, sid);
            peers.put(rid, new ArrayList<>());
        }
    }

    /** Closes room rid, telling the peers still in it; false when no such room is open. */
    public boolean close(String rid) {
        List<Peer> left;
        synchronized (this) {
            if (sessions.remove(rid) == null) return false;
            left = peers.remove(rid);
        }
        for (Peer p : left) {
            p.send("{\"type\":23}");
            p.close();
        }
        return true;
    }

    public synchronized boolean isOpen(String rid) { return sessions.containsKey(rid); }

    private void serve(Socket s) {
        Peer me = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            String key = null;
            for (String l; !(l = StubServer.readLine(in)).isEmpty(); )
                if (l.toLowerCase().startsWith("sec-websocket-key:")) key = l.substring(18).trim();
            byte[] accept = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes("ISO-8859-1"));
            s.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + Base64.getEncoder().encodeToString(accept) + "\r\n\r\n").getBytes("ISO-8859-1"));
            me = new Peer(s);
            for (byte[][] f; (f = readFrame(in)) != null; ) {
                int opcode = f[0][0];
                if (opcode == 0x8) break;
                if (opcode == 0x9) {
                    synchronized (me.out) {
                        writeFrame(me.out, 0xA, f[1], false);
                    }
                } else if (opcode == 0x1 || opcode == 0x2) {
                    receive(me, new String(f[1], "UTF-8"));
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (me != null) leave(me);
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void receive(Peer me, String text) {
        JsonObject m = new JsonParser().parse(text).getAsJsonObject();
        int type = m.get("type").getAsInt();
        if (type == 21) {
            String rid = m.has("roomid") ? m.get("roomid").getAsString() : "";
            List<Peer> others;
            synchronized (this) {
                others = peers.containsKey(rid) ? new ArrayList<>(peers.get(rid)) : null;
                if (others != null) {
                    me.room = rid;
                    me.userId = m.get("userid").getAsInt();
                    peers.get(rid).add(me);
                }
            }
            me.send("{\"type\":21,\"result\":" + (others == null ? 1 : 0) + "}");
            if (others == null) return;
            for (Peer o : others) {
                o.send(presence(me.userId, 1));
                me.send(presence(o.userId, 1));
            }
        } else if (type == 22) {
            leave(me);
        } else if (type == 99) {
            for (Peer o : others(me)) o.send(text);
        }
    }

    private void leave(Peer me) {
        synchronized (this) {
            if (me.room == null || !peers.containsKey(me.room) || !peers.get(me.room).remove(me)) return;
        }
        for (Peer o : others(me)) o.send(presence(me.userId, 0));
        me.room = null;
    }

    private synchronized List<Peer> others(Peer me) {
        List<Peer> r = new ArrayList<>();
        if (me.room != null && peers.containsKey(me.room)) for (Peer p : peers.get(me.room)) if (p != me) r.add(p);
        return r;
    }

    private static String presence(int userId, int online) {
        return "{\"type\":11,\"online\":" + online + ",\"userid\":" + userId + "}";
    }

    // ---- frames (RFC 6455), shared with the teacher stand-in ----

    /** One frame: {{opcode}, payload}, unmasked; null at the end of input. */
    static byte[][] readFrame(DataInputStream in) throws Exception {
        int b0 = in.read();
        if (b0 == -1) return null;
        int b1 = in.readUnsignedByte();
        long length = b1 & 0x7F;
        if (length == 126) length = in.readUnsignedShort();
        else if (length == 127) length = in.readLong();
        byte[] mask = new byte[4];
        if ((b1 & 0x80) != 0) in.readFully(mask);
        byte[] payload = new byte[(int) length];
        in.readFully(payload);
        for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
        return new byte[][]{{(byte) (b0 & 0x0F)}, payload};
    }

    /** Writes one final frame; a client masks it (with a zero mask, which leaves the bytes as they are). */
    static void writeFrame(OutputStream out, int opcode, byte[] payload, boolean masked) throws Exception {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | opcode);
        int m = masked ? 0x80 : 0;
        if (payload.length < 126) {
            f.write(m | payload.length);
        } else if (payload.length < 65536) {
            f.write(m | 126);
            f.write(payload.length >> 8);
            f.write(payload.length);
        } else {
            f.write(m | 127);
            for (int shift = 56; shift >= 0; shift -= 8) f.write((int) ((long) payload.length >>> shift));
        }
        if (masked) f.write(new byte[4]);
        f.write(payload);
        out.write(f.toByteArray());
        out.flush();
    }
}
