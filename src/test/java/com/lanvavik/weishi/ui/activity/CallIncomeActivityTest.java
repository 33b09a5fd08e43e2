/*
 * Drives the incoming-call screen by building it from an intent that carries a label text, a
 * content intent and a delete intent, then checks both ways out of it. Each test builds the screen
 * through ring(), which also checks that the text reached the call label. Accepting must start the
 * wrapped content intent with its extras intact and finish the screen. Rejecting must broadcast
 * the delete action with its parcelled call, start nothing and finish.
 */
package com.lanvavik.weishi.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.lanvavik.weishi.common.xmpp.CallExtension;
import com.lanvavik.weishi.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The incoming-call screen, opened with the extras StudentMsgService.showIncomingCall gives it. */
@RunWith(RobolectricTestRunner.class)
public class CallIncomeActivityTest {
    /**
     * The application the intents are addressed to and the test receiver is registered on, so the
     * screen's broadcast can reach that receiver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the screen through create, start and resume with all three extras. The content intent
     * targets the question screen with auto_accept set, so the accept test can tell it arrived
     * unchanged. The delete intent carries a call whose peerId the reject test reads back.
     */
    private CallIncomeActivity ring() {
        CallExtension call = new CallExtension();
        call.peerId = "teacher1";
        Intent started = new Intent(app, CallIncomeActivity.class)
                .putExtra("content_text", "Call from Ms Li")
                .putExtra("content_intent", new Intent(app, CheckQuestionActivity.class).putExtra("auto_accept", true))
                .putExtra("delete_intent", new Intent("com.lanvavik.weishi.call.DELETE").putExtra("call", call));
        CallIncomeActivity activity = Robolectric.buildActivity(CallIncomeActivity.class, started).setup().get();
        assertEquals("Call from Ms Li", ((TextView) activity.findViewById(R.id.call_text)).getText().toString());
        return activity;
    }

    @Test
    public void answeringStartsTheContentIntent() {
        CallIncomeActivity activity = ring();
        activity.findViewById(R.id.btn_accept).performClick();
        // getNextStartedActivity removes the recorded intent from the queue, so it can be read
        // only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckQuestionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("auto_accept", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectingSendsTheDeleteBroadcastWithTheCall() {
        // A one-element array lets the anonymous receiver hand the intent back, since a local
        // captured by an inner class must be effectively final.
        final Intent[] got = new Intent[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        }, new IntentFilter("com.lanvavik.weishi.call.DELETE"), Context.RECEIVER_NOT_EXPORTED);
        CallIncomeActivity activity = ring();
        activity.findViewById(R.id.btn_reject).performClick();
        // The broadcast is delivered on the main looper, so the looper is idled first; otherwise
        // got[0] is still null and the next line throws.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("teacher1", ((CallExtension) got[0].getParcelableExtra("call")).peerId);
        // Rejecting must not also start the content intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
