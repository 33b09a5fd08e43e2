package com.lanvavik.weishi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.handler.RegisterHandler;

import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** What the tests share: the backend stand-in on this machine, waiting on the main looper, a registered student. */
public final class TestServer {
    private TestServer() {
    }

    /** A handler's reply, waited for with await. */
    public static class Reply extends ServerCallback<Object> {
        public Object value;
        public ServerErrorEntity error;
        public boolean done;

        @Override
        public void onResult(Object data, ServerErrorEntity error) {
            value = data;
            this.error = error;
            done = true;
        }
    }

    /**
     * The backend stand-in with stubs/server/data.json on a free port, and the app's server setting
     * and upload host pointed at it.
     */
    public static StubServer start() throws Exception {
        return start(new File("stubs/server/data.json"));
    }

    public static StubServer start(File data) throws Exception {
        StubServer server = new StubServer(data, 0);
        AppConfig.setServerAddress("127.0.0.1:" + server.port());
        com.c.b.a_2.upHost = "http://127.0.0.1:" + server.port() + "/qiniu/up";
        return server;
    }

    /** A page of the stand-in, fetched (GET) as a WebView or a form of the page would. */
    public static String fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Runs what is due on the main looper until done, without moving the sandbox's clock. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        idleUntil(0, done);
    }

    /**
     * Runs the main looper until done, moving the sandbox's clock on by stepMillis per 10 ms sleep
     * (0: not at all), for up to about 30 s of real time, counted in sleeps (the sandbox's clock,
     * which System.currentTimeMillis() follows here, is not real time). done is asked once a round
     * and not again after it, as it may take what it reads.
     */
    public static void idleUntil(long stepMillis, Callable<Boolean> done) throws Exception {
        boolean reached = done.call();
        for (int i = 0; i < 3000 && !reached; i++) {
            Thread.sleep(10);
            if (stepMillis > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(stepMillis, TimeUnit.MILLISECONDS);
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            reached = done.call();
        }
        assertTrue("timed out", reached);
    }

    /** Runs the main looper until the handler has replied: the reply's value. */
    public static <T> T await(Reply r) throws Exception {
        return await(0, r);
    }

    /** As await, moving the sandbox's clock on by stepMillis a round. */
    @SuppressWarnings("unchecked")
    public static <T> T await(long stepMillis, final Reply r) throws Exception {
        idleUntil(stepMillis, new Callable<Boolean>() {
            public Boolean call() {
                return r.done;
            }
        });
        return (T) r.value;
    }

    /** Registers the phone with the server as a student: the server's reply. */
    public static UserInfoEntity register(String mobile) throws Exception {
        return register(0, mobile);
    }

    /** As register, moving the sandbox's clock on by stepMillis a round while it waits. */
    public static UserInfoEntity register(long stepMillis, String mobile) throws Exception {
        Reply r = new Reply();
        new RegisterHandler(RuntimeEnvironment.getApplication(), r).register(mobile, "secret1", -1, "Student", null);
        return await(stepMillis, r);
    }

    /** Registers the phone and keeps the reply as the app's logged-in user. */
    public static UserInfoEntity loggedIn(String mobile) throws Exception {
        return loggedIn(0, mobile);
    }

    public static UserInfoEntity loggedIn(long stepMillis, String mobile) throws Exception {
        UserInfoEntity user = register(stepMillis, mobile);
        BaseApp.saveUserInfo(user);
        return user;
    }
}
