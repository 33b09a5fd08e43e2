// Stand-in for a teacher on the teacher app (not part of this project), so that a live call runs on
// this machine: signs in to the backend stand-in with a teacher account from data.json
// (/security_login), takes the account's name from the teacher list (/profile/teacher_list),
// logs in to its chat server (jabber:iq:auth with the digest of the token),
// answers a student's call as told (accept, reject or busy), joins the room the call names and draws
// a stroke when the student is there, and can call a student and hang up. What happens is kept in
// `events` (and printed). Run beside the backend stand-in:
//   java stub.server.Teacher 127.0.0.1:8080 13900009001 teacher1
// then type: call <studentId> | accept | reject | busy | stroke | hangup | quit
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.w3c.dom.Element;

/**
 * After the constructor's HTTP sign-in and its blocking chat handshake, a daemon thread reads
 * stanzas and passes each one to stanza, while the console thread calls call, drawStroke, hangUp
 * and close; the volatile call map and room socket are shared between these threads. The call map
 * holds the peer, sid and room address that signal and joinRoom read, so it must be set before
 * either of them runs. To turn away a second caller, stanza puts that caller's map in place only
 * while sending call_busy or call_reject, then restores the current call. Each joined room gets
 * its own daemon reader thread, which turns frames into events and draws a stroke when a peer
 * comes in.
 */
public class Teacher {

    /** How the next call from a student is answered: "accept", "reject" or "busy". */
    public volatile String answer = "accept";
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final int userId;

    private final String host, name;
    private final int port;
    private final String token;
    private final Socket xmpp;
    private final OutputStream xmppOut;
    private volatile Map<String, String> call;
    private volatile boolean outgoing;
    private volatile Socket room;
    private int lineId = 1;

    public Teacher(String server, String mobile, String password) throws Exception {
        host = server.split(":")[0];
        port = Integer.parseInt(server.split(":")[1]);
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server + "/api/security_login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + URLEncoder.encode(mobile, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        JsonObject reply = new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
        if (reply.get("state").getAsInt() != 0) throw new IllegalStateException("sign-in refused: " + reply);
        userId = reply.getAsJsonObject("data").get("userId").getAsInt();
        token = reply.getAsJsonObject("data").get("token").getAsString();
        // the name data.json gives the account, from the teacher list
        HttpURLConnection list = (HttpURLConnection) new URL("http://" + server + "/api/profile/teacher_list?pageCount=100&pageIndex=0").openConnection();
        list.setRequestProperty("XTOKEN", token);
        String named = "Teacher " + userId;
        for (com.google.gson.JsonElement t : new JsonParser().parse(new InputStreamReader(list.getInputStream(), "UTF-8")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("data"))
            if (t.getAsJsonObject().get("userId").getAsInt() == userId) named = StubServer.str(t, "name");
        name = named;

        xmpp = new Socket(host, port);
        xmppOut = xmpp.getOutputStream();
        final Reader in = new InputStreamReader(xmpp.getInputStream(), "UTF-8");
        final int[] depth = {0};
        send("<stream:stream to='" + host + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
        Matcher id = Pattern.compile("\\sid=[\"']([^\"']*)").matcher(ChatServer.next(in, depth));
        id.find();
        ChatServer.next(in, depth); // features
        send("<iq type='set' id='auth1'><query xmlns='jabber:iq:auth'><username>" + userId + "</username><digest>"
                + StubServer.sha1(id.group(1) + token) + "</digest><resource>teacher</resource></query></iq>");
        if (!ChatServer.parse(ChatServer.next(in, depth)).getAttribute("type").equals("result"))
            throw new IllegalStateException("chat login refused");
        send("<presence/>");
        Thread t = new Thread(() -> {
            try {
                for (String x; (x = ChatServer.next(in, depth)) != null && !x.startsWith("</"); ) stanza(ChatServer.parse(x));
            } catch (Exception ignored) {
            }
            event("signed out");
        });
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        Teacher t = new Teacher(args.length > 0 ? args[0] : "127.0.0.1:8080", args.length > 1 ? args[1] : "13900009001",
                args.length > 2 ? args[2] : "teacher1");
        System.out.println("teacher " + t.userId + " online; commands: call <studentId> | accept | reject | busy | stroke | hangup | quit");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String l; (l = console.readLine()) != null && !l.trim().equals("quit"); ) {
            String[] w = l.trim().split("\\s+");
            if (w[0].equals("call") && w.length > 1) t.call(Integer.parseInt(w[1]));
            else if (w[0].matches("accept|reject|busy")) t.answer = w[0];
            else if (w[0].equals("stroke")) t.drawStroke();
            else if (w[0].equals("hangup")) t.hangUp();
        }
        t.close();
    }

    /** Calls a student: opens the teacher's room (/chat/room/create) and sends call_init with its address. */
    public void call(int studentId) throws Exception {
        String sid = UUID.randomUUID().toString();
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port + "/chat/room/create?rid=" + userId
                + "&qurl=&sid=" + sid).openConnection();
        JsonObject r = new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject().getAsJsonObject("data");
        Map<String, String> m = new HashMap<>();
        m.put("peer", studentId + "@" + host + "/android");
        m.put("sid", sid);
        m.put("qid", "");
        m.put("ip", r.get("ip").getAsString());
        m.put("port", r.get("port").getAsString());
        m.put("udpport", r.get("udpport").getAsString());
        call = m;
        outgoing = true;
        signal("chat", "call_init");
    }

    /** Ends the current call: call_terminate to the student, and leaves the room. */
    public void hangUp() throws Exception {
        if (call != null) signal("headline", "call_terminate");
        leaveRoom();
        call = null;
    }

    /** One line on the board: a start, one more point and the end mark (-100, -100). */
    public void drawStroke() throws Exception {
        int id = lineId++;
        float[][] points = {{40, 40}, {160, 120}, {-100, -100}};
        for (float[] p : points)
            roomSend("{\"type\":99,\"roomid\":" + userId + ",\"userid\":" + userId + ",\"ismaster\":1,\"deleteid\":-1,\"revokeid\":-1,\"redoid\":-1,"
                    + "\"scrolltop\":-1,\"lines\":[{\"id\":" + id + ",\"color\":-65536,\"width\":4,\"points\":[{\"x\":" + p[0] + ",\"y\":" + p[1] + ",\"offset\":0}]}]}");
        event("drew stroke " + id);
    }

    public void close() throws Exception {
        leaveRoom();
        send("<presence type='unavailable'/></stream:stream>");
        xmpp.close();
    }

    // ---- chat ----

    private void stanza(Element e) throws Exception {
        Element ce = ChatServer.child(e, ChatServer.NS);
        if (!e.getTagName().equals("message") || ce == null || !ce.getTagName().equals("call")) return;
        String action = ce.getAttribute("action"), sid = ce.getAttribute("sid"), from = e.getAttribute("from");
        event(action + " from " + ChatServer.userOf(from));
        Map<String, String> current = call;
        if (action.equals("call_init")) {
            if (current != null && current.get("sid").equals(sid)) return; // the student's echo of our own call
            Map<String, String> m = new HashMap<>();
            m.put("peer", from);
            for (String k : new String[]{"sid", "qid", "ip", "port", "udpport"}) m.put(k, ce.getAttribute(k));
            if (current != null || !answer.equals("accept")) {
                Map<String, String> was = call;
                call = m;
                signal("headline", current != null || answer.equals("busy") ? "call_busy" : "call_reject");
                call = was;
                return;
            }
            call = m;
            outgoing = false;
            signal("headline", "call_accept");
            joinRoom();
        } else if (current == null || !current.get("sid").equals(sid)) {
            return;
        } else if (action.equals("call_accept") && outgoing) {
            joinRoom();
        } else if (action.matches("call_terminate|call_reject|call_busy")) {
            leaveRoom();
            call = null;
        }
    }

    private void signal(String type, String action) throws Exception {
        Map<String, String> m = call;
        send("<message type='" + type + "' to='" + ChatServer.esc(m.get("peer")) + "'><body>[null]</body><call xmlns='" + ChatServer.NS
                + "' version='3' qid='" + ChatServer.esc(m.get("qid")) + "' sid='" + ChatServer.esc(m.get("sid")) + "' action='" + action
                + "' username='" + name + "' userhead='' ip='" + m.get("ip") + "' port='" + m.get("port") + "' udpport='" + m.get("udpport")
                + "' qpic=''></call></message>");
    }

    private synchronized void send(String xml) throws Exception {
        xmppOut.write(xml.getBytes("UTF-8"));
        xmppOut.flush();
    }

    // ---- room ----

    private void joinRoom() throws Exception {
        Map<String, String> m = call;
        final Socket s = new Socket(m.get("ip"), Integer.parseInt(m.get("port")));
        s.getOutputStream().write(("GET / HTTP/1.1\r\nHost: " + m.get("ip") + ":" + m.get("port") + "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Key: " + Base64.getEncoder().encodeToString(StubServer.sha1(m.get("sid")).substring(0, 16).getBytes("ISO-8859-1"))
                + "\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes("ISO-8859-1"));
        final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        if (!StubServer.readLine(in).contains(" 101 ")) throw new IllegalStateException("room refused the connection");
        while (!StubServer.readLine(in).isEmpty()) ;
        room = s;
        roomSend("{\"type\":21,\"roomid\":" + userId + ",\"userid\":" + userId + ",\"ismaster\":1}");
        Thread t = new Thread(() -> {
            try {
                for (byte[][] f; (f = RoomServer.readFrame(in)) != null && f[0][0] != 0x8; ) roomFrame(new String(f[1], "UTF-8"));
            } catch (Exception ignored) {
            }
            event("left room");
        });
        t.setDaemon(true);
        t.start();
    }

    private void roomFrame(String text) throws Exception {
        JsonObject m = new JsonParser().parse(text).getAsJsonObject();
        int type = m.get("type").getAsInt();
        if (type == 21) {
            event(m.get("result").getAsInt() == 0 ? "joined room" : "join refused");
        } else if (type == 11) {
            boolean in = m.get("online").getAsInt() == 1;
            event("peer " + (in ? "in room " : "left room ") + m.get("userid").getAsInt());
            if (in) drawStroke();
        } else if (type == 23) {
            event("room closed");
        } else if (type == 99 && m.has("lines")) {
            JsonObject p = m.getAsJsonArray("lines").get(0).getAsJsonObject().getAsJsonArray("points").get(0).getAsJsonObject();
            if (p.get("x").getAsFloat() == -100 && p.get("y").getAsFloat() == -100) event("stroke from " + m.get("userid").getAsInt());
        }
    }

    private void roomSend(String text) throws Exception {
        Socket s = room;
        if (s == null) return;
        synchronized (s) {
            RoomServer.writeFrame(s.getOutputStream(), 0x1, text.getBytes("UTF-8"), true);
        }
    }

    private void leaveRoom() throws Exception {
        Socket s = room;
        room = null;
        if (s != null) s.close();
    }

    private void event(String e) {
        events.add(e);
        System.out.println("teacher " + userId + ": " + e);
    }
}
