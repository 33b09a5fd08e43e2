/*
 * Tests SimpleWebViewActivity against Robolectric's shadow WebView. The url from EXTRA_URL is
 * loaded under a loading dialog, and the page finishing closes that dialog without leaving the
 * screen. Cancelling the dialog finishes the screen. Back presses walk the web history before the
 * screen would close. start() builds the intent and runs the full lifecycle, so the load has been
 * issued when it returns.
 */
package com.lanvavik.weishi.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lanvavik.weishi.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewActivityTest {
    private static final String URL = "file:///android_asset/page.html";

    private SimpleWebViewActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class)
                .putExtra(SimpleWebViewActivity.EXTRA_URL, URL);
        return Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsItsUrlUnderALoadingDialogThatClosesWhenThePageFinishes() {
        SimpleWebViewActivity activity = start();
        WebView webView = (WebView) activity.findViewById(R.id.simple_webview);
        // The shadow records the last url passed to loadUrl, which shows what the activity asked
        // for.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.dialog.getDialog().isShowing());

        // The shadow renders nothing, so the test calls the registered client's onPageFinished
        // itself; idling then runs anything that call posted.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.dialog.isShowing());
        // Closing the dialog on a finished page must not finish the activity; only a cancel does
        // that.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancellingTheLoadingDialogFinishesTheScreen() {
        SimpleWebViewActivity activity = start();
        // The dialog is cancelled as a user would, which differs from the activity dismissing it.
        activity.dialog.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backThroughEntriesThePageAddedByScriptStaysOnTheScreen() {
        SimpleWebViewActivity activity = start();
        WebView webView = (WebView) activity.findViewById(R.id.simple_webview);
        // the loaded page, then two entries the page adds by script (history.pushState), which open no link
        shadowOf(webView).pushEntryToHistory(URL);
        shadowOf(webView).pushEntryToHistory(URL + "#1");
        shadowOf(webView).pushEntryToHistory(URL + "#2");

        // With three history entries, each of the two presses can go back one step, so both should
        // reach the WebView.
        activity.onBackPressed();
        activity.onBackPressed();
        // Exactly two goBack calls show that neither press was used to close the screen.
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }
}
