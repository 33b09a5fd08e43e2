/*
 * Tests the question screen end to end against a stub server that TestServer starts; each
 * networked test stops it in a finally block. Questions are created through SendQuestionHandler,
 * whose callback result a Reply collects and await unwraps, and the screen is then opened with the
 * returned id. TestServer.idleUntil runs the looper until a condition holds, because loading
 * finishes asynchronously. The second test also routes service binding to real service instances
 * and follows the path from the main screen's question list through the question screen to the
 * whiteboard replay. The third opens the screen with no id and needs no server.
 */
package com.lanvavik.weishi.ui.activity;

import static org.junit.Assert.*;
import static com.lanvavik.weishi.TestServer.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.TestServer;
import com.lanvavik.weishi.TestServer.Reply;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.handler.SendQuestionHandler;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.service.AudioPlayerService;
import com.lanvavik.weishi.service.DrawService;
import com.lanvavik.weishi.student.view.MainActivity;
import com.lanvavik.weishi.whiteboard.ReplayFileTest;
import com.lanvavik.weishi.whiteboard.activity.ReplayBoardActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

/** The question screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckQuestionActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheQuestionLoadedById() throws Exception {
        // Started before registering, so both the registration and the screen's load have a
        // server. Stopping it in finally keeps a failed assertion from leaving it running for
        // later tests.
        StubServer server = TestServer.start();
        try {
            String token = TestServer.register("13800000009").token;
            Reply r = new Reply();
            // The description passed here is the text the screen must later show. The new
            // question's id comes back in the entity awaited below.
            new SendQuestionHandler(app, r).sendQuestion("1", "p1.jpg", null, 0, null, "solve 2x=4", 7, token);
            QuestionDetailEntity q = (QuestionDetailEntity) await(r);

            Intent intent = new Intent(app, CheckQuestionActivity.class).putExtra("question_id", q.questionId);
            CheckQuestionActivity activity = Robolectric.buildActivity(CheckQuestionActivity.class, intent).setup().get();
            final TextView description = (TextView) activity.findViewById(R.id.question_description);
            // Asserting straight after setup would see an empty field, so the looper runs until
            // the description has text.
            TestServer.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return description.length() > 0;
                }
            });
            assertEquals("solve 2x=4", description.getText().toString());
            // The loading dialog must be dismissed once the data is shown.
            assertFalse(activity.loadingDialog.isShowing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theMediaViewOfAnAnsweredQuestionReplaysItsRecordingToTheEnd() throws Exception {
        StubServer server = TestServer.start();
        try {
            // Makes a bindService call for the audio player receive the binder of a service
            // instance set up here.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
                    Robolectric.setupService(AudioPlayerService.class).onBind(null));
            UserInfoEntity user = TestServer.loggedIn("13800000010");
            Reply r = new Reply();
            new SendQuestionHandler(app, r).sendQuestion("1", "p1.jpg", null, 0, null, "solve 2x=4 for x", 7, user.token);
            // Marks the question answered on the server, which gives its list item the View video
            // button.
            server.answer(((QuestionDetailEntity) await(r)).questionId, 9001);

            // the main screen's My questions tab, and the answered question's View video
            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((ViewGroup) main.findViewById(com.lanvavik.weishi.student.R.id.main_tabs_bar)).getChildAt(3).performClick();
            // The tab's list loads from the server, so the looper runs until a media button
            // exists.
            TestServer.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return main.findViewById(com.lanvavik.weishi.student.R.id.item_question_media_button) != null;
                }
            });
            View media = main.findViewById(com.lanvavik.weishi.student.R.id.item_question_media_button);
            assertEquals(app.getString(com.lanvavik.weishi.student.R.string.view_video), ((TextView) media).getText().toString());
            media.performClick();
            // The click only records the intent; the question screen is built from it on the next
            // line.
            Intent check = shadowOf(main).getNextStartedActivity();
            final CheckQuestionActivity activity = Robolectric.buildActivity(CheckQuestionActivity.class, check).setup().get();
            // The screen starts the replay on its own after loading, so waiting for a started
            // intent is waiting for the load. peek leaves the intent queued for the get below.
            TestServer.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(activity).peekNextStartedActivity() != null;
                }
            });
            // The subject label must show the name the app's table gives subject id "1".
            assertEquals(BaseApp.getSubjectName("1"), ((TextView) activity.findViewById(R.id.question_subject)).getText().toString());

            // the replay downloads both parts from the stand-in and plays them to the end
            Intent replay = shadowOf(activity).getNextStartedActivity();
            // data_url holds the recording parts joined by semicolons, and two parts are expected.
            assertEquals(2, replay.getStringExtra("data_url").split(";").length);
            // Same binding redirect as for the audio player, here for the drawing service the
            // replay board binds.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app, DrawService.class),
                    Robolectric.setupService(DrawService.class).onBind(null));
            ReplayBoardActivity board = Robolectric.buildActivity(ReplayBoardActivity.class, replay).setup().get();
            TextView status = (TextView) board.findViewById(R.id.tv_status);
            // The board's selfActions list is read by reflection, and the loop keeps the largest
            // size seen rather than the final one.
            List<?> drawn = ReflectionHelpers.getField(board.findViewById(R.id.sf_board), "selfActions");
            int most = 0;
            // At most 300 rounds of play(100), stopping as soon as the status reads finished; if
            // it never does, the assertion below fails.
            for (int i = 0; i < 300 && !status.getText().toString().equals(board.getString(R.string.replay_finished)); i++) {
                most = Math.max(most, drawn.size());
                ReplayFileTest.play(100);
            }
            assertEquals(board.getString(R.string.replay_finished), status.getText().toString());
            // the teacher's strokes: one a word, the first part holding "solve", "for" and the subject
            assertEquals(3, most);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aMissingIdIsToldAndLeavesTheScreenEmpty() {
        // The intent carries no question_id extra.
        CheckQuestionActivity activity = Robolectric.buildActivity(CheckQuestionActivity.class,
                new Intent(app, CheckQuestionActivity.class)).setup().get();
        // The parameter error is shown as a toast, and the description stays empty.
        assertEquals(app.getString(R.string.api_params_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((TextView) activity.findViewById(R.id.question_description)).length());
    }
}
