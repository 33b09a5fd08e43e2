/*
 * Activity that exercises VoiceEngineClient from a single button. onCreate inflates the layout,
 * wires the button and connects the client to a fixed endpoint. Each tap then starts or stops the
 * call, depending on whether the engine reports itself running. onDestroy releases the client. As
 * a MediaEngineObserver, it logs any stats string passed to newStats.
 */
package com.lanvavik.weishi.whiteboard.websocketclient;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.webrtc.MediaEngineObserver;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.ui.activity.BaseFragmentActivity;

public class VoiceEngineTest extends BaseFragmentActivity
        implements MediaEngineObserver
{
    VoiceEngineClient voiceEngineClient;

    public VoiceEngineTest()
    {
    }

    public void newStats(String s)
    {
        Logger.debug("VoiceEngineTest", (new StringBuilder()).append("get stats:").append(s).toString());
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_voice_engine);
        final Button button = (Button)findViewById(R.id.btn_start_call);
        button.setOnClickListener(new CallToggleListener(this, button));
        voiceEngineClient = new VoiceEngineClient();
        // Connecting here only configures the engine; no audio flows until the button starts the
        // call.
        voiceEngineClient.connect(this, "192.168.1.121", 11000);
        // Makes the hardware volume keys adjust the voice-call stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    public void onDestroy()
    {
        voiceEngineClient.release();
        super.onDestroy();
    }

    static class CallToggleListener implements View.OnClickListener
    {
        final VoiceEngineTest test;
        final Button button;

        CallToggleListener(VoiceEngineTest voiceEngineTest, Button button1)
        {
            super();
            test = voiceEngineTest;
            button = button1;
        }

        public void onClick(View view)
        {
            // The engine state, not the button label, decides the action. Because startCall
            // swallows errors, the label can read stop after a failed start, and the next tap
            // tries to start again.
            if (test.voiceEngineClient.isEngineRunning())
            {
                test.voiceEngineClient.stopCall();
                button.setText("start");
            } else
            {
                button.setText("stop");
                test.voiceEngineClient.startCall();
            }
        }
    }
}
