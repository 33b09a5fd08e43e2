package com.lanvavik.weishi.student.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
