package com.lanvavik.weishi.student.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.handler.RegisterHandler;
import com.lanvavik.weishi.student.service.StudentMsgService;
import com.lanvavik.weishi.ui.activity.CheckQuestionActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stub.server.StubServer;

/** Issue 11: the message service against the chat server of the backend stand-in, and live calls. */
@RunWith(RobolectricTestRunner.class)
public class LiveCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<StudentMsgService>> services = new ArrayList<>();
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = new StubServer(new File("stubs/server/data.json"), 0);
        AppConfig.setServerAddress("127.0.0.1:" + server.port());
    }

    @After
    public void stop() throws Exception {
        for (ServiceController<StudentMsgService> s : services) {
            s.get().logout();
        }
        server.stop();
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue("timed out", done.call());
    }

    private UserInfoEntity student(String mobile) throws Exception {
        final UserInfoEntity[] user = new UserInfoEntity[1];
        new RegisterHandler(app, new ServerCallback<Object>() {
            @Override
            public void onResult(Object data, ServerErrorEntity error) {
                user[0] = (UserInfoEntity) data;
            }
        }).register(mobile, "secret1", -1, "Student", null);
        idleUntil(() -> user[0] != null);
        BaseApp.saveUserInfo(user[0]);
        return user[0];
    }

    /** The message service as App.startServices starts it: the user id and token as its login. */
    private StudentMsgService service(UserInfoEntity user, String token) {
        Intent login = new Intent(app, StudentMsgService.class).putExtra("username", user.userId).putExtra("passwd", token);
        ServiceController<StudentMsgService> c = Robolectric.buildService(StudentMsgService.class, login).create().startCommand(0, 1);
        services.add(c);
        return c.get();
    }

    private Notification notification(final int id) throws Exception {
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void serviceLogsInAndShowsTheNoticeAndOfflineMessageTheServerSends() throws Exception {
        final UserInfoEntity user = student("13800000011");
        final StudentMsgService s = service(user, user.token);
        idleUntil(() -> s.isConnected() && server.isOnline(user.userId));

        assertTrue(server.notice(user.userId, "Maintenance", "The service pauses at 22:00"));
        Notification notice = notification(104);
        assertEquals("Maintenance", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The service pauses at 22:00", notice.extras.getString(Notification.EXTRA_TEXT));

        assertTrue(server.offlineMessage(user.userId, "q42", "Answered", "Teacher Li answered your question"));
        Notification offline = notification(105);
        assertEquals("Teacher Li answered your question", offline.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(offline.contentIntent).getSavedIntent();
        assertEquals(CheckQuestionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("q42", open.getStringExtra("question_id"));
    }

    @Test
    public void anOldTokenIsRefusedAndASecondLoginEndsTheFirst() throws Exception {
        final UserInfoEntity user = student("13800000012");
        final StudentMsgService stale = service(user, "not-the-token");
        final StudentMsgService first = service(user, user.token);
        idleUntil(() -> first.isConnected());
        assertFalse(stale.isConnected());

        final StudentMsgService second = service(user, user.token);
        idleUntil(() -> second.isConnected() && !first.isConnected());
        assertTrue(server.isOnline(user.userId));
    }
}
