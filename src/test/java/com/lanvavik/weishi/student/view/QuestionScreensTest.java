/*
 * Robolectric tests of the student's question flows, asking, evaluating, favorites, knowledge
 * pages and the equation editor, each started from MainActivity against a stub server that start
 * launches with a logged-in user and stop shuts down. A test reaches the next screen by clicking,
 * taking the intent that was started and building that activity with follow. It sets up or reads
 * server state directly through handler classes, whose replies TestServer.await collects.
 * Robolectric's WebView runs no script, so runPage executes a bundled page's scripts in Rhino with
 * a small fake document, and eval reads values back from the same scope.
 */
package com.lanvavik.weishi.student.view;

import static org.junit.Assert.*;
import static com.lanvavik.weishi.TestServer.await;
import static com.lanvavik.weishi.TestServer.idleUntil;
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.TestServer;
import com.lanvavik.weishi.TestServer.Reply;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetMyQuestionListHandler;
import com.lanvavik.weishi.common.serverapi.handler.SendQuestionHandler;
import com.lanvavik.weishi.service.AudioPlayerService;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.view.widget.spinnerwheel.AbstractWheel;
import com.lanvavik.weishi.ui.activity.CropImageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Asking from a phone, evaluating, favorites and knowledge pages, from the main screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuestionScreensTest {
    /**
     * The Robolectric application, fetched once per test instance and passed to the handlers and
     * the asset reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set by each start; its token authorises the handler calls that this test makes directly.
     */
    private UserInfoEntity user;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
                Robolectric.setupService(AudioPlayerService.class).onBind(null));
        // The login comes after the service binding, so the account is in place before any screen
        // is built.
        user = TestServer.loggedIn("13800000019");
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /** The next screen of this type started, skipping others (a call other tests left pending shows on the main screen). */
    private static Intent started(Activity from, Class<?> type) {
        // Intents that do not match are consumed while searching, and an intent without a
        // component never matches; the method returns null when nothing matches.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName())))
            next = shadowOf(from).getNextStartedActivity();
        return next;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = started(from, type);
        // The failure message names the screen that was expected.
        assertNotNull(type.getSimpleName() + " not started", next);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private QuestionDetailEntity[] myQuestions() throws Exception {
        Reply r = new Reply();
        new GetMyQuestionListHandler(app, r).requestMyQuestionList(10, 0, user.token);
        // await returns the reply's data, which this handler delivers as an array of questions.
        return (QuestionDetailEntity[]) await(r);
    }

    private String sendQuestion() throws Exception {
        Reply r = new Reply();
        // The question text "solve 2x=4" is what the search and favorites tests look for later.
        new SendQuestionHandler(app, r).sendQuestion("1", "p1.jpg", null, 0, null, "solve 2x=4", 7, user.token);
        return ((QuestionDetailEntity) await(r)).questionId;
    }

    @Test
    public void askFromAPhoneNeedsAPictureThenSendsItWithTheChosenSubject() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ask button on the main screen opens the ask screen.
        main.findViewById(R.id.btn_ask).performClick();
        final AskQuestionActivity ask = follow(main, AskQuestionActivity.class);
        Fragment form = ask.getSupportFragmentManager().findFragmentById(R.id.ask_question_fragment);
        assertTrue(form instanceof AskQuestionFragment);

        ask.findViewById(R.id.btn_ask_question).performClick();
        // Sending without a picture is refused with the picture-required toast.
        assertEquals(ask.getString(R.string.pic_require), ShadowToast.getTextOfLatestToast());

        ask.findViewById(R.id.image_pic).performClick();
        Intent crop = started(ask, CropImageActivity.class);
        // The crop screen's pic_path extra names the file that the ask screen expects; the test
        // writes a 40 by 30 PNG there itself.
        File picture = new File(crop.getStringExtra("pic_path"));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop is answered with RESULT_OK and the file's URI, as if cropping had finished.
        shadowOf(ask).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The name at index 1 is read first, so that the subject id sent can be compared with what
        // wheel row 1 chooses.
        String subject = App.getSubjectNames()[1];
        ((AbstractWheel) ask.findViewById(R.id.subject_select)).performItemClick(null, 1, 1);
        ask.findViewById(R.id.btn_ask_question).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Success is shown by a return to the main screen.
                return started(ask, MainActivity.class) != null;
            }
        });
        assertEquals(ask.getString(R.string.ask_done_tip), ShadowToast.getTextOfLatestToast());
        QuestionDetailEntity[] sent = myQuestions();
        assertEquals(1, sent.length);
        // Exactly one question reached the server, with the subject id for the chosen name and
        // with a photo.
        assertEquals(App.getSubjectId(subject), sent[0].subject);
        assertNotNull(sent[0].photo);
    }

    @Test
    public void aFailedPictureUploadSaysSoAndFreesTheSendButton() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_ask).performClick();
        final AskQuestionActivity ask = follow(main, AskQuestionActivity.class);
        ask.findViewById(R.id.image_pic).performClick();
        Intent crop = started(ask, CropImageActivity.class);
        File picture = new File(crop.getStringExtra("pic_path"));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(ask).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((AbstractWheel) ask.findViewById(R.id.subject_select)).performItemClick(null, 1, 1);
        // the network is gone: nothing answers at the upload host
        com.c.b.a_2.upHost = "http://127.0.0.1:1/";
        View send = ask.findViewById(R.id.btn_ask_question);
        send.performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ask.getString(R.string.upload_image_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the upload-error toast, the send button can be tapped again.
        assertTrue(send.isClickable());
    }

    /** A finger put down and lifted at the given number of stars from the bar's start. */
    private static void touch(RatingBar bar, float stars) {
        // Worked: with width 200, paddings of 10 and 5 stars, 0.6 stars gives x = 10 + 180 × 0.6 /
        // 5 = 31.6; y is the bar's middle.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * stars / bar.getNumStars();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void evaluateSnapsStarsShowsTheOneStarPanelAndSendsTheRatings() throws Exception {
        String questionId = sendQuestion();
        // The server records an answer to the new question from teacher 9001, which makes it ready
        // to evaluate.
        server.answer(questionId, 9001);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTabsFragment tabs = (MainTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.shadow_content);
        tabs.tabs[3].performClick();
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.my_questions_list)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Header and footer views are counted in the adapter, so only a count above both
                // means a real question row.
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // The first question row sits right after the header views.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.item_question_button).performClick();
        final EvaluateActivity evaluate = follow(main, EvaluateActivity.class);
        View panel = evaluate.findViewById(R.id.detailPanel);
        RatingBar one = (RatingBar) evaluate.findViewById(R.id.rating_one);
        RatingBar two = (RatingBar) evaluate.findViewById(R.id.rating_two);
        RatingBar three = (RatingBar) evaluate.findViewById(R.id.rating_three);
        assertEquals(View.GONE, panel.getVisibility());

        touch(two, 0.6f);
        // 0.6 stars snaps to 1, and a 1 in this bar opens the detail panel.
        assertEquals(1f, two.getRating(), 0f);
        assertEquals(View.VISIBLE, panel.getVisibility());
        touch(one, 3.9f);
        touch(two, 2.6f);
        // 2.6 snaps to 3; together with 3.9 giving 4 on the first bar, the earlier 1 is gone.
        assertEquals(3f, two.getRating(), 0f);
        touch(three, 4.8f);
        // After 4.8 snaps to 5, no bar holds a 1 and the panel hides.
        assertEquals(View.GONE, panel.getVisibility());

        evaluate.findViewById(R.id.submit_btn).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return evaluate.isFinishing();
            }
        });
        assertEquals(evaluate.getString(R.string.evaluate_successful), ShadowToast.getTextOfLatestToast());
        QuestionDetailEntity.Answer answer = myQuestions()[0].answer;
        // The ratings map to the bars: one to teachingAttitude 4, two to knowledgeAbility 3, three
        // to teachingLevel 5.
        assertEquals(4, answer.teachingAttitude);
        assertEquals(3, answer.knowledgeAbility);
        assertEquals(5, answer.teachingLevel);
    }

    /**
     * Runs a bundled page's inline scripts as its WebView would: with the bridge the screen
     * registered and a document that knows the page's element ids (Robolectric's WebView runs no script).
     */
    private Scriptable runPage(String url, Object bridge) throws Exception {
        // The URL must begin with the asset prefix; the rest is the asset path.
        String asset = url.substring("file:///android_asset/".length());
        String html = new String(readAll(app.getAssets().open(asset)), "UTF-8");
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            // Level -1 makes Rhino interpret the scripts instead of compiling them to classes.
            cx.setOptimizationLevel(-1);
            // Java strings and numbers from the bridge then reach the scripts as JavaScript
            // primitives and not as wrapped Java objects.
            cx.getWrapFactory().setJavaPrimitiveWrap(false);
            Scriptable scope = cx.initStandardObjects();
            // The bridge is exposed under the same global name, JSInterface, that the screen
            // registered.
            if (bridge != null) ScriptableObject.putProperty(scope, "JSInterface", org.mozilla.javascript.Context.javaToJS(bridge, scope));
            StringBuilder ids = new StringBuilder();
            // Every id="…" attribute in the HTML becomes a quoted entry, so the scripts can look
            // up each element the page declares.
            for (Matcher m = Pattern.compile(" id=\"([^\"]+)\"").matcher(html); m.find(); ) ids.append("'").append(m.group(1)).append("',");
            // Each element is an object with innerHTML, value, style and focus; getElementById
            // returns null for ids that are not in the page.
            cx.evaluateString(scope, "var elements = {}, location = {search: ''};"
                    + "[" + ids + "].forEach(function (id) { elements[id] = {innerHTML: '', value: '', style: {}, focus: function () {}}; });"
                    + "var document = {getElementById: function (id) { return elements[id] || null; }};", "document", 1, null);
            // The folder keeps its trailing slash, so a script's src is read relative to the page.
            String folder = asset.substring(0, asset.lastIndexOf('/') + 1);
            // Only <script> and <script src="…"> are matched, in page order; DOTALL lets an inline
            // body span several lines.
            for (Matcher m = Pattern.compile("<script(?: src=\"([^\"]+)\")?>(.*?)</script>", Pattern.DOTALL).matcher(html); m.find(); ) {
                String js = m.group(1) == null ? m.group(2) : new String(readAll(app.getAssets().open(folder + m.group(1))), "UTF-8");
                cx.evaluateString(scope, js, asset, 1, null);
            }
            // The returned scope keeps every global the scripts defined, so eval can read them
            // after the context exits.
            return scope;
        } finally {
            // Each enter is paired with an exit, even when a script throws.
            org.mozilla.javascript.Context.exit();
        }
    }

    private static String eval(Scriptable scope, String js) {
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            // The result is converted to a JavaScript string, so innerHTML and style values come
            // back as they read in the page.
            return org.mozilla.javascript.Context.toString(cx.evaluateString(scope, js, "test", 1, null));
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reading stops when read returns -1 at the end of the stream.
            for (int n; (n = i.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }

    /** From the main screen's search to the results screen. */
    private SearchResultActivity search(String keywords) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.edt_search)).setText(keywords);
        main.findViewById(R.id.btn_search).performClick();
        // The search button starts the results screen, which is then built from its intent.
        return follow(main, SearchResultActivity.class);
    }

    /** The page's WebView follows a link the user taps; true when the app took it over. */
    private static boolean tap(WebView view, String url) {
        // The WebView client's decision is called directly; false means the WebView would load the
        // URL itself.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void aSavedResultIsListedInMyFavoritesAndItsLinkShowsIt() throws Exception {
        // The question is sent first, so that the search for "2x" finds it.
        String questionId = sendQuestion();

        final SearchResultActivity results = search("2x");
        WebView page = (WebView) results.findViewById(R.id.searchWebView);
        // A result's detail link stays inside the WebView.
        assertFalse(tap(page, AppConfig.getServerUrl() + "?m=search&a=sdetail&id=" + questionId));
        // The download button saves the result to the favorites, and the wait lasts until its
        // success toast.
        results.findViewById(R.id.downloadButton).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return results.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTabsFragment tabs = (MainTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.shadow_content);
        // Tab 4 is the account page, which holds the favorites entry.
        tabs.tabs[4].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // without the favorites version an earlier test's login downloaded, the screen shows the bundled pages
        new File(MyFavoriteQuestionActivity.RESOURCE_TIME_FILE).delete();
        main.findViewById(R.id.my_account_favorite).performClick();
        MyFavoriteQuestionActivity favorites = follow(main, MyFavoriteQuestionActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        WebView view = (WebView) favorites.findViewById(R.id.id_web_view);
        // The scripts get the same bridge object that the favorites screen registered on its
        // WebView.
        Object bridge = shadowOf(view).getJavascriptInterface("JSInterface");
        Scriptable index = runPage(shadowOf(view).getLastLoadedUrl(), bridge);
        String list = eval(index, "elements.list.innerHTML");
        assertTrue(list, list.contains("solve 2x=4"));
        // The empty placeholder is hidden because the list has an entry.
        assertEquals("none", eval(index, "elements.empty.style.display"));
        // The link is the favorite scheme followed by the question id, a dot and digits.
        Matcher link = Pattern.compile("href=\"(51jieyi://favorite/" + questionId + "\\.\\d+)\"").matcher(list);
        assertTrue(list, link.find());

        // The app takes over that link and loads the bundled detail page.
        assertTrue(tap(view, link.group(1)));
        assertEquals("file:///android_asset/html/favorite/detail.html", shadowOf(view).getLastLoadedUrl());
        // The detail page runs with the same bridge and shows the saved question.
        String detail = eval(runPage(shadowOf(view).getLastLoadedUrl(), bridge), "elements.detail.innerHTML");
        assertTrue(detail, detail.contains("solve 2x=4"));
    }

    @Test
    public void aKnowledgeLinkInTheResultsOpensTheKnowledgePage() throws Exception {
        SearchResultActivity results = search("2x");
        // The app takes over the knowledge link and starts the detail screen.
        assertTrue(tap((WebView) results.findViewById(R.id.searchWebView), "51jieyi://knowledge/k1"));
        KnowledgeDetailActivity knowledge = follow(results, KnowledgeDetailActivity.class);
        final WebView view = (WebView) knowledge.findViewById(R.id.detail_view);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The content arrives asynchronously and is loaded as data with a base URL, so the
                // wait lasts until such a load has been made.
                return shadowOf(view).getLastLoadDataWithBaseURL() != null;
            }
        });
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Solve 2x + 3 = 7.") && html.contains("Move 3, divide by 2."));
        // With content present, the empty view stays hidden.
        assertEquals(View.GONE, knowledge.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void knowledgeTextWithADollarSignIsShownAsSent() throws Exception {
        // The server is restarted with data whose knowledge text contains "$1", which a Java regex
        // replacement reads as a group reference, so the check shows the text passes through
        // literally.
        server.stop();
        File data = new File(Files.createTempDirectory("stub").toFile(), "data.json");
        Files.copy(new File("stubs/server/pay.json").toPath(), new File(data.getParentFile(), "pay.json").toPath());
        String json = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8");
        Files.write(data.toPath(), json.replace("Move 3, divide by 2.", "Costs $1 each").getBytes("UTF-8"));
        server = TestServer.start(data);
        // The new server instance gets its own login.
        user = TestServer.loggedIn("13800000020");
        SearchResultActivity results = search("2x");
        assertTrue(tap((WebView) results.findViewById(R.id.searchWebView), "51jieyi://knowledge/k1"));
        KnowledgeDetailActivity knowledge = follow(results, KnowledgeDetailActivity.class);
        final WebView view = (WebView) knowledge.findViewById(R.id.detail_view);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(view).getLastLoadDataWithBaseURL() != null;
            }
        });
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Costs $1 each"));
    }

    @Test
    public void theEquationEditorShowsWhatIsTyped() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.student_main_left_drawer)).performItemClick(null, 0, 0);
        EquationActivity equation = follow(main, EquationActivity.class);
        // The equation page is run without a bridge.
        Scriptable page = runPage(shadowOf((WebView) equation.findViewById(R.id.equation_web_view)).getLastLoadedUrl(), null);
        // The key row built by the page includes a sqrt() button.
        assertTrue(eval(page, "elements.keys.innerHTML").contains(">sqrt()</button>"));
        // The input is set with the caret at the start, then render updates the preview.
        eval(page, "elements.input.value = 'x^2 + y_{n+1} = sqrt(5)'; elements.input.selectionStart = elements.input.selectionEnd = 0; render();");
        // ^2 becomes <sup>, _{n+1} becomes <sub>, and sqrt(5) becomes a root sign followed by a
        // root span.
        assertEquals("x<sup>2</sup> + y<sub>n+1</sub> = \u221a<span class=\"root\">5</span>", eval(page, "elements.preview.innerHTML"));
        // Key 8 inserts a plus-minus sign at the caret, in front of the existing text.
        eval(page, "insert(keys[8]);");
        assertEquals("\u00b1x^2 + y_{n+1} = sqrt(5)", eval(page, "elements.input.value"));
    }
}
