/*
 * Robolectric tests that build the student MainActivity and drive it as a user would, through tab
 * clicks, drawer rows and the tablet menu, against a stub server that setUp starts from
 * stubs/server/data.json and tearDown stops. Screens load their data asynchronously, so each check
 * first runs the main looper: idle for work already due, settle for the drawer's animation, and
 * TestServer.idleUntil for server replies. The server field is the only shared state, and
 * startServer replaces it, so a test can stop the server and start it again with a rewritten data
 * file. App-wide statics such as the image cache and the stored resource version outlive a single
 * test, so some tests clear them first.
 */
package com.lanvavik.weishi.student.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.lanvavik.weishi.TestServer.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.TestServer;
import com.lanvavik.weishi.common.model.QuestionCache;
import com.lanvavik.weishi.common.model.QuestionHolder;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.OnlineTeacherEntity;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.handler.LoginHandler;
import com.lanvavik.weishi.common.util.FileCache;
import com.lanvavik.weishi.common.util.ImageCache;
import com.lanvavik.weishi.common.util.ZipExtractor;
import com.lanvavik.weishi.service.AudioPlayerService;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import stub.server.StubServer;

/** Main screen, its tab pages, the phone drawer and the tablet menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Reassigned by startServer whenever a test restarts with other data; tearDown stops whichever
     * instance is current when the test ends.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // server calls go to the backend stand-in, which answers at once (a refused call fails
        // only after retries, in a later test); the audio service binds to a real instance
        startServer(new File("stubs/server/data.json"));
        Application app = RuntimeEnvironment.getApplication();
        // The binder comes from onBind(null) on a service that Robolectric has fully created. It
        // is registered before any test builds an activity, so a bind made while the screen is
        // being set up already finds it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
                Robolectric.setupService(AudioPlayerService.class).onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        // Only the latest instance needs stopping here, because a test that restarts the server
        // stops the earlier instance itself before calling startServer.
        server.stop();
    }

    private static void idle() {
        // Runs only the tasks that are due now and leaves the looper clock where it is, so delayed
        // posts stay pending; the waits that need time to pass use settle or idleUntil instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the screen while time passes, so the drawer's slide (run from draws) comes to its end. */
    private static void settle(Activity screen) {
        // The drawing target only has to exist; 480 by 800 is enough for the decor view to draw
        // its children, and each draw advances the drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Twenty rounds of 50 ms move the clock on by 1 s in total, with one draw after each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.getWindow().getDecorView().draw(canvas);
        }
    }

    private void startServer(File data) throws Exception {
        server = TestServer.start(data);
    }

    private static MainTabsFragment tabs(MainActivity main) {
        // On a phone the tabs fragment sits in R.id.shadow_content, the same container
        // phoneMainShowsEveryTabPage casts from.
        return (MainTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.shadow_content);
    }

    private static AllQuestionsFragment openAllQuestions(MainActivity main) throws Exception {
        // Tab index 2 is the all-questions page, third in the order that
        // phoneMainShowsEveryTabPage checks.
        tabs(main).tabs[2].performClick();
        idle();
        // The page is captured final so that the callback below can read its adapter.
        final AllQuestionsFragment page = (AllQuestionsFragment) shownPage(tabs(main), AllQuestionsFragment.class);
        // The adapter gains rows only once the server's list reply has been handled, so the method
        // returns a page that already shows data.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return page.adapter.getCount() > 0;
            }
        });
        return page;
    }

    private static Fragment shownPage(Fragment host, Class<?> type) {
        // The pager can keep child fragments whose views are destroyed, so only a fragment of the
        // type that currently has a view counts as shown; the method returns null when none does.
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void phoneMainShowsEveryTabPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No qualifiers are configured, so the default phone layout is used and tablet mode must
        // be off.
        assertTrue(!App.isTabletMode());
        MainTabsFragment tabs = (MainTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.shadow_content);
        // This array gives the tab order: index i of tabs is expected to show pages[i].
        Class<?>[] pages = {SearchSubFragment.class, OnlineTeacherListFragment.class, AllQuestionsFragment.class,
                MyQuestionsFragment.class, AccountSubFragment.class};
        // A tab without a page, or a page without a tab, fails here, before any click.
        assertEquals(pages.length, tabs.tabs.length);
        for (int i = 0; i < pages.length; i++) {
            tabs.tabs[i].performClick();
            // The idle lets the pager commit the page's fragment before shownPage looks for it;
            // the simple class name becomes the failure message.
            idle();
            assertNotNull(pages[i].getSimpleName(), shownPage(tabs, pages[i]));
        }

        // my questions, let go of by the pager and shown again, still hears a question just sent
        tabs.tabs[0].performClick();
        idle();
        // Tab 3 is my questions; going to tab 0 first moves the pager away, so this click shows
        // that page again.
        tabs.tabs[3].performClick();
        idle();
        MyQuestionsFragment mine = (MyQuestionsFragment) shownPage(tabs, MyQuestionsFragment.class);
        // The holder carries an empty QuestionDetailEntity, which is enough for the list to count
        // one entry.
        QuestionHolder sent = new QuestionHolder();
        sent.question = new QuestionDetailEntity();
        QuestionCache.cacheQuestion(sent); // as the ask screen does once the server has the question
        idle();
        // One row after the idle shows that the page, re-shown, still receives the cache's update.
        assertEquals(1, mine.adapter.getCount());
    }

    @Test
    public void holdingTheVoiceButtonListensAndADragUpThenReleaseCancels() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button voice = (Button) main.findViewById(R.id.btn_voice_input_1);
        View cancelHint = main.findViewById(R.id.lly_text_voice);
        // The press goes down at (10, 10) at event time 0.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The press is held for 1.2 s of looper time before the listening caption is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(main.getString(R.string.btn_caption_voice_listening), voice.getText().toString());
        // The finger moves to y = -120, above the button's top edge, and the cancel hint must
        // appear.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 10, -120, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, cancelHint.getVisibility());
        // The release happens at the same raised point, so the caption returns to plain and the
        // hint hides, without the listen being kept.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 10, -120, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.btn_caption_voice), voice.getText().toString());
        assertEquals(View.GONE, cancelHint.getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndExitEndsTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) main.findViewById(R.id.student_main_left_drawer);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.student_main_drawer_layout);
        // The title bar's menu button opens the drawer; settle then lets the slide finish, so
        // isDrawerOpen reports the final state.
        main.findViewById(R.id.main_tabs_menu).performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(menu));
        @SuppressWarnings("unchecked")
        Class<? extends Activity>[] screens = new Class[] {EquationActivity.class, HelpActivity.class, AboutActivity.class,
                OtherSoftWareActivity.class, GuidActivity.class};
        // There are six rows: the five screens in the array at indices 0 to 4, and exit at index
        // 5.
        assertEquals(6, menu.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Row i should start screens[i]; a null view is enough for the list's item listener.
            menu.performItemClick(null, i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each started screen is really created from its intent, so its setup must succeed as
            // well as its launch.
            Robolectric.buildActivity(screens[i], next).setup();
        }
        settle(main);
        // After the rows have been chosen and the slide has settled, the drawer is closed.
        assertTrue(!drawer.isDrawerOpen(menu));
        // Row 5, exit, asks for confirmation before anything ends.
        menu.performItemClick(null, 5, 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        // Confirming both finishes the screen and sets App's exited flag.
        assertTrue(App.isExisted());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletMenuSwitchesContentAndBackReturnsHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sw600dp-land qualifiers select the tablet layout, with a menu fragment beside the
        // content.
        assertTrue(App.isTabletMode());
        PadMenuFragment menu = (PadMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_content);
        ((ListView) menu.getView()).performItemClick(null, 2, 2);
        // Menu row 2 puts the all-questions page into R.id.main_content, matching the phone's tab
        // index.
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof AllQuestionsFragment);
        main.onBackPressed();
        idle();
        // Back from a content page goes home instead of finishing the activity.
        assertTrue(!main.isFinishing());
        // the drawer's entries follow the pages: Help is the second
        ((ListView) menu.getView()).performItemClick(null, 6, 6);
        // Worked: the five pages take rows 0 to 4, so the drawer's Equation is row 5 and Help is
        // row 6. The launch is only recorded, so the main screen stays current.
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onBackPressed();
        // The second back is pressed at home, so it ends the screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aGuestSeesTheQuestionsAndTeachersOfTheServer() throws Exception {
        // No login happens here, so the screen runs as a guest.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AllQuestionsFragment questions = openAllQuestions(main);
        // The stub data holds two questions, and the first one's answerer is checked by name.
        assertEquals(2, questions.adapter.getCount());
        QuestionDetailEntity first = (QuestionDetailEntity) questions.adapter.getItem(0);
        assertEquals("Teacher Li", first.answer.answerer.name);

        tabs(main).tabs[1].performClick();
        idle();
        final OnlineTeacherListFragment teachers = (OnlineTeacherListFragment) shownPage(tabs(main), OnlineTeacherListFragment.class);
        // Tapping the junior group starts the teacher request, and the adapter fills only when its
        // reply is handled.
        teachers.getView().findViewById(R.id.junior_layout).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return teachers.adapter.getCount() > 0;
            }
        });
        assertEquals(2, teachers.adapter.getCount());
        assertEquals(9001, ((OnlineTeacherEntity) teachers.adapter.getItem(0)).userId);
        // A guest's requests must not end the screen.
        assertTrue(!main.isFinishing());
    }

    @Test
    public void aQuestionsPictureLoadsFromTheMediaAddress() throws Exception {
        // the picture is fetched anew, whatever another test left in the image cache
        ImageCache.cancelDownload("q1.png");
        // Together with the cancel above, this makes the row fetch the picture from the server
        // instead of reusing a file.
        ImageCache.removeFromCache("q1.png", 0, 60);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AllQuestionsFragment page = openAllQuestions(main);
        final ListView list = page.listView.getRefreshableView();
        // The downloaded picture is saved under the question image path with "_s" appended.
        final File saved = new File(App.getQuestionImagePath("q1.png") + "_s");
        // shown, and its file whole: a download of it that an earlier test began may still be writing
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: the photo view becomes clickable once the picture is
                // shown, and validateCache confirms that the file on disk is complete.
                return page.adapter.getView(0, null, list).findViewById(R.id.photo).isClickable()
                        && FileCache.validateCache(saved, false);
            }
        });
        // The saved bytes must equal the media file the server serves.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/server/media/q1.png").toPath()),
                Files.readAllBytes(saved.toPath())));
        assertTrue(FileCache.isCacheValid(saved)); // reused on the next start
    }

    @Test
    public void aSessionEndedElsewhereShowsTheLoginPromptAndTheAppKeepsRunning() throws Exception {
        // The app starts with this account's session.
        TestServer.loggedIn("13800000021");
        // the same account logs in on another device
        final boolean[] elsewhere = new boolean[1];
        // A second login for the same account through a separate handler; a non-null result means
        // the server accepted it, which ends the first session.
        new LoginHandler(RuntimeEnvironment.getApplication(), new ServerCallback<Object>() {
            @Override
            public void onResult(Object data, ServerErrorEntity error) {
                elsewhere[0] = data != null;
            }
        }).login("13800000021", "secret1");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return elsewhere[0];
            }
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the all-questions tab makes a request with the ended session, and the wait lasts
        // until the app has dropped its user info.
        tabs(main).tabs[2].performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !App.hasUserInfo();
            }
        });
        assertTrue(!main.isFinishing());
        tabs(main).tabs[0].performClick();
        idle();
        // Without user info, the ask button must send the user to login and not to the ask screen.
        shownPage(tabs(main), SearchSubFragment.class).getView().findViewById(R.id.btn_ask).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFavoritePagesAreUnpackedAtStart() throws Exception {
        // the server zips this folder in place of the project's favorites pages
        File pages = Files.createTempDirectory("favorite").toFile();
        // The temporary folder holds index.html and js/list.js, so unpacking must recreate a
        // subfolder.
        new File(pages, "js").mkdir();
        Files.write(new File(pages, "index.html").toPath(), "<p>list</p>".getBytes());
        Files.write(new File(pages, "js/list.js").toPath(), "show();".getBytes());
        File data = new File(Files.createTempDirectory("server").toFile(), "data.json");
        // pay.json is copied into the same folder as the new data.json, as it sits beside
        // data.json in stubs/server.
        Files.copy(new File("stubs/server/pay.json").toPath(), new File(data.getParentFile(), "pay.json").toPath());
        // The favorites folder path in the data is pointed at the temporary folder, so the server
        // zips these two files.
        String json = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8")
                .replace("src/main/assets/html/favorite", pages.getAbsolutePath());
        // first the server reports the pages at an address whose download fails
        Files.write(data.toPath(), json.replace("/resource/FavoriteZip", "/resource/Missing").getBytes("UTF-8"));
        // The server is restarted so that it reads the rewritten data file.
        server.stop();
        startServer(data);
        // the update thread and the stored version earlier tests of this JVM left behind
        ((BaseApp) RuntimeEnvironment.getApplication()).globalAppRelease();
        // Removing the stored resource version keeps this request from finding one that an earlier
        // test saved.
        new File(MyFavoriteQuestionActivity.RESOURCE_TIME_FILE).delete();
        // Clearing the log means the wait below matches only messages from this request.
        ShadowLog.clear();
        App.requestResourceUpdate(); // what the app runs at start for its user (initFeatures)
        // The failed download is detected only through its log line under the app's tag.
        idleUntil(() -> ShadowLog.getLogsForTag("weishi_student").stream()
                .anyMatch(log -> log.msg.equals("download resource for favorite error")));

        // the next start asks for them again, and they come
        Files.write(data.toPath(), json.getBytes("UTF-8"));
        // Restarted with the correct download address.
        server.stop();
        startServer(data);
        App.requestResourceUpdate();
        final File unpacked = new File(MyFavoriteQuestionActivity.SDCARD_BASE_URL + "/1700000000000/js/list.js");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The wait compares byte lengths: "show();" is 7 bytes, so a file that is still
                // being written does not pass.
                return unpacked.length() == "show();".length();
            }
        });
        // index.html lies two levels above js/list.js, at the root of the unpacked folder.
        assertEquals("<p>list</p>", new String(Files.readAllBytes(new File(unpacked.getParentFile().getParentFile(), "index.html").toPath())));
    }

    @Test
    public void aZipWithoutFolderEntriesIsUnpackedWhole() throws Exception {
        File zip = File.createTempFile("pages", ".zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // The zip has no directory entries, so the extractor must create js/ itself before
            // writing the file.
            z.putNextEntry(new ZipEntry("js/list.js")); // no "js/" entry, as many zip tools write
            z.write("show();".getBytes());
            z.putNextEntry(new ZipEntry("index.html"));
            z.write("<p>list</p>".getBytes());
        }
        File target = Files.createTempDirectory("unzipped").toFile();
        // The target is given with a trailing slash, and entry names are placed under it.
        new ZipExtractor(zip.getPath(), target.getPath() + "/").unzip();
        // Joining both contents with "|" lets one assertion show both files when it fails.
        assertEquals("show();|<p>list</p>", new String(Files.readAllBytes(new File(target, "js/list.js").toPath()))
                + "|" + new String(Files.readAllBytes(new File(target, "index.html").toPath())));
    }
}
