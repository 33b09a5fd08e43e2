/*
 * Runnable that stops the current voice call, releases the voice client, and then sets the
 * activity's voiceClient field to null.
 */
package com.lanvavik.weishi.whiteboard.activity;

class VoiceClientReleaser implements Runnable {

    final CallActivityBase activity;

    VoiceClientReleaser(CallActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.voiceClient.stopCall();
        this.activity.voiceClient.release();
        this.activity.voiceClient = null;
    }
}
