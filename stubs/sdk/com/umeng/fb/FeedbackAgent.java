// Stand-in for the Umeng feedback SDK (not served on Maven Central): there is no feedback server,
// so sync fetches no replies and no feedback screen exists to open.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
    }
}
