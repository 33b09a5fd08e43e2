/*
 * Drives the account flows of the student app end to end under Robolectric: each test builds
 * MainActivity, taps real views, and follows each started screen by building it from the recorded
 * intent. Results are checked on screen and also by reading the saved profile back from the test
 * server through the app's own handler. start() gives every test a fresh StubServer and clears
 * app-wide state that earlier tests in the same JVM leave behind; stop() shuts the server down.
 * Server replies arrive on other threads, so tests wait with idleUntil, which moves the main
 * looper's clock on until a condition holds.
 */
package com.lanvavik.weishi.student.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.TestServer;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserProfileEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetUserProfileHandler;
import com.lanvavik.weishi.service.AudioPlayerService;
import com.lanvavik.weishi.service.MessageService;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.service.StudentMsgService;
import com.lanvavik.weishi.ui.activity.CropImageActivity;
import com.lanvavik.weishi.ui.activity.SelectSchoolActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.StubServer;

/** Register, log out, bind phone, school and avatar, each from the main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    /**
     * A new instance is created in start() for every test; the avatar test reads its port and the
     * bind test reads the SMS code it sent.
     */
    private StubServer server;
    /**
     * The Robolectric application of the running test; it is cast to BaseApp where the app must
     * release its global state or be restarted.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test. It makes a bind to AudioPlayerService receive a real service binder,
     * then clears static state kept by the app and by MessageService so results don't depend on
     * test order.
     */
    @Before
    public void start() throws Exception {
        server = TestServer.start();
        // Registering the component together with the binder from setupService means that any
        // bindService for AudioPlayerService in the app gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
                Robolectric.setupService(AudioPlayerService.class).onBind(null));
        // services a login and a call in earlier tests of this JVM left behind
        ((BaseApp) app).globalAppRelease();
        // clearCurrentCall is private, so it is reached by reflection; invoke with a null target
        // works only because the method is static.
        java.lang.reflect.Method clearCall = MessageService.class.getDeclaredMethod("clearCurrentCall");
        clearCall.setAccessible(true);
        clearCall.invoke(null);
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Runs only the tasks already due on the main looper and never moves its clock; it is used
     * after taps whose effect is posted, not while waiting on the server.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, moving its clock on 100 ms a round. */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        TestServer.idleUntil(100, done);
    }

    /**
     * Asks the server for the stored profile, so assertions see what was saved rather than what
     * the screen shows. The one-element array lets the anonymous callback pass the result out. The
     * wait ends only when data is non-null, so a reply that carries an error and no data keeps the
     * wait going.
     */
    private UserProfileEntity savedProfile(UserInfoEntity user) throws Exception {
        final UserProfileEntity[] p = new UserProfileEntity[1];
        new GetUserProfileHandler(app, new ServerCallback<UserProfileEntity>() {
            @Override
            public void onResult(UserProfileEntity data, ServerErrorEntity error) {
                p[0] = data;
            }
        }).getUserProfile(user.userId, user.token);
        idleUntil(() -> p[0] != null);
        return p[0];
    }

    /**
     * Takes the next start recorded on from and asserts that it targets type, then creates, starts
     * and resumes that activity with the same intent so its extras arrive. If from started
     * nothing, intent is null and the call fails with a NullPointerException.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The fragment class shown for each tab index of MainTabsFragment, in tab order; for example,
     * index 4 is AccountSubFragment.
     */
    private static final Class<?>[] PAGES = {SearchSubFragment.class, OnlineTeacherListFragment.class,
            AllQuestionsFragment.class, MyQuestionsFragment.class, AccountSubFragment.class};

    /**
     * Taps tab index and runs the posted fragment transaction. It then returns the first child
     * fragment of that tab's class that has a view; a fragment of the right class without a view
     * was not shown, so it is skipped. Example: page(main, 0) clicks tabs[0] and returns the
     * SearchSubFragment.
     */
    private static Fragment page(MainActivity main, int index) {
        MainTabsFragment tabs = (MainTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.shadow_content);
        tabs.tabs[index].performClick();
        idle();
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (PAGES[index].isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("page " + index + " not shown");
    }

    /** Picks the item labelled label from the drop-down the last tap opened. */
    private void pick(String label) throws Exception {
        // The popup must both exist and be showing, because one that was dismissed earlier may
        // still be the latest. Items are matched with equals on the adapter item, so a label has
        // to match exactly.
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    /** Main screen, account tab, the nickname: the profile screen. */
    private UserInfoActivity openProfile(MainActivity main) {
        // Relies on PAGES having the account page at index 4.
        page(main, 4).getView().findViewById(R.id.my_account_nickname).performClick();
        return next(main, UserInfoActivity.class);
    }

    /**
     * Drains the queue of started services until one for service turns up. Every intent read
     * before it is consumed, and on a miss all of them are, so a later call won't see them again.
     */
    private boolean started(Class<?> service) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers from the Ask button while logged out. Both the register screen and the login
     * screen under it finish, the message service starts, and the new user lands on the profile
     * screen to fill it in before going to the main screen.
     */
    @Test
    public void registerFillsInTheProfileThenMainWithTheMessageService() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page(main, 0).getView().findViewById(R.id.btn_ask).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.account_regist).performClick();
        final RegisterActivity register = next(login, RegisterActivity.class);
        ((TextView) register.findViewById(R.id.activity_register_account)).setText("13800000021");
        ((TextView) register.findViewById(R.id.activity_register_password)).setText("secret1");
        register.findViewById(R.id.activity_register_button).performClick();
        // Registration answers asynchronously; the register screen finishing marks that reply as
        // handled, and by then the login screen must be finishing too.
        idleUntil(register::isFinishing);
        assertTrue(login.isFinishing());
        idleUntil(() -> started(StudentMsgService.class));

        UserInfoActivity fill = next(register, UserInfoActivity.class);
        // For a new account the profile screen hides the logout button and leaves the name
        // editable.
        assertEquals(android.view.View.GONE, fill.findViewById(R.id.button_logout).getVisibility());
        TextView name = (TextView) fill.findViewById(R.id.view_user_info_name);
        assertTrue(name.onCheckIsTextEditor());
        name.setText("Ann");
        fill.findViewById(R.id.view_user_info_grade).performClick();
        pick("Junior 1");
        fill.findViewById(R.id.button_edit_goto_answer).performClick();
        idleUntil(() -> shadowOf(fill).peekNextStartedActivity() != null);
        // Saving on the fill-in screen goes on to MainActivity. Reading the profile back shows
        // that the grade label Junior 1 is stored as "7".
        assertEquals(MainActivity.class.getName(), shadowOf(fill).getNextStartedActivity().getComponent().getClassName());
        UserProfileEntity saved = savedProfile(App.getUserInfo());
        assertEquals("Ann", saved.name);
        assertEquals("7", saved.grade);
    }

    @Test
    public void logoutLeavesTheAppLoggedOutOnTheNextStart() throws Exception {
        TestServer.loggedIn(100, "13800000022");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserInfoActivity profile = openProfile(main);
        profile.findViewById(R.id.button_logout).performClick();
        // Logout is asynchronous, so the wait needs both the main screen finishing and the user
        // info cleared. The next started screen must be the login screen, and the first stopped
        // service must be StudentMsgService.
        idleUntil(() -> main.isFinishing() && !App.hasUserInfo());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertEquals(StudentMsgService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // the next start reads what was saved
        ((BaseApp) app).onTerminate();
        ((BaseApp) app).onCreate();
        // Calling onTerminate and then onCreate makes the app read its saved state again;
        // hasUserInfo being false shows that logout cleared the stored copy and not only the one
        // in memory.
        assertFalse(App.hasUserInfo());
    }

    @Test
    public void theBindPageBindsThePhoneAndTheResultReachesTheAccountPage() throws Exception {
        TestServer.loggedIn(100, "13800000023");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page(main, 4).getView().findViewById(R.id.my_account_bindPhone).performClick();
        // The bind screen is built from this same intent, so the later receiveResult matches the
        // request that main made.
        Intent bind = shadowOf(main).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        ActivityController<BindPhoneActivity> screen = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup();
        WebView view = (WebView) screen.get().findViewById(R.id.web_content);
        // the page's form as it submits: Get code, then Bind with a wrong code and with the code sent
        String form = shadowOf(view).getLastLoadedUrl() + "&phone=13800000023";
        // The WebView doesn't run the page here, so the form's submits are sent with
        // TestServer.fetch to the page URL plus parameters; send=1 asks for a code, which the
        // server then keeps for smsCode to return.
        TestServer.fetch(form + "&send=1");
        String refused = TestServer.fetch(form + "&code=0&bind=1");
        assertTrue(refused, refused.contains("wrong verification code") && refused.contains("JSInterface.onBindResult(false)"));
        // The code the server sent to this number is read back from it, so this second bind
        // attempt carries the right code.
        String bound = TestServer.fetch(form + "&code=" + server.smsCode("13800000023") + "&bind=1");
        assertTrue(bound, bound.contains("JSInterface.onBindResult(true)"));
        ((BindPhoneJsInterface) shadowOf(view).getJavascriptInterface("JSInterface")).onBindResult(true);
        // Calling the bridge's onBindResult(true) directly does what the page's script does with
        // the response; the screen finishes at once.
        assertTrue(screen.get().isFinishing());
        // leaving the page refreshes the user from /me
        screen.destroy();
        // Destroying the screen starts the refresh; the wait checks isMobileVerify and a coin
        // count of 3, the same 3 that the reward prompt below shows.
        idleUntil(() -> App.getUserInfo().isMobileVerify == 1 && App.getUserInfo().coin == 3);

        // Delivering the bind screen's result code back to main opens the reward prompt, whose
        // message is sign_reward formatted with 3.
        shadowOf(main).receiveResult(bind, shadowOf(screen.get()).getResultCode(), new Intent());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.sign_reward, 3), shadowOf(prompt).getMessage().toString());
    }

    @Test
    public void schoolIsPickedByHandWithoutALocationFix() throws Exception {
        UserInfoEntity user = TestServer.loggedIn(100, "13800000024");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserInfoActivity profile = openProfile(main);
        // Text appearing in the balance field is taken as the sign that the profile's server data
        // has arrived before anything is edited.
        idleUntil(() -> ((TextView) profile.findViewById(R.id.view_userinfo_balance)).getText().length() > 0);
        profile.findViewById(R.id.view_user_info_grade).performClick();
        pick("Junior 1");
        profile.findViewById(R.id.view_user_info_school).performClick();
        SelectSchoolActivity select = next(profile, SelectSchoolActivity.class);
        // No app state is set, so there is no location fix and every level must be picked by hand.
        assertNull(BaseApp.getAppState());
        // Rows and choices are paired by index, in order: province, city, area, school. Each tap
        // opens the drop-down that pick chooses from.
        int[] rows = {R.id.ll_in_pro, R.id.ll_in_city, R.id.ll_in_area, R.id.ll_in_school};
        String[] choices = {"Beijing", "Beijing City", "Haidian", "Haidian No.1 Middle School"};
        for (int i = 0; i < rows.length; i++) {
            select.findViewById(rows[i]).performClick();
            pick(choices[i]);
        }
        select.findViewById(R.id.btn_bar_complete).performClick();
        assertTrue(select.isFinishing());
        // Robolectric doesn't route results between activities built separately, so the result is
        // handed back by hand with the request intent that profile recorded.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The school field shows the four picks joined by single spaces.
        assertEquals("Beijing Beijing City Haidian Haidian No.1 Middle School",
                ((TextView) profile.findViewById(R.id.view_user_info_school)).getText().toString());

        ((TextView) profile.findViewById(R.id.view_user_info_name)).setText("Bo");
        // For a logged-in user this button saves the edits and then starts an activity; that start
        // is what the wait looks for.
        profile.findViewById(R.id.button_edit_user_info).performClick();
        idleUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        UserProfileEntity saved = savedProfile(user);
        // The saved profile holds school id 501 for the picked school, and the area name.
        assertEquals(501, saved.schoolId);
        assertEquals("Haidian", saved.areaName);
    }

    @Test
    public void profileEditWithAnAvatarSendsTheUploadedKey() throws Exception {
        UserInfoEntity user = TestServer.loggedIn(100, "13800000025");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The upload token for weishiimage must be present before an avatar can upload; the wait
        // after building main needs it to be non-empty.
        idleUntil(() -> App.getToken("weishiimage").length() > 0);
        UserInfoActivity profile = openProfile(main);
        idleUntil(() -> ((TextView) profile.findViewById(R.id.view_userinfo_balance)).getText().length() > 0);
        profile.findViewById(R.id.view_user_info_avatar).performClick();
        // Tapping the avatar starts CropImageActivity. The test then does that screen's part
        // itself: it writes an 8 by 8 PNG to the path given in pic_path and returns RESULT_OK.
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // what the crop screen writes
        File picture = new File(crop.getStringExtra("pic_path"));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ((TextView) profile.findViewById(R.id.view_user_info_name)).setText("Cy");
        profile.findViewById(R.id.view_user_info_grade).performClick();
        pick("Senior 1");
        // Saving uploads the picture and stores the key the upload returned as the profile's
        // avatar.
        profile.findViewById(R.id.button_edit_goto_answer).performClick();
        idleUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        String key = savedProfile(user).avatar;
        // the key names the uploaded picture
        java.net.URL uploaded = new java.net.URL("http://127.0.0.1:" + server.port() + "/qiniu/file/" + key);
        try (java.io.InputStream in = uploaded.openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
        // the account page takes the new avatar and shows it, loaded from the server setting's media address
        idleUntil(() -> key.equals(App.getUserHeadPic()));
        // A fresh MainActivity builds its account page from the updated user; its icon must end up
        // with a drawable other than big_default_head.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView icon = (ImageView) page(again, 4).getView().findViewById(R.id.my_account_icon);
        idleUntil(() -> icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.big_default_head);
    }

    @Test
    public void aSignInDoneYesterdayIsOfferedAgainToday() throws Exception {
        UserInfoEntity user = TestServer.loggedIn(100, "13800000026");
        // Storing today as the last sign-in leaves the button on the account page disabled.
        App.setLastSignTime(user.userId);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        TextView sign = (TextView) page(screen.get(), 4).getView().findViewById(R.id.my_account_signin);
        assertFalse(sign.isEnabled());
        // the day turns: the sign-in stored is now yesterday's
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putLong(user.userId + "_last_sign_time", App.getCurrentDay() - 1).commit();
        // Pausing and resuming makes the page read the stored day again; with the current day
        // minus one stored under userId + "_last_sign_time" in the "app" preferences, the button
        // turns back on.
        screen.pause().resume();
        assertTrue(sign.isEnabled());
        assertEquals("Check in today", sign.getText().toString());
    }
}
