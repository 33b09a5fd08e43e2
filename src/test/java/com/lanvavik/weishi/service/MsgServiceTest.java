/*
 * Robolectric tests of StudentMsgService, the student's MessageService, with no XMPP server to
 * reach. Packets are handed straight to the receive listeners the service put on its Smack
 * connection, read by reflection, so the service's own filters still decide which listener gets a
 * packet. setUp resets the static state these tests share: the server address, the current call
 * and the loading count left by screens started earlier. The tests check login without a server,
 * call signals reaching the matching listener callback, an incoming call kept pending with a
 * notification, and presence posted through EventCenter.
 */
package com.lanvavik.weishi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.TripleInt;
import com.lanvavik.weishi.common.xmpp.CallExtension;
import com.lanvavik.weishi.common.xmpp.PresenceExtension;
import com.lanvavik.weishi.student.service.StudentMsgService;
import com.lanvavik.weishi.student.view.MainActivity;
import com.lanvavik.weishi.ui.activity.CallIncomeActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsgServiceTest {

    @Before
    public void setUp() {
        AppConfig.setServerAddress("localhost"); // no xmpp server listens here
        // A current call left by an earlier test in the same JVM would otherwise be seen by this
        // one.
        MessageService.clearCurrentCall();
        // screens that earlier tests in this JVM left started still count as shown
        while (BaseApp.isLoading()) {
            // Releases one level per round until none is left, however many earlier screens added.
            BaseApp.releaseLoading();
        }
    }

    private static StudentMsgService create() {
        // Only onCreate runs. With no start command, no login intent is handled.
        return Robolectric.buildService(StudentMsgService.class).create().get();
    }

    /** Runs p through the listeners the service registered on its connection, filters included. */
    private static void deliver(MessageService s, Packet p) throws Exception {
        // recvListeners is private in Smack's Connection and maps each listener to a wrapper. The
        // wrapper's notifyListener applies the listener's filter before calling it. The map is
        // read from the service's connection field, so create must have set that up first.
        Field f = Connection.class.getDeclaredField("recvListeners");
        f.setAccessible(true);
        for (Object w : ((Map<?, ?>) f.get(s.connection)).values()) {
            Method notify = w.getClass().getMethod("notifyListener", Packet.class);
            notify.setAccessible(true);
            notify.invoke(w, p);
        }
    }

    public static class PresenceSubscriber {
        TripleInt got;

        /**
         * EventCenter calls this method on the main thread, which is why the presence test idles
         * the main looper before reading got.
         */
        public void onEventMainThread(TripleInt t) {
            got = t;
        }
    }

    private static Message callMessage(String action) {
        Message m = new Message();
        // The sender address becomes the pending call's peerId, as the incoming-call test asserts.
        m.setFrom("9@host/android");
        CallExtension ce = new CallExtension();
        ce.sessionId = "s1";
        ce.action = action;
        m.addExtension(ce);
        return m;
    }

    @Test
    public void loginWithoutReachableServerLeavesServiceOffline() throws Exception {
        Intent login = new Intent().putExtra("username", 7).putExtra("passwd", "pw");
        // startCommand hands over the login intent with user 7 and password pw, which starts the
        // login attempt.
        StudentMsgService s = Robolectric.buildService(StudentMsgService.class, login).create().startCommand(0, 1).get();
        final CountDownLatch loginDone = new CountDownLatch(1);
        Handler handler = ((MessageService) s).handler;
        // The runnable is queued on the service's handler after the login work, so the latch opens
        // only once the handler has got past it. await blocks this thread without idling the main
        // looper, so that handler's looper has to run on a thread of its own.
        handler.post(new Runnable() {
            public void run() {
                loginDone.countDown();
            }
        });
        assertTrue(loginDone.await(60, TimeUnit.SECONDS));
        assertTrue(MessageService.isRunning());
        assertFalse(s.isConnected());
        // With no connection, the service is still running but sendPacket returns false instead of
        // throwing.
        assertFalse(s.sendPacket(new Message("9@host")));
    }

    @Test
    public void callSignalsReachTheMatchingListenerCallback() throws Exception {
        StudentMsgService s = create();
        final List<String> got = new ArrayList<>();
        // A dynamic proxy records the name of each listener method called, in order, so no real
        // CallEventListener is needed.
        s.addCallListener((CallEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {CallEventListener.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        got.add(m.getName());
                        return null;
                    }
                }));
        for (String action : new String[] {"call_incompatible", "call_accept", "call_busy", "call_reject",
                "call_mute", "call_unmute", "call_terminate"}) {
            deliver(s, callMessage(action));
        }
        // The actions are sent in the same order as these method names, so each index pairs an
        // action with its callback.
        assertEquals(Arrays.asList("onCallIncompatible", "onCallAccepted", "onCallBusy", "onCallRejected",
                "onCallMute", "onCallUnmute", "onCallTerminate"), got);
    }

    @Test
    public void incomingCallIsNotifiedAndKeptPending() throws Exception {
        StudentMsgService s = create();
        // call_init from user 9 must be kept as the pending call, with notification 103 shown for
        // it.
        deliver(s, callMessage("call_init"));
        CallExtension pending = StudentMsgService.getPendingCall();
        assertEquals("s1 9@host/android", pending.sessionId + " " + pending.peerId);
        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(103));

        // the main screen shows the pending call one second after it starts; the call's own 50 s
        // timeout is left out, as the screen's failing requests pause on the test's clock
        ((MessageService) s).pendingCalls.clear();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Moves the sandbox clock on by one second, so the main screen's delayed check for a
        // pending call runs.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities the main screen started are skipped until the CallIncomeActivity launch
        // turns up or the queue runs out.
        while (shown != null && !CallIncomeActivity.class.getName().equals(shown.getComponent().getClassName())) {
            shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(shown);
        main.finish();
    }

    @Test
    public void presenceOfAUserIsPostedAsEvent() throws Exception {
        StudentMsgService s = create();
        PresenceSubscriber sub = new PresenceSubscriber();
        EventCenter.register(sub);
        PresenceExtension pe = new PresenceExtension();
        pe.userId = 9;
        // busy is left unset, and the posted triple is expected to carry 0 for it.
        pe.status = 1;
        Message m = new Message();
        m.addExtension(pe);
        deliver(s, m);
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering before the assertion keeps the subscriber from staying registered for
        // later tests, even when the assertion fails.
        EventCenter.unregister(sub);
        assertEquals("9 1 0", sub.got.first + " " + sub.got.second + " " + sub.got.third);
    }
}
