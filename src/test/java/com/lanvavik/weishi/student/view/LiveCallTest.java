/*
 * Tests StudentMsgService against the chat side of the test server and live calls with a scripted
 * Teacher client. Each test gets a fresh StubServer. Services made by service() are kept in a list
 * so that stop() can log them out, and any teacher is closed before the server stops. signedIn
 * sets up what a call needs: a connected message service, service bindings registered with
 * Robolectric, a connected Wi-Fi network, a junior grade and a connected teacher. Waits use
 * idleUntil with a 10 ms step.
 */
package com.lanvavik.weishi.student.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.TestServer;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.entity.OnlineTeacherEntity;
import com.lanvavik.weishi.common.xmpp.CallExtension;
import com.lanvavik.weishi.service.AudioPlayerService;
import com.lanvavik.weishi.service.DrawService;
import com.lanvavik.weishi.service.MessageService;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.service.StudentMsgService;
import com.lanvavik.weishi.student.view.adapter.TeacherViewHolder;
import com.lanvavik.weishi.ui.activity.CheckQuestionActivity;
import com.lanvavik.weishi.whiteboard.widget.BaseBoardView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;
import stub.server.Teacher;

/** The message service against the chat server of the backend stand-in, and live calls. */
@RunWith(RobolectricTestRunner.class)
public class LiveCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every service that service() built; stop() logs each one out so that no connection carries
     * over to the next test.
     */
    private final List<ServiceController<StudentMsgService>> services = new ArrayList<>();
    private StubServer server;
    /**
     * Set only by signedIn and null in the other tests, which is why stop() checks it before
     * closing.
     */
    private Teacher teacher;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stop() throws Exception {
        if (teacher != null) {
            teacher.close();
        }
        // The services log out while the server is still running; the server is stopped only after
        // that.
        for (ServiceController<StudentMsgService> s : services) {
            s.get().logout();
        }
        server.stop();
    }

    /**
     * The sandbox's clock moves no faster than real time, so the call's timeouts don't fire before
     * the servers' threads answer.
     */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // The step here is 10 ms per round, against 100 ms in AccountFlowTest.
        TestServer.idleUntil(10, done);
    }

    /** The message service as App.startServices starts it: the user id and token as its login. */
    private StudentMsgService service(UserInfoEntity user, String token) {
        // The extras serve as the login: username is the user id and passwd the token. A wrong
        // passwd, as in the stale-token test, gives a service that never connects.
        Intent login = new Intent(app, StudentMsgService.class).putExtra("username", user.userId).putExtra("passwd", token);
        // create followed by startCommand with flags 0 and start id 1 runs the service as a
        // started service; it isn't bound here.
        ServiceController<StudentMsgService> c = Robolectric.buildService(StudentMsgService.class, login).create().startCommand(0, 1);
        services.add(c);
        return c.get();
    }

    /**
     * Waits until a notification with this id is posted; the id tells the kinds apart, for example
     * 104 for the server notice and 105 for an offline message in the tests below.
     */
    private Notification notification(final int id) throws Exception {
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void serviceLogsInAndShowsTheNoticeAndOfflineMessageTheServerSends() throws Exception {
        final UserInfoEntity user = TestServer.loggedIn(10, "13800000011");
        final StudentMsgService s = service(user, user.token);
        // Both sides must agree before the notice is sent: the service reports connected and the
        // server lists the user as online.
        idleUntil(() -> s.isConnected() && server.isOnline(user.userId));

        assertTrue(server.notice(user.userId, "Maintenance", "The service pauses at 22:00"));
        Notification notice = notification(104);
        assertEquals("Maintenance", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The service pauses at 22:00", notice.extras.getString(Notification.EXTRA_TEXT));

        assertTrue(server.offlineMessage(user.userId, "q42", "Answered", "Teacher Li answered your question"));
        Notification offline = notification(105);
        assertEquals("Teacher Li answered your question", offline.extras.getString(Notification.EXTRA_TEXT));
        // The notification's PendingIntent opens CheckQuestionActivity with q42, the question id
        // taken from the offline message.
        Intent open = shadowOf(offline.contentIntent).getSavedIntent();
        assertEquals(CheckQuestionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("q42", open.getStringExtra("question_id"));
    }

    @Test
    public void anOldTokenIsRefusedAndASecondLoginEndsTheFirstWithTheMainScreenSayingWhy() throws Exception {
        // Three logins for one user: the one with the wrong token is refused, the first good one
        // connects, and the second good one takes the session over.
        final UserInfoEntity user = TestServer.loggedIn(10, "13800000012");
        final StudentMsgService stale = service(user, "not-the-token");
        final StudentMsgService first = service(user, user.token);
        idleUntil(() -> first.isConnected());
        assertFalse(stale.isConnected());
        // The main screen must be up so that it can show the toast when the first login is ended.
        Robolectric.buildActivity(MainActivity.class).setup();

        final StudentMsgService second = service(user, user.token); // the account signs in on another device
        idleUntil(() -> second.isConnected() && !first.isConnected());
        assertTrue(server.isOnline(user.userId));
        idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.login_with_other_device)));
    }

    /** A student signed in with the message service logged in and bound, as the board screen binds it. */
    private UserInfoEntity signedIn(String mobile) throws Exception {
        UserInfoEntity user = TestServer.loggedIn(10, mobile);
        final StudentMsgService s = service(user, user.token);
        idleUntil(() -> s.isConnected());
        // Bindings are registered per intent, so screens that bind any of the three services get
        // these binders; the message service binder belongs to the service whose login the wait
        // above confirmed.
        bind(StudentMsgService.class, s.onBind(null));
        bind(AudioPlayerService.class, Robolectric.setupService(AudioPlayerService.class).onBind(null));
        bind(DrawService.class, Robolectric.setupService(DrawService.class).onBind(null));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("board_help", true).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app checks the network type before a call, so a connected Wi-Fi network is set here.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // calls need Wi-Fi or 3G
        BaseApp.saveUserGradeId(8); // a junior student: the Teachers tab lists the junior teachers
        // Connects a teacher client to the server's port; its events list records what it
        // receives, and its answer field sets how it replies to a call.
        teacher = new Teacher("127.0.0.1:" + server.port(), "13900009001", "teacher1");
        return user;
    }

    private void bind(Class<?> service, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    /**
     * Drains started activities across looper rounds until one for screen appears; starts of other
     * screens that are read before it are consumed.
     */
    private Intent started(final Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** The main screen's Teachers tab: the row of teacher id. */
    private TeacherViewHolder teacherRow(int id) throws Exception {
        // Tab index 1 is the Teachers tab, and the wait covers the list loading from the server.
        // The row comes from adapter.getView with no convertView, so the holder belongs to a newly
        // made view rather than one on screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTabsFragment tabs = (MainTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.shadow_content);
        tabs.tabs[1].performClick();
        OnlineTeacherListFragment list = null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (f instanceof OnlineTeacherListFragment) list = (OnlineTeacherListFragment) f;
        final OnlineTeacherListFragment page = list;
        idleUntil(() -> page.adapter.getCount() > 0);
        for (int i = 0; i < page.adapter.getCount(); i++) {
            if (((OnlineTeacherEntity) page.adapter.getItem(i)).userId == id) {
                return (TeacherViewHolder) page.adapter.getView(i, null, (ViewGroup) page.getView()).getTag();
            }
        }
        throw new AssertionError("teacher " + id + " not listed");
    }

    /** The main screen's Teachers tab: taps the call button on the row of teacher id. */
    private OnlineBoardActivity callFromTeachersTab(int id) throws Exception {
        teacherRow(id).actionButton.performClick();
        // started keeps waiting until the app records the board's start, and the board is then
        // built from that intent.
        return Robolectric.buildActivity(OnlineBoardActivity.class, started(OnlineBoardActivity.class)).setup().get();
    }

    /**
     * receivedActions is a private field of BaseBoardView, read by reflection; its size counts the
     * actions the board has received.
     */
    private static int received(OnlineBoardActivity board) throws Exception {
        Field f = BaseBoardView.class.getDeclaredField("receivedActions");
        f.setAccessible(true);
        return ((List<?>) f.get(board.findViewById(R.id.whiteboard))).size();
    }

    /**
     * Draws one line from (60,300) to (160,360): down, move and up, with event times 0, 50 and 100
     * ms after now.
     */
    private static void stroke(OnlineBoardActivity board) {
        View v = board.findViewById(R.id.whiteboard);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 360, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 360, 0));
    }

    @Test
    public void aCallFromTheTeachersTabConnectsDrawsBothWaysAndEndsInTheEvaluation() throws Exception {
        final UserInfoEntity user = signedIn("13800000013");
        final OnlineBoardActivity board = callFromTeachersTab(teacher.userId);
        // The call counts as connected only when the teacher sees the student in its room and the
        // board has received something.
        idleUntil(() -> teacher.events.contains("peer in room " + user.userId) && received(board) > 0);

        stroke(board);
        idleUntil(() -> teacher.events.contains("stroke from " + user.userId));

        // Finishing asks for confirmation; the positive button ends the call and starts
        // EvaluateActivity with a session id.
        board.findViewById(R.id.btn_finish).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent evaluate = started(EvaluateActivity.class);
        assertFalse(evaluate.getStringExtra("session_id").isEmpty());
        // The teacher must receive the terminate, and the room named by the teacher's id must be
        // closed on the server.
        idleUntil(() -> teacher.events.contains("call_terminate from " + user.userId) && !server.isRoomOpen("" + teacher.userId));
        idleUntil(() -> board.isFinishing());
    }

    @Test
    public void aCallCancelledWhileTheBalanceLoadsOpensNothing() throws Exception {
        signedIn("13800000017");
        TeacherViewHolder row = teacherRow(teacher.userId);
        // The server's lock is held across the tap and the back press, so the balance reply can
        // come only after the dialog is dismissed.
        synchronized (server) { // the server answers the balance once the user has pressed back
            row.actionButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the lock is released, about 500 ms of real time, with the looper idled every 10 ms,
        // lets the late reply arrive and be handled.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each recorded start is checked, and none may be the board screen.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            assertFalse(OnlineBoardActivity.class.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void theAskNowLinkOfATeachersProfileOpensTheBoard() throws Exception {
        TestServer.loggedIn(10, "13800000016");
        bind(AudioPlayerService.class, Robolectric.setupService(AudioPlayerService.class).onBind(null));
        BaseApp.saveUserGradeId(8);
        // The teacher with id 9001 is looked up in the list; its profile button starts
        // TeacherInfoActivity.
        teacherRow(9001).profileButton.performClick();
        TeacherInfoActivity profile = Robolectric.buildActivity(TeacherInfoActivity.class, started(TeacherInfoActivity.class)).setup().get();
        WebView view = (WebView) profile.findViewById(R.id.webView);
        // The WebView doesn't render here, so the page is fetched directly and its Ask now link is
        // pulled out with a regular expression.
        String html = TestServer.fetch(shadowOf(view).getLastLoadedUrl());
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">Ask now</a>").matcher(html);
        assertTrue(html, link.find());
        // the WebView hands the tapped link to the screen
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
        // shouldOverrideUrlLoading returning true means the screen handled the link itself, which
        // starts the board with user_id 9001.
        assertEquals(9001, started(OnlineBoardActivity.class).getIntExtra("user_id", 0));
    }

    @Test
    public void aRejectedCallEndsTheBoardAndTheNextCallConnects() throws Exception {
        final UserInfoEntity user = signedIn("13800000014");
        // answer is set before the call is placed, so the teacher rejects this one and accepts the
        // next.
        teacher.answer = "reject";
        final OnlineBoardActivity refused = callFromTeachersTab(teacher.userId);
        // The rejection finishes the board and shows online_call_peer_reject, a string from the
        // lib resources.
        idleUntil(() -> refused.isFinishing());
        assertTrue(ShadowToast.showedToast(app.getString(com.lanvavik.weishi.lib.R.string.online_call_peer_reject)));

        // the refused call left its room open; the next call replaces it
        teacher.answer = "accept";
        final OnlineBoardActivity board = callFromTeachersTab(teacher.userId);
        idleUntil(() -> teacher.events.contains("peer in room " + user.userId) && received(board) > 0);
    }

    @Test
    public void anIncomingCallInTheBackgroundIsNotifiedAndAnsweredWithoutAMissedCall() throws Exception {
        final UserInfoEntity user = signedIn("13800000015");
        // Releasing every loading hold leaves no screen of the app counted as shown, so an
        // incoming call is notified instead of opened.
        while (BaseApp.isLoading()) {
            BaseApp.releaseLoading(); // no screen of the app is shown
        }
        teacher.call(user.userId);
        // The ringing notification has id 103 and its text is call_from formatted with the
        // caller's name.
        Notification ringing = notification(103);
        assertEquals(String.format(app.getString(R.string.call_from), "Teacher Li"),
                ringing.extras.getString(Notification.EXTRA_TEXT));

        // The call is answered through the notification's saved intent, which also carries the
        // call extra read below.
        Intent answer = shadowOf(ringing.contentIntent).getSavedIntent();
        final OnlineBoardActivity board = Robolectric.buildActivity(OnlineBoardActivity.class, answer).setup().get();
        // The board asks whether to take the call, and the positive button accepts it.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> teacher.events.contains("peer in room " + user.userId) && received(board) > 0);
        CallExtension call = answer.getParcelableExtra("call");
        // pendingCalls is a private map in MessageService, read by reflection; after answering, it
        // must no longer hold the call's session id.
        Field pending = MessageService.class.getDeclaredField("pendingCalls");
        pending.setAccessible(true);
        assertFalse(((Map<?, ?>) pending.get(services.get(0).get())).containsKey(call.sessionId));
    }
}
