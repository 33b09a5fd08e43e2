package com.lanvavik.weishi.student.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.handler.RegisterHandler;
import com.lanvavik.weishi.student.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Recharge through the pay SDK: the app's backend is the stand-in, the pay server is not reachable. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = new StubServer(new File("stubs/server/data.json"), 0);
        AppConfig.setServerAddress("127.0.0.1:" + server.port());
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue("timed out", done.call());
    }

    @Test
    public void fentenixRechargeIsNotPaidWithoutPayServer() throws Exception {
        final UserInfoEntity[] user = new UserInfoEntity[1];
        new RegisterHandler(RuntimeEnvironment.getApplication(), new ServerCallback<Object>() {
            @Override
            public void onResult(Object data, ServerErrorEntity error) {
                user[0] = (UserInfoEntity) data;
            }
        }).register("13800000009", "secret1", -1, "Student", null);
        idleUntil(() -> user[0] != null);
        BaseApp.saveUserInfo(user[0]);

        final PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.activity_pay_payment_fentenix)).setChecked(true);
        activity.findViewById(R.id.activity_pay_recharge_button).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.fentenix.ui.PayActivity.class.getName(), started.getComponent().getClassName());

        final Activity pay = Robolectric.buildActivity(com.fentenix.ui.PayActivity.class, started).setup().get();
        idleUntil(() -> pay.isFinishing());
        assertEquals(activity.getString(R.string.alipay_status_99), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
