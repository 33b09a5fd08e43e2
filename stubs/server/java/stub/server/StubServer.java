// Stand-in for the app's backend (no server ships with the code): a small in-memory HTTP server
// answering every path in common/serverapi/handler in the {"state":0,"data":..} /
// {"state":1,"error":{"code","msg"}} shapes the entity classes parse. Reference data comes from
// data.json. Plain JDK sockets + gson. Paths are served both at the root and under /api and /chat (AppConfig's prefixes).
// The same port serves the chat server (ChatServer.java, XMPP).
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** A failed rule: answered as state 1 with this code and message. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static class User {
        int status = 1, userId, coin, isMobileVerify;
        String mobile, accountType, qqOpenId, token;
        double money;
        transient String password;
        transient JsonObject profile = new JsonObject();
        transient Map<String, String> rewarded = new HashMap<>();
        transient Set<String> favorites = new LinkedHashSet<>();
        transient Map<String, String> device = new HashMap<>();
    }

    /** The token the app sends without a logged-in user: it may read the public lists. */
    static final String GUEST = "0";
    static final int INVALID_TOKEN = 10001, TOKEN_REPLACED = 10011, BAD_PARAMS = 10002, BAD_LOGIN = 10003,
            EXISTS = 10004, BAD_VCODE = 10005, NOT_FOUND = 10006, NOT_ENOUGH = 20001, DONE_TODAY = 20002, IN_FAVORITES = 50001;

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, User> users = new HashMap<>(), tokens = new HashMap<>();
    private final Set<String> replaced = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<JsonObject> questions = new ArrayList<>(), orders = new ArrayList<>();
    private final Map<String, Long> upTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JsonObject> notices = new ArrayList<>();
    private final File media;
    private final Random random = new Random();
    private int nextId = 1000;
    /** The pay SDK's billing server, started with this one. */
    public final PayServer pay;
    private final ChatServer chat = new ChatServer(this::chatLogin);
    private final RoomServer room = new RoomServer();

    public StubServer(File dataFile, int port) throws Exception {
        data = new JsonParser().parse(new InputStreamReader(new FileInputStream(dataFile), "UTF-8")).getAsJsonObject();
        for (JsonElement t : data.getAsJsonArray("teacherAccounts"))
            newUser(str(t, "mobile"), str(t, "password"), "Teacher").userId = t.getAsJsonObject().get("userId").getAsInt();
        media = new File(data.get("media").getAsString());
        for (JsonElement n : data.getAsJsonArray("notices")) notices.add(n.getAsJsonObject());
        for (JsonElement q : data.getAsJsonArray("questions")) {
            questions.add(q.getAsJsonObject());
            JsonElement by = q.getAsJsonObject().remove("answeredBy");
            if (by != null) answer(str(q, "questionId"), by.getAsInt());
        }
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pay = new PayServer(new File(dataFile.getParentFile(), "pay.json"), port == 0 ? 0 : PayServer.settingPort());
        acceptAll(socket, pool, this::serve);
    }

    /** Accepts connections on a daemon thread until socket closes, serving each on serveOn. */
    static void acceptAll(ServerSocket socket, java.util.concurrent.Executor serveOn, java.util.function.Consumer<Socket> serve) {
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket c = socket.accept();
                    serveOn.execute(() -> serve.accept(c));
                } catch (Exception ignored) {
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** Usage: java stub.server.StubServer [port] [data.json] */
    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(new File(args.length > 1 ? args[1] : "stubs/server/data.json"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on 127.0.0.1:" + s.port() + ", pay server at " + s.pay.url());
        Thread.currentThread().join();
    }

    public int port() { return socket.getLocalPort(); }

    public void stop() throws Exception {
        socket.close();
        room.stop();
        pool.shutdownNow();
        pay.stop();
    }

    // ---- calls for tests and the operator (no HTTP path reaches them) ----

    public synchronized String smsCode(String mobile) { return smsCodes.get(mobile); }

    /** What the user's app last sent to /device/collect (empty before it sent anything). */
    public synchronized Map<String, String> device(String mobile) { return new HashMap<>(users.get(mobile).device); }

    /** Marks an order paid and credits its amount; the only way anything becomes paid. */
    public synchronized void markPaid(String orderno, double amount) {
        JsonObject o = find(orders, "orderno", orderno);
        o.addProperty("paid", true);
        o.addProperty("amount", amount);
        for (User u : users.values()) if (u.userId == o.get("userId").getAsInt()) u.money += amount;
    }

    // The answer's recording as the teacher's board session writes it, in two parts (as after a
    // reconnect), each served at /qiniu/file/<url>. A part is little-endian: a header (int 2, long
    // start time, int length in ms, int length + the question's picture url), then packets in time
    // order of int type, int length, long time and the payload: 1 for the board's JSON (a stroke
    // per word of the question, one point every 50 ms, then its end point), 2 for 60 ms of voice
    // (8 kHz 16-bit mono PCM).
    private void record(JsonObject q, JsonObject a, int teacherId) {
        List<String> words = new ArrayList<>(Arrays.asList((str(q, "description") + " " + str(q, "subject")).trim().split("\\s+")));
        if (words.size() < 2) words.add(words.get(0));
        JsonArray videos = new JsonArray();
        long time = System.currentTimeMillis();
        for (int part = 0; part < 2; part++) {
            java.util.TreeMap<Long, byte[]> board = new java.util.TreeMap<>();
            long start = time;
            for (int w = part; w < words.size(); w += 2, time += 300) {
                for (int k = 0, n = words.get(w).length(); k <= n + 1; k++, time += 50) {
                    JsonObject packet = new JsonParser().parse("{\"lines\":[{\"points\":[{}]}],\"deleteid\":-1,\"revokeid\":-1,"
                            + "\"redoid\":-1,\"scrolltop\":-1,\"type\":99,\"ismaster\":1}").getAsJsonObject(), line = packet.getAsJsonArray("lines").get(0).getAsJsonObject();
                    line.addProperty("id", part * 1000 + w + 1);
                    line.addProperty("color", 0xFF0000FF);
                    line.addProperty("width", 4);
                    JsonObject point = line.getAsJsonArray("points").get(0).getAsJsonObject();
                    point.addProperty("x", k > n ? -100 : 50000 + k * 30000);
                    point.addProperty("y", k > n ? -100 : 100000 + w / 2 * 80000 + k % 2 * 30000);
                    packet.addProperty("userid", teacherId);
                    packet.addProperty("roomid", q.get("questionerId").getAsInt());
                    board.put(time, packet.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] url = str(q, "photo").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            out.write(le(20 + url.length).putInt(2).putLong(start).putInt((int) (time - start)).putInt(url.length).put(url).array(), 0, 20 + url.length);
            for (long t = start; t < time; t += 60) {
                for (Map.Entry<Long, byte[]> e : board.headMap(t, true).entrySet())
                    out.write(le(16 + e.getValue().length).putInt(1).putInt(e.getValue().length).putLong(e.getKey()).put(e.getValue()).array(), 0, 16 + e.getValue().length);
                board.headMap(t, true).clear();
                java.nio.ByteBuffer voice = le(16 + 960).putInt(2).putInt(960).putLong(t);
                for (int i = 0; i < 480; i++) voice.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * ((t - start) * 8 + i) / 8000)));
                out.write(voice.array(), 0, voice.capacity());
            }
            String key = "answer-" + str(q, "questionId") + "-" + (part + 1) + ".dat";
            files.put(key, out.toByteArray());
            JsonObject v = new JsonObject();
            v.addProperty("url", key);
            v.addProperty("duration", (time - start + 999) / 1000);
            v.addProperty("realDuration", (time - start + 999) / 1000);
            v.addProperty("filesize", out.size());
            v.addProperty("hasVideo", 1);
            v.addProperty("sessionId", "s" + a.get("answerId").getAsInt());
            v.addProperty("money", 0);
            videos.add(v);
        }
        q.add("videos", videos);
        q.addProperty("hasVideo", 1);
    }

    private static java.nio.ByteBuffer le(int size) {
        return java.nio.ByteBuffer.allocate(size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    }

    /** A teacher answers a question, so its asker can pay to view the answer. */
    public synchronized void answer(String questionId, int teacherId) {
        JsonObject q = find(questions, "questionId", questionId), a = new JsonObject();
        a.addProperty("answerId", ++nextId);
        a.addProperty("answererId", teacherId);
        record(q, a, teacherId);
        a.addProperty("questionId", questionId);
        a.addProperty("questionerId", q.get("questionerId").getAsInt());
        a.addProperty("answerTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonObject t = find(data.getAsJsonArray("teachers"), "userId", "" + teacherId), who = new JsonObject();
        for (String k : new String[]{"userId", "name", "avatar", "online"}) who.add(k, t.get(k));
        a.add("answerer", who);
        q.add("answer", a);
        q.addProperty("status", 2);
        hold(q.get("questionerId").getAsInt(), "Question answered", str(t, "name") + " answered: " + str(q, "description"));
    }

    /** A system notice to a user over the chat server; false when the user is not online. */
    public boolean notice(int userId, String title, String text) {
        hold(userId, title, text);
        return chat.notice(userId, title, text, "system");
    }

    /** Keeps a notice for the user's notices page. */
    private synchronized void hold(int userId, String title, String text) {
        JsonObject n = new JsonObject();
        n.addProperty("userId", userId);
        n.addProperty("title", title);
        n.addProperty("content", text);
        n.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        notices.add(0, n);
    }

    /** A message about one of the user's questions over the chat server; false when not online. */
    public boolean offlineMessage(int userId, String questionId, String title, String text) {
        return chat.offlineMessage(userId, questionId, title, text);
    }

    public boolean isOnline(int userId) { return chat.isOnline(userId); }

    public boolean isRoomOpen(String rid) { return room.isOpen(rid); }

    private synchronized boolean chatLogin(int userId, String streamId, String password, String digest) {
        for (User u : tokens.values())
            if (u.userId == userId) return u.token.equals(password) || sha1(streamId + u.token).equals(digest);
        return false;
    }

    // ---- HTTP ----

    // A plain HTTP/1.1 exchange per connection: the JDK HttpServer rewrites header names, and the
    // app reads "XTOKEN" case-sensitively.
    private void serve(Socket c) {
        try (Socket s = c) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            in.mark(1);
            boolean xml = in.read() == '<';
            in.reset();
            if (xml) {
                chat.serve(s, in); // the chat server shares this port: an XMPP stream starts with '<'
                return;
            }
            String[] line = readLine(in).split(" ");
            Map<String, String> h = new HashMap<>();
            for (String l; !(l = readLine(in)).isEmpty(); )
                h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
            byte[] body = new byte[Integer.parseInt(h.getOrDefault("content-length", "0"))];
            for (int n = 0, r; n < body.length && (r = in.read(body, n, body.length - n)) > 0; n += r) ;
            Map<String, String> rh = new LinkedHashMap<>();
            int[] status = {200};
            byte[] out = handle(line[0], URI.create(line[1]), h, body, rh, status, s.getLocalAddress().getHostAddress());
            StringBuilder head = new StringBuilder("HTTP/1.1 " + status[0] + (status[0] == 200 ? " OK" : " Error") + "\r\n");
            for (Map.Entry<String, String> e : rh.entrySet()) head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            head.append("Content-Length: ").append(out.length).append("\r\nConnection: close\r\n\r\n");
            s.getOutputStream().write(head.toString().getBytes("ISO-8859-1"));
            s.getOutputStream().write(out);
            s.getOutputStream().flush();
        } catch (Exception ignored) {
        }
    }

    private byte[] handle(String method, URI uri, Map<String, String> h, byte[] body, Map<String, String> rh, int[] status, String host) {
        byte[] out;
        rh.put("Content-Type", "application/json; charset=utf-8");
        try {
            String path = uri.getPath().replaceFirst("^/(api|chat)(?=/|$)", "");
            Map<String, String> p = new HashMap<>();
            form(uri.getRawQuery(), p);
            String token = h.get("xtoken"), ctype = String.valueOf(h.get("content-type"));
            if (path.startsWith("/qiniu/") || ctype.startsWith("multipart/form-data")) {
                byte[][] r = new byte[1][];
                status[0] = qiniu(path, ctype, body, r);
                out = r[0];
                if (status[0] == 200 && path.startsWith("/qiniu/file/")) rh.put("Content-Type", "application/octet-stream");
            } else if (path.equals("/weixin/share")) {
                rh.put("Content-Type", "text/plain; charset=utf-8");
                User u = tokens.get(p.get("token"));
                out = (u == null ? "error" : "http://" + h.get("host") + "/web/?a=share&uid=" + u.userId).getBytes("UTF-8");
            } else if ((path.isEmpty() || path.equals("/")) && "sdetail".equals(p.get("a")) && "json".equals(p.get("out"))) {
                synchronized (this) {
                    out = find(questions, "questionId", String.valueOf(p.get("id"))).toString().getBytes("UTF-8");
                }
            } else if (path.startsWith("/resource/")) {
                rh.put("Content-Type", "application/zip");
                out = zip(find(data.getAsJsonArray("resources"), "name", path.substring(10)));
            } else if (path.isEmpty() || path.equals("/") || path.equals("/web/") || path.equals("/weixin/bind")) {
                rh.put("Content-Type", "text/html; charset=utf-8");
                out = page(path, p).getBytes("UTF-8");
            } else {
                if (!"GET".equals(method)) form(new String(body, "UTF-8"), p);
                JsonObject reply = new JsonObject();
                try {
                    reply.add("data", api(path, p, token, host, "http://" + h.get("host")));
                    reply.addProperty("state", 0);
                } catch (Fail f) {
                    JsonObject e = new JsonObject();
                    e.addProperty("code", f.code);
                    e.addProperty("msg", f.getMessage());
                    reply.addProperty("state", 1);
                    reply.add("error", e);
                    if ((f.code == INVALID_TOKEN || f.code == TOKEN_REPLACED) && token != null && !token.isEmpty())
                        rh.put("XTOKEN", token);
                }
                out = reply.toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            status[0] = 500;
            out = String.valueOf(e).getBytes();
        }
        return out;
    }

    private synchronized JsonElement api(String path, Map<String, String> p, String token, String host, String base) {
        switch (path) {
            case "/security_login": {
                User u = users.get(p.get("username"));
                if (u == null || !u.password.equals(p.get("password"))) throw new Fail(BAD_LOGIN, "wrong phone or password");
                return login(u);
            }
            case "/register": {
                String mobile = need(p, "mobile"), vcode = p.get("vcode");
                if (!mobile.matches("1\\d{10}") || need(p, "password").length() < 6) throw new Fail(BAD_PARAMS, "bad phone or password");
                if (users.containsKey(mobile)) throw new Fail(EXISTS, "phone already registered");
                if ("Teacher".equals(need(p, "accountType")) || (vcode != null && !vcode.isEmpty())) useCode(mobile, vcode);
                User u = newUser(mobile, p.get("password"), p.get("accountType"));
                if (p.containsKey("channelSchoolId")) u.profile.addProperty("schoolId", Integer.parseInt(p.get("channelSchoolId")));
                return login(u);
            }
            case "/qq_connect": {
                // The open id is made here from a SHA-1 of the access token, not fetched from QQ's
                // service. So any token string is accepted, and the same string always maps to the
                // same account. QQ Connect itself issues the open id and refuses unknown tokens.
                String openId = "qq" + sha1(need(p, "accessToken")).substring(0, 16);
                for (User u : users.values()) if (openId.equals(u.qqOpenId)) return login(u);
                User u = newUser(openId, null, "Student");
                u.mobile = null;
                u.qqOpenId = openId;
                return login(u);
            }
            case "/sms/send": {
                String mobile = need(p, "mobile");
                if (!mobile.matches("1\\d{10}")) throw new Fail(BAD_PARAMS, "bad phone");
                if ("ForgetPassword".equals(need(p, "type")) && !users.containsKey(mobile)) throw new Fail(NOT_FOUND, "phone not registered");
                smsCodes.put(mobile, String.valueOf(1000 + random.nextInt(9000)));
                System.out.println("SMS to " + mobile + ": " + smsCodes.get(mobile));
                return ok();
            }
            case "/reset_password": {
                User u = users.get(need(p, "mobile"));
                if (u == null) throw new Fail(NOT_FOUND, "phone not registered");
                useCode(u.mobile, p.get("vcode"));
                if (need(p, "password").length() < 6) throw new Fail(BAD_PARAMS, "password too short");
                u.password = p.get("password");
                return ok();
            }
            case "/data/city_part":
                return filter("cities", "parentId", need(p, "parentId"));
            case "/data/find_city": {
                JsonObject r = new JsonObject(), prov = city(p.get("provinceName"), 0), c = city(p.get("cityName"), id(prov));
                r.add("province", prov);
                r.add("city", c);
                r.add("area", city(p.get("areaName"), id(c)));
                return r;
            }
            case "/data/school": {
                JsonArray r = new JsonArray();
                for (JsonElement e : filter("schools", "cityId", need(p, "cityId")))
                    if (!p.containsKey("type") || p.get("type").equals(str(e, "type"))) r.add(e);
                return r;
            }
            case "/data/channel_school": {
                JsonArray r = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("channelSchools"))
                    if (str(e, "channelId").equals(p.get("channelId")) && matches(p, "provinceName", str(e, "proName"))
                            && matches(p, "cityName", str(e, "cityName"))) r.add(e);
                return r;
            }
            case "/data/banner": {
                JsonArray r = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("banners"))
                    if (str(e, "channelId").isEmpty() || str(e, "channelId").equals(p.get("channelId"))) r.add(absolute(e, base, "url", "picurl"));
                return r;
            }
            case "/data/resource": {
                JsonObject r = new JsonObject(), res = find(data.getAsJsonArray("resources"), "name", need(p, "name"));
                long since = p.containsKey("time") ? Long.parseLong(p.get("time")) : -1;
                r.addProperty("hasData", res.get("updateTime").getAsLong() > since);
                if (res.get("updateTime").getAsLong() > since) r.add("data", absolute(res, base, "content"));
                return r;
            }
            case "/detail/knowledge_detail":
                return find(data.getAsJsonArray("knowledge"), "id", need(p, "id"));
            case "/room/create": {
                room.open(need(p, "rid"), need(p, "sid")); // replaces an open room of the same id
                JsonObject r = new JsonParser().parse(data.get("room").toString()).getAsJsonObject();
                r.addProperty("ip", host);
                r.addProperty("port", room.port());
                return r;
            }
            case "/question/detail": {
                // The first view of an answer is charged to the asker (the request names no user).
                JsonObject q = find(questions, "questionId", need(p, "id"));
                if (q.get("status").getAsInt() == 2) {
                    for (User a : users.values()) if (a.userId == q.get("questionerId").getAsInt()) charge(a, "answer");
                    q.addProperty("status", 3);
                }
                return q;
            }
            case "/profile/teacher_list": {
                if (!GUEST.equals(token)) user(token);
                List<JsonElement> list = new ArrayList<>();
                for (JsonElement t : data.getAsJsonArray("teachers")) {
                    boolean match = !p.containsKey("grade"); // the app names the stage: grades up to 6 Primary, up to 9 Junior, else High
                    for (JsonElement g : t.getAsJsonObject().getAsJsonArray("grades"))
                        match = match || p.get("grade").equals(g.getAsInt() <= 6 ? "Primary" : g.getAsInt() <= 9 ? "Junior" : "High");
                    if (match) list.add(t);
                }
                list.sort((a, b) -> b.getAsJsonObject().get("online").getAsInt() - a.getAsJsonObject().get("online").getAsInt());
                return page(list, p);
            }
            case "/question/clist":
                if (!GUEST.equals(token)) user(token);
                return page(new ArrayList<>(questions), p);
            case "/room/close":
                if (!room.close(need(p, "rid"))) throw new Fail(NOT_FOUND, "no such room");
                return ok();
        }
        User u = user(token);
        switch (path) {
            case "/logout":
                tokens.remove(token);
                u.token = null;
                return ok();
            case "/me":
                return gson.toJsonTree(u);
            case "/qq_bind": {
                // As in /qq_connect, the open id comes from hashing the token locally, so binding
                // succeeds for any token string that no other account has used.
                String openId = "qq" + sha1(need(p, "accessToken")).substring(0, 16);
                for (User o : users.values()) if (o != u && openId.equals(o.qqOpenId)) throw new Fail(EXISTS, "QQ bound to another account");
                u.qqOpenId = openId;
                return ok();
            }
            case "/profile/info": {
                User o = u;
                for (User x : users.values()) if (String.valueOf(x.userId).equals(p.get("userId"))) o = x;
                JsonObject r = new JsonParser().parse(o.profile.toString()).getAsJsonObject();
                r.addProperty("userId", o.userId);
                r.addProperty("balance", (int) o.money);
                r.addProperty("coin", o.coin);
                return r;
            }
            case "/profile/edit": {
                need(p, "name");
                need(p, "grade");
                for (String k : new String[]{"name", "grade", "subject", "avatar", "certificate", "intro", "schoolName"})
                    if (p.containsKey(k)) u.profile.addProperty(k, p.get(k));
                for (String k : new String[]{"province", "city", "area", "school"})
                    if (p.containsKey(k + "Id")) {
                        int id = Integer.parseInt(p.get(k + "Id"));
                        u.profile.addProperty(k + "Id", id);
                        if (!k.equals("school")) u.profile.addProperty(k + "Name", str(find(data.getAsJsonArray("cities"), "id", "" + id), "name"));
                    }
                return ok();
            }
            case "/device/collect":
                u.device.putAll(p);
                return ok();
            case "/balance": {
                JsonObject r = new JsonObject();
                r.addProperty("balance", u.money);
                return r;
            }
            case "/score/share": {
                String type = need(p, "type"), today = LocalDate.now().toString();
                JsonElement score = data.getAsJsonObject("rewards").get(type);
                if (score == null) throw new Fail(BAD_PARAMS, "unknown share type");
                if (today.equals(u.rewarded.get(type))) throw new Fail(DONE_TODAY, "already rewarded today");
                u.rewarded.put(type, today);
                u.coin += score.getAsInt();
                JsonObject r = new JsonObject();
                r.add("score", score);
                return r;
            }
            case "/question/send": {
                if (need(p, "subject").isEmpty() || !(p.containsKey("photo") || p.containsKey("audio") || p.containsKey("video")))
                    throw new Fail(BAD_PARAMS, "empty question");
                charge(u, "question");
                JsonObject q = new JsonObject(), asker = new JsonObject();
                q.addProperty("questionId", "q" + (++nextId));
                for (String k : new String[]{"subject", "photo", "audio", "video", "description"}) if (p.containsKey(k)) q.addProperty(k, p.get(k));
                q.addProperty("audioLength", Integer.parseInt(p.getOrDefault("audioLength", "0")));
                q.addProperty("grade", Integer.parseInt(p.getOrDefault("grade", "0")));
                q.addProperty("status", 0);
                q.addProperty("questionerId", u.userId);
                q.addProperty("created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                asker.addProperty("userId", u.userId);
                asker.addProperty("name", u.profile.has("name") ? u.profile.get("name").getAsString() : u.mobile);
                q.add("questioner", asker);
                questions.add(0, q);
                return q;
            }
            case "/question/mylist": {
                List<JsonElement> mine = new ArrayList<>();
                for (JsonObject q : questions) if (q.get("questionerId").getAsInt() == u.userId) mine.add(q);
                return page(mine, p);
            }
            case "/question/evaluation": {
                JsonObject q = own(u, p);
                if (!q.has("answer")) throw new Fail(BAD_PARAMS, "question not answered");
                if (q.has("evalType") && q.get("evalType").getAsInt() == 1) throw new Fail(EXISTS, "already evaluated");
                for (String k : new String[]{"impression", "teachingAttitude", "knowledgeAbility", "teachingLevel"})
                    q.getAsJsonObject("answer").addProperty(k, Integer.parseInt(need(p, k)));
                q.getAsJsonObject("answer").addProperty("scoreRemark", p.get("scoreRemark"));
                q.addProperty("evalType", 1);
                return ok();
            }
            case "/question/complain":
                own(u, p).addProperty("complaint", need(p, "complainRemark"));
                return ok();
            case "/favorite/add_question":
                find(questions, "questionId", need(p, "questionId"));
                if (!u.favorites.add(p.get("questionId"))) throw new Fail(IN_FAVORITES, "already in favorites");
                return ok();
            case "/file/qiniu_uptoken": {
                JsonObject r = new JsonObject();
                long exp = System.currentTimeMillis() + 3600 * 1000;
                for (String bucket : need(p, "bucketNames").split(",")) {
                    // The upload token is the bucket name, a colon, and a random SHA-1 hex, kept
                    // only in upTokens with an expiry one hour ahead. A real Qiniu upload token is
                    // the access key, a signature made with the secret key, and the encoded put
                    // policy. No such signature or policy is built or checked here.
                    String t = bucket + ":" + sha1(bucket + random.nextLong());
                    upTokens.put(t, exp);
                    r.addProperty(bucket, t);
                }
                r.addProperty("exptime", exp);
                return r;
            }
            case "/aibei/create_order":
            case "/alipay/payauth": {
                JsonObject o = new JsonObject();
                o.addProperty("orderno", "o" + (++nextId));
                o.addProperty("userId", u.userId);
                o.addProperty("source", p.containsKey("orderinfo") ? "alipay:" + p.get("orderinfo") : need(p, "source"));
                o.addProperty("paid", false);
                orders.add(o);
                JsonObject r = new JsonObject();
                r.add("orderno", o.get("orderno"));
                // The signature is a plain SHA-1 hex of orderinfo followed by the order number. It
                // is not the RSA signature made with a merchant key that Alipay checks on a real
                // order string.
                if (p.containsKey("orderinfo")) r.addProperty("signature", sha1(p.get("orderinfo") + o.get("orderno")));
                return r;
            }
        }
        throw new Fail(NOT_FOUND, "no such path " + path);
    }

    // Qiniu form upload: multipart POST (fields token, key, crc32, file) to /qiniu/up or the root;
    // GET /qiniu/file/<key> serves what was uploaded.
    private synchronized int qiniu(String path, String ctype, byte[] body, byte[][] out) throws Exception {
        if (path.startsWith("/qiniu/file/")) {
            File f = new File(media, path.substring(12));
            out[0] = files.containsKey(path.substring(12)) ? files.get(path.substring(12))
                    : f.isFile() && f.getParentFile().equals(media) ? java.nio.file.Files.readAllBytes(f.toPath()) : new byte[0];
            return out[0].length == 0 ? 404 : 200;
        }
        Map<String, String> f = new HashMap<>();
        String all = new String(body, "ISO-8859-1"), boundary = "--" + ctype.replaceFirst(".*boundary=", "");
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head > 0 && m.find()) f.put(m.group(1), part.substring(head + 4, part.length() - 2));
        }
        // A token is accepted only if this server issued it and it has not expired. Nothing in the
        // token limits the bucket or key, unlike the scope in a Qiniu put policy.
        Long exp = upTokens.get(f.get("token"));
        byte[] file = f.getOrDefault("file", "").getBytes("ISO-8859-1");
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(file);
        String error = exp == null || exp < System.currentTimeMillis() ? "unauthorized"
                : f.containsKey("crc32") && !f.get("crc32").equals("" + crc.getValue()) ? "crc32 mismatch" : null;
        // The hash is the SHA-1 hex of the stored bytes. Qiniu instead answers with its own etag,
        // a URL-safe Base64 string built from SHA-1 digests, so the two values differ for the same
        // file.
        String hash = sha1(file), key = f.getOrDefault("key", hash);
        if (error == null) files.put(key, file);
        out[0] = (error != null ? "{\"error\":\"" + error + "\"}" : "{\"hash\":\"" + hash + "\",\"key\":\"" + key + "\"}").getBytes();
        return error == null ? 200 : error.startsWith("u") ? 401 : 406;
    }

    // Web pages the web-view screens load, chosen by their m/a parameters.
    private synchronized String page(String path, Map<String, String> p) {
        User u = tokens.get(p.containsKey("auth") ? p.get("auth") : p.get("token"));
        String what = path.equals("/weixin/bind") ? "weixin" : p.getOrDefault("m", "") + ":" + p.getOrDefault("a", "");
        JsonElement title = data.getAsJsonObject("titles").get(what);
        StringBuilder b = new StringBuilder("<html><body><h1>").append(esc(title == null ? what : title.getAsString())).append("</h1>");
        if (what.equals("ques:")) {
            for (JsonObject q : questions)
                if (str(q, "description").contains(p.getOrDefault("keyword", "")))
                    b.append("<p><a href=\"?m=search&amp;a=sdetail&amp;id=").append(esc(str(q, "questionId"))).append("\">")
                            .append(esc(str(q, "description"))).append("</a></p>");
            for (JsonElement k : data.getAsJsonArray("knowledge"))
                if (str(k, "content").contains(p.getOrDefault("keyword", "")))
                    b.append("<p><a href=\"51jieyi://knowledge/").append(esc(str(k, "id"))).append("\">").append(esc(str(k, "content"))).append("</a></p>");
        } else if (what.equals("search:sdetail")) {
            JsonObject q = find(questions, "questionId", p.getOrDefault("id", ""));
            b.append("<p>").append(esc(str(q, "description"))).append("</p>");
            if (q.has("answer")) b.append("<p>").append(esc(str(q.getAsJsonObject("answer").get("answerer"), "name"))).append("</p>");
        } else if (what.equals("notice:")) {
            for (JsonObject n : notices)
                if (n.get("userId").getAsInt() == 0 || (u != null && n.get("userId").getAsInt() == u.userId))
                    b.append("<h2>").append(esc(str(n, "title"))).append("</h2><p>").append(esc(str(n, "time"))).append(" ")
                            .append(esc(str(n, "content"))).append("</p>");
        } else if (what.equals("profile:teacher")) {
            JsonObject t = find(data.getAsJsonArray("teachers"), "userId", p.getOrDefault("teacherId", ""));
            b.append("<h2>").append(esc(str(t, "name"))).append("</h2><p>Subjects: ").append(esc(str(t, "subjectNames")))
                    .append("</p><p>School: ").append(esc(str(t, "schoolName"))).append("</p><p><a href=\"51jieyi://call/")
                    .append(esc(str(t, "userId"))).append("\">Ask now</a></p>");
        } else if (what.equals("about:")) {
            b.append("<p>Version ").append(esc(p.getOrDefault("version", ""))).append("</p>")
                    .append("<p><a href=\"#\" onclick=\"JSInterface.checkUpadte(); return false;\">Check for updates</a></p>");
        } else if (u == null && (p.containsKey("token") || p.containsKey("auth"))) {
            b.append("<p>Please log in again.</p>");
        } else if (u != null && what.equals("user:mobile")) {
            // "Get code" sends the code as /sms/send does; "Bind" checks it, and the reply tells the app the result.
            String phone = p.getOrDefault("phone", u.mobile == null ? "" : u.mobile);
            try {
                if (p.containsKey("send")) {
                    Map<String, String> sms = new HashMap<>();
                    sms.put("mobile", phone);
                    sms.put("type", "BindPhone");
                    api("/sms/send", sms, null, null, null);
                    b.append("<p>Code sent to ").append(esc(phone)).append("</p>");
                } else if (p.containsKey("bind")) {
                    useCode(phone, p.get("code"));
                    if (u.isMobileVerify != 1) u.coin += data.get("bindPhoneCoins").getAsInt();
                    u.mobile = phone;
                    u.isMobileVerify = 1;
                    return b.append("<p>Phone ").append(esc(phone)).append(" bound</p><script>JSInterface.onBindResult(true)</script></body></html>").toString();
                }
            } catch (Fail f) {
                b.append("<p>").append(esc(f.getMessage())).append("</p>");
                if (p.containsKey("bind")) return b.append("<script>JSInterface.onBindResult(false)</script></body></html>").toString();
            }
            b.append(pageForm(p, "<p>Phone <input name=\"phone\" value=\"" + esc(phone) + "\"> <button name=\"send\" value=\"1\">Get code</button></p>"
                    + "<p>Code <input name=\"code\"> <button name=\"bind\" value=\"1\">Bind</button></p>"));
        } else if (u != null && what.equals(":exchange")) {
            int rate = data.get("coinsPerYuan").getAsInt(), coins = p.getOrDefault("coins", "").matches("\\d{1,9}") ? Integer.parseInt(p.get("coins")) : 0;
            if (p.containsKey("coins") && (coins < 1 || coins > u.coin)) {
                b.append("<p>Refused: you have ").append(u.coin).append(" coins.</p>");
            } else if (p.containsKey("coins")) {
                u.coin -= coins;
                u.money = Math.round((u.money + (double) coins / rate) * 100) / 100.0;
                b.append("<p>Exchanged ").append(coins).append(" coins.</p>");
            }
            b.append("<p>Balance ").append(u.money).append(" yuan, coins ").append(u.coin).append(" (").append(rate).append(" coins for 1 yuan)</p>")
                    .append(pageForm(p, "<p>Coins <input name=\"coins\"> <button>Exchange</button></p>"));
        } else if (u != null) {
            b.append("<p>Balance ").append(u.money).append(", coins ").append(u.coin).append(", phone ").append(esc(String.valueOf(u.mobile))).append("</p>");
            for (JsonObject o : orders)
                if (o.get("userId").getAsInt() == u.userId)
                    b.append("<p>").append(o.get("orderno").getAsString()).append(o.get("paid").getAsBoolean() ? " paid" : " unpaid").append("</p>");
        }
        return b.append("</body></html>").toString();
    }

    /** A form back to the page it is on (GET): the page's m, a and token as hidden fields, then inputs. */
    private static String pageForm(Map<String, String> p, String inputs) {
        StringBuilder f = new StringBuilder("<form method=\"get\">");
        for (String k : new String[]{"m", "a", "token"})
            if (p.containsKey(k)) f.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(p.get(k))).append("\">");
        return f.append(inputs).append("</form>").toString();
    }

    // ---- rules and helpers ----

    private User user(String token) {
        if (token != null && replaced.contains(token)) throw new Fail(TOKEN_REPLACED, "logged in elsewhere");
        User u = token == null ? null : tokens.get(token);
        if (u == null) throw new Fail(INVALID_TOKEN, "invalid token");
        return u;
    }

    private JsonElement login(User u) {
        if (u.token != null) {
            tokens.remove(u.token);
            replaced.add(u.token);
        }
        u.token = sha1(u.userId + ":" + random.nextLong());
        tokens.put(u.token, u);
        return gson.toJsonTree(u);
    }

    private User newUser(String mobile, String password, String accountType) {
        User u = new User();
        u.userId = ++nextId;
        u.mobile = mobile;
        u.password = password;
        u.accountType = accountType;
        u.money = data.getAsJsonObject("price").get("newUser").getAsDouble();
        users.put(mobile, u);
        return u;
    }

    private void useCode(String mobile, String vcode) {
        if (vcode == null || !vcode.equals(smsCodes.get(mobile))) throw new Fail(BAD_VCODE, "wrong verification code");
        smsCodes.remove(mobile);
    }

    private void charge(User u, String what) {
        double price = data.getAsJsonObject("price").get(what).getAsDouble();
        if (u.money < price) throw new Fail(NOT_ENOUGH, "balance not enough");
        u.money = Math.round((u.money - price) * 100) / 100.0;
    }

    private JsonObject own(User u, Map<String, String> p) {
        String id = p.containsKey("questionId") ? p.get("questionId") : need(p, "sessionId");
        JsonObject q = find(questions, "questionId", id);
        if (q.get("questionerId").getAsInt() != u.userId) throw new Fail(NOT_FOUND, "not your question");
        return q;
    }

    private JsonObject page(List<JsonElement> list, Map<String, String> p) {
        int count = Integer.parseInt(need(p, "pageCount")), index = Integer.parseInt(need(p, "pageIndex"));
        JsonArray a = new JsonArray();
        for (int i = index * count; i < Math.min(list.size(), (index + 1) * count); i++) a.add(list.get(i));
        JsonObject r = new JsonObject();
        r.add("data", a);
        r.addProperty("totalCount", list.size());
        return r;
    }

    /** A copy of o whose addresses on this server ("/...") are made absolute with base. */
    private static JsonObject absolute(JsonElement o, String base, String... fields) {
        JsonObject r = new JsonParser().parse(o.toString()).getAsJsonObject();
        for (String f : fields) if (str(r, f).startsWith("/")) r.addProperty(f, base + str(r, f));
        return r;
    }

    /** The resource's folder ("dir", relative to the working directory, the project root) as a zip. */
    private static byte[] zip(JsonObject res) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        java.nio.file.Path dir = new File(str(res, "dir")).toPath();
        List<java.nio.file.Path> all = new ArrayList<>();
        if (java.nio.file.Files.isDirectory(dir))
            try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(dir)) {
                walk.skip(1).forEach(all::add); // each folder before what it holds, as the app's extractor needs
            }
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(b)) {
            for (java.nio.file.Path f : all) {
                boolean folder = java.nio.file.Files.isDirectory(f);
                z.putNextEntry(new java.util.zip.ZipEntry(dir.relativize(f).toString().replace(File.separatorChar, '/') + (folder ? "/" : "")));
                if (!folder) z.write(java.nio.file.Files.readAllBytes(f));
            }
        }
        return b.toByteArray();
    }

    private JsonObject city(String name, int parentId) {
        for (JsonElement e : filter("cities", "parentId", "" + parentId)) if (str(e, "name").equals(name)) return e.getAsJsonObject();
        throw new Fail(NOT_FOUND, "no such place: " + name);
    }

    private JsonArray filter(String list, String field, String value) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list)) if (str(e, field).equals(value)) r.add(e);
        return r;
    }

    private static JsonObject find(Iterable<? extends JsonElement> list, String field, String value) {
        for (JsonElement e : list) if (str(e, field).equals(value)) return e.getAsJsonObject();
        throw new Fail(NOT_FOUND, "no " + field + " " + value);
    }

    private static boolean matches(Map<String, String> p, String key, String value) {
        return p.get(key) == null || p.get(key).equals(value);
    }

    static String str(JsonElement e, String field) {
        JsonElement v = e.getAsJsonObject().get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int id(JsonObject o) { return o.get("id").getAsInt(); }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) throw new Fail(BAD_PARAMS, "missing " + key);
        return v;
    }

    private static JsonElement ok() { return new com.google.gson.JsonPrimitive(1); }

    private static void form(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) if (c != '\r') b.write(c);
        return b.toString("ISO-8859-1");
    }

    static String sha1(Object s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s instanceof byte[] ? (byte[]) s : String.valueOf(s).getBytes("UTF-8"));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
