// Stand-in for the pay SDK's billing and sign-in server (no server ships with the code): the
// com.fentenix SDK's HttpRequester posts every request to <fentenix.pay.server>passport. It answers
// the commands the SDK sends (init 1, begin and end session 2/3, login 4, register 5, pricing 6,
// config 17, FAQ 273, pay order 769) in the shapes its response classes read, checks each request's
// Body-Sign and signs each reply the way payment/request/RequestTask checks them. Accounts,
// sessions and transactions live in memory; apps, wares, pay types and the FAQ come from pay.json.
// It never pays: nothing charges an account, so a pay order is refused for the balance, and an
// order counts as paid only after markPaid(exorderno) from Java (tests). JDK HttpServer + gson.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PayServer {
    /** The key the SDK signs config and FAQ requests with, and checks their replies with. */
    static final String SHARED_KEY = "abcdefghijklmnopqrstuvwx";
    static final int BAD_REQUEST = 1, NOT_LOGGED_IN = 100, NO_ACCOUNT = 101, BAD_PASSWORD = 102, NAME_TAKEN = 103,
            SHORT_BALANCE = 106, NO_SESSION = 998;

    static class Account { String name, password, token; }
    static class Session { String id, key; JsonObject app; Account account; }
    static class Trans { String id, exorderno; JsonObject app; int price; List<Integer> fees = new ArrayList<>(); }

    private final JsonObject data;
    private final HttpServer http;
    private final String path;
    private final Map<String, Account> accounts = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Trans> transactions = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    /** Listens on 127.0.0.1:port (0: a free port) at the path of the fentenix.pay.server setting. */
    public PayServer(File dataFile, int port) throws Exception {
        data = new JsonParser().parse(new InputStreamReader(new FileInputStream(dataFile), "UTF-8")).getAsJsonObject();
        path = URI.create(setting()).getPath();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext(path, this::serve);
        http.start();
    }

    /** The SDK's setting, with HttpRequester's default. */
    static String setting() { return System.getProperty("fentenix.pay.server", "http://localhost:8089/pay/"); }

    /** The port the fentenix.pay.server setting names. */
    public static int settingPort() { return URI.create(setting()).getPort(); }

    /** The address to give the SDK (HttpRequester.serverUrl). */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + path; }

    public void stop() { http.stop(0); }

    /** Marks the app's order paid; the only way anything becomes paid. */
    public synchronized void markPaid(String exorderno) { paid.add(exorderno); }

    private void serve(HttpExchange ex) throws java.io.IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        String[] key = {""};
        int status = 200;
        byte[] out;
        try {
            if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().equals(path + "passport"))
                throw new IllegalArgumentException("no such path");
            JsonObject req = new JsonParser().parse(body).getAsJsonObject();
            out = answer(req, body, String.valueOf(ex.getRequestHeaders().getFirst("Body-Sign")), key).toString().getBytes("UTF-8");
        } catch (RuntimeException e) {
            status = 400;
            out = String.valueOf(e).getBytes("UTF-8");
        }
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().add("Body-Sign", md5(key[0] + new String(out, "UTF-8") + key[0]));
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** The reply to one request; key[0] becomes the key its Body-Sign is made with. */
    private synchronized JsonObject answer(JsonObject req, String body, String sign, String[] key) {
        int cmd = req.get("commandId").getAsInt();
        JsonObject r = new JsonObject();
        r.addProperty("commandId", 0x8000 | cmd);
        try {
            if (cmd == 1) {
                // The SDK signs an init with the keys it holds, and it holds none before its first
                // init; it checks the reply with its order key, empty before its first session.
                if (!sign.equals(enc(enc(md5(body), ""), ""))) throw new StubServer.Fail(BAD_REQUEST, "bad sign");
                if (StubServer.str(req, "firstKey").isEmpty() || StubServer.str(req, "secondKey").isEmpty())
                    throw new StubServer.Fail(BAD_REQUEST, "no keys");
            } else if (cmd == 2) {
                key[0] = beginSession(req, body, sign, r);
            } else if (cmd == 17 || cmd == 273) {
                key[0] = SHARED_KEY;
                if (!sign.equals(md5(SHARED_KEY + body + SHARED_KEY))) throw new StubServer.Fail(BAD_REQUEST, "bad sign");
                if (!sessions.containsKey(StubServer.str(req, "preGetData"))) throw new StubServer.Fail(NO_SESSION, "session expired");
                if (cmd == 273) r.add("items", data.get("faq"));
                else if (!StubServer.str(req, "version").equals(StubServer.str(data, "configVersion")))
                    throw new StubServer.Fail(BAD_REQUEST, "no config of that version");
            } else {
                Session s = null;
                for (Session x : sessions.values())
                    if (sign.equals(cmd == 769 ? enc(md5(body), x.key) : md5(x.key + body + x.key))) s = x;
                if (s == null) throw new StubServer.Fail(NO_SESSION, "session expired");
                key[0] = s.key;
                if (cmd == 3) sessions.remove(s.id);
                else if (cmd == 4) login(s, req, r);
                else if (cmd == 5) register(s, req, r);
                else if (cmd == 6) price(s, req, r);
                else if (cmd == 769) payOrder(s, req);
                else throw new StubServer.Fail(BAD_REQUEST, "unknown command " + cmd);
            }
            r.addProperty("resultCode", 0);
        } catch (StubServer.Fail f) {
            r.addProperty("resultCode", f.code);
            r.addProperty("errorMessage", f.getMessage());
            r.addProperty("message", f.getMessage());
        }
        return r;
    }

    /** The token is "appId#orderKey" encrypted with the app's key; the order key signs the session. */
    private String beginSession(JsonObject req, String body, String sign, JsonObject r) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            String t = dec(StubServer.str(req, "token"), StubServer.str(app, "appKey")), prefix = StubServer.str(app, "appId") + "#";
            if (t == null || !t.startsWith(prefix) || t.length() == prefix.length()) continue;
            String k = t.substring(prefix.length());
            if (!sign.equals(md5(k + body + k))) throw new StubServer.Fail(BAD_REQUEST, "bad sign");
            Session s = new Session();
            s.id = "s" + (++nextId);
            s.key = k;
            s.app = app;
            sessions.put(s.id, s);
            r.addProperty("userId", s.id);
            r.addProperty("cfgVersion", StubServer.str(data, "configVersion"));
            return k;
        }
        throw new StubServer.Fail(BAD_REQUEST, "unknown app");
    }

    /** loginType 4: the token a login gave, encrypted; 3: name and encrypted password; else refused. */
    private void login(Session s, JsonObject req, JsonObject r) {
        Account a;
        if (req.get("loginType").getAsInt() == 4) {
            a = tokens.get(dec(StubServer.str(req, "account"), s.key));
            if (a == null) throw new StubServer.Fail(NO_ACCOUNT, "login expired, please log in again");
        } else {
            a = accounts.get(StubServer.str(req, "account"));
            if (a == null) throw new StubServer.Fail(NO_ACCOUNT, "no such account");
            if (req.get("loginType").getAsInt() != 3 || a.password == null
                    || !a.password.equals(dec(StubServer.str(req, "password"), s.key)))
                throw new StubServer.Fail(BAD_PASSWORD, "wrong password");
        }
        signIn(s, a, r);
    }

    /** registerType 1: the user's name and encrypted password; 0 (silent): an account known by its token. */
    private void register(Session s, JsonObject req, JsonObject r) {
        Account a = new Account();
        if (req.get("registerType").getAsInt() == 1) {
            JsonObject u = req.has("userInfo") ? req.getAsJsonObject("userInfo") : new JsonObject();
            a.name = StubServer.str(u, "userName").trim();
            a.password = dec(StubServer.str(u, "password"), s.key);
            if (a.name.isEmpty() || a.password == null || a.password.isEmpty())
                throw new StubServer.Fail(BAD_REQUEST, "enter an account name and a password");
            if (accounts.containsKey(a.name)) throw new StubServer.Fail(NAME_TAKEN, "account name taken");
        } else {
            do a.name = "u" + (++nextId); while (accounts.containsKey(a.name));
        }
        byte[] t = new byte[18];
        random.nextBytes(t);
        a.token = Base64.getUrlEncoder().encodeToString(t);
        accounts.put(a.name, a);
        tokens.put(a.token, a);
        signIn(s, a, r);
    }

    private static void signIn(Session s, Account a, JsonObject r) {
        s.account = a;
        r.addProperty("userName", a.name);
        r.addProperty("token", a.token);
    }

    /**
     * Prices the app's signed order ("json&sign=md5(json+appKey)") for the session's account: the
     * fee choices are the order's price and the ware's other prices, the pay types those of
     * pay.json with the balance. An order marked paid gets no transId, so the SDK reports it paid.
     */
    private void price(Session s, JsonObject req, JsonObject r) {
        if (s.account == null) throw new StubServer.Fail(NOT_LOGGED_IN, "please log in first");
        String signed = StubServer.str(req, "transData"), appKey = StubServer.str(s.app, "appKey");
        int i = signed.lastIndexOf("&sign=");
        if (i < 0 || !md5(signed.substring(0, i) + appKey).equals(signed.substring(i + 6)))
            throw new StubServer.Fail(BAD_REQUEST, "the order's sign is wrong");
        JsonObject order = new JsonParser().parse(signed.substring(0, i)).getAsJsonObject(), ware = null;
        for (JsonElement w : s.app.getAsJsonArray("wares"))
            if (StubServer.str(w, "waresId").equals(StubServer.str(order, "waresid"))) ware = w.getAsJsonObject();
        int price = order.has("price") ? order.get("price").getAsInt() : 0;
        if (!StubServer.str(order, "appid").equals(StubServer.str(s.app, "appId")) || ware == null || price <= 0)
            throw new StubServer.Fail(BAD_REQUEST, "no such app, ware or price");
        String exorderno = StubServer.str(order, "exorderno");
        Trans t = null;
        for (Trans x : transactions.values())
            if (x.app == s.app && x.exorderno.equals(exorderno) && x.price == price) t = x;
        if (t == null) {
            t = new Trans();
            t.id = "T" + (++nextId);
            t.app = s.app;
            t.exorderno = exorderno;
            t.price = price;
            t.fees.add(price);
            for (JsonElement f : ware.getAsJsonArray("fees")) if (!t.fees.contains(f.getAsInt())) t.fees.add(f.getAsInt());
            transactions.put(t.id, t);
        }
        boolean done = paid.contains(exorderno);
        JsonObject result = new JsonObject();
        result.addProperty("exorderno", exorderno);
        result.addProperty("transid", t.id);
        result.addProperty("appid", StubServer.str(s.app, "appId"));
        result.addProperty("waresid", StubServer.str(ware, "waresId"));
        result.addProperty("price", price);
        result.addProperty("result", done ? 0 : 1);
        String text = result.toString();
        r.addProperty("signData", enc(text + "&sign=" + md5(text + appKey), s.key));
        r.addProperty("transId", done ? "" : t.id);
        r.addProperty("transIdData", enc(t.id, s.key));
        r.addProperty("orderId", t.id);
        r.addProperty("appName", StubServer.str(s.app, "name"));
        r.addProperty("waresName", StubServer.str(ware, "name"));
        r.addProperty("servicePhone", StubServer.str(s.app, "servicePhone"));
        JsonArray fees = new JsonArray(), items = new JsonArray(), channels = new JsonArray();
        for (int amount : t.fees) {
            JsonObject f = new JsonObject();
            f.addProperty("feeId", "f" + amount);
            f.addProperty("name", StubServer.str(ware, "name") + " " + amount / 100 + "." + String.format("%02d", amount % 100));
            f.addProperty("amount", amount);
            f.addProperty("feeMode", 1);
            f.addProperty("feeValue", amount);
            fees.add(f);
        }
        r.add("feeInfos", fees);
        r.add("payTypes", data.get("payTypes")); // a balance (type 7) of 0: nothing charges an account
        JsonObject balance = new JsonObject(), item = new JsonObject();
        balance.addProperty("type", 7);
        balance.addProperty("value", 0);
        channels.add(balance);
        r.add("payChannels", channels);
        item.addProperty("code", StubServer.str(ware, "waresId"));
        items.add(item);
        r.add("items", items);
    }

    /** Pays a priced order from the balance: the amount must be the chosen fee's. */
    private void payOrder(Session s, JsonObject req) {
        Trans t = transactions.get(StubServer.str(req, "orderId"));
        String fee = StubServer.str(req, "payType");
        if (s.account == null || t == null || t.app != s.app) throw new StubServer.Fail(BAD_REQUEST, "no such order");
        if (!fee.matches("f\\d+") || !t.fees.contains(Integer.parseInt(fee.substring(1)))
                || req.get("amount").getAsInt() != Integer.parseInt(fee.substring(1)))
            throw new StubServer.Fail(BAD_REQUEST, "the amount is not the fee's");
        if (!paid.contains(t.exorderno)) throw new StubServer.Fail(SHORT_BALANCE, "balance:0");
    }

    // ---- the SDK's digest and cipher (see com/fentenix/.../utils/DesProxy): MD5 hex, and
    // Triple-DES/ECB/PKCS5 in Base64 with the key's MD5 as the cipher key ----

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] m = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), k = Arrays.copyOf(m, 24);
        System.arraycopy(m, 0, k, 16, 8);
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "DESede"));
        return c;
    }

    static String enc(String s, String key) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** null when s does not decrypt with key. */
    static String dec(String s, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(s)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
