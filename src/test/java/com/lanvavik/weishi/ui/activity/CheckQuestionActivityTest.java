package com.lanvavik.weishi.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.handler.RegisterHandler;
import com.lanvavik.weishi.common.serverapi.handler.SendQuestionHandler;
import com.lanvavik.weishi.lib.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The question screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckQuestionActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    static class Result extends ServerCallback<Object> {
        Object value;

        @Override
        public void onResult(Object v, ServerErrorEntity e) {
            value = v;
        }
    }

    private static Object await(Result r) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; r.value == null && System.currentTimeMillis() < end; Thread.sleep(5))
            shadowOf(Looper.getMainLooper()).idle();
        return r.value;
    }

    @Test
    public void showsTheQuestionLoadedById() throws Exception {
        StubServer server = new StubServer(new File("stubs/server/data.json"), 0);
        try {
            AppConfig.setServerAddress("127.0.0.1:" + server.port());
            Result r = new Result();
            new RegisterHandler(app, r).register("13800000009", "secret1", -1, "Student", null);
            String token = ((UserInfoEntity) await(r)).token;
            new SendQuestionHandler(app, r = new Result()).sendQuestion("1", "p1.jpg", null, 0, null, "solve 2x=4", 7, token);
            QuestionDetailEntity q = (QuestionDetailEntity) await(r);

            Intent intent = new Intent(app, CheckQuestionActivity.class).putExtra("question_id", q.questionId);
            CheckQuestionActivity activity = Robolectric.buildActivity(CheckQuestionActivity.class, intent).setup().get();
            TextView description = (TextView) activity.findViewById(R.id.question_description);
            for (long end = System.currentTimeMillis() + 10000; description.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(5))
                shadowOf(Looper.getMainLooper()).idle();
            assertEquals("solve 2x=4", description.getText().toString());
            assertFalse(activity.loadingDialog.isShowing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aMissingIdIsToldAndLeavesTheScreenEmpty() {
        CheckQuestionActivity activity = Robolectric.buildActivity(CheckQuestionActivity.class,
                new Intent(app, CheckQuestionActivity.class)).setup().get();
        assertEquals(app.getString(R.string.api_params_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((TextView) activity.findViewById(R.id.question_description)).length());
    }
}
