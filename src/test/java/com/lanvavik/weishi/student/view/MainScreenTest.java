package com.lanvavik.weishi.student.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.ListView;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.service.AudioPlayerService;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Issue 3: main screen, its tab pages, the phone drawer and the tablet menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        // server calls go to this machine; the audio service binds to a real instance
        AppConfig.setServerAddress("127.0.0.1:9");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
                Robolectric.setupService(AudioPlayerService.class).onBind(null));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the screen while time passes, so the drawer's slide (run from draws) comes to its end. */
    private static void settle(Activity screen) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.getWindow().getDecorView().draw(canvas);
        }
    }

    private static Fragment shownPage(Fragment host, Class<?> type) {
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
        assertTrue(!App.isTabletMode());
        MainTabsFragment tabs = (MainTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.shadow_content);
        Class<?>[] pages = {SearchSubFragment.class, OnlineTeacherListFragment.class, AllQuestionsFragment.class,
                MyQuestionsFragment.class, AccountSubFragment.class};
        assertEquals(pages.length, tabs.tabs.length);
        for (int i = 0; i < pages.length; i++) {
            tabs.tabs[i].performClick();
            idle();
            assertNotNull(pages[i].getSimpleName(), shownPage(tabs, pages[i]));
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensAndExitEndsTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) main.findViewById(R.id.student_main_left_drawer);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.student_main_drawer_layout);
        main.findViewById(R.id.main_tabs_menu).performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(menu));
        @SuppressWarnings("unchecked")
        Class<? extends Activity>[] screens = new Class[] {EquationActivity.class, HelpActivity.class, AboutActivity.class,
                OtherSoftWareActivity.class, GuidActivity.class};
        assertEquals(6, menu.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(screens[i], next).setup();
        }
        settle(main);
        assertTrue(!drawer.isDrawerOpen(menu));
        menu.performItemClick(null, 5, 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertTrue(App.isExisted());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletMenuSwitchesContentAndBackReturnsHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(App.isTabletMode());
        PadMenuFragment menu = (PadMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_content);
        ((ListView) menu.getView()).performItemClick(null, 2, 2);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof AllQuestionsFragment);
        main.onBackPressed();
        idle();
        assertTrue(!main.isFinishing());
        // the drawer's entries follow the pages: Help is the second
        ((ListView) menu.getView()).performItemClick(null, 6, 6);
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
