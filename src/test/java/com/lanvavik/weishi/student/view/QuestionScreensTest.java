package com.lanvavik.weishi.student.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetMyQuestionListHandler;
import com.lanvavik.weishi.common.serverapi.handler.RegisterHandler;
import com.lanvavik.weishi.common.serverapi.handler.SendQuestionHandler;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvavik.weishi.service.AudioPlayerService;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.view.widget.spinnerwheel.AbstractWheel;
import com.lanvavik.weishi.ui.activity.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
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

/** Issue 9: asking from a phone, evaluating, favorites and knowledge pages, from the main screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuestionScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private UserInfoEntity user;

    @Before
    public void start() throws Exception {
        server = new StubServer(new File("stubs/server/data.json"), 0);
        AppConfig.setServerAddress("127.0.0.1:" + server.port());
        com.c.b.a_2.upHost = "http://127.0.0.1:" + server.port() + "/qiniu/up";
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
                Robolectric.setupService(AudioPlayerService.class).onBind(null));
        final Object[] reply = new Object[1];
        new RegisterHandler(app, new ServerCallback<Object>() {
            @Override
            public void onResult(Object data, ServerErrorEntity error) {
                reply[0] = data;
            }
        }).register("13800000019", "secret1", -1, "Student", null);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        user = (UserInfoEntity) reply[0];
        BaseApp.saveUserInfo(user);
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue("timed out", done.call());
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private QuestionDetailEntity[] myQuestions() throws Exception {
        final Object[] reply = new Object[1];
        new GetMyQuestionListHandler(app, new ServerCallback<Object>() {
            @Override
            public void onResult(Object data, ServerErrorEntity error) {
                reply[0] = data;
            }
        }).requestMyQuestionList(10, 0, user.token);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return (QuestionDetailEntity[]) reply[0];
    }

    @Test
    public void askFromAPhoneNeedsAPictureThenSendsItWithTheChosenSubject() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_ask).performClick();
        final AskQuestionActivity ask = follow(main, AskQuestionActivity.class);
        Fragment form = ask.getSupportFragmentManager().findFragmentById(R.id.ask_question_fragment);
        assertTrue(form instanceof AskQuestionFragment);

        ask.findViewById(R.id.btn_ask_question).performClick();
        assertEquals(ask.getString(R.string.pic_require), ShadowToast.getTextOfLatestToast());

        ask.findViewById(R.id.image_pic).performClick();
        Intent crop = shadowOf(ask).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        File picture = new File(crop.getStringExtra("pic_path"));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(ask).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String subject = App.getSubjectNames()[1];
        ((AbstractWheel) ask.findViewById(R.id.subject_select)).performItemClick(null, 1, 1);
        ask.findViewById(R.id.btn_ask_question).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(ask).peekNextStartedActivity() != null;
            }
        });
        assertEquals(MainActivity.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ask.getString(R.string.ask_done_tip), ShadowToast.getTextOfLatestToast());
        QuestionDetailEntity[] sent = myQuestions();
        assertEquals(1, sent.length);
        assertEquals(App.getSubjectId(subject), sent[0].subject);
        assertNotNull(sent[0].photo);
    }

    /** A finger put down and lifted at the given number of stars from the bar's start. */
    private static void touch(RatingBar bar, float stars) {
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * stars / bar.getNumStars();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void evaluateSnapsStarsShowsTheOneStarPanelAndSendsTheRatings() throws Exception {
        final Object[] reply = new Object[1];
        new SendQuestionHandler(app, new ServerCallback<Object>() {
            @Override
            public void onResult(Object data, ServerErrorEntity error) {
                reply[0] = data;
            }
        }).sendQuestion("1", "p1.jpg", null, 0, null, "solve 2x=4", 7, user.token);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        String questionId = ((QuestionDetailEntity) reply[0]).questionId;
        server.answer(questionId, 9001);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTabsFragment tabs = (MainTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.shadow_content);
        tabs.tabs[3].performClick();
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.my_questions_list)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.item_question_button).performClick();
        final EvaluateActivity evaluate = follow(main, EvaluateActivity.class);
        View panel = evaluate.findViewById(R.id.detailPanel);
        RatingBar one = (RatingBar) evaluate.findViewById(R.id.rating_one);
        RatingBar two = (RatingBar) evaluate.findViewById(R.id.rating_two);
        RatingBar three = (RatingBar) evaluate.findViewById(R.id.rating_three);
        assertEquals(View.GONE, panel.getVisibility());

        touch(two, 0.6f);
        assertEquals(1f, two.getRating(), 0f);
        assertEquals(View.VISIBLE, panel.getVisibility());
        touch(one, 3.9f);
        touch(two, 2.6f);
        assertEquals(3f, two.getRating(), 0f);
        touch(three, 4.8f);
        assertEquals(View.GONE, panel.getVisibility());

        evaluate.findViewById(R.id.submit_btn).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return evaluate.isFinishing();
            }
        });
        assertEquals(evaluate.getString(R.string.evaluate_successful), ShadowToast.getTextOfLatestToast());
        QuestionDetailEntity.Answer answer = myQuestions()[0].answer;
        assertEquals(4, answer.teachingAttitude);
        assertEquals(3, answer.knowledgeAbility);
        assertEquals(5, answer.teachingLevel);
    }
}
