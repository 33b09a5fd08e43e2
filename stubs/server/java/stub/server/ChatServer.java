// Stand-in for the backend's XMPP chat service (no server ships with the code), written over JDK
// sockets: the stream without STARTTLS or SASL, legacy jabber:iq:auth login (XEP-0078) against the
// backend's users and current tokens, presence, messages and IQs routed by the user id in the
// address, results for the app's urn:lanvavik:weishi cost and confirm queries, a stream conflict
// for the older session when a user logs in twice, chats to an absent user kept and delivered with
// a jabber:x:delay stamp at the next login, and notices and offline messages that StubServer sends.
// StubServer hands it each connection whose first byte is '<', so it shares the backend's port.
package stub.server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChatServer {

    static final String NS = "urn:lanvavik:weishi";

    /** The backend's check of a login: the user's current token, as plain text or as the digest. */
    public interface Accounts {
        boolean check(int userId, String streamId, String password, String digest);
    }

    private final Accounts accounts;
    private final Map<Integer, Session> online = new ConcurrentHashMap<>();
    private final Map<Integer, List<String>> kept = new HashMap<>();
    private final Map<String, Integer> liveBeats = new HashMap<>();
    private final Set<String> confirmed = new HashSet<>();
    private final Random random = new Random();

    public ChatServer(Accounts accounts) {
        this.accounts = accounts;
    }

    class Session {
        final Socket socket;
        final OutputStream out;
        final String streamId = Long.toHexString(random.nextLong());
        String domain = "127.0.0.1", jid;
        int userId;

        Session(Socket socket) throws Exception {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(String xml) {
            try {
                out.write(xml.getBytes("UTF-8"));
                out.flush();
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

    public boolean isOnline(int userId) {
        return online.containsKey(userId);
    }

    /** A system notice (the app's "notify" extension) for a user; false when the user is not online. */
    public boolean notice(int userId, String title, String text, String sender) {
        return send(userId, "<message type=\"headline\"><notify xmlns=\"" + NS + "\" time=\"" + now()
                + "\" title=\"" + esc(title) + "\" content_s=\"" + esc(text) + "\" content_f=\"" + esc(text)
                + "\" sender=\"" + esc(sender) + "\" type=\"notice\"/></message>");
    }

    /** A message about a question (the app's "msg" extension), e.g. that it was answered. */
    public boolean offlineMessage(int userId, String questionId, String title, String text) {
        return send(userId, "<message type=\"headline\"><msg xmlns=\"" + NS + "\" time=\"" + now()
                + "\" title=\"" + esc(title) + "\" content_s=\"" + esc(text) + "\" questionId=\"" + esc(questionId)
                + "\" type=\"answer\"/></message>");
    }

    private boolean send(int userId, String stanza) {
        Session s = online.get(userId);
        if (s == null) return false;
        s.send(withAttr(withAttr(stanza, "to", s.jid), "from", s.domain));
        return true;
    }

    // ---- one connection ----

    void serve(Socket socket, InputStream in) {
        Session s = null;
        try {
            s = new Session(socket);
            Reader r = new InputStreamReader(in, "UTF-8");
            int[] depth = {0};
            String open = next(r, depth);
            if (open == null) return;
            Matcher to = Pattern.compile("\\sto=[\"']([^\"']*)").matcher(open);
            if (to.find()) s.domain = to.group(1);
            s.send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
                    + s.streamId + "' from='" + s.domain + "' version='1.0'><stream:features><auth xmlns='http://jabber.org/features/iq-auth'/></stream:features>");
            for (String x; (x = next(r, depth)) != null && !x.startsWith("</"); ) handle(s, parse(x), x);
            s.send("</stream:stream>");
        } catch (Exception ignored) {
        } finally {
            if (s != null && s.userId > 0 && online.remove(s.userId, s)) presence(s.userId, 0);
            if (s != null) s.close();
        }
    }

    private void handle(Session s, Element e, String raw) {
        String name = e.getTagName(), type = e.getAttribute("type"), id = e.getAttribute("id"), to = e.getAttribute("to");
        Element q = firstChild(e);
        String ns = q == null ? "" : q.getAttribute("xmlns");
        if (s.jid == null) {
            if (name.equals("iq") && ns.equals("jabber:iq:auth")) auth(s, id, type, q);
            else if (name.equals("iq")) s.send(error(id, "auth", "not-authorized"));
            return;
        }
        int target = userOf(to);
        if (target > 0 && !(name.equals("presence"))) {
            route(s, target, raw, name.equals("message") && "chat".equals(type));
        } else if (name.equals("presence")) {
            presence(s.userId, "unavailable".equals(type) ? 0 : 1);
        } else if (name.equals("iq") && (type.equals("get") || type.equals("set"))) {
            s.send(answer(s, id, ns, q));
        }
    }

    private void auth(Session s, String id, String type, Element q) {
        if (type.equals("get")) {
            s.send("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:auth'><username>" + esc(text(q, "username"))
                    + "</username><password/><digest/><resource/></query></iq>");
            return;
        }
        int userId = userOf(text(q, "username") + "@");
        if (userId <= 0 || !accounts.check(userId, s.streamId, text(q, "password"), text(q, "digest"))) {
            s.send(error(id, "auth", "not-authorized"));
            return;
        }
        s.userId = userId;
        s.jid = userId + "@" + s.domain + "/" + (text(q, "resource").isEmpty() ? "android" : text(q, "resource"));
        Session old = online.put(userId, s);
        if (old != null) {
            old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
            old.close();
        }
        s.send("<iq type='result' id='" + id + "' to='" + s.jid + "'/>");
        List<String> waiting;
        synchronized (kept) {
            waiting = kept.remove(userId);
        }
        if (waiting != null) for (String m : waiting) s.send(withAttr(m, "to", s.jid));
    }

    // IQs to the server itself: roster, ping, and the app's cost (ON_VIDEO) and confirm (READ_MESSAGE) queries.
    private String answer(Session s, String id, String ns, Element q) {
        String head = "<iq type='result' id='" + id + "' to='" + s.jid + "' from='" + s.domain + "'";
        if (ns.equals("jabber:iq:roster")) return head + "><query xmlns='jabber:iq:roster'/></iq>";
        if (ns.equals("urn:xmpp:ping")) return head + "/>";
        if (ns.equals(NS) && q.getAttribute("type").equals("ON_VIDEO")) {
            String sid = q.getAttribute("sid"), sign = q.getAttribute("sign");
            int beats;
            synchronized (liveBeats) {
                if (!sign.equals("live") && !sign.equals("end")) return error(id, "modify", "bad-request");
                beats = sign.equals("end") ? liveBeats.getOrDefault(sid, 0) : liveBeats.merge(sid, 1, Integer::sum);
                if (sign.equals("end")) liveBeats.remove(sid);
            }
            return head + "><query xmlns='" + NS + "' type='ON_VIDEO' sid='" + esc(sid) + "' sign='" + sign + "' beats='" + beats + "'/></iq>";
        }
        if (ns.equals(NS) && q.getAttribute("type").equals("READ_MESSAGE")) {
            boolean first;
            synchronized (confirmed) {
                first = confirmed.add(q.getAttribute("packetId"));
            }
            return head + "><query xmlns='" + NS + "' type='READ_MESSAGE' packetId='" + esc(q.getAttribute("packetId")) + "' first='" + first + "'/></iq>";
        }
        return error(id, "cancel", "feature-not-implemented");
    }

    private void route(Session from, int target, String raw, boolean keep) {
        String stanza = withAttr(raw, "from", from.jid);
        Session s = online.get(target);
        if (s != null) {
            s.send(stanza);
        } else if (keep) {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            String delayed = stanza.substring(0, stanza.lastIndexOf("</")) + "<x xmlns='jabber:x:delay' from='" + from.domain
                    + "' stamp='" + f.format(new Date()) + "'/>" + stanza.substring(stanza.lastIndexOf("</"));
            synchronized (kept) {
                kept.computeIfAbsent(target, k -> new ArrayList<>()).add(delayed);
            }
        }
    }

    // Tells every other online user that userId came (1) or went (0), as the app's presence extension.
    private void presence(int userId, int status) {
        for (Map.Entry<Integer, Session> o : online.entrySet())
            if (o.getKey() != userId)
                send(o.getKey(), "<message type=\"headline\"><presence xmlns=\"" + NS + "\" time=\"" + System.currentTimeMillis()
                        + "\" userId=\"" + userId + "\" status=\"" + status + "\" busy=\"0\"/></message>");
    }

    // ---- XML, shared with the teacher stand-in ----

    /**
     * The next top-level piece of an XMPP stream: the stream's opening tag, one whole stanza, or the
     * closing tag; null at the end of input.
     */
    static String next(Reader in, int[] depth) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != -1; ) {
            if (c != '<') {
                if (depth[0] > 1) b.append((char) c);
                continue;
            }
            StringBuilder tag = new StringBuilder("<");
            char quote = 0;
            while ((c = in.read()) != -1) {
                tag.append((char) c);
                if (quote != 0) {
                    if (c == quote) quote = 0;
                } else if (c == '"' || c == '\'') {
                    quote = (char) c;
                } else if (c == '>') {
                    break;
                }
            }
            if (c == -1) return null;
            String t = tag.toString();
            if (t.startsWith("<?")) continue;
            if (t.startsWith("</")) {
                depth[0]--;
                if (depth[0] == 0) return t;
                b.append(t);
                if (depth[0] == 1) return b.toString();
                continue;
            }
            if (depth[0] == 0) {
                depth[0] = 1;
                return t;
            }
            b.append(t);
            if (!t.endsWith("/>")) depth[0]++;
            else if (depth[0] == 1) return b.toString();
        }
        return null;
    }

    static Element parse(String stanza) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(stanza.getBytes("UTF-8"))).getDocumentElement();
    }

    static Element firstChild(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) return (Element) n;
        return null;
    }

    /** The first child element with this name (or with this xmlns), or null. */
    static Element child(Element e, String nameOrNs) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (n.getNodeName().equals(nameOrNs) || ((Element) n).getAttribute("xmlns").equals(nameOrNs)))
                return (Element) n;
        return null;
    }

    static String text(Element e, String name) {
        Element c = e == null ? null : child(e, name);
        return c == null ? "" : c.getTextContent();
    }

    /** Sets (or replaces) one attribute of the stanza's opening tag. */
    static String withAttr(String stanza, String name, String value) {
        String s = stanza.replaceFirst("^(<\\w+[^>]*?)\\s" + name + "=(\"[^\"]*\"|'[^']*')", "$1");
        return s.replaceFirst("^(<\\w+)", "$1 " + name + "=\"" + Matcher.quoteReplacement(esc(value)) + "\"");
    }

    /** The user id in an address "id@domain/resource", or -1. */
    static int userOf(String jid) {
        try {
            return jid.indexOf('@') > 0 ? Integer.parseInt(jid.substring(0, jid.indexOf('@'))) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String error(String id, String type, String condition) {
        return "<iq type='error' id='" + id + "'><error type='" + type + "'><" + condition
                + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
