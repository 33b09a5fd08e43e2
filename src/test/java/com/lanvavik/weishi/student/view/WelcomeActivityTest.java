package com.lanvavik.weishi.student.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.ExistAppEvent;
import com.lanvavik.weishi.common.util.NetworkUtils;
import com.lanvavik.weishi.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** Starts the launcher screen, passes its splash delay and returns the screen it opened. */
    private static String launch() {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunGoesSplashGuideMainAndLaterRunsSplashMain() {
        // main screens that earlier tests in this JVM left alive still count
        while (BaseApp.isLoggedInCounted()) {
            BaseApp.releaseLogin();
        }
        // the app has started and parsed its grade and subject tables
        assertEquals(12, BaseApp.getGradeId("Senior 3"));
        assertEquals("HighSchool", BaseApp.getGradeType("Senior 3"));
        assertEquals("Math", BaseApp.getSubjectName(BaseApp.getSubjectId("Math")));

        assertEquals(GuidActivity.class.getName(), launch());
        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().get();
        guide.findViewById(R.id.btn_enter).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        assertEquals(MainActivity.class.getName(), launch());
    }

    /** Waits until the app's start has set the storage root and opened the log file under it. */
    private static File logUnderRoot() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            String root = BaseApp.getSdcardPath();
            if (!root.isEmpty() && new File(root, "51jieyi/logs/log/log.txt").exists()) {
                return new File(root, "51jieyi/logs/log/log.txt");
            }
        }
        fail("no log file under the storage root " + BaseApp.getSdcardPath());
        return null;
    }

    @Test
    public void theStorageRootStaysWhereTheFirstStartPutItAndHoldsTheLog() throws Exception {
        while (BaseApp.isLoggedInCounted()) {
            BaseApp.releaseLogin();
        }
        String root = NetworkUtils.getStorageDir();
        // exit as the menu's Exit does and start again from the launcher, so the app initialises
        // anew: the first time on this test's data, then as a second start
        for (int start = 0; start < 2; start++) {
            logUnderRoot().delete();
            EventCenter.post(new ExistAppEvent());
            launch();
            assertEquals(new File(root, "51jieyi/logs/log/log.txt"), logUnderRoot());
        }
    }

    @Test
    public void leavingDuringTheSplashOpensNothingAndReturningOpensTheNextScreenOnce() {
        while (BaseApp.isLoggedInCounted()) {
            BaseApp.releaseLogin();
        }
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity splash = controller.get();
        // the user leaves (Home) during the splash: nothing opens while the app is away
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // back in the app the splash runs again and opens the next screen once
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
